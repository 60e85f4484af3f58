/*
 * Mutable check-in total holder, defaulting to 0 rather than null.
 */
package com.evmetor.diversityapp.model

class TempCheckinData(
    var totalCheckins: Int? = 0

)
