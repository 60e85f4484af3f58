/*
 * Reads and writes the quiz data under the copeQuiz node of the Firebase Realtime Database for the
 * signed-in user. Each method that reads the database attaches a single-value listener, builds its
 * result inside the callback and posts it to a new LiveData it has already returned, so callers
 * must observe that LiveData rather than read it at once. Quiz children are copied into QuizModel
 * objects that keep their database key. The current user's uid is looked up in each entry's
 * responses map to tell answered from unanswered questions. Results go back as JSON strings or
 * JSONObjects carrying string flags such as check_value and answer_not.
 */
package com.evmetor.fentarex.viewmodel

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
import com.evmetor.fentarex.model.AllQAdA
import com.evmetor.fentarex.model.NotificationTempData
import com.evmetor.fentarex.model.QuizModel
import com.evmetor.fentarex.model.QuizNotificationModel
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import org.json.JSONObject

/**
 * Keeps no state between calls: every method opens its own database reference and asks
 * FirebaseAuth for the current uid at each use, so a change of signed-in user between calls
 * changes which answers count as the user's.
 */
class QuizViewModel(application: Application) : AndroidViewModel(application) {


    /**
     * Loads every notification once and keeps only those whose timestamp passes inLastDay. Each
     * kept one is copied into a new NotificationTempData that also records the child key as
     * notificationId. The list is posted in database order, and a node with no children posts an
     * empty list.
     */
    fun getAllQuizNotification(): LiveData<List<NotificationTempData>> {
        val database = Firebase.database
        val notificationFinalSnapshot = MutableLiveData<List<NotificationTempData>>()
        val myRef = database.getReference("copeQuiz/notifications/")
        myRef.addListenerForSingleValueEvent(object: ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val foobarList = mutableListOf<NotificationTempData>()
                for (ds in dataSnapshot.children) {
                    val post = ds.getValue(NotificationTempData::class.java)!!
                    val newTimeStamp = post.timestamp
                    // The timestamp is treated as seconds, and the absolute value means a negative
                    // stored number is compared by its magnitude, so -1,698,000,000 is handled
                    // like 1,698,000,000.
                    val checkData = inLastDay(abs(newTimeStamp.toLong()))
                    if (checkData) {
                        val notViewModel = NotificationTempData()
                        notViewModel.apply {
                            institutionAdminUID = post.institutionAdminUID
                            coverPhoto=post.coverPhoto
                            name= post.name
                            questionType= post.questionType
                            questionUid= post.questionUid
                            text=post.text
                            type=post.type
                            timestamp=post.timestamp
                            // The key exists only on the snapshot, not in the deserialized post,
                            // so it is copied here for later lookups by notification id.
                            notificationId=ds.key

                        }
                        foobarList.add(notViewModel)
                    }
                }
                notificationFinalSnapshot.value = foobarList
            }

            // On a failed read only a warning is logged, and the returned LiveData then never
            // receives a value.
            override fun onCancelled(error: DatabaseError) {
                // Failed to read value
                Log.w("AM", "Failed to read value.", error.toException())
            }
        })
        return notificationFinalSnapshot
    }


    /**
     * Builds the full quiz list for the answer screen and posts it as a JSON string holding
     * answer_not and a Gson-serialised response array of QuizModel copies. Each copy's checkValue
     * is "true" when the current user has already answered it. With an empty questionId the list
     * is posted at once; otherwise the entry whose key equals questionId decides which branch
     * posts.
     */
    fun getAllGlobalServayQuestionsList(
        questionId: String,
        notificationId: String,
        context: Context,
        notificationViewModel: NotificationViewModel,
        viewLifecycleOwner: LifecycleOwner
    ): LiveData<String> {
        var singleResponse = ""
        val database = Firebase.database
        val myRef = database.getReference("copeQuiz/quiz/")
        val finalObject = MutableLiveData<String>()

        myRef.addListenerForSingleValueEvent(object: ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val jsonObject = JSONObject()
                val foobarList = mutableListOf<QuizModel>()
                val temoSentMents = mutableListOf<QuizModel>()

                // dataSnapshot is non-null in Kotlin, so exists() is the real test, and it is
                // false when copeQuiz/quiz holds no data.
                if (dataSnapshot != null && dataSnapshot.exists()) {
                    for (ds in dataSnapshot.children) {
                        val post = ds.getValue(QuizNotificationModel::class.java)!!
                        val questionAnswer = QuizModel()

                        questionAnswer.apply {
                            keyValue = ds.key
                            questionText = post.questionText
                            responses = post.responses
                            timestamp = post.timestamp
                            answerDescription = post.answerDescription
                            correctOption = post.correctOption
                            learnMore = post.learnMore
                            option1 = post.option1
                            option2 = post.option2
                            option3 = post.option3
                            option4 = post.option4
                        }
                        foobarList.add(questionAnswer)

                    }
                    // Sorting by timestamp and then reversing puts the newest question first. With
                    // one entry the reverse changes nothing, and with none the loops below do
                    // nothing.
                    if (foobarList.size > 1)
                        foobarList.sortBy { it.timestamp }
                    foobarList.reverse()
                    Log.e("fefef", foobarList.toString())
                    val textObject = JSONObject()
                    if (foobarList.size>0)
                    textObject.putOpt("text",foobarList.get(0).questionText)
                    foobarList.forEachIndexed { index, element ->

                        val questionSentMent = QuizModel()

                        questionSentMent.apply {
                            keyValue = element.keyValue
                            questionText = element.questionText
                            responses = element.responses
                            timestamp = element.timestamp
                            answerDescription = element.answerDescription
                            correctOption = element.correctOption
                            learnMore = element.learnMore
                            option1 = element.option1
                            option2 = element.option2
                            option3 = element.option3
                            option4 = element.option4
                            // checkValue is the string "true" or "false" rather than a Boolean,
                            // because it ends up inside the serialised JSON; any stored answer
                            // counts as answered, whatever its value.
                            val checkIfTrue = checkPopAnayticsIfAnswered(foobarList.get(index))
                            if (checkIfTrue == null) {
                                checkValue = "false"
                            } else {
                                checkValue = "true"
                            }
                        }
                        temoSentMents.add(questionSentMent)
                    }
                    val mAuth = FirebaseAuth.getInstance();
                    val userId = mAuth?.getCurrentUser()?.getUid()
                    // An empty questionId means no single question was opened, so answer_not is
                    // fixed to "true" and the whole list is sent without checking any response.
                    if (questionId == "") {
                        jsonObject.putOpt("answer_not", "true")
                        val gson = Gson()
                        singleResponse = gson.toJson(temoSentMents)
                        jsonObject.put("response", singleResponse)

                        finalObject.value = jsonObject.toString()

                    } else {
                        for (item in temoSentMents) {
                            if (item.keyValue == questionId) {
                                val resObj = item.responses
                                // responses is keyed by uid, so containsKey tells whether this
                                // user has already answered the requested question.
                                if (resObj.containsKey(userId)) {
                                    var singleNotifications =notificationViewModel.getSingleNotifications(notificationId,context)
                                    // The reply is posted from inside this observer, so it is sent
                                    // nothing until the single-notification LiveData first emits,
                                    // and it is sent again on every later emission while
                                    // viewLifecycleOwner is active.
                                    singleNotifications.observe(viewLifecycleOwner, Observer {

                                        //**Answer already exist**
                                        jsonObject.putOpt("answer_not", "true")
                                        val gson = Gson()
                                        singleResponse = gson.toJson(temoSentMents)
                                        jsonObject.put("response", singleResponse)

                                        finalObject.value = jsonObject.toString()

                                    })

                                } else {

                                    //**Answer Doesn't exist**
                                    jsonObject.putOpt("answer_not", "false")
                                    // With answer_not set to "false" the list is posted straight
                                    // away, with no notification lookup.
                                    val gson = Gson()
                                    singleResponse = gson.toJson(temoSentMents)
                                    jsonObject.put("response", singleResponse)
                                    finalObject.value = jsonObject.toString()
                                }
                            }
                        }
                    }

                }else{

                    // When the quiz node is missing, check_value is "false", and the empty array
                    // is posted only when questionId is empty.
                    jsonObject.putOpt("check_value", "false")
                    if (questionId == "") {
                        jsonObject.put("response", "[]")
                        finalObject.value = jsonObject.toString()
                    }

                }
            }

            override fun onCancelled(error: DatabaseError) {
                // Failed to read value
                Log.w("AM", "Failed to read value.", error.toException())
            }
        })
        return finalObject
    }

    /**
     * Returns the current user's stored answer to the question as a string, or null when the
     * responses map has no entry for their uid. The callers here only test the result for null.
     */
    fun checkPopAnayticsIfAnswered(qAndA: QuizModel): String? {

        val mAuth = FirebaseAuth.getInstance();
        val userId = mAuth?.getCurrentUser()?.getUid()
        val resObj = qAndA.responses
        if (resObj.containsKey(userId)) {
            var value = resObj.get(userId)
            return value!!.toString()
        } else
            return null

    }

    /**
     * Writes the answer under responses/<uid> of the given question, replacing any earlier answer
     * by the same user. It requires a signed-in user, because a null uid throws at userId!!.
     * setValue runs asynchronously, so the returned LiveData holds "" at once and does not reflect
     * whether the write succeeded.
     */
    fun addUserToFirebase(sentimenData: QuizModel, answer: String): LiveData<String> {
        val database = Firebase.database
        val myRef = database.getReference("copeQuiz/quiz/${sentimenData.keyValue}/responses/")
        val mAuth = FirebaseAuth.getInstance();
        val userId = mAuth?.getCurrentUser()?.getUid()
        myRef.child(userId!!).setValue(answer)
        val data = MutableLiveData<String>()
        data.value = ""
        return data
    }


    /**
     * Finds the question whose key equals keyValue and posts a JSONObject with its text,
     * description, correct option, learn-more text, the share of correct responses and the current
     * user's own answer. check_value and login_user_answer start as "false" and "" and keep those
     * values when no key matches, so callers can test check_value before reading the other fields.
     */
    fun getAnswerNotification(keyValue: String): LiveData<JSONObject> {
        val database = Firebase.database
        val dataObject = JSONObject()
        var result = 0
        val myRef = database.getReference("copeQuiz/quiz/")
        val finalObject = MutableLiveData<JSONObject>()
        val allSentMentsContents = mutableListOf<QuizModel>()
        myRef.addListenerForSingleValueEvent(object: ValueEventListener {

            override fun onDataChange(snapshot: DataSnapshot) {

                dataObject.put("check_value", "false")
                dataObject.put("login_user_answer", "")
                val allSentMentsList = mutableListOf<QuizModel>()
                for (ds in snapshot.children) {
                    val post = ds.getValue(QuizNotificationModel::class.java)!!
                    val questionAnswer = QuizModel()

                    questionAnswer.apply {
                        this.keyValue = ds.key
                        questionText = post.questionText
                        responses = post.responses
                        timestamp = post.timestamp
                        answerDescription = post.answerDescription
                        correctOption = post.correctOption
                        learnMore = post.learnMore
                        option1 = post.option1
                        option2 = post.option2
                        option3 = post.option3
                        option4 = post.option4
                    }

                    allSentMentsContents.add(questionAnswer)
                    if (questionAnswer.keyValue == keyValue) {

                        result = getCorrectResponsePercentage(questionAnswer)
                        dataObject.put("answer_percentage", result.toString())
                        dataObject.put("question", questionAnswer.questionText)
                        dataObject.put("answer_desciption", questionAnswer.answerDescription)
                        dataObject.put("correct_option", questionAnswer.correctOption)
                        dataObject.put("learnmore", questionAnswer.learnMore)
                        dataObject.put("check_value", "true")

                        val resObj = questionAnswer.responses.entries
                        // Every response key is compared with the uid, and only the current user's
                        // entry is copied into login_user_answer.
                        for (userResponses in resObj) {
                            val mAuth = FirebaseAuth.getInstance();
                            val userId = mAuth?.getCurrentUser()?.getUid()
                            if (userResponses.key == userId) {
                                dataObject.put("login_user_answer", userResponses.value.toString())
                            }
                        }

                    }
                }
                finalObject.value = dataObject

            }

            override fun onCancelled(error: DatabaseError) {
                // Failed to read value
                Log.w("AM", "Failed to read value.", error.toException())
            }
        })


        return finalObject
    }


    /**
     * Counts responses equal to correctOption and returns their share as a whole percent,
     * truncated: 3 of 4 gives 75, and 2 of 3 gives 66. With no responses the division is 0.0/0,
     * which is NaN, and toInt turns that into 0.
     */
    fun getCorrectResponsePercentage(qAndA: QuizModel): Int {
        val resObj = qAndA.responses

        var correctOption = 0.0

        resObj.values.forEach {
            if (it == qAndA.correctOption) {
                correctOption++
            }
        }
        return ((correctOption / resObj.size) * 100).toInt()
    }


    /**
     * Does the same lookup as checkPopAnayticsIfAnswered but for an AllQAdA entry: it returns the
     * user's answer as a string, or null when their uid is absent from responses.
     */
    fun checkPopQuizfAnsweredFor(qAndA: AllQAdA): String? {

        val mAuth = FirebaseAuth.getInstance();
        val userId = mAuth?.getCurrentUser()?.getUid()
        val resObj = qAndA.responses
        if (resObj.containsKey(userId)) {
            var value = resObj.get(userId)
            return value!!.toString()
        } else
            return null

    }

    /**
     * Posts check_value "true" together with the Gson form of the newest question the user has not
     * answered, under data_value. It posts check_value "false" when every question is answered or
     * when the node is empty.
     */
    fun getLatestUnAnsweredQuestions(): LiveData<JSONObject> {
        val database = Firebase.database
        val myRef = database.getReference("copeQuiz/quiz/")
        val finalObject = MutableLiveData<JSONObject>()


        myRef.addListenerForSingleValueEvent(object: ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val jsonObject = JSONObject()
                val foobarList = mutableListOf<QuizModel>()

                if (dataSnapshot != null && dataSnapshot.exists()) {
                    for (ds in dataSnapshot.children) {
                        val post = ds.getValue(QuizNotificationModel::class.java)!!
                        val questionAnswer = QuizModel()

                        questionAnswer.apply {
                            keyValue = ds.key
                            questionText = post.questionText
                            responses = post.responses
                            timestamp = post.timestamp
                            answerDescription = post.answerDescription
                            correctOption = post.correctOption
                            learnMore = post.learnMore
                            option1 = post.option1
                            option2 = post.option2
                            option3 = post.option3
                            option4 = post.option4
                        }
                        foobarList.add(questionAnswer)

                    }
                    if (foobarList.size>1)
                    foobarList.sortBy { it.timestamp }
                    foobarList.reverse()
                    Log.e("fefef", foobarList.toString())
                    val textObject = JSONObject()
                    var needPopQuiz : QuizModel?=null
                    var isPopQuiz = ""
                    if(foobarList.size>0) {
                        textObject.putOpt("text", foobarList.get(0).questionText)
                        // Pick the most recent question the user hasn't answered yet
                        for ((index, element) in foobarList.withIndex()) {
                            val checkIfTrue = checkPopAnayticsIfAnswered(foobarList.get(index))
                            if (checkIfTrue == null) {
                                needPopQuiz = element
                                // isPopQuiz acts as the found flag, and needPopQuiz is only
                                // serialised when that flag equals "Temp", so data_value is never
                                // built from null.
                                isPopQuiz = "Temp"
                                break
                            }

                        }
                    }
                    if (isPopQuiz == "Temp") {
                        jsonObject.put("check_value", "true")
                        val gson = Gson()
                        var singleResponse = gson.toJson(needPopQuiz)
                        jsonObject.put("data_value", singleResponse)
                    } else {
                        jsonObject.putOpt("check_value", "false")
                    }
                }else{

                    jsonObject.putOpt("check_value", "false")

                }
                finalObject.value = jsonObject
            }

            override fun onCancelled(error: DatabaseError) {
                // Failed to read value
                Log.w("AM", "Failed to read value.", error.toException())
            }
        })
        return finalObject
    }


    // True when the timestamp (in seconds) lies within the last 30 days
    private fun inLastDay(newTimeStamp: Long): Boolean {
        val currentTimeStamp = Date().time
        // The L suffix keeps the product a Long: 86,400,000 × 30 = 2,592,000,000, which exceeds
        // Int's maximum of 2,147,483,647 and would wrap.
        val dayTimeStamp = currentTimeStamp - (86400000L * 30)

        // The cutoff is turned into seconds to match the stored timestamps. For example, a current
        // time of 1,700,000,000,000 ms gives a cutoff of 1,697,408,000 s, so 1,698,000,000 passes
        // and 1,697,000,000 does not. The comparison is strict, so a timestamp equal to the cutoff
        // is excluded.
        val sec = TimeUnit.MILLISECONDS.toSeconds(dayTimeStamp)
        return (newTimeStamp > sec)
    }

}
