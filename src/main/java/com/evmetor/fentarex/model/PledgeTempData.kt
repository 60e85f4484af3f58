/*
 * Pledge record that adds a channel flag, key, type, a single response string and a question type
 * to PledgeData's fields.
 */
package com.evmetor.fentarex.model

import java.util.HashMap

class PledgeTempData {
    /**
     * Defaults to false until a caller sets it.
     */
    var isInstutionChanel:Boolean = false
    var keyValue:String? = ""
    var questionText:String? = ""
    var answerDescription:String? = ""
    var learnMore:String? = ""
    var responses:HashMap<String, Int> = HashMap()
    var timestamp:Double? = 0.0
    var type:String? = ""

    /**
     * Kept apart from the responses map.
     */
    var response:String? = ""

    var question_type:String? = ""

}
