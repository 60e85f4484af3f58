/*
 * Mutable holder for a text, tag, learn-more link fields, timestamp and string responses map.
 */
package com.evmetor.fentarex.model

class SentimentData {
    var timestamp: Double? = 0.0
    var text: String? = ""
    var tag: String? = ""
    var learnMore: String? = ""
    var learnMoreType: String? = ""
    var responses = hashMapOf<String, String>()
}
