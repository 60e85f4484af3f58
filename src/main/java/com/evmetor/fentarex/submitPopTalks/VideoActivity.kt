package com.evmetor.fentarex.submitPopTalks

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.evmetor.fentarex.R
import kotlinx.android.synthetic.main.activity_video.*
import java.io.File
import kotlin.concurrent.thread

/**
 * First step of the capture flow: records a video with the camera app (or, with extra "choose",
 * lets the user pick one), copies it to a file of the app and hands its path to
 * VideoReviewActivity. NewPopTalksSubmitActivity closes it once the CopeTalk is submitted.
 */
class VideoActivity : AppCompatActivity() {
    companion object {
        lateinit var videoActivity: Activity
    }

    private val videoResult = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val uri = result.data?.data
        if (result.resultCode != RESULT_OK || uri == null) return@registerForActivityResult
        // NewPopTalksSubmitActivity uploads a file path, so the video is copied out of its Uri.
        val file = File(cacheDir, "copetalk_${System.currentTimeMillis()}.mp4")
        thread {
            val copied = try {
                contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } }
                true
            } catch (e: Exception) {
                file.delete()
                false
            }
            runOnUiThread {
                if (isFinishing || isDestroyed) return@runOnUiThread
                if (copied) startActivity(Intent(this, VideoReviewActivity::class.java).putExtra("video_path", file.absolutePath))
                else Toast.makeText(this, "The video could not be read", Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video)
        videoActivity = this
        videoBackTV.setOnClickListener { finish() }
        getVideoBtn.text = if (intent.getBooleanExtra("choose", false)) "Choose a video" else "Record a video"
        getVideoBtn.setOnClickListener { getVideo() }
        if (savedInstanceState == null) getVideo()
    }

    private fun getVideo() {
        val request = if (intent.getBooleanExtra("choose", false))
            Intent(Intent.ACTION_GET_CONTENT).setType("video/*")
        else
            Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        try {
            videoResult.launch(request)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, "No app on this device can provide a video", Toast.LENGTH_LONG).show()
        }
    }
}
