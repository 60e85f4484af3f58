package com.evmetor.fentarex

import android.Manifest
import android.content.Intent
import android.os.Looper
import androidx.core.content.FileProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.gson.Gson
import io.branch.referral.Branch
import io.branch.referral.network.BranchRemoteInterface
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Test data through the stand-ins' public calls: the sample database, a signed-in user, the main looper. */
object TestData {
    /** Replaces the whole database with the sample (or the given JSON) and signs out. */
    fun reset(json: String = File("stubs/sample-database.json").readText()) {
        // FileProvider keeps its roots in a static cache, which outlives Robolectric's per-test data folders
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        FirebaseAuth.getInstance().signOut()
        FirebaseDatabase.getInstance().reference.setValue(Gson().fromJson(json, Map::class.java))
        idle()
    }

    /** Signs in anonymously, as the redeem screen does, and returns the new uid. */
    fun signIn(): String {
        FirebaseAuth.getInstance().signInAnonymously()
        idle()
        return FirebaseAuth.getInstance().currentUser!!.uid
    }

    fun set(path: String, value: Any?) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value)
        idle()
    }

    /** The plain value stored at path (Long, Double, String, Boolean, HashMap …), or null. */
    fun get(path: String): Any? {
        var value: Any? = null
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(
            object : com.google.firebase.database.ValueEventListener {
                override fun onDataChange(snapshot: com.google.firebase.database.DataSnapshot) {
                    value = snapshot.value
                }

                override fun onCancelled(error: com.google.firebase.database.DatabaseError) {}
            })
        idle()
        return value
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Branch keeps itself in statics past each test's application: drop it, as a process end would. */
    fun endBranch() {
        Branch::class.java.getDeclaredMethod("shutDown").apply { isAccessible = true }.invoke(null)
    }

    /** Branch's server can't be reached here: this one answers a session carrying the link's data, and a short link. */
    fun branchServer(data: String = "{}"): BranchRemoteInterface {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET)
        return object : BranchRemoteInterface() {
            override fun doRestfulGet(url: String) = BranchResponse("{}", 200)
            override fun doRestfulPost(url: String, payload: JSONObject) = BranchResponse(
                if (url.endsWith("/v1/url")) """{"url":"https://fentarex.app.link/t1"}"""
                else JSONObject().put("session_id", "s1").put("identity_id", "i1").put("randomized_bundle_token", "b1")
                    .put("link", "https://fentarex.app.link").put("data", data).toString(), 200)
        }
    }

    /** The activities started since the last call, oldest first. */
    fun started(): List<Intent> =
        generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.toList().reversed()
}
