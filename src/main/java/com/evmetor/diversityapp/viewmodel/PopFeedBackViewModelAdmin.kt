/*
 * Reads feedback questions stored under admin/copeFeedback in Firebase Realtime Database and saves
 * the signed-in user's answers there, returning each asynchronous result through LiveData. Each
 * read takes one snapshot, turns every child into a model object tagged with its database key, and
 * orders the list newest first by timestamp. getQuestionsPopFeedback picks the newest question the
 * user has not answered and packs it into a JSONObject. getAllQuestionsList serializes the whole
 * list, with a per-question answered flag, into a JSON string. Answers are written under each
 * question's responses node keyed by the user's uid, and both answered checks look for that uid
 * key.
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
import com.google.firebase.database.FirebaseDatabase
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
 * Holds no state of its own: every call opens its own database reference and returns a new
 * LiveData, so each caller observes a separate result.
 */
class PopFeedBackViewModelAdmin(application: Application) : AndroidViewModel(application) {

    /**
     * Emits a JSONObject whose check_value is "true", together with text, timestamp and key_value,
     * for the newest question the current user has not answered. It emits "false" when there is no
     * such question. The uid comes from FirebaseAuth, not from the user parameter.
     */
    fun getQuestionsPopFeedback(user: User) :LiveData<JSONObject> {
        var database: FirebaseDatabase = Firebase.database
        // Carries the chosen question from the selection loop to the JSON-building step; it is
        // local and nothing observes it.
        var dataFinal = MutableLiveData<FeedbackTempData?>()

        val myRef = database.getReference("admin/copeFeedback")
        // Read from the database
        val finalObject: MutableLiveData<JSONObject> = MutableLiveData<JSONObject>()
        myRef.addListenerForSingleValueEvent(object : ValueEventListener {

            override fun onCancelled(error: DatabaseError) {
                // Failed to read value
                Log.w("AM", "Failed to read value.", error.toException())
                val obj = JSONObject()
                obj.putOpt("check_value", "false")
                finalObject.value = obj
            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val obj = JSONObject()
                val listQandA = ArrayList<FeedbackTempData>()
                var flag = false  // true once an unanswered question has been found
                if (dataSnapshot.exists()) {

                        for (postSnapshot in dataSnapshot.children) {
                            // Each child is mapped onto FeedbackData and its fields are copied
                            // across, so every child is expected to deserialize to a non-null
                            // object.
                            val sentimenData = postSnapshot.getValue(FeedbackData::class.java)
                            val qAndATempData = FeedbackTempData()
                            qAndATempData.keyValue = postSnapshot.key
                            qAndATempData.isInstutionChanel = true
                            qAndATempData.responses = sentimenData!!.responses
                            qAndATempData.questionText = sentimenData!!.questionText
                            qAndATempData.timestamp = sentimenData!!.timestamp
                            val user = FirebaseAuth.getInstance().currentUser
                            val userId = user?.uid
                            // response is set only when responses/<uid> exists, and it then holds
                            // that child's key, which is the uid itself;
                            // checkIfAnsweredPopFeedback compares against exactly this value.
                            if (postSnapshot.hasChild("responses")) {
                                if (postSnapshot.child("responses") != null) {
                                    if (postSnapshot.child("responses").child(userId!!) != null) {
                                        if (postSnapshot.child("responses").child(userId).exists()) {

                                            qAndATempData.response =
                                                postSnapshot.child("responses").child(userId).key.toString()

                                        }
                                    }

                                }
                            }
                            listQandA.add(qAndATempData)
                        }
                        // Sorting ascending and then reversing puts the newest first: timestamps
                        // 5, 9, 2 become 2, 5, 9 and then 9, 5, 2.
                        if (listQandA.size > 1) {
                            listQandA.sortBy { it.timestamp }
                        }
                        listQandA.reverse()

                        Log.e("fefef", listQandA.toString())

                        val obj1 = JSONObject()

                        val counter = listQandA.size

                        if (counter > 0) {
                            obj1.putOpt(
                                "text",
                                listQandA[0].questionText
                            )
                        }

                        // Stops at the first question whose check returns null. With the order 9,
                        // 5, 2 and only question 9 answered, the question at timestamp 5 is
                        // chosen.
                        for (index in listQandA.indices) {
                            val finalModelQandA = listQandA[index]

                            if (checkIfAnsweredPopFeedback(finalModelQandA) == null) {
                                dataFinal.value = finalModelQandA
                                Log.e("Vcheck","0")
                                flag = true
                                break
                            } else {
                                Log.e("Vcheck","1")
                            }
                        }

                    // check_value is the string "true" or "false", not a JSON boolean, so readers
                    // must compare strings.
                    if (flag == false) {
                    obj.putOpt(
                            "check_value",
                        "false"
                        )
                    } else {
                    obj.put(
                            "check_value",
                        "true"
                        )


                        // dataFinal.value is always assigned before flag becomes true, so the
                        // non-null assertions here hold whenever this branch runs.
                        obj.put(
                            "text",
                            dataFinal.value!!.questionText
                        )
                        obj.put(
                            "timestamp",
                            dataFinal.value!!.timestamp
                        )
                        obj.put(
                            "key_value",
                            dataFinal.value!!.keyValue
                        )
                    }
                }
                else {
                    // A missing admin/copeFeedback node produces the same "false" result as a list
                    // with every question already answered.
                    obj.putOpt(
                        "check_value",
                        "false"
                    )
                }

                finalObject.value = obj
            }
        })
        // The LiveData stays empty until the read finishes; onCancelled sets check_value "false".
        return finalObject
    }


