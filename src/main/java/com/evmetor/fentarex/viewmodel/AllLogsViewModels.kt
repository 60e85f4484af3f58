/*
 * Accumulates elapsed seconds in the Firebase Realtime Database and turns them into summary
 * figures for screens. getAllLogs starts a chain of single-value reads and writes: it adds a new
 * time difference to the day's shared aggregate under allLogs, then to the signed-in user's entry
 * for that day under users, and writes the user's total across all days to the institution's user
 * node. getAllLogsForPopTimes reads the shared aggregates, then the user's own days through
 * getAllMyLogsForCopeTimes; both fill one JSONObject in place with day, seven-day and thirty-day
 * sums. getDateForSeven and getDateForThirtyDays decide whether a day key falls inside those
 * windows, and getGlobalLog2PopTimes totals the timestamp of every user in every institution. Each
 * result reaches callers through LiveData set from listener callbacks, so a returned LiveData
 * holds nothing until its read answers.
 */
package com.evmetor.fentarex.viewmodel

import android.app.Application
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
import com.evmetor.fentarex.model.AllLogsData
import com.evmetor.fentarex.model.TempAllLogsData
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import org.json.JSONArray
import org.json.JSONObject

/**
 * Keeps no LiveData between calls: each public getter builds a new MutableLiveData and listener,
 * so every call issues fresh reads.
 */
class AllLogsViewModels(application: Application) : AndroidViewModel(application) {
    /**
     * getAllLogs sets these on each read: to the stored day, or to 0.0 and 0 when the day node is
     * missing. getAllLogs writes them back either way.
     */
    private var totalWrites: Int = 1
    private var totalSeconds: Double = 1.0

    /**
     * Returns at once with an empty LiveData, then reads the day aggregate and writes the updated
     * totals. It emits only when the day node already exists.
     */
    fun getAllLogs(
        institutionalId: String,
        calculatedTimeDifference: Double,
        finalCurrentValue: String,

        ): LiveData<AllLogsData> {
        val database = Firebase.database
        // The last path segment is the day key, the same child that addlogsToFirebase overwrites.
        val myRef =
            database.getReference("allLogs/contentTypes/A720F1D6-8CFE-4E62-A990-6F583EB66186/${finalCurrentValue}/")
        val allLogData = MutableLiveData<AllLogsData>()
        // A single-value listener answers once and is then removed, so later changes to the node
        // are not reported.
        myRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                if (dataSnapshot.exists()) {
                    Log.d("TAG", "onDataChange():$dataSnapshot")
                    // The snapshot value is a Map, whose text form uses key=value pairs; org.json
                    // accepts '=' as a separator, so the two fields can be read. If either key is
                    // missing, getDouble or getInt throws inside the callback.
                    val jsonObj = JSONObject("${dataSnapshot.value}")
                    Log.e("efvef", jsonObj.toString())

                    totalSeconds = jsonObj.getDouble("totalSeconds")
                    totalWrites = jsonObj.getInt("totalWrites")

                    val data = AllLogsData(totalWrites, totalSeconds)
                    allLogData.value = data
                } else {
                    totalSeconds = 0.0
                    totalWrites = 0
                }

                // When the day node is missing, the write below starts the day from 0.0 and 0.
                val calculatedAllDifference = calculatedTimeDifference + totalSeconds
                // Example: stored 120.0 seconds and 4 writes, with a difference of 30.0, leads to
                // a write of 150.0 seconds and 5 writes.
                addlogsToFirebase(
                    institutionalId,
                    calculatedAllDifference,
                    totalWrites,
                    finalCurrentValue,
                    calculatedTimeDifference
                )
            }

