package com.evmetor.fentarex.submitPopTalks

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.evmetor.fentarex.R
import kotlinx.android.synthetic.main.activity_video_review.*

/**
 * Plays the recorded or chosen video (extra video_path). "Use this video" goes on to
 * NewVideoTrimActivity, "Try again" back to VideoActivity. NewPopTalksSubmitActivity closes it at
 * the end.
 */
class VideoReviewActivity : AppCompatActivity() {
    companion object {
        lateinit var videoReviewActivity: Activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_review)
        videoReviewActivity = this
        val videoPath = intent.getStringExtra("video_path")
        reviewVideoView.setVideoPath(videoPath)
        reviewVideoView.setOnPreparedListener { it.isLooping = true }
        reviewVideoView.start()
        retakeVideoBtn.setOnClickListener { finish() }
        useVideoBtn.setOnClickListener {
            startActivity(Intent(this, NewVideoTrimActivity::class.java).putExtra("video_path", videoPath))
        }
    }
}
