/*
 * Loads notification feeds from Firebase Realtime Database into a view model, and tracks which
 * notifications the signed-in user has read. The combined feed pulls admin, quiz, smart and one
 * institution's notifications with one-shot reads that finish in no fixed order. Each reader turns
 * its children into NotificationTempData, sorts its own batch newest first, appends it to the
 * shared notificationList, and republishes the whole list to the caller's LiveData. Read tracking
 * stores each opened notification ID under the user's readNotifications node, and reports the
 * result through a LiveData and an "update" broadcast.
 */
package com.evmetor.fentarex.viewmodel

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.evmetor.fentarex.model.Notification
import com.evmetor.fentarex.model.NotificationTempData

/**
 * Firebase delivers these listener callbacks on the main thread, so each one sets LiveData.value
 * directly instead of calling postValue.
 */
class NotificationViewModel : ViewModel() {

    /**
     * Shared by every feed reader: each callback appends its batch here, so the list holds several
     * sources in the order their reads complete, not in one global time order.
     */
    val notificationList: ArrayList<NotificationTempData> = ArrayList()

    /**
     * Reads only the admin notifications node into a fresh LiveData. The list is cleared first, so
     * only batches that arrive after this call are published.
     */
    fun getAllNotifications(institutionID: String): LiveData<List<NotificationTempData>> {

        val allNotificationsLiveData = MutableLiveData<List<NotificationTempData>>()

        // Clearing before the reads start keeps an earlier call's items out, but a callback still
        // pending from an earlier call can append to the list after the clear.
        notificationList.clear()

        getOtherNotifications(allNotificationsLiveData)


        return allNotificationsLiveData
    }

    /**
     * Starts four independent reads that all append to notificationList and write to the same
     * LiveData. Observers get several emissions, one per finished read, with the list growing each
     * time. For example, if admin returns 2 items and quiz returns 3, the observer may see sizes 2
     * and then 5, or 3 and then 5.
     */
    fun getAllNotificationsCount(institutionID: String): LiveData<List<NotificationTempData>> {

        val allNotificationsLiveData = MutableLiveData<List<NotificationTempData>>()

        notificationList.clear()

        // The institution read chains a second read for that institution's own notifications, so
        // its items usually arrive after the others have started.
        getInstitutionDetail(institutionID, allNotificationsLiveData)
        getOtherNotifications(allNotificationsLiveData)
        getQuizNotifications(allNotificationsLiveData)

        getAllSmartNotificationNew(allNotificationsLiveData)
        return allNotificationsLiveData
    }

