/*
 * Mutable pledge question record with text, description, learn-more value, responses and a
 * timestamp.
 */
package com.evmetor.fentarex.model

import java.util.HashMap

class PledgeData {
    var questionText:String? = ""
    var answerDescription:String? = ""
    var learnMore:String? = ""
    /**
     * Each response key maps to an Int; the map starts empty.
     */
    var responses:HashMap<String, Int> = HashMap()
    var timestamp:Double? = 0.0

}