            // On a failed read nothing is emitted and none of the follow-up writes run.
            override fun onCancelled(databaseError: DatabaseError) {
                Log.w("AM", "Failed to read value.", databaseError.toException())
            }
        })
        return allLogData
    }

    /**
     * Writes the new day aggregate, then starts the per-user updates. totalWrites is the count
     * before this write; one is added here.
     */
    fun addlogsToFirebase(
        institutionalId: String,
        calculatedAllDifference: Double,
        totalWrites: Int,
        currentDate: String,
        calculatedTimeDifference: Double
    ) {
        val databaseAllLogs = Firebase.database
        val myRefAllLogs =
            databaseAllLogs.getReference("allLogs/contentTypes/A720F1D6-8CFE-4E62-A990-6F583EB66186/")
        val data = AllLogsData(totalWrites + 1, calculatedAllDifference)
        // setValue replaces the whole day node with both fields.
        myRefAllLogs.child(currentDate).setValue(data)

        // Runs right after setValue is issued, without waiting for that write to finish.
        getallLogsForUser(institutionalId, calculatedTimeDifference, currentDate)
    }

    /**
     * Starts two independent reads of the user's log. Neither waits for the other or for the
     * other's write, so they can complete in either order.
     */
    private fun getallLogsForUser(
        institutionalId: String,
        calculatedTimeDifference: Double,
        currentDate: String
    ) {
        val databaseAllLogsUser = Firebase.database
        // The user's day entry is a single number of seconds, not an object like the shared
        // aggregate.
        val myRefAllLogsUser = databaseAllLogsUser.getReference(
            "users/" + FirebaseAuth.getInstance().currentUser?.uid + "/logs/contentTypes/A720F1D6-8CFE-4E62-A990-6F583EB66186/${currentDate}/"
        )
        myRefAllLogsUser.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val finalUserValue: Double = if (dataSnapshot.exists()) {
                    Log.d("TAG11111111", "onDataChange():${dataSnapshot.key}")
                    Log.d("TAG11111111111=====", "onDataChange():${dataSnapshot.value}")
                    // The stored value must parse as a Double; text that does not parse throws
                    // NumberFormatException.
                    val myTotalLocation = "${dataSnapshot.value}".toDouble()

                    Log.d("TAG", "onDataChange():$dataSnapshot")
                    myTotalLocation
                } else {
                    0.0
                }
                Log.d("TAG11111122222", "onDataChange111111():$finalUserValue")
                // Example: 200.0 already stored for the day plus a difference of 30.0 writes
                // 230.0.
                val currentUserDifference = calculatedTimeDifference + finalUserValue
                addlogstoSingleToFirebase(currentUserDifference, currentDate)

            }

            override fun onCancelled(databaseError: DatabaseError) {
                Log.w("AM", "Failed to read value.", databaseError.toException())
            }
        })

        // The captured sum starts at 0.0 on every call.
        var finalUserValue2 = 0.0
        val databaseAllLogsUser2 = Firebase.database
        val myRefAllLogsUser2 = databaseAllLogsUser2.getReference(
            "users/" + FirebaseAuth.getInstance().currentUser?.uid + "/logs/contentTypes/A720F1D6-8CFE-4E62-A990-6F583EB66186/"
        )
        myRefAllLogsUser2.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {

                // Sums every day stored for this user. With no days, the sum is 0.0. Each child
                // must parse as a Double.
                if (dataSnapshot.exists()) {
                    dataSnapshot.children.forEach {
                        val myTotalLocation = "${it.value}".toDouble()
                        finalUserValue2 = finalUserValue2 + myTotalLocation
                    }
                    Log.d("TAG11111111", "onDataChange():${dataSnapshot.key}")
                    Log.d("TAG11111111111=====", "onDataChange():${dataSnapshot.value}")

                    Log.d("TAG", "onDataChange():$dataSnapshot")
                } else {
                    finalUserValue2 = 0.0
                }

                Log.d("TAG11111122222", "onDataChange111111():$finalUserValue2")
                // Example: days holding 100.0 and 50.0 plus a difference of 30.0 give 180.0. The
                // current day's stored value is counted before this call's addition, because the
                // first read's write is not awaited.
                val currentUserDifference2 = calculatedTimeDifference + finalUserValue2

                addlogstoSingleToFirebase2(currentUserDifference2, currentDate, institutionalId)
            }

            override fun onCancelled(databaseError: DatabaseError) {
                Log.w("AM", "Failed to read value.", databaseError.toException())
            }
        })
    }


    /**
     * Stores the user's total across all days as timestamp under the institution's node for this
     * user, replacing any earlier value.
     */
    private fun addlogstoSingleToFirebase2(
        finalValue: Double,
        currentDate: String,
        institutionalId: String?
    ) {
        val databaseAllLogsUser2 = Firebase.database
        val myRefAllLogsUser2 = databaseAllLogsUser2.getReference(
            "institutions/" + institutionalId + "/users/" + FirebaseAuth.getInstance().currentUser?.uid + "/"
        )
        myRefAllLogsUser2.child("timestamp").setValue(finalValue)
    }

    /**
     * Overwrites the day entry with the value passed in. Adding to the previous amount is done by
     * the caller.
     */
    fun addlogstoSingleToFirebase(calculatedTimeDifference: Double, currentDate: String) {
        val databaseAllLogsUser = Firebase.database
        val myRefAllLogsUser = databaseAllLogsUser.getReference(
            "users/" + FirebaseAuth.getInstance().currentUser?.uid + "/logs/contentTypes/A720F1D6-8CFE-4E62-A990-6F583EB66186/"
        )
        myRefAllLogsUser.child(currentDate).setValue(calculatedTimeDifference)
    }

    /**
     * Gathers shared and per-user sums into one JSONObject. The result is only forwarded from
     * getAllMyLogsForCopeTimes, so nothing is emitted until both reads answer.
     */
    fun getAllLogsForPopTimes(
        viewLifecycleOwner: LifecycleOwner,
        viewModelPop: AllLogsViewModels,
        finalCurrentValue: String
    ): LiveData<JSONObject> {
        // This object is passed on and filled further by getAllMyLogsForCopeTimes.
        var jsonObj = JSONObject()

        val databaseAllLogsUser = Firebase.database
        val myRefAllLogsUser =
            databaseAllLogsUser.getReference("allLogs/contentTypes/A720F1D6-8CFE-4E62-A990-6F583EB66186/")
        var checkSevenDays = ""
        var checkThirtyDays = ""

        val allLogUserData = MutableLiveData<JSONObject>()
        myRefAllLogsUser.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val allLogsData2 = ArrayList<TempAllLogsData>()
                allLogsData2.clear()
                if (dataSnapshot.exists()) {
                    dataSnapshot.children.forEach {
                        // This inner jsonObj only parses one child; the puts below go to the outer
                        // object.
                        var jsonObj = JSONObject("${it.value}")
                        var obj = TempAllLogsData()
                        obj.dateKey = it.key
                        obj.totalSeconds = jsonObj.getDouble("totalSeconds")
                        obj.totalWrites = jsonObj.getInt("totalWrites")
                        allLogsData2.add(obj)
                    }


                    // Both sums start at 1.0. Example: one qualifying day of 20.0 stores "21.0".
                    var mSecondsForSeven: Double = 1.0
                    var mSecondsForThirty: Double = 1.0

                    allLogsData2.forEach {
                        if ("${it.totalSeconds}" != null && !"${it.totalSeconds}".equals("")) {
                            // The value is written again for every day, so the one left is the
                            // last day in snapshot key order. Values are stored as strings.
                            jsonObj.put("all_logs_single_day_second", "${it.totalSeconds}")
                        } else {
                            jsonObj.put("all_logs_single_day_second", 1.0)
                        }

                        if ("${it.totalWrites}" != null && !"${it.totalWrites}".equals("")) {
                            jsonObj.put("all_logs_single_day_writes", "${it.totalWrites}")
                        } else {
                            jsonObj.put("all_logs_single_day_writes", 1)
                        }

                        // Once any day passes the window test, the flag stays set, so every later
                        // child in key order is added as well.
                        if (!getDateForSeven(it.dateKey!!).equals(""))
                            checkSevenDays = "temp"

                        if (!checkSevenDays.equals(""))
                            mSecondsForSeven += it.totalSeconds!!

                        if (!getDateForThirtyDays(it.dateKey!!).equals(""))
                            checkThirtyDays = "temp"
                        if (!checkThirtyDays.equals(""))
                            mSecondsForThirty += it.totalSeconds!!

                    }

                    if (!mSecondsForSeven.equals("")) {
                        jsonObj.put("all_logs_seven_day_second", "${mSecondsForSeven}")
                    } else {
                        jsonObj.put("all_logs_seven_day_second", 1.0)
                    }

                    if (!mSecondsForThirty.equals("")) {
                        jsonObj.put("all_logs_thirty_day_second", "${mSecondsForThirty}")
                    } else {
                        jsonObj.put("all_logs_thirty_day_second", 0.0)
                    }
                }

                // Runs even when no aggregates exist; in that case jsonObj is still empty.
                val dataLogsUser =
                    viewModelPop.getAllMyLogsForCopeTimes(
                        jsonObj, finalCurrentValue
                    )
                // The observer lives as long as viewLifecycleOwner. Because jsonObj is filled in
                // place, both branches emit the same object.
                dataLogsUser.observe(viewLifecycleOwner, Observer {

                    if (it != null) {
                        allLogUserData.value = it
                    } else {
                        allLogUserData.value = jsonObj
                    }

                })
            }

            override fun onCancelled(databaseError: DatabaseError) {
                Log.w("AM", "Failed to read value.", databaseError.toException())
            }
        })
        return allLogUserData
    }

    /**
     * Adds the my_logs_* keys to the caller's jsonObj in place and emits it. When the user has no
     * logged day yet, jsonObj is emitted without those keys.
     */
    private fun getAllMyLogsForCopeTimes(jsonObj: JSONObject,finalCurrentValue: String): LiveData<JSONObject> {
        val databaseAllLogsUser = Firebase.database
        val myRefAllLogsUser = databaseAllLogsUser.getReference(
            "users/" + FirebaseAuth.getInstance().currentUser?.uid + "/logs/contentTypes/A720F1D6-8CFE-4E62-A990-6F583EB66186/"
        )
        // These locals are captured by the listener and start fresh on each call.
        var checkSevenDays = ""
        var checkThirtyDays = ""
        var mSecondsForSeven: Double = 1.0
        var mSecondsForThirty: Double = 1.0
        val allLogUserData = MutableLiveData<JSONObject>()
        myRefAllLogsUser.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {


                val finalUserValue: Double = if (dataSnapshot.exists()) {
                    var myTotalLocation: Double = 0.0
                    dataSnapshot.children.forEach {
                        Log.d("TAG11111111", "onDataChange():${it.key}")
                        Log.d("TAG11111111111=====", "onDataChange():${it.value}")
                        // Every child must parse as a Double. myTotalLocation ends as the last
                        // child's value and is only logged.
                        myTotalLocation = "${it.value}".toDouble()
                        Log.d("TAG", "onDataChange():$it")

                        // Each child overwrites this key, so the value left comes from the last
                        // child: its seconds if its key equals finalCurrentValue, otherwise 0.0.
                        if (it.key.equals(finalCurrentValue)) {
                            jsonObj.put("my_logs_single_day_second", "${it.value}")
                        } else {
                            jsonObj.put("my_logs_single_day_second", 0.0)
                        }


                        if (!getDateForSeven(it.key!!).equals(""))
                            checkSevenDays = "temp"

                        if (!checkSevenDays.equals(""))
                            mSecondsForSeven += "${it.value}".toDouble()


                        if (!getDateForThirtyDays(it.key!!).equals(""))
                            checkThirtyDays = "temp"
                        if (!checkThirtyDays.equals(""))
                            mSecondsForThirty += "${it.value}".toDouble()

                        // Put after every child, so the value left is the sum after the last
                        // child.
                        if (!"${mSecondsForSeven}".equals(""))
                            jsonObj.put("my_logs_seven_day_second", "${mSecondsForSeven}")
                        else jsonObj.put("my_logs_seven_day_second", 0.0)

                        if (!"${mSecondsForThirty}".equals(""))
                            jsonObj.put("my_logs_thirty_day_second", "${mSecondsForThirty}")
                        else jsonObj.put("my_logs_thirty_day_second", 0.0)

                    }

                    myTotalLocation
                } else {
                    var myTotalLocation2: Double =0.0
                    myTotalLocation2
                }
                allLogUserData.value = jsonObj

                Log.d("TAG11111122222", "onDataChange111111():$finalUserValue")

            }


            override fun onCancelled(databaseError: DatabaseError) {
                Log.w("AM", "Failed to read value.", databaseError.toException())
            }
        })

        return allLogUserData
    }


    /**
     * Returns "true" when selectedDate is later than the day seven days ago, and an empty string
     * otherwise, including when parsing fails. Example: if today is the 10th, the cutoff is the
     * 3rd at 05:30; a key for the 4th gives "true" and a key for the 3rd gives an empty string.
     */
    fun getDateForSeven(selectedDate: String): String {
        var date = ""
        // 7 * 24 * 60 * 60 * 1000 is 604,800,000, which fits in an Int before it is subtracted
        // from the Long.
        val getDate = System.currentTimeMillis() - 7 * 24 * 60 * 60 * 1000

        Log.e("feceafcq", getDate.toString());

        val calendar = Calendar.getInstance()
        calendar.timeInMillis = getDate
        date =
            "${calendar.get(Calendar.YEAR)}-${calendar.get(Calendar.MONTH) + 1}-${calendar.get(Calendar.DAY_OF_MONTH)} 05:30"
        Log.e("value", date)
        val dateSlotOneDay = "$selectedDate 05:30"
        // Both sides use the same 05:30 time and the default time zone, so only the dates are
        // compared. A lenient SimpleDateFormat also accepts the month and day without leading
        // zeros, as built above.
        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm")
        try {
            val date1: Date = formatter.parse(date) as Date
            val date2: Date = formatter.parse(dateSlotOneDay) as Date
            // The comparison is strict, so a key equal to the cutoff day counts as outside the
            // window.
            if (date1.time < date2.time) {
                date = "true"
            } else {

                date = ""
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            date = ""
        }
        return date
    }

    /**
     * Same test as getDateForSeven, with the cutoff thirty days back.
     */
    fun getDateForThirtyDays(selectedDate: String): String {
        var date = ""
        // The L suffix is needed: 2,592,000,000 ms is larger than Int's maximum of 2,147,483,647.
        val getDate = System.currentTimeMillis() - 30L * 24 * 60 * 60 * 1000
        Log.e("feceafcq", getDate.toString());

        val calendar = Calendar.getInstance()
        calendar.timeInMillis = getDate
        date =
            "${calendar.get(Calendar.YEAR)}-${calendar.get(Calendar.MONTH) + 1}-${calendar.get(Calendar.DAY_OF_MONTH)} 05:30"
        Log.e("value", date)
        val dateSlotOneDay = "$selectedDate 05:30"
        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm")
        try {
            val date1: Date = formatter.parse(date) as Date
            val date2: Date = formatter.parse(dateSlotOneDay) as Date
            if (date1.time < date2.time) {
                date = "true"
            } else {
                date = ""
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            date = ""
        }
        return date
    }

    /**
     * Sums the timestamp value of every user in every institution, starting from 1.0, and emits
     * the running total as each institution's read completes.
     */
    fun getGlobalLog2PopTimes(
        viewLifecycleOwner: LifecycleOwner,
        viewModelPop: AllLogsViewModels,
        finalCurrentValue: String
    ): LiveData<JSONObject> {
        val credit = FirebaseAuth.getInstance().currentUser

        val uid = credit?.uid

        val database = Firebase.database
        val  jsonObj = JSONObject()

        val myRef2 = database.getReference("institutions/")

        // totalcheckinsv is shared by all nested callbacks of this call, so each institution adds
        // to the same total.
        var checkinsv2 = 1.0
        var totalcheckinsv = 1.0

        val allLogUserData = MutableLiveData<JSONObject>()
        myRef2.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val allLogsData2 = ArrayList<TempAllLogsData>()
                allLogsData2.clear()
                if (dataSnapshot.exists()) {
                    dataSnapshot.children.forEach {
                        val checkins1 = "${it.key}";
                        // One nested read per institution. They can answer in any order, and each
                        // one adds only to the running total.
                        myRef2.child(checkins1).child("users")
                            .addListenerForSingleValueEvent(object : ValueEventListener {
                                override fun onDataChange(it: DataSnapshot) {
                                    if (it.exists()) {
                                        allLogsData2.clear()
                                        it.children.forEach {
                                            val checkinsv = "${it.child("timestamp").value}";
                                            // Each user needs a timestamp that parses as a Double;
                                            // a missing child reads as "null" and throws
                                            // NumberFormatException.
                                            checkinsv2 = "${it.child("timestamp").value}".toDouble()
                                            totalcheckinsv += checkinsv2
                                            Log.e(
                                                "Checkjlo",
                                                "${checkins1}" + "::::::" + checkinsv2 + "" + "::" + checkinsv + "" + "::::::::" + checkinsv.toBigDecimalOrNull()
                                            )
                                        }
                                        // Both keys get the same total. Observers may see several
                                        // emissions, and the last one reflects every institution
                                        // that has answered.
                                        jsonObj.put("all_logs_single_day_second2", totalcheckinsv)
                                        jsonObj.put("all_logs_single_day_writes", totalcheckinsv)
                                        allLogUserData.value = jsonObj
                                    }
                                }

                                override fun onCancelled(databaseError: DatabaseError) {
                                    Log.w("AM", "Failed to read value.", databaseError.toException())
                                }
                            })
                    }
                }
            }

            override fun onCancelled(databaseError: DatabaseError) {
                Log.w("AM", "Failed to read value.", databaseError.toException())
            }
        })

        return allLogUserData
    }


}
