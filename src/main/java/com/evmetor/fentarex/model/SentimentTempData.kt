/*
 * Mutable holder for a text, timestamp, responses map, institution image, key value and an
 * institution-channel flag.
 */
package com.evmetor.fentarex.model

class SentimentTempData {
    var timestamp: Double? = 0.0
    var text: String? = ""
    var responses = hashMapOf<String, String>()
    var institutionImage: String? = ""
    var keyValue: String? = ""
    var isInstitutionChannel = false
}
