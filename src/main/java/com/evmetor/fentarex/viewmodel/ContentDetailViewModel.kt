/*
 * Writes a flagged content item to admin/flagged; setValue replaces whatever is stored at that
 * path, so each call overwrites the previous item.
 */
package com.evmetor.fentarex.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.evmetor.fentarex.model.ChannelContent

class ContentDetailViewModel(application: Application) : AndroidViewModel(application) {
    fun flagContent(content: ChannelContent) {
        val database = Firebase.database
        val flaggedContent = database.getReference("admin/flagged/")
        flaggedContent.setValue(content)
    }
}
