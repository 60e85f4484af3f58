/*
 * Plain holder for a question, its keyed string responses, and a timestamp.
 */
package com.evmetor.diversityapp.model

class FeedbackData {
    var questionText: String? = ""
    var responses: HashMap<String, String> = HashMap()
    var timestamp:Double? = 0.0

}
