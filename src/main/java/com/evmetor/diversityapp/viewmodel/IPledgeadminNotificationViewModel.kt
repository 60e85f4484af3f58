/*
 * Loads notifications from Firebase Realtime Database and tracks which ones the signed-in user has
 * read. Each method returns LiveData straight away and fills it when its one-shot read finishes.
 * The notification list is copied from the admin node and tagged with an institution image, which
 * is looked up by separate reads at the same time. A read-state check first looks for the id among
 * the keys under the user's readNotifications node. On a match, it waits for a second lookup among
 * the values of that node before it emits "true".
 */
package com.evmetor.diversityapp.viewmodel

import android.app.Application
import android.content.Context
import android.content.Intent
import android.util.Log

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.evmetor.fentarex.model.NotificationTempData

import java.util.ArrayList
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Has no fields: each method builds its own references and result, so calls do not share state.
 */
class IPledgeadminNotificationViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The institutionID only chooses which image is attached; the list itself always comes from
     * the shared admin node.
     */
    fun getAllInstNotification(institutionID: String): LiveData<List<NotificationTempData>> {
        val database = Firebase.database
        // The notification copies below take whatever value this holds when their callback runs,
        // because the image reads and the list read finish independently.
        var institutionImage = ""

        val sampleReference = database.getReference("institutions/" + institutionID + "/channel/image")

        sampleReference.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(p0: DataSnapshot) {
                if (p0.exists()) {
                    institutionImage = p0.value.toString()
                }else{
                    // Fall back to the channel cover photo when no channel image is set
                    val sampleReferenceinstimg = database.getReference("institutions/" + institutionID + "/channel/details/coverPhoto")

                    sampleReferenceinstimg.addListenerForSingleValueEvent(object : ValueEventListener {
                        override fun onDataChange(p0: DataSnapshot) {
                            if (p0.exists()) {
                                institutionImage = p0.value.toString()
                            }
                        }
                        override fun onCancelled(databaseError: DatabaseError) {}
                    })
                }
            }

            // Errors from either image read are ignored, which leaves institutionImage unchanged.
            override fun onCancelled(databaseError: DatabaseError) {}
        })

        val finalObject = MutableLiveData<List<NotificationTempData>>()
        val myRef = database.getReference("admin/iCommitNotifications/")



        // Read from the database
        myRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {

                var tempList = arrayListOf<NotificationTempData>()

                for (data in dataSnapshot.children) {
                    val notificationData: NotificationTempData? = data.getValue<NotificationTempData>(
                        NotificationTempData::class.java)


                    // A new object is built so that isInstitutionNotification is forced to false
                    // and the image and key can be added to the stored fields; the !! below
                    // requires every child to map to a NotificationTempData.
                    val jsonObject = NotificationTempData()
                    jsonObject.isInstitutionNotification = false
                    jsonObject.questionType = notificationData!!.questionType
                    jsonObject.type = notificationData.type
                    jsonObject.text = notificationData.text
                    jsonObject.questionUid = notificationData.questionUid
                    jsonObject.timestamp = notificationData.timestamp
                    jsonObject.institutionImage = institutionImage
                    // The id comes from the child key, not from any stored field.
                    jsonObject.notificationId = data.key

                    tempList.add(jsonObject)

                }

                // Set once with the whole list; an existing but childless node gives an empty
                // list.
                finalObject.value = tempList
            }

            // On failure finalObject never receives a value, so observers see nothing.
            override fun onCancelled(error: DatabaseError) {
                // Failed to read value
                Log.w("AM", "Failed to read value.", error.toException())
            }

        })

        return finalObject
    }

    /**
     * notificationViewModel is the instance used for the confirming getSingleNotifications call,
     * and viewLifecycleOwner controls how long that call's result is observed.
     */
    fun getNotificationReadState(
        notificationViewModel: IPledgeadminNotificationViewModel, notificationId: String,
        viewLifecycleOwner: LifecycleOwner, context: Context
    ): LiveData<String> {
        var finalObject = MutableLiveData<String>()

        getSmartNotificationList(
            finalObject,
            notificationViewModel,
            notificationId,
            viewLifecycleOwner,
            context
        )

        // Returned before the read completes; the value arrives later as "true" or "".
        return finalObject
    }

    /**
     * Compares notificationId with the keys of readNotifications, but emits a match only after
     * getSingleNotifications reports back, whatever it reports.
     */
    fun getSmartNotificationList(
        finalObject: MutableLiveData<String>,
        notificationViewModel: IPledgeadminNotificationViewModel,
        notificationId: String,
        viewLifecycleOwner: LifecycleOwner,
        context: Context
    ) {
        MutableLiveData<String>()
        val database = Firebase.database
        val currentUser = FirebaseAuth.getInstance().currentUser
        // This is the same node that getSingleNotifications reads and addUserToReadNotification
        // writes.
        val myRef = database.getReference("users/" + currentUser?.uid + "/readNotifications/")

        // Read from the database
        var checkValue = "temp"

        val list = ArrayList<String>()

        myRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // If the user has no readNotifications node, finalObject is set to "".
                if (dataSnapshot.exists()) {
                    for (data in dataSnapshot.children) {
                        val notificationList: String? =
                            data.key


                        list.add(notificationList!!)

                    }


                    // Set only after the keys are collected; the last-key check below relies on it
                    // staying "" until a match is found.
                    checkValue = ""


                    var i = 0
                    for (value in list) {

                        // Example: with keys [a, b, c] and id b, index 1 matches and sets "true".
                        // At index 2 the else branch sees "true" and emits nothing, so the
                        // observer gives the only emission. With id d, index 2 emits "".
                        if (list.get(i).toString().equals(notificationId)) {
                            checkValue = "true"
                            Log.e("checkivw", "if" + list.get(i) + "  n::" + notificationId)
                            var commentsList =
                                notificationViewModel.getSingleNotifications(
                                    notificationId,
                                    context
                                )
                            // LiveData.observe must be called on the main thread. The observer
                            // ignores ss and publishes checkValue, which is already "true" at this
                            // point.
                            commentsList.observe(
                                viewLifecycleOwner,
                                androidx.lifecycle.Observer { ss ->
                                    finalObject.value = checkValue
                                })
                        } else {
                            // Emits "" once, at the last key, and only when no key matched.
                            if (i == list.size - 1 && checkValue == "") finalObject.value = checkValue
                            Log.e("checkiv", "else" + list.get(i) + "  n::" + notificationId)
                        }
                        i++
                    }
                } else {
                    finalObject.value = ""
                }
            }

            override fun onCancelled(error: DatabaseError) {
                // Failed to read value
                Log.w("AM", "Failed to read value.", error.toException())
            }
        })
    }

    /**
     * Looks for notificationId among the stored values rather than the keys. Both lookups agree
     * because addUserToReadNotification stores the id as both key and value.
     */
    fun getSingleNotifications(notificationId : String, context: Context): LiveData<String>{

        val database = Firebase.database
        val currentUser = FirebaseAuth.getInstance().currentUser
        val myRef = database.getReference("users/" + currentUser?.uid + "/readNotifications/")

        var finalObject = MutableLiveData<String>()
        var value = ""

        myRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {

                val readNotifications = arrayListOf<String>()

                if (dataSnapshot!!.exists()) {
                    for (data in dataSnapshot.children) {
                        if (data == null) continue
                        // Children with no value are skipped.
                        val i: String? = data.getValue<String>(String::class.java)
                        if (i == null) continue
                        readNotifications.add(i)
                    }
                }

                var i = 0
                // Stops at the first match, so value becomes "true" at most once.
                for (value1 in readNotifications) {
                    if (readNotifications.get(i).toString().equals(notificationId)) {
                        Log.e("Checkilio", "yes");
                        value = "true"
                        break
                    } else {
                        Log.e("Checkilio", "no");
                    }
                    i++
                }
                // Not read yet: ask listeners to refresh
                if(value.equals("")){
                    // Any exception from the broadcast is swallowed, so finalObject is still set
                    // below.
                    try {
                        val intent = Intent()
                        intent.action = "update"
                        intent.putExtra("value", "update")
                        context.sendBroadcast(intent)
                    }catch (error : Exception){
                    }
                }
                // Set whether or not the id was found, so after a successful read an observer
                // always hears back; "" means it was not found.
                finalObject.value = value
            }

            override fun onCancelled(error: DatabaseError) {
                // Failed to read value
                Log.w("AM", "Failed to read value.", error.toException())
            }
        })

        return finalObject
    }

    /**
     * The result of setValue is not awaited, so "true" is returned before the write completes.
     * Writing the same id again overwrites the same child rather than adding a second one.
     */
    fun addUserToReadNotification(notificationId: String) : String{

        val database = Firebase.database
        val currentUser = FirebaseAuth.getInstance().currentUser
        val myRef = database.getReference("users/" + currentUser?.uid + "/readNotifications")
        myRef.child(notificationId).setValue(notificationId)

        return "true"
    }

    private fun inLastDay(timestamp: Long): Boolean {
        val now: Date = Date()
        // Compares in seconds, so timestamp must be in Unix seconds. Example: now at 5,000,000,000
        // ms minus 30 days (2,592,000,000 ms) gives 2,408,000,000 ms, or 2,408,000 s. A timestamp
        // of 2,500,000 returns true and 2,400,000 returns false.
        return timestamp > TimeUnit.MILLISECONDS.toSeconds(now.time - TimeUnit.DAYS.toMillis(30))
    }
}
