/*
 * Mutable holder for a question, its responses, key, channel flag and one response.
 */
package com.evmetor.diversityapp.model

class FeedbackTempData {
    var questionText: String? = ""
    var responses: HashMap<String, String> = HashMap()
    var timestamp:Double? = 0.0
    var keyValue: String? = ""
    var isInstutionChanel: Boolean =false
    var response: String? = ""
}
