/*
 * Mutable holder for a quiz question, four option strings, the correct option and answer text,
 * plus a string-to-string responses map.
 */
package com.evmetor.fentarex.model

class QuizNotificationModel {
    var timestamp: Double? = 0.0
    var questionText: String? = ""
    var option1: String? = ""
    var option2: String? = ""
    var option3: String? = ""
    var option4: String? = ""
    var correctOption: String? = ""
    var answerDescription: String? = ""
    var learnMore: String? = ""
    var responses = hashMapOf<String, String>()
}
