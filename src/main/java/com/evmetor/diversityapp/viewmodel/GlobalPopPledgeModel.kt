/*
 * Reads pledge questions stored under admin/iCommit in Firebase Realtime Database, along with each
 * question's responses node, which is keyed by user uid. Each read attaches a single-value
 * listener and returns, or fills, a LiveData that gets its value only when the callback runs, so
 * callers must observe it rather than read it at once. getGlobalPopPledgeQuestion picks one
 * question to prompt with, and getAllGlobalServayQuestionsList serializes every question with an
 * answered flag. addUserToFirebase writes the signed-in user's answer and then reuses
 * getInstitutionResponsePercentages to return the tallies. The check helpers look up the current
 * uid in a question's responses.
 */
package com.evmetor.diversityapp.viewmodel

import android.app.Application
import android.content.Context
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
import com.google.gson.Gson
import com.evmetor.fentarex.model.PledgeData
import com.evmetor.fentarex.model.PledgeTempData
import com.evmetor.fentarex.model.PopAnayliticsSentimentData
import com.evmetor.fentarex.model.PopPledgeParcData
import com.evmetor.fentarex.model.User
import com.evmetor.fentarex.viewmodel.NotificationViewModel
import org.json.JSONObject

/**
 * Holds no fields, so each call builds its own database reference and LiveData, and results from
 * separate calls never share state.
 */
class GlobalPopPledgeModel(application: Application) : AndroidViewModel(application) {


    //Global Pledge Question

