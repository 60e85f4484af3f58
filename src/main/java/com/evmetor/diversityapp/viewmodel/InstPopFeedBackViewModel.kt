/*
 * Reads and writes an institution's feedback questions under institutions/<id>/copeFeedback in
 * Firebase Realtime Database for the signed-in user. Each read is a single-value listen whose
 * result goes into a fresh LiveData that is returned at once, so callers must observe it rather
 * than read its value straight away. Both readers turn child nodes into model objects, order them
 * newest timestamp first and decide for each question whether the current uid has an entry under
 * responses. getInstitutionQuestionsPopFeedback keeps only the first unanswered question, while
 * getAllInstQuestionsList returns them all as Gson JSON. addUserToFirebasePopFeedback writes into
 * that same responses map, which is what the answered checks later find.
 */
package com.evmetor.diversityapp.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.google.gson.Gson
import com.evmetor.fentarex.model.User
import com.evmetor.diversityapp.model.FeedbackData
import com.evmetor.diversityapp.model.FeedbackParcData
import com.evmetor.diversityapp.model.FeedbackTempData
import org.json.JSONObject

/**
 * Keeps no state between calls. Every method reads FirebaseAuth's current user again and
 * force-unwraps its uid, so a signed-in user is a precondition and the uid used is whoever is
 * signed in when the call or callback runs.
 */
class InstPopFeedBackViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Emits exactly one JSONObject. It holds check_value "true" with the text, timestamp and
     * key_value of the newest question that checkIfAnsweredPopFeedback finds unanswered. Otherwise
     * it holds check_value "false".
     */
    fun getInstitutionQuestionsPopFeedback(user: User): LiveData<JSONObject> {

        val database = Firebase.database
        val dataFinal2 = MutableLiveData<FeedbackTempData?>()
        // The institution comes from the passed User here, whereas addUserToFirebasePopFeedback
        // takes the institution id as an argument.
        val myRef = database.getReference("institutions/${user.details.institution}/copeFeedback")
        val finalObject2 = MutableLiveData<JSONObject>()
        myRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot2: DataSnapshot) {
                val obj = JSONObject()
                val responseData = ArrayList<FeedbackTempData>()
                if (dataSnapshot2.exists()) {
                    for (courseSnapshot in dataSnapshot2.children) {

                        val dataAdapter = courseSnapshot.getValue(FeedbackData::class.java)
                        val sentimenData = FeedbackTempData()
                        sentimenData.keyValue = courseSnapshot.key
                        sentimenData.isInstutionChanel = true
                        // Each child must deserialize to FeedbackData; the !! turns a null value
                        // into an exception inside the callback.
                        sentimenData.responses = dataAdapter!!.responses
                        sentimenData.questionText = dataAdapter.questionText
                        sentimenData.timestamp = dataAdapter.timestamp
                        val mAuth = FirebaseAuth.getInstance()
                        val currentUser = mAuth.currentUser
                        val userId = currentUser?.uid
                        val lastCourse = courseSnapshot.child("responses")
                        // response is set only when responses has a child for this uid. That
                        // child's key is the uid it was looked up by, so response holds the uid
                        // rather than the answer. Example: uid u1 with responses {u1: yes} gives
                        // response "u1".
                        if (lastCourse.child(userId!!).exists()) {
                            //User has submitted response for current post
                            sentimenData.response = courseSnapshot.child("responses").child(userId).key.toString()
                        }

                        responseData.add(sentimenData)

                    }
                    if(responseData.size>1){
                        // An ascending sort followed by reverse yields newest first, for example
                        // timestamps 10, 30, 20 become 30, 20, 10.
                        responseData.sortBy { it.timestamp }
                    }
                    responseData.reverse()
                    Log.e("fefef",responseData.toString())

                    var selectValue = ""
                    var dataFinal: FeedbackTempData? = null
                    var returnObj = JSONObject()
                    if (responseData.size > 0) {
                        returnObj.putOpt("text", responseData[0].questionText)
                        // Scans in newest-first order and stops at the first question whose check
                        // returns null, so older unanswered questions are never reported.
                        for ((i, item) in responseData.withIndex()) {
                            val check = checkIfAnsweredPopFeedback(responseData[i])
                            if (check == null) {
                                selectValue = "Temp"
                                dataFinal = responseData[i]
                                Log.e("Vcheck", "0")
                                break
                            } else {
                                Log.e("Vcheck", "1")
                            }

                        }

                    }
                    dataFinal2.value = dataFinal
                    // selectValue is "Temp" exactly when dataFinal was assigned in the loop, which
                    // is what the !! on dataFinal relies on.
                    if (selectValue == "Temp") {
                        obj.put("check_value", "true")
                        obj.put("text", dataFinal!!.questionText)
                        obj.put("timestamp", dataFinal.timestamp)
                        obj.put("key_value", dataFinal.keyValue)
                    } else {
                        obj.putOpt("check_value", "false")
                    }
                }else{
                    obj.putOpt("check_value", "false")
                }
                // Every path through onDataChange reaches this single assignment, so observers get
                // one value per read.
                finalObject2.value = obj
            }

            override fun onCancelled(error: DatabaseError) {
                // Failed to read value
                Log.w("AM", "Failed to read value.", error.toException())
                val obj = JSONObject()
                obj.putOpt("check_value", "false")
                finalObject2.value = obj
            }
        })
        // Returned before the read finishes. A cancelled read emits check_value "false".
        return finalObject2
    }

    /**
     * Compares the response field filled in during the read, not the responses map, with the
     * current uid. It returns that uid on a match and null otherwise. Example: response "u1" and
     * uid u1 returns "u1".
     */
    fun checkIfAnsweredPopFeedback(qAndA: FeedbackTempData): String? {
        val mAuth = FirebaseAuth.getInstance()
        val user = mAuth.currentUser
        val userId = user?.uid
        if (qAndA.response!! == userId) {
            Log.e("CheckV", "JJJ" + qAndA.response)
            return userId.toString()
        } else {
            Log.e("CheckV", "JJJ No Val")
        }
        return null
    }


    /**
     * Emits one JSONObject with case "success" after the write. A failed write is only logged, so
     * the returned LiveData then never receives any value.
     */
    fun addUserToFirebasePopFeedback(sentimenData: FeedbackParcData, institutionId:String,answer:String):LiveData<JSONObject>{
        val database = Firebase.database
        // Targets the responses map of the question named by sentimenData.keyValue, the same map
        // both readers inspect.
        val myRef = database.getReference("institutions/${institutionId}/copeFeedback/${sentimenData.keyValue}/responses/")
        val finalObjectNew2 = MutableLiveData<JSONObject>()
        val obj = JSONObject()
        val mAuth = FirebaseAuth.getInstance()
        val user = mAuth.currentUser
        val userId = user?.uid
        // The answer is stored under responses/<uid>, so answering again overwrites this user's
        // earlier answer.
        // "success" is set only once the write succeeds.
        myRef.child(userId!!).setValue(answer)
            .addOnSuccessListener {
                obj.put("case", "success")
                finalObjectNew2.value = obj
            }
            .addOnFailureListener { e -> Log.w("AM", "Failed to write value.", e) }
        return finalObjectNew2
    }




    /**
     * Emits a Gson JSON array of every question, newest first. Each entry has questionType
     * "feedback" and a checkValue of "true" when the current uid has an entry in its responses
     * map, and "false" otherwise.
     */
    fun getAllInstQuestionsList(institutionId:String): LiveData<String> {
        val database = Firebase.database
        var selectValue = ""
        val myRef = database.getReference("institutions/$institutionId/copeFeedback")
        val finalObject = MutableLiveData<String>()

        myRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val obj = JSONObject()
                val responseData = ArrayList<FeedbackParcData>()
                val responseData2 = ArrayList<FeedbackParcData>()
                if (dataSnapshot.exists()) {
                    for (courseSnapshot in dataSnapshot.children) {

                        val dataAdapter = courseSnapshot.getValue(FeedbackData::class.java)!!

                        val sentimenData = FeedbackParcData()
                        sentimenData.keyValue = courseSnapshot.key
                        sentimenData.responses = dataAdapter.responses
                        sentimenData.questionText = dataAdapter.questionText
                        sentimenData.timestamp = dataAdapter.timestamp
                        responseData.add(sentimenData)
                    }
                    if(responseData.size>1){
                        responseData.sortBy { it.timestamp }
                    }
                    responseData.reverse()
                    Log.e("fefef",responseData.toString())

                    if (responseData.size > 0) {
                        val returnObj = JSONObject()
                        returnObj.putOpt("text", responseData[0].questionText)
                        for ((i, item) in responseData.withIndex()) {
                            // Copies each question into a new object, so questionType and
                            // checkValue appear only in the output list and responseData is left
                            // unchanged.
                            val sentimenData1 = FeedbackParcData()
                            sentimenData1.keyValue = responseData.get(i).keyValue
                            sentimenData1.responses = responseData.get(i).responses
                            sentimenData1.questionText = responseData.get(i).questionText
                            sentimenData1.timestamp = responseData.get(i).timestamp
                            sentimenData1.questionType = "feedback"
                            // Example: responses {u1: yes} with uid u1 gives "yes", which is not
                            // null, so checkValue becomes "true".
                            val check = checkIfAnswered2(responseData[i])
                            if (check == null) {
                                val dataF = responseData[i]
                                sentimenData1.checkValue = "false"
                            } else {
                                sentimenData1.checkValue = "true"
                            }
                            responseData2.add(sentimenData1)
                        }
                    }
                    var gson = Gson()
                    var json = gson.toJson(responseData2)
                    selectValue = json
                }else{
                    // This obj is never emitted. When the node is missing, observers receive the
                    // value selectValue was initialised with.
                    obj.putOpt("check_value", "false")
                }
                try {
                    // A failure while publishing is printed rather than rethrown, so the listener
                    // callback itself does not throw.
                    finalObject.value = selectValue
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Unlike getInstitutionQuestionsPopFeedback, a cancelled read here posts nothing, so
            // observers get no value.
            override fun onCancelled(error: DatabaseError) {
                // Failed to read value
                Log.w("AM", "Failed to read value.", error.toException())
            }
        })

        return finalObject
    }


    /**
     * Looks the current uid up in the responses map and returns that user's stored answer, or null
     * when there is no entry.
     */
    fun checkIfAnswered2(qAndA: FeedbackParcData): String? {
        val mAuth2 = FirebaseAuth.getInstance()
        val user2 = mAuth2.currentUser
        val userId2 = user2?.uid
        // The unchecked cast assumes responses is a map keyed by uid; any other type throws
        // ClassCastException when the map is used.
        val getAllResponse = qAndA.responses as Map<String?,String>
        if (getAllResponse.containsKey(userId2)) {
            // Returns the answer text rather than the uid, unlike checkIfAnsweredPopFeedback.
            // getAllInstQuestionsList only tests whether the result is null.
            return getAllResponse.get(userId2)!!.toString()
        }
        return null
    }

}
