/*
 * Pairs a check value string with a minutes value string, both defaulting to empty.
 */
package com.evmetor.fentarex.model

class ShowMinutesData {
    var checkValue: String? = ""
    var minutesValueString: String? = ""

}
