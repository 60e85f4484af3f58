/*
 * A screen that only inflates the institution check-in layout and sets up no listeners or data of
 * its own.
 */
package com.evmetor.fentarex.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.evmetor.fentarex.R

class InstitutionCheckinActivity : AppCompatActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_institution_checkin)



    }
}
