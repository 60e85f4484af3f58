/*
 * Reads and writes notification data in the Firebase Realtime Database for the signed-in user.
 * getAllSmartNotification loads admin/smartNotifications once and keeps only entries recent enough
 * to pass inLastDay. The read-state methods look at users/<uid>/readNotifications, which
 * addUserToReadNotification fills with entries whose key and value are both the notification id.
 * getNotificationReadState delegates to getSmartNotificationList; when that finds a matching key,
 * it starts getSingleNotifications and also posts its result from an observer on that second read.
 * Each call builds its own database reference and returns a fresh LiveData.
 */
package com.evmetor.fentarex.viewmodel

import android.app.Application
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.evmetor.fentarex.model.NotificationTempData
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.math.abs

/**
 * Holds no state of its own, so a LiveData from one call is unaffected by any other call.
 */
class SmartNotificationViewModel(application: Application) : AndroidViewModel(application) {
    fun getAllSmartNotification(): LiveData<List<NotificationTempData>> {
        val realtimeDB = Firebase.database
        var jsonObject: MutableLiveData<List<NotificationTempData>> =
            MutableLiveData<List<NotificationTempData>>()

        val myRef =
            realtimeDB.getReference("admin/smartNotifications/")
        // This reads once. On failure, the returned LiveData receives an empty list.
        myRef.addListenerForSingleValueEvent(object : ValueEventListener {
            // Each child's fields are copied into a fresh NotificationTempData, with the child key
            // added as notificationId, so the posted list holds only entries that pass inLastDay.
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val array: MutableList<NotificationTempData> = ArrayList()
                for (d in dataSnapshot.children) {

                    // Every child must deserialize to NotificationTempData and carry a timestamp;
                    // the !! here and on timestamp throws otherwise.
                    val p: NotificationTempData =
                        d.getValue(NotificationTempData::class.java)!!

                    // The timestamp is read as seconds, and its absolute value is checked, so a
                    // negative stored value is judged by its magnitude.
                    if (inLastDay(abs(p.timestamp!!.toLong()))) {
                        val updateNotificationTempData: NotificationTempData =
                            NotificationTempData()
                        updateNotificationTempData.content = p.content
                        updateNotificationTempData.isSmart = p.isSmart
                        updateNotificationTempData.name = p.name
                        updateNotificationTempData.text = p.text
                        updateNotificationTempData.timestamp = p.timestamp
                        updateNotificationTempData.title = p.title
                        updateNotificationTempData.type = p.type
                        updateNotificationTempData.surveyId = p.surveyId
                        updateNotificationTempData.questionType = p.type
                        // The database key of the child becomes notificationId, the id later
                        // matched against readNotifications.
                        updateNotificationTempData.notificationId = d.key


                        array.add(updateNotificationTempData)
                    }
                }
                // A snapshot with no children still posts an empty list, so observers always get a
                // value when the read succeeds.
                jsonObject.value = array

            }

            override fun onCancelled(error: DatabaseError) {
                // Failed to read value
                Log.w("AM", "Failed to read value.", error.toException())
                jsonObject.value = ArrayList()
            }
        })

