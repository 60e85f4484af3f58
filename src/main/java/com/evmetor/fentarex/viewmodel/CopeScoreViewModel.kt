/*
 * Loads trivia questions from the Realtime Database path admin/trivia into LiveData and answers
 * per-user questions about them. A value listener registered at construction republishes the full
 * list on every change, and onCleared removes it. Helpers read the signed-in user's uid from
 * FirebaseAuth and look it up in each question's responses map to find an answer, an unanswered
 * question or a score. postAnswer writes the user's choice back under that same responses node.
 * Other methods do one-off reads of a single question and deliver the outcome through newly
 * created LiveData.
 */
package com.evmetor.fentarex.viewmodel

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.evmetor.fentarex.model.QAndA
import org.json.JSONObject

class CopeScoreViewModel(application: Application) : AndroidViewModel(application) {

    private val _qAndAs = MutableLiveData<List<QAndA>>()
    /**
     * The JvmName rename keeps this property's getter from clashing on the JVM with the getQAndAs
     * function below; both expose the same backing data.
     */
    @get:JvmName("qAndAsLiveData")
    val qAndAs: LiveData<List<QAndA>> = _qAndAs
    fun getQAndAs(): LiveData<List<QAndA>> = _qAndAs

    /**
     * Kept so onCleared can detach the exact listener registered in getAllQAndA.
     */
    private var triviaRef: DatabaseReference? = null
    private var triviaListener: ValueEventListener? = null

    init {
        // Runs once per view model instance, so observers get data without any extra call.
        getAllQAndA()
    }

    override fun onCleared() {
        // Without removal the database would keep calling back into a cleared view model.
        triviaListener?.let { triviaRef?.removeEventListener(it) }
        super.onCleared()
    }

