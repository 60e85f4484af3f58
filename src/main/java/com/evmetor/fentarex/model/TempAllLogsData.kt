/*
 * Mutable holder for a date key, a total seconds value and a total writes count.
 */
package com.evmetor.fentarex.model

class TempAllLogsData {
    var dateKey: String? = ""
    var totalSeconds: Double? = 0.0
    var totalWrites: Int? = 0

}
