package com.evmetor.fentarex.util

object Constant {
    /** Intent extra: the title of the post being reported. */
    const val POST_ID = "post_id"
}
