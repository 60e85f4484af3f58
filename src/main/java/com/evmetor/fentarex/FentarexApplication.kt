package com.evmetor.fentarex

import android.app.Application
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import io.branch.referral.Branch

class FentarexApplication : Application() {

    /**
     * Runs before any activity, so disk persistence is switched on before the first database
     * reference is made.
     */
    override fun onCreate() {
        super.onCreate()
        /**Initialize Branch
         [Branch Base Class]*/
        Branch.getAutoInstance(this)
        /** Persist Firebase Database on Device
         [Firebase Database] */
        Firebase.database.setPersistenceEnabled(true)
    }
}
