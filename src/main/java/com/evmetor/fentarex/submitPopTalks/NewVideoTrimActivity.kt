package com.evmetor.fentarex.submitPopTalks

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * The trim step of the capture flow. The video is submitted whole, so it hands video_path on to
 * NewPopTalksSubmitActivity and steps out of the way.
 */
class NewVideoTrimActivity : AppCompatActivity() {
    companion object {
        var newTrimActivity: Activity? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        newTrimActivity = this
        startActivity(Intent(this, NewPopTalksSubmitActivity::class.java).putExtra("video_path", intent.getStringExtra("video_path")))
        finish()
    }

    override fun onDestroy() {
        if (newTrimActivity === this) newTrimActivity = null
        super.onDestroy()
    }
}
