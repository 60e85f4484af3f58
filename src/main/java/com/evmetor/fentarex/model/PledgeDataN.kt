/*
 * Holds the same five fields as PledgeData: question text, description, learn-more value,
 * responses and timestamp.
 */
package com.evmetor.fentarex.model

import java.util.HashMap

class PledgeDataN {
    var questionText:String? = ""
    var answerDescription:String? = ""
    var learnMore:String? = ""
    var responses:HashMap<String, Int> = HashMap()
    var timestamp:Double? = 0.0

}
