/*
 * Reads and writes daily check-in counts in Firebase Realtime Database at three levels: the whole
 * app under allCheckins/<date>, one institution under institutions/<id>/allCheckins/<date>, and
 * the signed-in user under users/<uid>/allCheckins/<date>. A check-in at any level first reads
 * that day's node once and keeps its totalCheckins in a counter field, then writes. The global and
 * institution counts go through CommonFunctions.addOneInTransaction, while the user's count is set
 * to its counter plus one and the user's day list is then reloaded. The summing methods read every
 * date under one level and publish the total as a string in a JSONObject, through a new LiveData
 * on each call.
 */
package com.evmetor.fentarex.viewmodel

import android.app.Application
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
import com.evmetor.fentarex.model.MyCheckinData
import com.evmetor.diversityapp.model.AllCheckinData
import com.evmetor.diversityapp.model.InstitutionCheckinData
import com.evmetor.diversityapp.model.TempCheckinData
import com.evmetor.fentarex.util.CommonFunctions

import org.json.JSONObject

class CheckinViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Each counter holds the last totalCheckins read at its level; myCheckins is the base for the
     * user's next write. They live as long as the ViewModel, so a value carries over between calls.
     */
    private var totalCheckins = 0
    /**
     * Set only by the institution read in getAllInstitutionCheckins.
     */
    private var InstitutionCheckins = 0
    private var myCheckins = 0

    /** One day (its "yyyy-MM-dd" key) of the signed-in user's check-ins. */
    class CheckinData(val date: String = "", val totalCheckins: Int = 0) {
        /**
         * A day counts as shown only when its count is positive, so zero or unparseable counts are
         * dropped by the filter in loadMyCheckinDays.
         */
        val showCheckinData get() = totalCheckins > 0
    }

    /**
     * The signed-in user's check-in days, oldest first, as read from users/<uid>/allCheckins when
     * the ViewModel is made and again after each of the user's check-ins. Until a day with
     * check-ins has loaded it holds one empty entry, so data[0] can always be read and
     * data[0].showCheckinData tells whether the user has checked in at all. myCheckinDays sends the
     * list each time it is refilled.
     */
    val data = arrayListOf(CheckinData())
    val myCheckinDays = MutableLiveData<List<CheckinData>>()

    init {
        // Starts the first load as soon as the ViewModel exists, so data and myCheckinDays fill
        // without a caller asking.
        loadMyCheckinDays()
    }

    /**
     * Uses a one-time read, so later changes in the database are not seen until a check-in calls
     * this again. With no signed-in user, the uid is null and Kotlin string concatenation builds
     * the path users/null/allCheckins/.
     */
    private fun loadMyCheckinDays() {
        val reference = Firebase.database.getReference("users/" + FirebaseAuth.getInstance().currentUser?.uid + "/allCheckins/")
        reference.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // Each count goes through its string form before parsing: a stored 3 becomes "3"
                // and then 3, while a missing child becomes "null" and then 0. A day stored as 3.0
                // would also give 0, because toIntOrNull rejects it.
                val days = dataSnapshot.children.map { CheckinData(it.key!!, "${it.child("totalCheckins").value}".toIntOrNull() ?: 0) }
                // The same list object is emptied and refilled rather than replaced, so any code
                // that holds a reference to data sees the new days.
                data.clear()
                data.addAll(days.filter { it.showCheckinData }.ifEmpty { listOf(CheckinData()) })
                // Posts the very list that data holds, so every observer gets the same object each
                // time.
                myCheckinDays.value = data
            }

            override fun onCancelled(error: DatabaseError) {
                // On failure data keeps its previous contents and nothing new is posted to
                // myCheckinDays.
                Log.w("AM", "Failed to read value.", error.toException())
            }
        })
    }



    /**
     * Reads the global count for currentDate once, then adds one to the stored count in a
     * transaction.
     */
    fun getAllCheckins(currentDate: String) {
        val reference = Firebase.database.getReference("allCheckins/"+currentDate+"/")
        val allCheckinData = MutableLiveData<AllCheckinData>()

        reference.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                if (dataSnapshot.exists()) {
                    Log.d("TAG", "onDataChange():" + dataSnapshot)
                    // Parses the node's string form. If totalCheckins is missing, getInt throws
                    // inside the callback and the write below is never reached for this call.
                    val jsonObject = JSONObject(dataSnapshot.value.toString())
                    Log.e("efvef",jsonObject.toString())
                    // The helper does not get this value; the write below goes to the same date
                    // node and relies on what addOneInTransaction reads there.
                    totalCheckins = jsonObject.getInt("totalCheckins")
                    val mFreeTrialPlanForUser = AllCheckinData(totalCheckins)
                    allCheckinData.value = mFreeTrialPlanForUser
                }

                // Written even when no entry exists yet for the date
                addCheckinToFirebase(currentDate)


            }

            override fun onCancelled(error: DatabaseError) {
                Log.w("AM", "Failed to read value.", error.toException())
            }

        })
    }

    /**
     * The transaction replaces the date's whole node with an AllCheckinData, so any other fields
     * under that date are overwritten.
     */
    private fun addCheckinToFirebase(currentDate: String) {

        // child(currentDate) below points at the same node that getAllCheckins just read.
        val databaseRef = Firebase.database.getReference("allCheckins/")

        // With 4 stored, this writes 5. When the date has no entry, the first check-in writes 1.
        CommonFunctions.addOneInTransaction(databaseRef.child(currentDate), "totalCheckins") { AllCheckinData(it) }

    }

    /**
     * Same read-then-increment flow as getAllCheckins, but for one institution's node for the
     * given date.
     */
    fun getAllInstitutionCheckins(
        finalCurrentValue: String,
        institutionalId: String
    ) {

        val reference = Firebase.database.getReference("institutions/"+institutionalId+"/allCheckins/"+finalCurrentValue)
        val allCheckinData = MutableLiveData<InstitutionCheckinData>()

        reference.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                if (dataSnapshot.exists()) {
                    Log.d("TAG", "onDataChange():" + dataSnapshot)
                    val jsonObject = JSONObject(dataSnapshot.value.toString())
                    Log.e("efvef",jsonObject.toString())
                    // Parsed the same way as the global read, so a node without totalCheckins
                    // throws here and the increment below is skipped.
                    InstitutionCheckins = jsonObject.getInt("totalCheckins")
                    val mFreeTrialPlanForUser = InstitutionCheckinData(totalCheckins)
                    allCheckinData.value = mFreeTrialPlanForUser

                }
                // Runs whether or not the date already has an entry, so the first check-in of an
                // institution's day creates it.
                addInstitutionCheckinToFirebase(finalCurrentValue,institutionalId)


            }

            override fun onCancelled(error: DatabaseError) {
                Log.w("AM", "Failed to read value.", error.toException())
            }

        })
    }

    private fun addInstitutionCheckinToFirebase(finalCurrentValue: String,institutionalId: String) {
        val databaseRef = Firebase.database.getReference("institutions/"+institutionalId+"/allCheckins/")

        // Adds one to the stored count in a transaction, so concurrent check-ins are not lost.
        CommonFunctions.addOneInTransaction(databaseRef.child(finalCurrentValue), "totalCheckins") { InstitutionCheckinData(it) }
    }


    /**
     * User-level check-in: unlike the other two levels, the write is a plain setValue that takes
     * myCheckins as its base.
     */
    fun getMyCheckins(finalCurrentValue: String) {
        val user = FirebaseAuth.getInstance().currentUser
        val userId = user?.uid

        // With no signed-in user, userId is null and the path becomes
        // users/null/allCheckins/<date>.
        val reference = Firebase.database.getReference("users/"+userId+"/allCheckins/"+finalCurrentValue)

        val allCheckinData = MutableLiveData<MyCheckinData>()
        reference.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                if (dataSnapshot.exists()) {
                    Log.d("TAG", "onDataChange():" + dataSnapshot)
                    val jsonObject = JSONObject(dataSnapshot.value.toString())
                    Log.e("efvef",jsonObject.toString())
                    // This stored count is the base that addMyCheckinToFirebase adds one to.
                    myCheckins = jsonObject.getInt("totalCheckins")
                    val mFreeTrialPlanForUser = MyCheckinData(totalCheckins)
                    allCheckinData.value = mFreeTrialPlanForUser

                }
                // If the date has no entry, myCheckins is not reset here. On a fresh ViewModel it
                // is still 0, so the first check-in of the day writes 1, and with 3 stored it
                // writes 4.
                addMyCheckinToFirebase(finalCurrentValue,userId)
            }

            override fun onCancelled(error: DatabaseError) {
                Log.w("AM", "Failed to read value.", error.toException())
            }

        })
    }

    private fun addMyCheckinToFirebase(finalCurrentValue: String,userId: String?) {
        val databaseRef = Firebase.database.getReference("users/"+userId+"/allCheckins/")

        // The whole date node is replaced by a MyCheckinData carrying the new count, so any other
        // fields under that date are overwritten.
        val mAllCheckiningData = MyCheckinData((myCheckins + 1))
        databaseRef.child(finalCurrentValue).setValue(mAllCheckiningData)
        // Reload is started right after setValue is issued, without waiting for the write to
        // finish.
        loadMyCheckinDays()
    }

    /**
     * Sums the user's counts over every stored date. For example, days holding 2 and 3 publish
     * {"my_checkins":"5"}. If the user has no entries, the returned LiveData never receives a
     * value.
     */
    fun getMyCheckinsPopTimes(viewLifecycleOwner: LifecycleOwner, viewModel: CheckinViewModel, finalCurrentValue: String): LiveData<JSONObject> {

        val user = FirebaseAuth.getInstance().currentUser
        val userId = user?.uid
        val database = Firebase.database

        // Created once per call, outside the listener. The one-time listener fires once, so the
        // sum starts from 0 each time.
        val jsonObject = JSONObject()
        var totalcheckinsv = 0

        val reference = database.getReference("users/"+userId+"/allCheckins/")

        val allCheckinData = MutableLiveData<JSONObject>()
        reference.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {

                val myCheckinData = ArrayList<TempCheckinData>()
                myCheckinData.clear()

                if (dataSnapshot.exists()) {

                    for (datas in dataSnapshot.children) {
                        // Each date child must hold totalCheckins. One child without it makes
                        // getInt throw, and then nothing is published.
                        val jsonObject1 = JSONObject(datas.getValue().toString())
                        val myCheckin = TempCheckinData()
                        myCheckin.totalCheckins = jsonObject1.getInt("totalCheckins")


                        myCheckinData.add(myCheckin)

                    }

                    // Sum the per-date counts
                    for (checkin in myCheckinData){

                        // The !! cannot fail here, because every entry's count was set from getInt
                        // in the loop above.
                        totalcheckinsv = totalcheckinsv + checkin.totalCheckins!!
                    }

                    jsonObject.put("my_checkins",totalcheckinsv.toString())
                    allCheckinData.value = jsonObject

                }
            }

            override fun onCancelled(error: DatabaseError) {
                Log.w("AM", "Failed to read value.", error.toException())
            }

        })

        return allCheckinData
    }

    /**
     * Reads the same user node as getMyCheckinsPopTimes and sums it the same way, but publishes
     * under total_checkins. It is the user's lifetime total, not the global one.
     */
    fun getTotalCheckins(): LiveData<JSONObject> {
        val user = FirebaseAuth.getInstance().currentUser
        val userId = user?.uid
        val database = Firebase.database

        val jsonObject = JSONObject()
        var totalcheckinsv = 0

        val reference = database.getReference("users/"+userId+"/allCheckins/")

        val allCheckinData = MutableLiveData<JSONObject>()
        reference.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {

                val myCheckinData = ArrayList<TempCheckinData>()
                myCheckinData.clear()
                Log.e("Chewqe","1")

                if (dataSnapshot.exists()) {

                    for (datas in dataSnapshot.children) {
                        Log.e("Chewqe","2")

                        val jsonObject1 = JSONObject(datas.getValue().toString())
                        val myCheckin = TempCheckinData()
                        myCheckin.totalCheckins = jsonObject1.getInt("totalCheckins")


                        myCheckinData.add(myCheckin)

                    }
                    Log.e("Chewqe","3")

                    for (checkin in myCheckinData){

                        totalcheckinsv = totalcheckinsv + checkin.totalCheckins!!
                    }
                    Log.e("Chewqe","4  "+totalcheckinsv)
                    // The sum is stored as a string, so observers must parse it back to a number.
                    jsonObject.put("total_checkins",totalcheckinsv.toString())
                    allCheckinData.value = jsonObject

                }
            }

            override fun onCancelled(error: DatabaseError) {
                Log.w("AM", "Failed to read value.", error.toException())
            }

        })
        return allCheckinData
    }




    /**
     * Sums the institution's counts over every date and publishes them under institution_checkins.
     * With no dates stored, no value is ever posted.
     */
    fun getInstitutionCheckinsPopTimes(
        viewLifecycleOwner: LifecycleOwner,
        viewModel: CheckinViewModel,
        finalCurrentValue: String,
        institutionalId: String
    ): LiveData<JSONObject> {

        val user = FirebaseAuth.getInstance().currentUser
        if (user != null) {
            val userId = user?.uid
        }
        val database = Firebase.database

        val jsonObject = JSONObject()
        var totalcheckinsv = 0

        // Reads the institution's whole allCheckins node in one snapshot, with every date
        // included.
        val reference = database.getReference("institutions/"+institutionalId+"/allCheckins/")

        val allCheckinData = MutableLiveData<JSONObject>()
        reference.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {

                val myCheckinData = ArrayList<TempCheckinData>()
                myCheckinData.clear()

                if (dataSnapshot.exists()) {

                    for (datas in dataSnapshot.children) {
                        val jsonObject1 = JSONObject(datas.getValue().toString())
                        val myCheckin = TempCheckinData()
                        myCheckin.totalCheckins = jsonObject1.getInt("totalCheckins")


                        myCheckinData.add(myCheckin)

                    }

                    for (checkin in myCheckinData){

                        totalcheckinsv = totalcheckinsv + checkin.totalCheckins!!
                    }

                    // Days holding 10 and 7 give {"institution_checkins":"17"}.
                    jsonObject.put("institution_checkins",totalcheckinsv.toString())
                    allCheckinData.value = jsonObject

                }
            }

            override fun onCancelled(error: DatabaseError) {
                Log.w("AM", "Failed to read value.", error.toException())
            }

        })

        return allCheckinData
    }

    /**
     * Sums the global counts over every date and publishes them under global_checkins.
     */
    fun getGlobalCheckinsPopTimes(
        viewLifecycleOwner: LifecycleOwner,
        viewModel: CheckinViewModel,
        finalCurrentValue: String,
        institutionalId: String
    ): LiveData<JSONObject> {

        val user = FirebaseAuth.getInstance().currentUser
        if (user != null) {
            val userId = user?.uid
        }
        val database = Firebase.database

        val jsonObject = JSONObject()
        var totalcheckinsv = 0

        // Loads the entire allCheckins root, so the download grows with the number of stored
        // dates.
        val reference = database.getReference("allCheckins/")

        val allCheckinData = MutableLiveData<JSONObject>()
        reference.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {

                val myCheckinData = ArrayList<TempCheckinData>()
                myCheckinData.clear()
                if (dataSnapshot.exists()) {

                    for (datas in dataSnapshot.children) {
                        val jsonObject1 = JSONObject(datas.getValue().toString())
                        val myCheckin = TempCheckinData()
                        myCheckin.totalCheckins = jsonObject1.getInt("totalCheckins")


                        myCheckinData.add(myCheckin)

                    }

                    for (checkin in myCheckinData){
                        // No overflow check: the sum is a plain Int that adds up the counts of
                        // every date.
                        totalcheckinsv = totalcheckinsv + checkin.totalCheckins!!
                    }

                    jsonObject.put("global_checkins",totalcheckinsv.toString())
                    allCheckinData.value = jsonObject

                }
            }

            override fun onCancelled(error: DatabaseError) {
                Log.w("AM", "Failed to read value.", error.toException())
            }

        })

        return allCheckinData
    }


}
