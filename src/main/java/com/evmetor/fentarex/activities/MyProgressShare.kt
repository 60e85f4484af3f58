package com.evmetor.fentarex.activities

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.evmetor.fentarex.R
import com.evmetor.fentarex.viewmodel.CheckinViewModel

/**
 * The drawer's my-progress share: sends the signed-in user's check-ins, as the activity's
 * CheckinViewModel has loaded them, as text through the share sheet.
 */
class MyProgressShare(private val activity: AppCompatActivity) {
    fun share() {
        val days = ViewModelProvider(activity)[CheckinViewModel::class.java].data.filter { it.showCheckinData }
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        shareIntent.putExtra(
            Intent.EXTRA_TEXT,
            "My progress on ${activity.getString(R.string.app_name)}: check-ins ${days.sumOf { it.totalCheckins }}, days checked in ${days.size}."
        )
        activity.startActivity(Intent.createChooser(shareIntent, "Sharing MyProgress"))
    }
}