    fun getGlobalPopPledgeQuestion(user: User): LiveData<JSONObject> {

        // The returned LiveData starts empty and receives one JSONObject from whichever callback
        // Firebase invokes for the single read of admin/iCommit.
        val database = Firebase.database
        val dataFinal: MutableLiveData<PledgeTempData?> = MutableLiveData()


        val reference = database.getReference("admin/iCommit")

        val finalObject: MutableLiveData<JSONObject> = MutableLiveData()


        reference.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {

                val jsonObject = JSONObject()
                val qAndAList: MutableList<PledgeTempData> = mutableListOf()
                if (dataSnapshot.exists()) {
                    for (qA in dataSnapshot.children) {
                        Log.e("ffqwf", qA.child("questionText").value.toString())
                        val qandA1 = qA.getValue(PledgeData::class.java)!!
                        val qAndA = PledgeTempData()
                        // keyValue is the question's child key under admin/iCommit, and callers
                        // later use it to build that question's responses path.
                        qAndA.keyValue = qA.key
                        qAndA.isInstutionChanel = false
                        qAndA.question_type = "iCommit"
                        qAndA.responses = qandA1.responses
                        qAndA.questionText = qandA1.questionText
                        qAndA.answerDescription = qandA1.answerDescription
                        qAndA.timestamp = qandA1.timestamp
                        qAndA.learnMore =qandA1.learnMore

                        val user = FirebaseAuth.getInstance().currentUser?.uid
                        val resp = qA.child("responses")


                        // When the current uid is a child of responses, response is set to that
                        // child's key, which is the uid itself, and checkIfAnsweredPopPledge
                        // compares against it.
                        if (resp.child(user!!).exists()) {
                            qAndA.response = qA.child("responses").child(user).key.toString()
                        }
                        qAndAList.add(qAndA)
                    }

                    // Sorting ascending and then reversing puts the newest first, e.g. timestamps
                    // 5, 9, 2 become 2, 5, 9 and then 9, 5, 2.
                    if (qAndAList.size > 1) {
                        //Sorting based on timestamp
                        qAndAList.sortBy { it.timestamp }
                    }
                    qAndAList.reverse()

                    Log.e("fefef", qAndAList.toString())
                    val jsonObject2 = JSONObject()
                    var value = ""
                    var checkValue: PledgeTempData? = null
                    if (qAndAList.size > 0) {
                        jsonObject2.putOpt("text", qAndAList[0].questionText)
                        // Stops at the first entry, newest first, for which
                        // checkIfAnsweredPopPledge returns null, and sets value to "Temp" to mark
                        // that a question was chosen.
                        for (i in qAndAList) {
                            if (checkIfAnsweredPopPledge(i) == null) {
                                checkValue = i
                                Log.e("Vcheck", 0.toString())
                                value = "Temp"
                                break

                            } else {
                                Log.e("Vcheck", 1.toString())
                            }

                        }
                    }

                    dataFinal.value = checkValue
                    // check_value is the string "true" or "false", not a boolean, and only the
                    // "true" payload carries the question's text, description, timestamp, type and
                    // key.
                    if (value == "Temp") {
                        jsonObject.put("check_value", "true")

                        jsonObject.put("text", checkValue!!.questionText)
                        jsonObject.put("description", checkValue!!.answerDescription)
                        jsonObject.put("timestamp", checkValue!!.timestamp)
                        jsonObject.put("type", checkValue!!.question_type)
                        jsonObject.put("key_value", checkValue!!.keyValue)

                    } else {

                        jsonObject.putOpt("check_value", "false")
                    }
                } else {

                    // A missing admin/iCommit node yields the same "false" payload as finding no
                    // question to prompt with.
                    jsonObject.putOpt("check_value", "false")
                }


                finalObject.value = jsonObject
            }

            // A read failure also publishes check_value "false", so observers cannot tell an error
            // apart from having nothing to show.
            override fun onCancelled(error: DatabaseError) {
                Log.w("AM", "Failed to read value.", error.toException())
                val jsonObject = JSONObject()
                jsonObject.putOpt("check_value", "false")
                finalObject.value = jsonObject
            }
        })
        return finalObject
    }


    //Feth institution graph percentages
    fun getInstitutionResponsePercentages(keyValue: String?): LiveData<JSONObject?> {
        // Despite the method name, this publishes raw counts rather than percentages. The path is
        // built by string concatenation, so a null keyValue becomes the segment "null".
        val database = Firebase.database
        val jsonObject: MutableLiveData<JSONObject?> = MutableLiveData()


        val reference = database.getReference("admin/iCommit/" + keyValue + "/responses/")

        val jsonData = JSONObject()

        reference.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {

                var yes = 0
                var no = 0
                var notsure = 0
                // Each response value is read as an Int, where 1 counts as yes, 0 as no and 2 as
                // not sure, and any other number is skipped. For example, values 1, 1, 0, 2 and 3
                // give yes 2, no 1 and not_sure 1.
                for (qA in dataSnapshot.children) {
                    val resData = qA.getValue(Int::class.java)!!
                    if (resData == 1) {
                        yes++
                    } else if (resData == 0) {
                        no++
                    } else if (resData == 2) {
                        notsure++
                    }

                }
                jsonData.put("yes", yes)
                jsonData.put("no", no)
                jsonData.put("not_sure", notsure)

                try {

                    jsonObject.value = jsonData
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }


            // On failure the returned LiveData never receives a value.
            override fun onCancelled(error: DatabaseError) {
                Log.w("AM", "Failed to read value.", error.toException())
            }
        })
        return jsonObject
    }

    /**
     * Stores the answer under responses/<uid> for the question in sentimenData.keyValue, then
     * returns the LiveData from getInstitutionResponsePercentages for the same question.
     */
    fun addUserToFirebase(sentimenData: PopPledgeParcData, answer: String): LiveData<JSONObject?> {
        val database = Firebase.database

        val reference = database
                .getReference("admin/iCommit/" + sentimenData.keyValue + "/responses/")

        val user = FirebaseAuth.getInstance().currentUser?.uid
        // answer must parse as an Int, since toInt throws NumberFormatException otherwise. "1" is
        // tallied as yes, "0" as no and "2" as not sure.
        reference.child(user!!).setValue(answer.toInt())
        return getInstitutionResponsePercentages(sentimenData.keyValue)
    }

    /**
     * Publishes every question as one Gson JSON array string, newest first, with a checkValue flag
     * per question for the signed-in user.
     */
    fun getAllGlobalServayQuestionsList(): LiveData<String> {
        val database = Firebase.database
        var databass:String=""
        val reference = database.getReference("admin/iCommit/")

        val finalObject: MutableLiveData<String> = MutableLiveData()


        reference.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {

                val jsonObject = JSONObject()
                val qAndAList: MutableList<PopPledgeParcData> = mutableListOf()
                val qAndAList1: MutableList<PopPledgeParcData> = mutableListOf()

                if (dataSnapshot.exists()) {
                    for (qA in dataSnapshot.children) {
                        val qandA1 = qA.getValue(PledgeData::class.java)!!
                        val qAndA = PopPledgeParcData()
                        qAndA.keyValue = qA.key
                        qAndA.responses = qandA1.responses
                        qAndA.questionText = qandA1.questionText
                        qAndA.answerDescription = qandA1.answerDescription
                        qAndA.timestamp = qandA1.timestamp
                        qAndA.learnMore =qandA1.learnMore
                        qAndAList.add(qAndA)


                    }

                    if (qAndAList.size > 1) {
                        //Sorting based on timestamp
                        qAndAList.sortBy { it.timestamp }
                    }
                    // Uses the same ascending sort followed by reverse, so the first element is
                    // the question with the largest timestamp.
                    qAndAList.reverse()

                    Log.e("fefef", qAndAList.toString())
                    val jsonObject2 = JSONObject()
                    if (qAndAList.size > 0) {
                        jsonObject2.putOpt("text", qAndAList[0].questionText)
                    }

                    // Each copy is tagged "iCommit", and checkValue is "true" when
                    // checkIfAnswered2 finds the current uid among the responses keys, otherwise
                    // "false".
                    for (i in qAndAList) {
                        val popPledge=PopPledgeParcData()
                        popPledge.keyValue=i.keyValue
                        popPledge.responses=i.responses
                        popPledge.questionText=i.questionText
                        popPledge.timestamp=i.timestamp
                        popPledge.answerDescription=i.answerDescription
                        popPledge.learnMore=i.learnMore
                        popPledge.question_type="iCommit"

                        if (checkIfAnswered2(i) == null) {
                            var checkValue1 = i
                            popPledge.checkValue="false"
                           
                        } else {
                            popPledge.checkValue="true"
                        }
                        qAndAList1.add(popPledge)
                    }
                    val gson = Gson()
                    // Gson serializes the whole list of copies, so the string carries every
                    // PopPledgeParcData field, including responses.
                    databass=gson.toJson(qAndAList1)



                } else {

                    // When the node is absent, databass keeps its initial empty string, so
                    // observers receive "" rather than an empty array.
                    jsonObject.putOpt("check_value", "false")
                }
                try {
                    finalObject.value = databass
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // On failure the returned LiveData stays unset.
            override fun onCancelled(error: DatabaseError) {
                Log.w("AM", "Failed to read value.", error.toException())
            }
        })
        return finalObject

    }

    /**
     * Returns the uid when the question's response field equals the current uid, and null
     * otherwise. It relies on getGlobalPopPledgeQuestion having stored the uid key in response.
     */
    fun checkIfAnsweredPopPledge(qAndA: PledgeTempData): String? {
        val user = FirebaseAuth.getInstance().currentUser?.uid
        val questionResponse = qAndA.response!!
        if (questionResponse == user) {
            Log.e("CheckDana", "JJJ" + qAndA.response)
            return user.toString()
        } else {
            Log.e("CheckDana", "JJJ No Val")
            return null
        }
    }

    /**
     * Looks up the current uid in the responses map and returns that user's stored answer as a
     * string, or null when the uid is not a key.
     */
    fun checkPopAnayticsIfAnswered(qAndA: PopAnayliticsSentimentData): String? {
        val user = FirebaseAuth.getInstance().currentUser?.uid
        val questionResponse = qAndA.responses as Map<String?, String>
        return if (questionResponse.containsKey(user)) {
            val response = questionResponse[user]
            response!!.toString()
        } else null
    }

    /**
     * Writes into the caller's finalObject instead of returning a LiveData, after scanning the
     * keys under the responses node of questionId for the current uid.
     */
    fun getSingleGlobalPledgeQuestionsList(
            finalObject: MutableLiveData<String>,
            questionId: String,
            notificationViewModel: NotificationViewModel,
            notificationId: String,
            viewLifecycleOwner: LifecycleOwner,
            context: Context
    ) {
        val database = Firebase.database
        val reference = database.getReference("admin/iCommit/"+questionId+"/responses/")

        // Starts as "temp" but is set to "" as soon as a snapshot exists, so "temp" is never
        // published.
        var checkValue :String="temp"

        val qAndAList2: MutableList<String> = mutableListOf()



        reference.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {

                val user = FirebaseAuth.getInstance().currentUser?.uid
                if (dataSnapshot.exists()) {

                    for (qA in dataSnapshot.children) {
                       val questionResponse = qA.key!!
                        qAndAList2.add(questionResponse)
                    }
                    checkValue=""
                    for (i: Int in qAndAList2.indices){
                        // Before a match checkValue is "", afterwards "true", so finalObject may
                        // be set many times and its last value depends on child order. If the
                        // responses node is absent, finalObject is set to "".
                        if(qAndAList2[i].toString()==user){
                            checkValue="true"

                            // On a match, finalObject is not set at once. It is set only when the
                            // LiveData from getSingleNotifications emits, and that emitted result
                            // is ignored. The observation is tied to viewLifecycleOwner.
                            val single=notificationViewModel.getSingleNotifications(notificationId,context)
                            single.observe(viewLifecycleOwner, Observer{ result ->


                                finalObject.value = checkValue

                            })
                        }else{
                            finalObject.value = checkValue

                        }
                    }



                } else {
                    // When the question has no responses node, finalObject receives "".
                    finalObject.value = ""
                }
            }

            // A read failure leaves finalObject untouched.
            override fun onCancelled(error: DatabaseError) {
                Log.w("AM", "Failed to read value.", error.toException())
            }
        })

    }

    /**
     * Works like checkPopAnayticsIfAnswered but expects Int answers. For example, responses {uid:
     * 1} return "1", and a map without the uid returns null.
     */
    fun checkIfAnswered2(qAndA: PopPledgeParcData): String? {
        val user = FirebaseAuth.getInstance().currentUser?.uid
        val questionResponse = qAndA.responses as Map<String?, Int>
        return if (questionResponse.containsKey(user)) {
            val response = questionResponse[user]
            response!!.toString()
        } else null
    }


}
