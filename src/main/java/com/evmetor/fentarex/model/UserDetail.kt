/*
 * Holds fcmToken, uid, mood and institution, each defaulting to empty.
 */
package com.evmetor.fentarex.model

data class UserDetail(var fcmToken: String = "", var uid: String = "", var mood: String? = "", var institution: String = ""
)
