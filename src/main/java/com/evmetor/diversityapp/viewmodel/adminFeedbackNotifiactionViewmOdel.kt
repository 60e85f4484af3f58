/*
 * Reads notification data from Firebase Realtime Database and hands results back as LiveData.
 * getAllInstNotification copies each record under admin/copeFeedbackNotifications into a new
 * NotificationTempData tagged with an institution image. Read state lives under
 * users/<uid>/readNotifications, where addUserToReadNotification stores each id as both key and
 * value. getNotificationReadState passes its LiveData to getSmartNotificationList, which checks
 * the keys and, on a match, waits on getSingleNotifications, which checks the values and
 * broadcasts an "update" intent when the id is absent. Every read is a single-value listener, so
 * results arrive asynchronously and later database changes are not re-emitted.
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
import com.google.firebase.database.ktx.getValue
import com.google.firebase.ktx.Firebase
import com.evmetor.fentarex.model.NotificationTempData
import java.util.ArrayList
import java.util.Date
import java.util.concurrent.TimeUnit

class adminFeedbackNotifiactionViewmOdel(application: Application) :
    AndroidViewModel(application) {

    /**
     * Returns an empty LiveData at once; it is filled only when the notification read succeeds and
     * stays unset if that read is cancelled.
     */
    fun getAllInstNotification(institutionID: String): LiveData<List<NotificationTempData>> {

        val database = Firebase.database
        // Set by the image listeners; each copied notification takes whatever this holds when the
        // notification read completes, which is "" if no image read has finished by then.
        var institutionImage: String = ""
        val mPostReferenceImg =
            database.getReference("institutions/${institutionID}/channel/image")
        mPostReferenceImg.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                if (dataSnapshot.exists()) {
                    institutionImage = dataSnapshot.value.toString()
                } else {
                    // No channel image, fall back to the cover photo
                    val mPostReferenceCoverPhoto =
                        database.getReference("institutions/${institutionID}/channel/details/coverPhoto")
                    // Nested so the cover photo is read only when channel/image is absent; a
                    // missing cover photo or a cancelled read leaves institutionImage as "".
                    mPostReferenceCoverPhoto.addListenerForSingleValueEvent(object :
                        ValueEventListener {
                        override fun onDataChange(dataSnapshot: DataSnapshot) {
                            if (dataSnapshot.exists()) {
                                institutionImage = dataSnapshot.value.toString()
                            }
                        }

                        override fun onCancelled(databaseError: DatabaseError) {
                        }
                    })
                }
            }

            override fun onCancelled(databaseError: DatabaseError) {
            }
        })

        val myData = MutableLiveData<List<NotificationTempData>>()


        val mPostreferenceProDownCounts =
            database.getReference("admin/copeFeedbackNotifications")

        mPostreferenceProDownCounts.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                var arrayNotitfications = ArrayList<NotificationTempData>()
                for (postSnapshot in dataSnapshot.children) {
                    // If a child's value is null, !! throws and no list is emitted.
                    val notificationData = postSnapshot.getValue(NotificationTempData::class.java)!!
                    // Building a new object forces isInstitutionNotification to false and uses the
                    // snapshot key as notificationId; fields not copied keep their
                    // NotificationTempData defaults.
                    val mydata = NotificationTempData()
                    mydata.isInstitutionNotification = false
                    mydata.questionType = notificationData.questionType
                    mydata.type = notificationData.type
                    mydata.text = notificationData.text
                    mydata.questionUid = notificationData.questionUid
                    mydata.timestamp = notificationData.timestamp
                    mydata.institutionImage = institutionImage

                    mydata.notificationId = postSnapshot.key

                    arrayNotitfications.add(mydata)

                }
                // An absent or empty node still emits, as an empty list.
                myData.value = arrayNotitfications


            }

            override fun onCancelled(databaseError: DatabaseError) {

                Log.w("AM", "Failed to read value.", databaseError.toException())
            }
        })



        return myData
    }

    /**
     * Treats timeStamp as epoch seconds and returns true when it is later than 30 days before now.
     */
    private fun inLastDay(timeStamp: Long): Boolean {
        val currentTime: Long = Date().getTime()
        // 1000L * 60 * 60 * 24 * 30 = 2,592,000,000 ms, computed in Long so it does not overflow
        // Int; toMillis on MILLISECONDS returns it unchanged.
        val yesterdayTime: Long = currentTime - TimeUnit.MILLISECONDS.toMillis(1000L * 60 * 60 * 24 * 30)
        // E.g. 1,700,000,000,000 ms becomes 1,700,000,000, so timeStamp must be in seconds for the
        // comparison to hold.
        val yesterdayEpoch = TimeUnit.MILLISECONDS.toSeconds(yesterdayTime)
        return timeStamp > yesterdayEpoch
    }

    fun getNotificationReadState(
        notificationViewModel: adminFeedbackNotifiactionViewmOdel,
        notificationId: String,
        viewLifecycleOwner: LifecycleOwner,
        context: Context
    ): LiveData<String> {

        // Receives "true" when notificationId is among the read keys and "" otherwise; nothing
        // arrives if the read is cancelled.
        val returnCheckValue = MutableLiveData<String>()

        getSmartNotificationList(returnCheckValue, notificationViewModel, notificationId, viewLifecycleOwner, context)


        return returnCheckValue


    }

    fun getSmartNotificationList(
        finalObject: MutableLiveData<String>,
        notificationViewModel: adminFeedbackNotifiactionViewmOdel,
        notificationId: String,
        viewLifecycleOwner: LifecycleOwner,
        context: Context
    ) {



        val database = Firebase.database
        // With no signed-in user the template renders the uid as "null", giving
        // users/null/readNotifications.
        var currentUser = FirebaseAuth.getInstance().getCurrentUser()
        val mPostreferenceGetSingleNotificationsInternal =
            database.getReference("users/${currentUser?.uid}/readNotifications/")
        var checkIV: String = "temp"


        val checkArray = ArrayList<String>()

        mPostreferenceGetSingleNotificationsInternal.addListenerForSingleValueEvent(object :
            ValueEventListener {
            override
            fun onDataChange(dataSnapshot: DataSnapshot) {
                if (dataSnapshot.exists()) {

                    for (postSnapshot in dataSnapshot.children) {


                        // Keys are collected here while getSingleNotifications compares values;
                        // the two agree for entries written by addUserToReadNotification.
                        checkArray.add(postSnapshot.key!!)

                    }

                    // Stays "temp" only when readNotifications is missing; that case emits ""
                    // below.
                    checkIV = ""




                    // Example: keys [a, b] with id c emits "" at i = 1; with id a, i = 0 matches
                    // and emission waits on getSingleNotifications, while b cannot emit because
                    // checkIV is already "true".
                    for ((i, b) in checkArray.withIndex()) {

                        if (checkArray[i].toString() == notificationId) {
                            checkIV = "true"

                            Log.e("checkivw", "if" + checkArray[i].toString() + "  n::" + notificationId)

                             var getSingleNotificationReturn = notificationViewModel.getSingleNotifications(notificationId, context)
                            // The emitted string is ignored and "true" is relayed; as with any
                            // LiveData observer, nothing is delivered while viewLifecycleOwner is
                            // below STARTED.
                            getSingleNotificationReturn.observe(viewLifecycleOwner){
                                finalObject.setValue(checkIV)

                            }
                        } else {
                            // Emits "" once, at the last key, and only when no key matched.
                            if (i == checkArray.lastIndex && checkIV == "") finalObject.setValue(checkIV)

                            Log.e("checkiv", "else" + checkArray[i].toString() + "  n::" + notificationId)
                        }

                    }


                } else {
                    // No readNotifications node means nothing has been read, so "" is emitted
                    // straight away.
                    finalObject.setValue("")
                }
            }


            override fun onCancelled(databaseError: DatabaseError) {
                Log.w("AM", "Failed to read value.", databaseError.toException())
            }
        })

        
    }

    /**
     * Gives "true" if notificationId is among the read values, otherwise "" after broadcasting an
     * intent with action "update".
     */
    fun getSingleNotifications(notificationId: String, context: Context): LiveData<String> {



        val database = Firebase.database
        var currentUser = FirebaseAuth.getInstance().getCurrentUser()
        val mPostreferenceGetSingleNotifications =
            database.getReference("users/${currentUser?.uid}/readNotifications/")
        var checkIV:String = ""
        val intent = Intent()

        val checkFinally = MutableLiveData<String>()

        val checkArray = ArrayList<String>()

        mPostreferenceGetSingleNotifications.addListenerForSingleValueEvent(object : ValueEventListener {
            override
            fun onDataChange(dataSnapshot: DataSnapshot) {

                if (dataSnapshot.exists()) {

                    for (postSnapshot in dataSnapshot.children) {

                        // Children whose value is null are skipped.
                        val value = postSnapshot?.getValue<String>() ?: continue

                        checkArray.add(value)
                    }

                }

                // Runs even when the node is absent; with an empty list checkIV stays "" and the
                // broadcast is sent.
                for ((i, b) in checkArray.withIndex()) {

                    if (checkArray[i].toString() == notificationId) {
                        checkIV = "true"
                        Log.e("Checkilio", "yes")
                        // Stops at the first match, so duplicate values do not change the result.
                        break
                    } else {
                        Log.e("Checkilio", "no")

                    }

                }



                // Not read yet: ask listeners to refresh
                if(checkIV == "") {

                    // Any exception from sendBroadcast is swallowed, so checkFinally is still set
                    // afterwards.
                    try {
                        intent.action = "update"
                        intent.putExtra("value", "update")
                        context.sendBroadcast(intent)
                    } catch (e: Exception){}



                }



                checkFinally.value = checkIV

            }

            override fun onCancelled(databaseError: DatabaseError) {
                Log.w("AM", "Failed to read value.", databaseError.toException())
            }
        })


        return checkFinally

    }

    /**
     * Storing the id as both key and value lets both the key check and the value check find it;
     * writing the same id again overwrites the same child.
     */
    fun addUserToReadNotification(notificationId: String):String {

        val database = Firebase.database
        var currentUser = FirebaseAuth.getInstance().getCurrentUser()
        val mPostreferenceNotificationReadRef =
            database.getReference("users/${currentUser?.uid}/readNotifications")
        mPostreferenceNotificationReadRef.child(notificationId).setValue(notificationId)
        // Returned without waiting for the setValue task, so "true" does not confirm the write.
        return "true"
    }

}
