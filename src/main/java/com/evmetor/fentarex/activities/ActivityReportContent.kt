package com.evmetor.fentarex.activities

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.evmetor.fentarex.R
import com.evmetor.fentarex.model.ChannelContent
import com.evmetor.fentarex.util.Constant
import com.evmetor.fentarex.viewmodel.ContentDetailViewModel
import kotlinx.android.synthetic.main.activity_report_content.*

/**
 * Opened by the header's flag with the article's title under Constant.POST_ID. Reporting flags the
 * article by that title the way the Dashboard's flag dialog does (admin/flagged/), with the
 * user's reason beside it.
 */
class ActivityReportContent : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report_content)
        val postTitle = intent.getStringExtra(Constant.POST_ID) ?: ""
        reportTitleTV.text = postTitle
        reportBackTV.setOnClickListener { finish() }
        reportBtn.setOnClickListener {
            val reason = reportReasonET.text.toString().trim()
            if (reason == "") {
                Toast.makeText(this, "Please tell us why you report this", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            ViewModelProvider(this)[ContentDetailViewModel::class.java].flagContent(ChannelContent(title = postTitle))
            Firebase.database.getReference("admin/flagged/reason").setValue(reason)
            Toast.makeText(this, "Thank you, the content has been reported", Toast.LENGTH_SHORT).show()
            finish()
        }
    }
}
