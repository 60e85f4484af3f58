package com.evmetor.fentarex.activities

import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import com.evmetor.fentarex.R
import kotlinx.android.synthetic.main.activity_expired.*

/**
 * Where checkExpiration sends a user whose institution is disabled or past its expiration date.
 * It leads nowhere else: close and back both end the task.
 */
class ExpiredActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_expired)
        closeExpiredBtn.setOnClickListener { finishAffinity() }
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finishAffinity()
            }
        })
    }
}