    private fun getAllQAndA() {
        val database = Firebase.database
        val myRef = database.getReference("admin/trivia/")
        Log.e("Checkd","1"+myRef.push().key)
        // The listener stays registered until the view model is cleared. Each change under
        // admin/trivia replaces the whole list.
        triviaRef = myRef
        triviaListener = myRef.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val allQAndAs: MutableList<QAndA> = ArrayList()
                // Start from an empty list so an empty database clears the old questions
                if (dataSnapshot.exists()) {
                    for (childSnapshot in dataSnapshot.children) {
                            // Children that can't be mapped to QAndA come back null and are
                            // skipped; id is taken from the child's key, which getQuestionById and
                            // postAnswer rely on.
                            val qAndA = childSnapshot.getValue(QAndA::class.java)
                            qAndA?.id = childSnapshot.key
                            qAndA?.let {
                                allQAndAs.add(it)
                                Log.e("ewfefeffefefef==",it.questionText)
                            }

                    }
                }
                // Firebase delivers this callback on the main thread, so setting value directly is
                // allowed here.
                _qAndAs.value = allQAndAs
            }
            override fun onCancelled(databaseError: DatabaseError) {
                Log.w("AM", "Failed to read value.", databaseError.toException())
            }
        })
    }

    /**
     * Linear scan that returns the first match, or null when no id matches or the list is empty.
     */
    fun getQuestionById(qAndAs: List<QAndA>, id: String): QAndA? {
        for (qAndA in qAndAs) {
            if (qAndA.id == id) return qAndA
        }
        return null
    }

    fun checkIfAnswered(qAndA: QAndA): Int? {
        val auth = FirebaseAuth.getInstance()
        val user = auth.currentUser
        // Throws if no user is signed in, since uid is forced non-null.
        val uid = user?.uid!!
        val responses = qAndA.responses
        // responses maps user ids to stored numbers; for example, {uidA: 2} gives 2 for uidA and
        // null for anyone else.
        val answer: Int? = if (responses.containsKey(uid)) {
            responses[uid]!!.toInt()
        } else {
            null
        }
        return answer
    }

    fun getUnansweredQuestion(qAndAs: List<QAndA>): QAndA? {
        // Scans from the end, so the last unanswered question wins: for [q1, q2, q3] with only q3
        // answered, q2 is returned.
        for (qAndA in qAndAs.reversed()) {
            if (checkIfAnswered(qAndA) == null) {
                return qAndA
            }
        }
        return null
    }

    fun postAnswer(qAndA: QAndA, answer: Long) {
        val database = Firebase.database
        val auth = FirebaseAuth.getInstance()
        val user = auth.currentUser
        val uid = user?.uid
        val myRef = database.getReference("admin/trivia/" + qAndA.id + "/" + "responses/")
        // Writing here also fires the admin/trivia listener from getAllQAndA, which republishes
        // the whole list with this response included.
        myRef.child(uid.toString()).setValue(answer)
    }

    fun getCorrectPercentage(qAndAs: List<QAndA>): Int {
        // Only questions the user answered count toward the total. For example, 3 answered with 2
        // correct gives 2/3*100 = 66.67, truncated to 66. With none answered the division is 0/0 =
        // NaN, which toInt turns into 0.
        var correctAnswers = 0.0
        var totalQuestions = 0.0
        for (qAndA in qAndAs) {
            val userAnswer = checkIfAnswered(qAndA)
            if (userAnswer != null) {
                totalQuestions += 1.0
                if (userAnswer == qAndA.correctValue) {
                    correctAnswers += 1
                }
            }
        }

        return (correctAnswers/totalQuestions*100).toInt()
    }

    fun getCorrectResponsePercentage(qAndA: QAndA): Int {
        var correctResponses = 0.0
        // Counts every user's response, not just the current user's: 4 responses with 1 correct
        // gives 25. With no responses the result is NaN, converted to 0.
        for (response in qAndA.responses.values) {
            if (response.toInt() == qAndA.correctValue) {
                correctResponses += 1.0
            }
        }

        return (correctResponses/qAndA.responses.size*100).toInt()
    }

     fun getNotificationReadState(questionId:String, copeScoreViewModel: NotificationViewModel, notificationId: String, viewLifecycleOwner: LifecycleOwner, context: Context): LiveData<String> {
         // Filled later by the asynchronous read, so callers must observe it rather than read its
         // value right away.
         val myCheckinData = MutableLiveData<String>()
         getSingleGlobalServayQuestionsList(myCheckinData,questionId,copeScoreViewModel,notificationId,viewLifecycleOwner,context)

         return myCheckinData
    }

    /**
     * Reads the question's responses once and reports whether the signed-in user is among the
     * responders.
     */
    fun getSingleGlobalServayQuestionsList(finalObject : MutableLiveData<String>, questionId: String, copeScoreViewModel: NotificationViewModel, notificationId: String,viewLifecycleOwner: LifecycleOwner,context: Context) {
        val database = Firebase.database
        val myRef = database.getReference("admin/trivia/"+questionId+"/responses/")
        var checkValue = "temp"
        val answerList : ArrayList<String> = ArrayList()
        // Read from the database

        myRef.addListenerForSingleValueEvent(object: ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val auth = FirebaseAuth.getInstance()
                val user = auth.currentUser
                val uid = user?.uid
                if (dataSnapshot.exists()) {
                    for (childSnapshot in dataSnapshot.children) {
                        answerList.add(childSnapshot.key!!)
                    }
                    // "" is posted only when the user's key is absent. With no responses node,
                    // "" is posted below.
                    checkValue = ""
                    // i advances with item, so answerList.get(i) is always the current item. For
                    // example, keys [a, b] with uid b post nothing for a. For b, the code
                    // subscribes to the notification from copeScoreViewModel and posts "true" each
                    // time it emits.
                    var i = 0;
                    for (item in answerList) {
                        if (answerList.get(i).toString() == uid){
                            checkValue ="true"
                            val myCheckinData: LiveData<String> = copeScoreViewModel.getSingleNotifications(notificationId,context)
                            myCheckinData.observe(viewLifecycleOwner) { checkinData ->
                                // Update the object's value
                                finalObject.value = checkValue
                            }
                        }else if (!answerList.contains(uid)){
                            finalObject.value = checkValue
                        }
                        i++
                    }
                } else {
                    finalObject.value = ""
                }
            }
            // On failure nothing is posted, so observers never receive a value.
            override fun onCancelled(databaseError: DatabaseError) {
                Log.w("AM", "Failed to read value.", databaseError.toException())
            }
        })
    }
    /**
     * Reads one question node once and publishes a JSONObject holding its learnMore value under
     * learnmoreLink. After a nested responses read, the object also holds the user's stored answer
     * under answerk.
     */
    fun getLinkTrivia(viewLifecycleOwner: LifecycleOwner,finaluid:String): LiveData<JSONObject> {
        val database = Firebase.database
        var answerList : ArrayList<String> = ArrayList()
        var jsonObject = JSONObject()
        var answerCheck = ""
        val myRef = database.getReference("admin/trivia/"+finaluid+"/")
        val myCheckinData = MutableLiveData<JSONObject>()
        // Read from the database
        myRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                answerList.clear()
                if (dataSnapshot.exists()) {
                    for (childSnapshot in dataSnapshot.children) {

                        if (childSnapshot.key.toString() == "learnMore") {
                            val finalCopeQuarter = database.getReference("admin/trivia/"+finaluid+"/")
                            val auth = FirebaseAuth.getInstance()
                            val user = auth.currentUser
                            val uid = user?.uid
                            answerCheck = ""

                            // This nested read completes after the outer callback has returned.
                            // answerk is therefore added to the same jsonObject later, and the
                            // object is posted again for every responses child.
                            finalCopeQuarter.child("responses").addListenerForSingleValueEvent(object : ValueEventListener {
                                override fun onDataChange(dataSnapshotk: DataSnapshot) {
                                    if (dataSnapshotk.exists()) {
                                        for (childSnapshot in dataSnapshotk.children) {
                                            if (childSnapshot.key == uid) {
                                                answerCheck = childSnapshot.value.toString()
                                                if (answerCheck != "" || answerCheck != null) {
                                                    jsonObject.put("answerk", answerCheck)
                                                }
                                            }
                                            myCheckinData.value = jsonObject

                                        }
                                    }
                                }
                                override fun onCancelled(databaseError: DatabaseError) {
                                    Log.w("AM", "Failed to read value.", databaseError.toException())
                                }
                            })
                            if (childSnapshot.value.toString() != null) {
                                jsonObject.put("learnmoreLink",childSnapshot.value.toString())
                            }
                            Log.e("Checkoi",childSnapshot.value.toString())
                            Log.e("Checkoi","::::"+ answerCheck.toString())

                        }
                        // Posted once per child of the question node, each time as the same
                        // mutable object, so observers may first see it without answerk.
                        myCheckinData.value = jsonObject
                    }
                }
            }

            override fun onCancelled(databaseError: DatabaseError) {
                Log.w("AM", "Failed to read value.", databaseError.toException())
            }


        })
        return myCheckinData
    }
}
