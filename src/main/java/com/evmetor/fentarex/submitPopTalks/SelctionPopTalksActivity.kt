package com.evmetor.fentarex.submitPopTalks

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.evmetor.fentarex.R
import kotlinx.android.synthetic.main.activity_selction_pop_talks.*

/**
 * The drawer's "submit a CopeTalk": the user records a new video or chooses one. Either way the
 * capture flow follows (VideoActivity, VideoReviewActivity, NewVideoTrimActivity), which ends in
 * NewPopTalksSubmitActivity with the video's file path.
 */
class SelctionPopTalksActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_selction_pop_talks)
        selectionBackTV.setOnClickListener { finish() }
        recordVideoBtn.setOnClickListener { startActivity(Intent(this, VideoActivity::class.java)) }
        chooseVideoBtn.setOnClickListener { startActivity(Intent(this, VideoActivity::class.java).putExtra("choose", true)) }
    }
}