    // Checking if answered
    fun checkIfAnsweredPopFeedback(qAndA: FeedbackTempData): String? {
        // Returns the uid when the stored response equals the current uid, which means the user
        // has an entry under responses. The caller treats null as "not yet answered".
        val user = FirebaseAuth.getInstance().currentUser
        val userId = user?.uid
        return if (qAndA.response!! == userId) {
            Log.e("CheckDana", "JJJ" + qAndA.response)
            userId
        } else {
            Log.e("CheckDana", "JJJ" + "No Val")
            null
        }
    }


    /**
     * Stores the answer at admin/copeFeedback/<keyValue>/responses/<uid>, so answering again
     * overwrites the earlier answer instead of adding a second one. The LiveData receives
     * {"case":"success"} only after the write is confirmed. A failed write is only logged, and the
     * LiveData is never set.
     */
    fun addUserToFirebasePopFeedback(sentimenData: FeedbackParcData,answer:String): LiveData<JSONObject> {
        val database = Firebase.database
        val myRef = database.getReference("admin/copeFeedback/"+sentimenData.keyValue+"/responses/")
        val answerlivedata = MutableLiveData<JSONObject>()
        val obj = JSONObject()

        val user = FirebaseAuth.getInstance().currentUser
        val userId = user?.uid
        // setValue runs asynchronously, so "success" is set only once the write succeeds.
        myRef.child(userId!!).setValue(answer)
            .addOnSuccessListener {
                obj.put("case","success")
                answerlivedata.value  = obj
            }
            .addOnFailureListener { e -> Log.w("AM", "Failed to write value.", e) }

        return answerlivedata

    }


    /**
     * Emits a Gson JSON array of every question, newest first, each carrying questionType
     * "feedback" and a checkValue. checkValue is "true" when the current user has an entry in that
     * question's responses map. If the node is missing, the emitted string keeps its initial
     * value; on cancellation nothing is emitted.
     */
    fun getAllQuestionsList() : LiveData<String> {
        val selectValue = MutableLiveData<String>()
        var jsonString = ""
        val database = Firebase.database
        val myRef = database.getReference("admin/copeFeedback/")
        // Read from the database
        myRef.addListenerForSingleValueEvent(object : ValueEventListener {

            override fun onCancelled(error: DatabaseError) {
                // Failed to read value
                Log.w("AM", "Failed to read value.", error.toException())
            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val obj = JSONObject()
                val listQandA = ArrayList<FeedbackParcData>()
                val listQandA2 = ArrayList<FeedbackParcData>()
                if (dataSnapshot.exists()) {

                    for (postSnapshot in dataSnapshot.children) {

                        val sentimenData = postSnapshot.getValue(FeedbackData::class.java)
                        val qAndATempData = FeedbackParcData()
                        qAndATempData.keyValue = postSnapshot.key
                        qAndATempData.responses = sentimenData!!.responses
                        qAndATempData.questionText = sentimenData!!.questionText
                        qAndATempData.timestamp = sentimenData!!.timestamp
                        listQandA.add(qAndATempData)

                    }
                    // This uses the same newest-first ordering as getQuestionsPopFeedback, so both
                    // methods list questions in the same sequence.
                    if (listQandA.size > 1) {
                        listQandA.sortBy { it.timestamp }
                    }
                    listQandA.reverse()

                    Log.e("fefef", listQandA.toString())

                    val obj1 = JSONObject()

                    val counter = listQandA.size


                    if (counter > 0) {
                        obj1.putOpt(
                            "text",
                            listQandA[0].questionText
                        )

                    }

                    for (index in listQandA.indices) {
                        val finalModelQandA = listQandA[index]
                        // Each question is copied into a new object so that the serialized element
                        // also carries the type and answered flag.
                        val finalModelQandA2 = FeedbackParcData()
                        finalModelQandA2.keyValue = finalModelQandA.keyValue
                        finalModelQandA2.responses = finalModelQandA.responses
                        finalModelQandA2.questionText = finalModelQandA.questionText
                        finalModelQandA2.timestamp = finalModelQandA.timestamp
                        finalModelQandA2.questionType = "feedback"
                        if (checkIfAnswered2(finalModelQandA) == null) {
                            finalModelQandA2.checkValue = "false"
                        } else {
                            finalModelQandA2.checkValue = "true"
                        }
                        listQandA2.add(finalModelQandA2)
                    }


                    val gson1 = Gson()
                    // jsonString is captured by the callback and replaced here, so the value
                    // emitted below is either this array or the untouched initial string.
                    jsonString = gson1.toJson(listQandA2)
                    }
                else {
                    obj.putOpt(
                        "check_value",
                        "false"
                    )
                }

                try {
                    // The LiveData value is set inside the Firebase callback, which runs on the
                    // main thread, so a direct value assignment is used rather than postValue.
                    selectValue.value  = jsonString
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        })
        return selectValue
    }


    // Checking if answered
    fun checkIfAnswered2(qAndA: FeedbackParcData): String? {
        // Looks up the uid in the responses map, which maps uid to answer, and returns the stored
        // answer or null. For example, with {"u1":"yes"}, uid u1 yields "yes" and uid u2 yields
        // null. getAllQuestionsList turns that result into checkValue "true" or "false".
        val user = FirebaseAuth.getInstance().currentUser
        val userId = user?.uid
        val map: Map<String, String>? = qAndA.responses
        return if (map!!.containsKey(userId)) {
            map[userId]!!
        } else {
            null
        }
    }
}
