/*
 * Mutable holder that extends the notification fields with an institution flag, a surveyId and an
 * institution image.
 */
package com.evmetor.fentarex.model

class NotificationTempData {
    /**
     * Starts false; callers must set it, since no code here does.
     */
    var isInstitutionNotification:Boolean = false
    /**
     * Double, matching the timestamp type in Notification.
     */
    var timestamp:Double = 0.0
    var notificationId:String? =""
    var institutionAdminUID:String? = ""
    var name:String? = ""
    var coverPhoto:String? = ""
    var text:String? = ""
    var type:String? = ""
    var surveyId:String? = ""
    var questionType:String? = ""
    var questionUid:String? = ""
    var content:String? = ""
    var isSmart:Boolean? = false
    var title:String? = ""
    var institutionImage:String? = ""
}