        return jsonObject
    }

    /**
     * The notificationViewModel passed in, not this instance, runs the follow-up
     * getSingleNotifications read, and viewLifecycleOwner bounds how long that read's observer
     * stays attached.
     */
    fun getNotificationReadState(
        notificationViewModel: SmartNotificationViewModel,
        notificationId: String,
        viewLifecycleOwner: LifecycleOwner,
        context: Context
    ): LiveData<String> {

        val checkValue = MutableLiveData<String>()
        getSmartNotificationList(
            checkValue,
            notificationViewModel,
            notificationId,
            viewLifecycleOwner,
            context
        )

        return checkValue
    }

    fun getSmartNotificationList(
        finalObject: MutableLiveData<String>,
        notificationViewModel: SmartNotificationViewModel,
        notificationId: String,
        viewLifecycleOwner: LifecycleOwner,
        context: Context
    ) {
        val realtimeDB = Firebase.database
        val mAuth =
            FirebaseAuth.getInstance().currentUser
        val myRef =
            realtimeDB.getReference("users/" + mAuth?.uid + "/readNotifications/")
        // The observer below captures this variable, so it posts whatever checkValue holds when
        // getSingleNotifications emits, not its value when the observer was registered.
        var checkValue = "temp"
        val list: MutableList<String> = ArrayList()

        myRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // When readNotifications is missing or empty, finalObject is set to "".
                if (dataSnapshot.exists()) {
                    for (d in dataSnapshot.children) {
                        list.add(d.key!!)
                    }

                    checkValue =""
                    // i advances with item, so list[i] is always the same key as item.
                    var i = 0
                    for (item in list) {
                        if (list[i].toString() == notificationId) {
                            checkValue = "true"
                            Log.e("checkiv", "if" + list[i] + "  n::" + notificationId)

                            // A match starts a second read, and finalObject is later set from its
                            // observer, possibly after the loop has already posted at the last
                            // key. Example: keys [a, b] with id a: i=0 matches and starts the
                            // read, i=1 is last and posts true at once, then the observer posts
                            // true again.
                            val notifications =
                                notificationViewModel.getSingleNotifications(notificationId, context)
                            notifications.observe(viewLifecycleOwner, Observer {
                                finalObject.value = checkValue
                            })
                        } else {
                            // At the last key this posts the result: "" when no key matched, or
                            // "true" once an earlier key has matched.
                            if (i == list.size - 1) finalObject.value = checkValue

                            Log.e("checkiv", "else" + list[i] + "  n::" + notificationId)
                        }
                        i++
                    }
                } else {
                    finalObject.value = ""
                }
            }


            // On failure finalObject is never given a value.
            override fun onCancelled(error: DatabaseError) {
                // Failed to read value
                Log.w("AM", "Failed to read value.", error.toException())

            }
        })
    }

    /**
     * Compares the stored values, not the keys, with notificationId; addUserToReadNotification
     * writes both as the id. Posts true on a match, otherwise sends a broadcast and posts the
     * empty string.
     */
    fun getSingleNotifications(
        notificationId: String,
        context: Context
    ): LiveData<String> {
        val realtimeDB = Firebase.database

        val mAuth =
            FirebaseAuth.getInstance().currentUser

        val myRef =
            realtimeDB.getReference("users/" + mAuth?.uid + "/readNotifications/")
        val jsonObject = MutableLiveData<String>()
        var checkValue = ""
        myRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val list: MutableList<String> = ArrayList()

                if (dataSnapshot.exists()) {
                    for (d in dataSnapshot.children) {
                        if (d != null) {
                            val snap: String? = d.getValue(String::class.java)
                            if (snap != null) {
                                list.add(snap)
                            }
                        }
                    }
                }



                var i = 0
                for (item in list) {
                    if (list[i].toString() == notificationId) {
                        checkValue = "true"
                        break
                    }
                    i++
                }
                // No match sends a broadcast with action update and extra value set to update; any
                // exception from sending it is dropped.
                if (checkValue == "") {
                    try {
                        val intent = Intent()
                        intent.action = "update"
                        intent.putExtra("value","update")
                        context.sendBroadcast(intent)
                    }catch (e:Exception){

                    }

                }
                jsonObject.value = checkValue
            }

            // On failure jsonObject gets no value, so the observer in getSmartNotificationList
            // never fires.
            override fun onCancelled(error: DatabaseError) {
                // Failed to read value
                Log.w("AM", "Failed to read value.", error.toException())
            }
        })

        return jsonObject
    }

    /**
     * Returns true at once, without waiting for the asynchronous write to finish or checking
     * whether it succeeded.
     */
    fun addUserToReadNotification(notificationId: String): String {
        val realtimeDB = Firebase.database

        val mAuth =
            FirebaseAuth.getInstance().currentUser

        val myRef =
            realtimeDB.getReference("users/" + mAuth?.uid + "/readNotifications")

        myRef.child(notificationId).setValue(notificationId)
        return "true"
    }


    private fun inLastDay(toLong: Long): Boolean {

        val updatetimestamp: Long = Date().time

        // 60 days back, in milliseconds
        val fromlastweek = updatetimestamp - 1000L * 60 * 60 * 24 * 60
        // The cutoff is in milliseconds and is converted to seconds to match the stored
        // timestamps. Example: now = 10,000,000,000 ms gives a cutoff of 4,816,000,000 ms, which
        // is 4,816,000 s, so only timestamps above 4,816,000 pass.
        return toLong > TimeUnit.MILLISECONDS.toSeconds(fromlastweek)
    }
}
