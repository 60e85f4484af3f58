/*
 * Firebase Realtime Database model for one notification; the annotations below decide which keys
 * are read from a snapshot and which are written back.
 */
package com.evmetor.fentarex.model

import com.google.firebase.database.Exclude
import com.google.firebase.database.IgnoreExtraProperties

/**
 * Keys in the snapshot with no matching property are skipped. Excluding the getters keeps name and
 * coverPhoto out of written data.
 */
@IgnoreExtraProperties
data class Notification(
    var notificationId:String? ="",
    var institutionAdminUID:String? = "",
    @get:Exclude var name:String? = "",
    @get:Exclude var coverPhoto:String? = "",
    var text:String? = "",
    val type:String? = "",
    val questionType:String? = "",
    val questionUid:String? = "",
    val timestamp: Double = 0.0,
    var content:String? = "",
    var isSmart:Boolean? = false,
    var title:String? = "",
)
