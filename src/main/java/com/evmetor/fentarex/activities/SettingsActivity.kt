/*
 * Shows the settings layout as a full activity and finishes it when back is pressed, through a
 * callback registered on the back-pressed dispatcher and enabled from the start.
 */
package com.evmetor.fentarex.activities

import android.os.Bundle
import android.util.Log

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity

import com.evmetor.fentarex.R

class SettingsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        try {
            // Registered with this activity as lifecycle owner, so it is removed when the activity
            // is destroyed.
            onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    Log.e("Check","hello")
                  finish()
                }
            })
        }
        catch (e:Exception){

        }




    }
}
