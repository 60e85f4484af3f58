/*
 * Reads institution feedback notifications and per-user read markers from Firebase Realtime
 * Database and returns them as LiveData for a screen to observe. getAllInstNotification combines
 * two independent one-shot reads into one list of NotificationTempData: the institution's
 * notification list and its image. The read-state check is a chain. getNotificationReadState hands
 * a fresh LiveData to getSmartNotificationList, which looks for the notification among the keys
 * under the signed-in user's readNotifications node. On a match it waits on
 * getSingleNotifications, which checks the stored values and broadcasts an "update" intent when
 * none matches. addUserToReadNotification writes the marker these reads look for.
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
import java.util.Date
import java.util.concurrent.TimeUnit

class instFeedbackNotifiactionViewModel(application: Application) : AndroidViewModel(application) {



    /**
     * Returns at once with an empty LiveData. It gets a value only when the notifications read
     * answers, and again if an image read finishes after that. A cancelled notifications read is
     * only logged, so observers then receive nothing.
     */
    fun getAllInstNotification(institutionID:String): LiveData<List<NotificationTempData>> {

        val database = Firebase.database
        var institutionImage=""
        var jsonObject: MutableLiveData<List<NotificationTempData>> = MutableLiveData<List<NotificationTempData>>()
        val myRef = database.getReference("institutions/"+institutionID+"/channel/image")

        // This image read and the notifications read below run independently, and neither waits
        // for the other; an image that arrives after the list is applied to it and published again.
        myRef.addListenerForSingleValueEvent(object: ValueEventListener {
            override fun onDataChange(p0: DataSnapshot) {
                if(p0.exists()) {
                    institutionImage = "${p0.value}"
                    // The list is changed in place and then assigned back so observers are told
                    // about the new images. If the notifications read has not answered yet, value
                    // is null, and only institutionImage keeps the result for later.
                    jsonObject.value?.let { list -> list.forEach { it.institutionImage = institutionImage }; jsonObject.value = list }
                }
                else{
                    // Fall back to the channel cover photo when no image is set
                    val myRef = database.getReference("institutions/"+institutionID+"/channel/details/coverPhoto")

                    myRef.addListenerForSingleValueEvent(object: ValueEventListener {
                        override fun onDataChange(p0: DataSnapshot) {
                            if(p0.exists()) {
                                institutionImage = "${p0.value}"
                                jsonObject.value?.let { list -> list.forEach { it.institutionImage = institutionImage }; jsonObject.value = list }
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

        val myRef2 = database.getReference("institutions/"+institutionID+"/copeFeedbackNotifications")
        myRef2.addListenerForSingleValueEvent(object: ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val list = mutableListOf<NotificationTempData>()
                for (snapshot in dataSnapshot.children) {
                    // Each child under copeFeedbackNotifications is copied field by field into a
                    // new object flagged as an institution notification, with the child key stored
                    // as notificationId.
                    val value = snapshot.getValue(NotificationTempData::class.java)!!
                    val temp = NotificationTempData()
                    temp.isInstitutionNotification=true
                    temp.questionType=value.questionType
                    temp.type=value.type
                    temp.text=value.text
                    temp.questionUid=value.questionUid
                    temp.timestamp=value.timestamp
                    // Takes whatever institutionImage holds when this callback runs; a later image
                    // result is applied by the image reads above.
                    temp.institutionImage=institutionImage
                    temp.notificationId=snapshot.key
                    list.add(temp)
                }
                // Sets the whole list in one step, so observers receive it complete rather than
                // item by item.
                jsonObject.value=list

            }

            override fun onCancelled(error: DatabaseError) {
                Log.w("AM", "Failed to read value.", error.toException())
            }
        })
        return jsonObject
    }

    /**
     * Returns before any read completes; getSmartNotificationList writes the value later into the
     * LiveData created here. The second read goes through the notificationViewModel argument, not
     * through this instance.
     */
    fun getNotificationReadState(notificationViewModel: instFeedbackNotifiactionViewModel, notificationId: String, viewLifecycleOwner: LifecycleOwner, context: Context):LiveData<String> {
        val finalObject = MutableLiveData<String>()
        getSmartNotificationList(finalObject,notificationViewModel,notificationId,viewLifecycleOwner, context)
        return finalObject
    }



    /**
     * Checks the user's read list by key and writes into finalObject. "" is written when the read
     * list does not exist; nothing is written when the read is cancelled.
     */
    fun getSmartNotificationList(finalObject: MutableLiveData<String>, notificationViewModel: instFeedbackNotifiactionViewModel, notificationId: String, viewLifecycleOwner: LifecycleOwner, context:  Context) {
        val database = Firebase.database
        val auth = FirebaseAuth.getInstance()
        val user = auth.currentUser
        val myRef = database.getReference("users/" + user?.uid+"/readNotifications/")


        var checkValue = "temp"

        val listExpert= mutableListOf<String>()
        myRef.addListenerForSingleValueEvent(object: ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (snapshot in dataSnapshot.children) {
                        listExpert.add(snapshot.key!!)
                    }
                    // Once a key matches, checkValue stays "true" for the rest of the loop, so the
                    // last-key test cannot also emit "". For keys [a, b]: with id b, a misses and
                    // b starts the second read; with id c, both miss and "" is emitted at b.
                    checkValue = ""
                    for (iv in listExpert.withIndex()) {
                        // Every key is checked in turn. "" is emitted once, at the last key, only
                        // when no key matched. A matching key emits "true" only after a second
                        // read answers.
                        if (listExpert[iv.index].toString() == notificationId) {
                            checkValue = "true"
                            Log.e("checkivw", "if" + listExpert[iv.index] + "  n::" + notificationId)
                            val notificationLive=notificationViewModel.getSingleNotifications(notificationId,context)
                            // The observer is bound to viewLifecycleOwner, so it runs only while
                            // that owner is at least started and is removed when it is destroyed.
                            // It writes checkValue, which holds "true" here, whatever
                            // getSingleNotifications reports.
                            notificationLive.observe(viewLifecycleOwner, Observer {
                                finalObject.value=checkValue
                            })
                        } else {
                            if (iv.index == listExpert.size - 1 && checkValue == "") finalObject.value=checkValue
                            Log.e("checkiv", "else" + listExpert[iv.index] + "  n::" + notificationId)
                        }
                    }
                } else {
                    finalObject.value = ""
                }

            }

            override fun onCancelled(p0: DatabaseError) {
                Log.w(
                        "AM",
                        "Failed to read value.",
                        p0.toException()
                )
            }


        })
    }



    /**
     * Compares the stored values, not the keys, against notificationId. addUserToReadNotification
     * stores the id as both, so both checks agree for markers written there. Emits "true" on a
     * match and "" otherwise; a cancelled read emits nothing.
     */
    fun getSingleNotifications(notificationId: String, context:  Context): LiveData<String> {

        val database = Firebase.database
        val auth = FirebaseAuth.getInstance()
        val user = auth.currentUser
        val myRef = database.getReference("users/" + user?.uid+"/readNotifications/")

        val checkMap=MutableLiveData<String>()
        var checkValue = ""
        myRef.addListenerForSingleValueEvent(object: ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val list = mutableListOf<String>()
                if ((dataSnapshot != null) &&(dataSnapshot.exists())) {
                    for (snapshot in dataSnapshot.children) {
                        if ((snapshot != null)) {
                            val value = snapshot.getValue(String::class.java)
                            if (value != null){
                                list.add(value)
                            }
                        }
                    }
                }

                // Stops at the first match; the "no" log is written for each value checked before
                // it.
                for (iv in list.withIndex()) {
                    if (list[iv.index].toString() == notificationId) {
                        Log.e("Checkilio", "yes")
                        checkValue = "true"
                        break
                    } else {
                        Log.e("Checkilio", "no")
                    }
                }

                // With no match, an intent with action "update" and extra value "update" is
                // broadcast before checkMap is set. Any exception from sending is ignored, so
                // checkMap is still written.
                if(checkValue==""){
                    try{
                        val intent = Intent()
                        intent.action = "update"
                        intent.putExtra("value", "update");
                        context.sendBroadcast(intent)
                    }catch (e:Exception){}
                }

                checkMap.value=checkValue

            }

            override fun onCancelled(p0: DatabaseError) {
                Log.w(
                    "AM",
                    "Failed to read value.",
                    p0.toException()
                )
            }



        })
        return checkMap
    }


    /**
     * Stores the id under the user's readNotifications as both key and value. Returns "true"
     * without waiting for the write to finish, so the result does not report success. With no
     * signed-in user, string concatenation turns the uid part of the path into the text "null".
     */
    fun addUserToReadNotification(notificationId: String):String{
        val database = Firebase.database
        val auth = FirebaseAuth.getInstance()
        val user = auth.currentUser

        val myRef = database.getReference("users/" + user?.uid+"/readNotifications")
        myRef.child(notificationId).setValue(notificationId)
        return "true"
    }

    /**
     * Returns true when timestamp, read as seconds, is later than the moment 30 days before now.
     * For now = 3,000,000,000 ms: 3,000,000,000 − 2,592,000,000 = 408,000,000 ms, which is 408,000
     * s. A timestamp of 500,000 therefore gives true, and 400,000 gives false.
     */
    private fun inLastDay(timestamp: Long): Boolean {
        val dt = Date()
        val currentDateTime=dt.time
        // 30 days in milliseconds
        return timestamp> TimeUnit.MILLISECONDS.toSeconds(currentDateTime-30L*24*60*60*1000)
    }
}
