/*
 * Holds one mutable question record with text, description strings, correct values and
 * string-keyed response maps, all defaulted so instances start empty.
 */
package com.evmetor.fentarex.model

import java.util.HashMap

class AllQAdA {
    var correctValue: Int = 0
    var isAnswered: Long? = null
    var timestamp: Double = 0.0
    var id: String? = ""
    var answerDescription: String = ""
    var questionText: String = ""
    var learnMore: String = ""
    var responses: HashMap<String, Long> = hashMapOf()
    var type: String? = ""
    var anotherCorrectValue: String? = ""
    var anotherResponses: HashMap<String, String> = hashMapOf()

}
