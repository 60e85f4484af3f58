/*
 * Shows the login screen, with a background that cross-fades between images and text links that
 * open web pages through CommonFunctions.launchChromeTab. Views and click handlers are set up in
 * onResume, not onCreate. They are therefore reapplied each time the screen returns to the
 * foreground.
 */
package com.evmetor.fentarex.activities

import android.os.Bundle
import android.text.method.LinkMovementMethod
import androidx.appcompat.app.AppCompatActivity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.SkuDetails
import com.evmetor.fentarex.R
import com.evmetor.fentarex.util.CommonFunctions
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : AppCompatActivity() {
    private var billingClient: BillingClient? = null
    var product: String? = null
    val TAG = "LoginActivity"
    val skuList = ArrayList<String>()
    var check = true
    var skuDetails: SkuDetails? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

    }

    override fun onResume() {
        super.onResume()
        setUpViews()
        setUpClicks()

    }

    private fun setUpClicks() {
        privacyTV.setOnClickListener {
            CommonFunctions.launchChromeTab(this, "https://www.wellbeing-app.example/privacy")
        }
        termsTV.setOnClickListener {
            CommonFunctions.launchChromeTab(this, "https://www.wellbeing-app.example/terms")
        }
        contactTV.setOnClickListener {
            CommonFunctions.launchChromeTab(this, "https://www.wellbeing-app.example/contact")
        }
        textView0.setOnClickListener {
            // Links inside textView0 become clickable only after this first tap sets the movement
            // method.
            textView0.movementMethod = LinkMovementMethod.getInstance()
        }
    }

    private fun setUpViews() {
        bgViewFlipper.setInAnimation(this, R.anim.fade_in);
        bgViewFlipper.setOutAnimation(this, R.anim.fade_out);
        // The flipper waits 4000 ms, that is four seconds, between background images.
        bgViewFlipper.flipInterval = 4000

        bgViewFlipper.startFlipping();
        button.setOnClickListener {
        }
    }
}
