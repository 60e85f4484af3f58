/*
 * Loads an institution's notifications from Firebase Realtime Database and tracks which of them
 * the current user has read. getAllInstNotification copies each notification into a new object and
 * attaches an institution image, taken from the channel image or else from the cover photo. Read
 * state lives under the user's readNotifications node, where addUserToReadNotification stores each
 * id as both key and value. getNotificationReadState goes through getSmartNotificationList, which
 * matches keys; on a match it waits on getSingleNotifications, which matches values and sends an
 * "update" broadcast when none match. Every read is a single-value listener, so each returned
 * LiveData starts empty and is filled later in a callback.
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
import androidx.lifecycle.Observer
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

class INotificationViewModel(application: Application) : AndroidViewModel(application) {


    /**
     * The image reads and the notification read below run in parallel, so each notification gets
     * whatever institutionImage holds when the list callback fires, which may still be empty; a later
     * image result is then applied to the list and published again.
     */
    fun getAllInstNotification(institutionID: String): LiveData<List<NotificationTempData>> {
        // Captured by all the callbacks below; the list callback copies whatever value it holds at
        // that moment.
        var institutionImage = ""
        // Holds null until the notification read completes, so observers see nothing before then.
        val results: MutableLiveData<List<NotificationTempData>> = MutableLiveData()

        val database = Firebase.database
        val ref = database.getReference("institutions/$institutionID/channel/image")
        ref.addListenerForSingleValueEvent(object : ValueEventListener{
            override fun onDataChange(p0: DataSnapshot) {
                if (p0!!.exists()){
                    institutionImage = p0!!.value.toString()
                    // If the list has already been published, its items are changed in place and
                    // the same list is assigned again so observers are notified. If not,
                    // results.value is null and nothing happens here; the list callback then picks
                    // up the captured image instead.
                    results.value?.let { list -> list.forEach { it.institutionImage = institutionImage }; results.value = list }
                } else{

                    // No channel image: fall back to the cover photo
                    val ref =
                        database.getReference("institutions/$institutionID/channel/details/coverPhoto")
                    // Reached only when channel/image is missing; if the cover photo is also
                    // missing, the image stays "".
                    ref.addListenerForSingleValueEvent(object : ValueEventListener {
                        override fun onDataChange(p0: DataSnapshot) {
                            if (p0!!.exists()) {
                                institutionImage = p0!!.value.toString()
                                results.value?.let { list -> list.forEach { it.institutionImage = institutionImage }; results.value = list }
                            }
                        }

                        override fun onCancelled(p0: DatabaseError) {
                        }
                    })
                }
            }

            override fun onCancelled(p0: DatabaseError) {
            }
        })
        val myRef = database.getReference("institutions/$institutionID/iCommitNotifications/")

        myRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val list: MutableList<NotificationTempData> = ArrayList()
                for (ds in dataSnapshot.children) {
                    // The !! throws if a child cannot be read as NotificationTempData.
                    val notificationData: NotificationTempData = ds.getValue(NotificationTempData::class.java)!!

                    // A fresh object is built, so only the fields copied below carry over; all
                    // others keep their constructor defaults.
                    val notification = NotificationTempData()

                    notification.isInstitutionNotification = true
                    notification.questionType = notificationData.questionType
                    notification.type = notificationData.type
                    notification.text = notificationData.text
                    notification.questionUid = notificationData.questionUid
                    notification.timestamp = notificationData.timestamp
                    notification.institutionImage = institutionImage
                    // The child key becomes the id that later calls compare against
                    // readNotifications entries.
                    notification.notificationId = ds.key

                    list.add(notification)
                }
                // Replaces the whole list. It runs in a Firebase callback, which by default is on
                // the main thread, as setting value requires.
                results.value = list
            }

            override fun onCancelled(error: DatabaseError) {
                // Failed to read value
                Log.w("AM", "Failed to read value.", error.toException())
            }
        })

        return results

    }

    /**
     * Publishes "true" if the id is among the user's read keys and "" otherwise. Nothing is
     * published if the read fails.
     */
    fun getNotificationReadState(
        notificationViewModel: INotificationViewModel,
        notificationId: String,
        viewLifecycleOwner: LifecycleOwner,
        context: Context
    ): LiveData<String> {
        var finalObject = MutableLiveData<String>()

        getSmartNotificationList(
            finalObject,
            notificationViewModel,
            notificationId,
            viewLifecycleOwner,
            context
        )

        return finalObject

    }


    /**
     * If readNotifications does not exist, finalObject is set to "".
     */
    fun getSmartNotificationList(
        finalObject: MutableLiveData<String>,
        notificationViewModel: INotificationViewModel,
        notificationId: String,
        viewLifecycleOwner: LifecycleOwner,
        context: Context
    ) {

        val database = Firebase.database
        val user = FirebaseAuth.getInstance().currentUser
        val myRef = database.getReference("users/${user?.uid}/readNotifications/")


        // "temp" is never published, because it is set to "" before any path that publishes
        // checkValue.
        var checkValue = "temp"

        var readNotificationsUID: ArrayList<String> = ArrayList<String>()

        myRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {

                if(dataSnapshot!!.exists()) {
                    dataSnapshot!!.children.forEach {
                        readNotificationsUID.add(
                            it.key!!
                        )
                    }


                    // When no key matches, "" is published once, after the last key is checked.
                    checkValue = ""

                    var itemss = 0

                    // itemss tracks the forEach position, so readNotificationsUID[itemss] is the
                    // same element as c.
                    readNotificationsUID.forEach { c ->

                        if (readNotificationsUID[itemss].toString() == notificationId) {

                            checkValue = "true"


                            Log.e("checkivw", "if" + readNotificationsUID[itemss] +"  n::"+ notificationId)

                            // On a match, publishing waits until getSingleNotifications emits.
                            val getList = notificationViewModel.getSingleNotifications(
                                notificationId,
                                context
                            )

                            // One observer is registered for each matching key. It publishes
                            // checkValue when getSingleNotifications emits, and by then the value
                            // is "true" because nothing resets it after a match.
                            getList.observe(viewLifecycleOwner, Observer { it ->

                                finalObject!!.value = checkValue

                            })

                        } else {

                            // This branch publishes "" only at the last key and only if no earlier
                            // key matched. Example: keys [a, b, c] and id d gives index 2 == size
                            // − 1 with checkValue "", so "" is published. With id b, checkValue is
                            // "true" by index 2, so nothing is published here.
                            if (itemss == readNotificationsUID.size - 1 && checkValue == "") {
                                finalObject!!.value = checkValue
                            }


                            Log.e("checkiv", "else" + readNotificationsUID[itemss] +"  n::"+ notificationId)

                        }
                        itemss++

                    }


                } else {
                    // A missing node means the user has read nothing.
                    finalObject!!.value = ""
                }
            }
            override fun onCancelled(error: DatabaseError) {
                // Failed to read value
                Log.w("AM", "Failed to read value.", error.toException())

            }
        })

    }


    /**
     * Reads the user's readNotifications values and publishes "true" if one equals notificationId,
     * otherwise "". When there is no match, it first sends a broadcast with action "update" and
     * extra value "update", and any exception from sending is ignored. When called from
     * getSmartNotificationList after a key match, the values written by addUserToReadNotification
     * equal their keys, so the match normally succeeds.
     */
    fun getSingleNotifications(
        notificationId: String,
        context: Context
    ): LiveData<String> {

        val database = Firebase.database
        val user = FirebaseAuth.getInstance().currentUser
        val myRef = database.getReference("users/${user?.uid}/readNotifications/")


        var value = ""


        var finalValue = MutableLiveData<String>()


        myRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {

                var uidList = ArrayList<String>()

                if (dataSnapshot!!.exists()) {

                    dataSnapshot.children.forEach {

                        if(it == null) {
                            return@forEach
                        }else {
                            // Null values are skipped, so only entries readable as strings are
                            // compared.
                            val nnId = it.getValue<String>(String::class.java)

                            if(nnId == null) {
                                return@forEach
                            }else {
                                uidList.add(nnId)

                            }
                        }


                    }

                }

                var items = 0

                // Stops at the first match; items equals the loop index, so uidList[items] is c.
                for (c in uidList) {
                    if (uidList[items].toString() == notificationId ) {

                        Log.e("Checkilio", "yes")

                        value = "true"

                        break

                    } else {
                        Log.e("Checkilio", "no")
                    }
                    items++


                }

                // Notification not read yet: ask receivers to refresh
                if(value == ""){
                    try {
                        val intent = Intent()
                        intent.action ="update"
                        intent.putExtra("value","update")
                        context.sendBroadcast(intent)

                    } catch (e: Exception){


                    }
                }



                // Published after the broadcast step, whether or not sending succeeded.
                finalValue.value = value
            }

            override fun onCancelled(error: DatabaseError) {
                Log.w("AM", "Failed to read value.", error.toException())
            }
        })


        return finalValue
    }



    /**
     * Writes the id as both child key and value, so adding the same id again overwrites the same
     * child. The write Task is not awaited, and the method returns the constant "true" whatever
     * the write outcome.
     */
    fun addUserToReadNotification(notificationId: String): String {
        val database = Firebase.database
        val user = FirebaseAuth.getInstance().currentUser
        val myRef = database.getReference("users/${user?.uid}/readNotifications")

        myRef
            .child(notificationId)
            .setValue(notificationId)
        return "true"

    }

    private fun inLastDay(date: Long): Boolean {
        // Example: with Date().time = 3,000,000,000,000 ms, the cutoff is (3,000,000,000,000 −
        // 2,592,000,000) / 1000 = 2,997,408,000. The cutoff is in seconds, so date is compared in
        // seconds.
        val oneweek = TimeUnit.MILLISECONDS.toSeconds(Date().time - 2592000000)
        return date > oneweek
    }
}
