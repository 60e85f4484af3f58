/*
 * Holds a key, a value and an answer string; key defaults empty.
 */
package com.evmetor.fentarex.model

data class CalculateData
    (var key: String? = "",
        var value: String,
        var corrextAnswer: String

)