    /**
     * Reads every child of the smart notifications node once and appends the batch, sorted by
     * timestamp, to the shared list.
     */
    private fun getAllSmartNotificationNew(
        allNotificationsLiveData: MutableLiveData<List<NotificationTempData>>
    ) {

        val firebaseDatabase = Firebase.database
        val databaseReference = firebaseDatabase.getReference("admin/smartNotifications/")

        databaseReference.addListenerForSingleValueEvent(
            object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    val tempList = ArrayList<NotificationTempData>()

                    if (dataSnapshot.exists()) {

                        // The explicit null check keeps the loop body free of null handling,
                        // whatever the iterator yields.
                        for (snapshot: DataSnapshot? in dataSnapshot.children) {
                            if (snapshot == null) {
                                continue
                            }

                            // Each child must map to a Notification; a child that deserializes to
                            // null makes the non-null assertion throw inside the callback.
                            val notification = snapshot.getValue(Notification::class.java)!!
                            val notificationTempData = NotificationTempData()


                            notificationTempData.content = notification.content
                            notificationTempData.isSmart = notification.isSmart
                            notificationTempData.name = notification.name
                            notificationTempData.text = notification.text
                            notificationTempData.timestamp = notification.timestamp
                            notificationTempData.title = notification.title
                            notificationTempData.type = notification.type
                            // For smart items, questionType is filled from the notification's type
                            // field, not from a questionType field.
                            notificationTempData.questionType = notification.type
                            notificationTempData.notificationId = snapshot.key

                            tempList.add(notificationTempData)
                        }
                    }

                    // Sorting is skipped for fewer than two items. Timestamps 100, 300, 200 come
                    // out as 300, 200, 100.
                    if (tempList.size > 1) {
                        tempList.sortByDescending {
                            it.timestamp
                        }
                    }
                    // Only this batch is sorted, so it is added to the end of whatever other
                    // readers have already appended.
                    notificationList.addAll(tempList)
                    allNotificationsLiveData.value = notificationList
                }

                override fun onCancelled(databaseError: DatabaseError) {
                    Log.w(TAG, "Failed to read value.", databaseError.toException())
                }
            }
        )


    }

    /**
     * Same steps as the admin reader, but it reads the quiz notifications node and keeps the
     * institution admin, cover photo and question fields instead of content and title.
     */
    private fun getQuizNotifications(allNotificationsLiveData: MutableLiveData<List<NotificationTempData>>) {

        val firebaseDatabase = Firebase.database
        val databaseReference = firebaseDatabase.getReference("copeQuiz/notifications/")

        databaseReference.addListenerForSingleValueEvent(
            object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    val tempList = ArrayList<NotificationTempData>()

                    if (dataSnapshot.exists()) {

                        for (snapshot: DataSnapshot? in dataSnapshot.children) {
                            if (snapshot == null) {
                                continue
                            }

                            val notification = snapshot.getValue(Notification::class.java)!!
                            val notificationTempData = NotificationTempData()


                            notificationTempData.institutionAdminUID =
                                notification.institutionAdminUID
                            notificationTempData.coverPhoto = notification.coverPhoto
                            notificationTempData.name = notification.name
                            notificationTempData.questionType = notification.questionType
                            notificationTempData.questionUid = notification.questionUid
                            notificationTempData.text = notification.text
                            notificationTempData.type = notification.type
                            notificationTempData.timestamp = notification.timestamp

                            notificationTempData.notificationId = snapshot.key

                            tempList.add(notificationTempData)
                        }
                    }

                    if (tempList.size > 1) {
                        tempList.sortByDescending {
                            it.timestamp
                        }
                    }
                    notificationList.addAll(tempList)
                    allNotificationsLiveData.value = notificationList
                }

                override fun onCancelled(databaseError: DatabaseError) {
                    Log.w(TAG, "Failed to read value.", databaseError.toException())
                }
            }
        )

    }

    /**
     * Reads the admin notifications node; it is the single source for getAllNotifications and one
     * of the four sources for the count variant.
     */
    private fun getOtherNotifications(allNotificationsLiveData: MutableLiveData<List<NotificationTempData>>) {

        val firebaseDatabase = Firebase.database
        val databaseReference = firebaseDatabase.getReference("admin/notifications/")

        databaseReference.addListenerForSingleValueEvent(
            object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    val tempList = ArrayList<NotificationTempData>()

                    if (dataSnapshot.exists()) {

                        for (snapshot: DataSnapshot? in dataSnapshot.children) {
                            if (snapshot == null) {
                                continue
                            }

                            val notification = snapshot.getValue(Notification::class.java)!!
                            val notificationTempData = NotificationTempData()


                            notificationTempData.institutionAdminUID =
                                notification.institutionAdminUID
                            notificationTempData.coverPhoto = notification.coverPhoto
                            notificationTempData.name = notification.name
                            notificationTempData.questionType = notification.questionType
                            notificationTempData.questionUid = notification.questionUid
                            notificationTempData.text = notification.text
                            notificationTempData.type = notification.type
                            notificationTempData.timestamp = notification.timestamp

                            notificationTempData.notificationId = snapshot.key

                            tempList.add(notificationTempData)
                        }
                    }

                    if (tempList.size > 1) {
                        tempList.sortByDescending {
                            it.timestamp
                        }
                    }
                    // The whole shared list is published, not just this batch, so observers always
                    // get everything gathered so far.
                    notificationList.addAll(tempList)
                    allNotificationsLiveData.value = notificationList
                }

                override fun onCancelled(databaseError: DatabaseError) {
                    Log.w(TAG, "Failed to read value.", databaseError.toException())
                }
            }
        )

    }

    /**
     * Looks up the institution's name and cover photo, then starts the read of that institution's
     * notifications with those values attached to each item.
     */
    private fun getInstitutionDetail(
        institutionID: String,
        allNotificationsLiveData: MutableLiveData<List<NotificationTempData>>
    ) {
        // Empty strings stay in place when the institution record has no name or coverPhoto key.
        var name = ""
        var coverPhoto = ""

        val firebaseDatabase = Firebase.database
        val databaseReference = firebaseDatabase.getReference("institutions/$institutionID/")

        databaseReference.addListenerForSingleValueEvent(
            object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {

                    if (dataSnapshot.exists()) {

                        // Assumes the institution node is a map of fields, and that name and
                        // coverPhoto, where present, are strings.
                        val value = dataSnapshot.value as HashMap<*, *>
                        if (value.containsKey("name")) {
                            name = value["name"] as String
                        }

                        if (value.containsKey("coverPhoto")) {
                            coverPhoto = value["coverPhoto"] as String
                        }

                        // Runs only when the institution node exists; for a missing institution no
                        // institution items are fetched.
                        getNotificationsForInstitution(
                            institutionID,
                            allNotificationsLiveData,
                            name,
                            coverPhoto
                        )

                    }

                    // Publishes at once, before the chained notification read returns, so this
                    // emission does not yet hold this institution's items.
                    allNotificationsLiveData.value = notificationList
                }

                override fun onCancelled(databaseError: DatabaseError) {
                    Log.w(TAG, "Failed to read value.", databaseError.toException())
                }
            }
        )

    }

    /**
     * Starts the image lookup and the notification read side by side. Items built before the
     * image arrives are updated with it when it does.
     */
    private fun getNotificationsForInstitution(
        institutionID: String,
        allNotificationsLiveData: MutableLiveData<List<NotificationTempData>>,
        name: String,
        coverPhoto: String
    ) {

        val database = Firebase.database
        val myRef = database.getReference("institutions/$institutionID/notifications/")

        // Shared between the image callbacks and the notification callback, so whichever finishes
        // second sees the value the first one set.
        var image = ""
        // Keeps references to only this institution's items, so a late-arriving image can be
        // applied to them without scanning the shared list.
        val institutionItems = ArrayList<NotificationTempData>()

        val imageRef = database.getReference("institutions/$institutionID/channel/image")
        imageRef.addListenerForSingleValueEvent(
            object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    if (dataSnapshot.exists()) {
                        // get data here

                        image = dataSnapshot.value.toString()
                        // If the items were built before the image arrived, they are updated in
                        // place here and the list is republished so observers see the image.
                        if (institutionItems.isNotEmpty()) {
                            institutionItems.forEach { it.institutionImage = image }
                            allNotificationsLiveData.value = notificationList
                        }
                    } else {
                        // no channel image set, fall back to the channel cover photo
                        val imageRef = database.getReference(
                            "institutions/$institutionID/channel/details/coverPhoto"
                        )
                        // A second read runs only when the channel image is absent; if neither
                        // value exists the image stays an empty string.
                        imageRef.addListenerForSingleValueEvent(
                            object : ValueEventListener {
                                override fun onDataChange(dataSnapshot: DataSnapshot) {
                                    if (dataSnapshot.exists()) {
                                        // get data here

                                        image = dataSnapshot.value.toString()
                                        if (institutionItems.isNotEmpty()) {
                                            institutionItems.forEach { it.institutionImage = image }
                                            allNotificationsLiveData.value = notificationList
                                        }
                                    }
                                }

                                override fun onCancelled(databaseError: DatabaseError) {
                                    // Getting Failed
                                }
                            }
                        )
                    }
                }

                override fun onCancelled(databaseError: DatabaseError) {
                    // Getting Failed
                }
            }
        )

        // The query returns at most the last 30 children in key order; they are then sorted by
        // timestamp below.
        myRef.limitToLast(30).addListenerForSingleValueEvent(
            object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {

                    val tempList = ArrayList<NotificationTempData>()
                    Log.e("egeasgesgesgvaeg==", "gveagaegag")
                    if (dataSnapshot.exists()) {

                        for (snapshot: DataSnapshot? in dataSnapshot.children) {
                            if (snapshot == null) {
                                continue
                            }

                            // Unlike the admin and quiz readers, a child that fails to deserialize
                            // is skipped rather than asserted non-null.
                            val notification = snapshot.getValue(Notification::class.java)
                            if (notification == null) {
                                continue
                            }

                            val notificationTempData = NotificationTempData()

                            // Name and cover photo come from the institution record, not from the
                            // notification itself.
                            notification.coverPhoto = coverPhoto
                            notification.name = name

                            notificationTempData.coverPhoto = coverPhoto
                            notificationTempData.name = name
                            notificationTempData.text = notification.text
                            notificationTempData.type = notification.type
                            notificationTempData.questionType = notification.questionType
                            notificationTempData.questionUid = notification.questionUid
                            notificationTempData.content = notification.content
                            notificationTempData.title = notification.title
                            notificationTempData.timestamp = notification.timestamp
                            notificationTempData.notificationId = snapshot.key

                            // Marks these items so they can be told apart from admin, quiz and
                            // smart items in the same list.
                            notificationTempData.isInstitutionNotification = true
                            // Holds the image only if its read has already finished; otherwise it
                            // starts empty and is filled in by the image callback.
                            notificationTempData.institutionImage = image
                            tempList.add(notificationTempData)
                            institutionItems.add(notificationTempData)
                        }
                    }

                    // The same timestamp sort as the other readers, applied before the batch is
                    // appended.
                    if (tempList.size > 1) {
                        tempList.sortByDescending {
                            it.timestamp
                        }
                    }

                    if (tempList.size > 30) {
                        notificationList.addAll(tempList.subList(0, 29))
                    } else {
                        notificationList.addAll(tempList)
                    }

                    allNotificationsLiveData.value = notificationList
                }

                override fun onCancelled(databaseError: DatabaseError) {
                    Log.w(TAG, "Failed to read value.", databaseError.toException())
                }
            }
        )
    }

    /**
     * Checks whether notificationId is already in the user's read list. If it is not, it records
     * it and broadcasts "update". On success the LiveData ends up as "true" either way; if the
     * read is cancelled, it is never set.
     */
    fun getSingleNotifications(notificationId: String, mContext: Context): LiveData<String> {

        val firebaseDatabase = Firebase.database
        val user = FirebaseAuth.getInstance().currentUser
        val currentUserId = user?.uid
        val databaseReference =
            firebaseDatabase.getReference("users/$currentUserId/readNotifications/")

        // Empty means not found yet; the lookup loop and addUserToReadNotification both set it to
        // "true".
        var finalValue = ""
        val finalData = MutableLiveData<String>()

        databaseReference.addListenerForSingleValueEvent(
            object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {

                    // Collects every stored read ID as a string; null child values are skipped.
                    val supportsValues = ArrayList<String>()

                    Log.e("Checkop", dataSnapshot.children.toString())

                    if (dataSnapshot.exists()) {
                        for (snapshot: DataSnapshot? in dataSnapshot.children) {
                            if (snapshot == null) {
                                continue
                            }

                            val value = snapshot.getValue(String::class.java)
                            if (value == null) {
                                continue
                            }
                            supportsValues.add(value)
                        }
                    }


                    // index moves in step with the loop, so supportsValues[index] is the same
                    // element as supportID.
                    var index = 0;

                    for (supportID: String in supportsValues) {
                        if (supportsValues[index].toString() == notificationId) {
                            finalValue = "true"
                            break
                        }
                        index++
                    }

                    // Not found: the ID is written first, then the broadcast tells other
                    // components to refresh.
                    if (finalValue == "") {
                        finalValue = addUserToReadNotification(notificationId)
                        // Any exception from sending the broadcast is caught and ignored, so the
                        // result below is still published.
                        try {
                            val bi = Intent()
                            bi.setAction("update")
                            bi.putExtra("value", "update")
                            mContext.sendBroadcast(bi)
                        } catch (e: Exception) {

                        }
                    }
                    // Set in the callback, so observers get the value only after the read
                    // finishes.
                    finalData.value = finalValue
                }

                override fun onCancelled(databaseError: DatabaseError) {
                    Log.w(TAG, "Failed to read value.", databaseError.toException())
                }
            }
        )
        return finalData
    }

    /**
     * Stores the ID as both the key and the value under the user's readNotifications node, so
     * marking the same ID twice overwrites one child instead of adding a duplicate.
     */
    fun addUserToReadNotification(notificationId: String): String {

        val firebaseDatabase = Firebase.database
        val user = FirebaseAuth.getInstance().currentUser
        val currentUserId = user?.uid
        val databaseReference =
            firebaseDatabase.getReference("users/$currentUserId/readNotifications")


        Log.e("Checkip", "add")
        // setValue is not awaited; the method returns before the write is confirmed.
        databaseReference.child(notificationId).setValue(notificationId)

        // Always returns "true", whether or not the write later succeeds.
        return "true"

    }

    /**
     * Reads the signed-in user's read-notification IDs once and publishes them as a list; null
     * values are skipped and an absent node gives an empty list.
     */
    fun getAllForReadNotifications(): LiveData<ArrayList<String>> {
        val firebaseDatabase = Firebase.database
        val user = FirebaseAuth.getInstance().currentUser
        val currentUserId = user?.uid
        val databaseReference =
            firebaseDatabase.getReference("users/$currentUserId/readNotifications/")

        val finalData = MutableLiveData<ArrayList<String>>()
        databaseReference.addListenerForSingleValueEvent(
            object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {

                    val tempList = ArrayList<String>()

                    if (dataSnapshot.exists()) {
                        for (snapshot: DataSnapshot? in dataSnapshot.children) {
                            if (snapshot == null) {
                                continue
                            }

                            val value = snapshot.getValue(String::class.java)
                            if (value == null) {
                                continue
                            }
                            tempList.add(value)
                        }
                    }
                    finalData.value = tempList
                }

                override fun onCancelled(databaseError: DatabaseError) {
                    Log.w(TAG, "Failed to read value.", databaseError.toException())
                }
            }
        )

        return finalData

    }

    /**
     * Stand-alone smart notification read: it builds its own list and does not touch
     * notificationList or sort by timestamp, so items keep the database's child order.
     */
    fun getAllSmartNotification(): LiveData<List<NotificationTempData>> {

        val firebaseDatabase = Firebase.database
        val finalData = MutableLiveData<List<NotificationTempData>>()

        val databaseReference = firebaseDatabase.getReference("admin/smartNotifications/")

        databaseReference.addListenerForSingleValueEvent(
            object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {

                    val tempList = ArrayList<NotificationTempData>()

                    // No existence or null check here; an absent node simply has no children and
                    // publishes an empty list.
                    for (snapshot: DataSnapshot in dataSnapshot.children) {

                        // Deserializes straight into NotificationTempData and copies a subset of
                        // fields into a fresh object; a child that maps to null makes the
                        // assertion throw.
                        val notification = snapshot.getValue(NotificationTempData::class.java)!!
                        val notificationTempData = NotificationTempData()


                        notificationTempData.content = notification.content
                        notificationTempData.isSmart = notification.isSmart
                        notificationTempData.name = notification.name
                        notificationTempData.text = notification.text
                        notificationTempData.timestamp = notification.timestamp
                        notificationTempData.title = notification.title
                        notificationTempData.type = notification.type
                        // As in the shared-list reader, questionType takes the type value.
                        notificationTempData.questionType = notification.type
                        notificationTempData.notificationId = snapshot.key

                        tempList.add(notificationTempData)
                    }
                    finalData.value = tempList
                }

                override fun onCancelled(databaseError: DatabaseError) {
                    Log.w(TAG, "Failed to read value.", databaseError.toException())
                }
            }
        )
        return finalData
    }

    companion object {
        /**
         * Log tag used by every failed-read warning in this class.
         */
        private const val TAG = "AM"
    }

}
