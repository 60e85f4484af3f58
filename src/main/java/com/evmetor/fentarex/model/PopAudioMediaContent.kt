/*
 * Holds one audio or podcast item's metadata: album, author, URL, poster, time, length, tag and
 * key.
 */
package com.evmetor.fentarex.model

/**
 * Every parameter has a default, so an instance can be built with no arguments.
 */
class PopAudioMediaContent(
    var album:String? = "",
    var albumImage:String? = "",
    var author:String? = "",
    var hide:Boolean? = false,
    var podcastUrl:String? = "",
    var postedByUid:String? = "",
    var postedTime:Double? = 0.0,
    var seconds:Int? = 0,
    var tag:String? = "",
    var tagId:String? = "",
    var description:String? = "",
    var key:String? = ""


)
