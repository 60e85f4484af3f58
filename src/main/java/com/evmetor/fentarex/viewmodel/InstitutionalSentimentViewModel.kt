/*
 * Reads an institution's sentiment questions and their answers from Firebase Realtime Database
 * under "institutions/<id>/..." and hands each result to the UI as LiveData. Every public reader
 * creates a fresh LiveData, starts a one-shot read, and sets the value later from the listener
 * callback, so callers must observe the result rather than read it right after the call. A
 * question counts as answered when the signed-in FirebaseAuth uid is a key in its responses map.
 * The field user1 is set by getInstitutionQuestions, getAllInstitutionQuestions and
 * getInstitutionResponsePercentages, and addUserToFirebase reads it, so one of those must run
 * first.
 */
package com.evmetor.fentarex.viewmodel

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.google.gson.Gson
import com.evmetor.fentarex.model.PopAnayliticsSentimentData
import com.evmetor.fentarex.model.SentimentData
import com.evmetor.fentarex.model.SentimentTempData
import com.evmetor.fentarex.model.User
import com.evmetor.fentarex.util.SharedPrefs
import org.json.JSONObject

/**
 * Extends AndroidViewModel so getApplication() can supply the Context that SharedPrefs needs in
 * getSingleSentimentQuestionsQuestionsList.
 */
class InstitutionalSentimentViewModel(application: Application) : AndroidViewModel(application) {

    var fakeUserId="-La8wkUEqIF4P3LDXVXZ"

    private lateinit var value1: DatabaseReference

    /**
     * Holds the last User passed to a reader; addUserToFirebase builds its write path from it, and
     * reading it before any assignment throws UninitializedPropertyAccessException.
     */
    private lateinit var user1: User
    private var value2: Task<Void>? = null
    /**
     * Emits one JSONObject: check_value "true" with text, timestamp and key_value of the newest
     * question the current user has not answered, or check_value "false" when every question is
     * answered, none exist, or the read is cancelled.
     */
    fun getInstitutionQuestions(user: User): LiveData<JSONObject> {
        val dataFinal = MutableLiveData<SentimentTempData>()
        val database = Firebase.database
        // Captured by the listeners below; each built question takes whatever this holds when the
        // sentiment listener runs.
        var institutionImage: String = ""
        val temp = database.getReference("institutions/" + user.details.institution + "/channel/image")
        temp.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                if (snapshot.exists()) {
                    val value = snapshot.value
                    // The string template turns any node value into text, so a non-string image
                    // node still yields a string.
                    institutionImage = "$value"
                } else {
                    // Falls back to the cover photo only when the channel/image node does not
                    // exist.
                    val temp = database.getReference(
                        "institutions/" + user.details
                            .institution + "/channel/details/coverPhoto"
                    )
                    temp.addListenerForSingleValueEvent(object : ValueEventListener {
                        override fun onDataChange(priceSnapshot: DataSnapshot) {
                            if (priceSnapshot.exists()) {
                                val value = priceSnapshot.value
                                institutionImage = "$value"
                            }
                        }

                        // A cancelled fallback read leaves institutionImage unchanged.
                        override fun onCancelled(databaseError: DatabaseError) {}
                    })
                }
            }

            override fun onCancelled(error: DatabaseError) {
                // Failed to read value
            }
        })
        Log.e("efefegfegefeg==", user.details.institution)
        user1 = user
        // Each child of this node is one question keyed by its database key and mapped onto
        // SentimentData.
        val value = database.getReference("institutions/" + user.details.institution + "/sentiment")
        val finalObject = MutableLiveData<JSONObject>()
        value.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                var json = JSONObject()
                val leagerbordsList = ArrayList<SentimentTempData>()
                if (snapshot.exists()) {
                    for (childDataSnapshot in snapshot.children) {
                        val entity = childDataSnapshot.getValue(SentimentData::class.java)
                        val temp = SentimentTempData()
                        temp.keyValue = childDataSnapshot.key
                        temp.text = entity!!.text
                        temp.responses = entity.responses
                        temp.isInstitutionChannel = true
                        temp.institutionImage = institutionImage
                        temp.timestamp = entity.timestamp
                        leagerbordsList.add(temp)
                    }
                    // Sorting ascending and then reversing gives newest first; timestamps 100,
                    // 300, 200 become 100, 200, 300 and then 300, 200, 100.
                    leagerbordsList.sortBy { it.timestamp }
                    leagerbordsList.reverse()
                    Log.e("fefef", leagerbordsList.toString())
                    var jsonFinal = JSONObject()
                    var checkValue = ""
                    var passValue: SentimentTempData? = null
                    if (leagerbordsList.size > 0) {
                        jsonFinal.putOpt("text", leagerbordsList[0].text)
                        // pose advances only past answered questions, so it stops on the first
                        // unanswered one; the forEach element itself is never read.
                        var pose = 0
                        // pick the newest question the current user has not answered yet
                        leagerbordsList.forEach { childDataSnapshot ->

                            if (checkIfAnswered(leagerbordsList[pose]) == null) {
                                // return@forEach ends only this lambda call, not the loop, and
                                // pose is not incremented, so later passes test the same element
                                // again and keep the same passValue. For [answered A, unanswered
                                // B, unanswered C], pose goes 0 to 1 and then stays on B, so B,
                                // the newest unanswered question, is chosen.
                                passValue = leagerbordsList[pose]
                                checkValue = "Temp"
                                return@forEach
                            }

                            pose++
                        }
                    }

                    dataFinal.value = passValue
                    // "Temp" is set only when some question was unanswered, so it marks that
                    // passValue is non-null.
                    if (checkValue == "Temp") {
                        json.put("check_value", "true")
                        // passValue is a var captured by the lambda, so Kotlin cannot smart-cast
                        // it and !! is needed.
                        json.put("text", passValue!!.text)
                        json.put("timestamp", passValue!!.timestamp)
                        json.put("key_value", passValue!!.keyValue)
                    } else {
                        json.putOpt("check_value", "false")
                    }
                } else {
                    json.putOpt("check_value", "false")
                }
                // Called once per read, so each call yields at most one emission.
                finalObject.value = json

            }

            // Cancellation also emits check_value "false", so observers of this method always get
            // a value.
            override fun onCancelled(error: DatabaseError) {
                // Failed to read value
                Log.w("AM", "Failed to read value.", error.toException())
                val json = JSONObject()
                json.putOpt("check_value", "false")
                finalObject.value = json
            }

        })
        return finalObject
    }

    /**
     * Returns the current user's stored answer as text, or null when their uid is not a key;
     * qAndA.responses must be non-null because of the !! on it.
     */
    fun checkIfAnswered(qAndA: SentimentTempData): String? {

        val user = FirebaseAuth.getInstance().currentUser
        val userId = user?.uid
        if (qAndA.responses!!.containsKey(userId)) {
            return qAndA.responses[userId]!!.toString()
        }
        return null
    }

    /**
     * Writes the answer at ".../sentiment/<key>/responses/<uid>" and returns the tally LiveData
     * for that question. It needs a signed-in user because of userId!!, and user1 must already be
     * set.
     */
    fun addUserToFirebase(sentimenData: SentimentTempData, answer: String): LiveData<JSONObject> {

        val database = Firebase.database
        val value1 =
            database.getReference("institutions/" + user1.details.institution + "/sentiment/${sentimenData.keyValue}" + "/responses/")
        val user = FirebaseAuth.getInstance().currentUser
        val userId = user?.uid

        // setValue returns a Task that is not awaited here, so the tally read starts right after
        // the write is issued.
        value1.child(userId!!).setValue(answer)


        // Passing user1 back means getInstitutionResponsePercentages reassigns user1 to the same
        // object.
        return getInstitutionResponsePercentages(user1, sentimenData.keyValue)

    }

    /**
     * Emits raw counts, not percentages, for five fixed answer strings; answers outside those five
     * are skipped. For responses {a: "agree", b: "agree", c: "neutral", d: "maybe"} it emits
     * agree_count 2, natural_count 1 and 0 for the other three.
     */
    fun getInstitutionResponsePercentages(user: User, keyValue: String?): LiveData<JSONObject> {

        val database = Firebase.database

        // Sets the User that addUserToFirebase will use next.
        user1 = user
        val value = database.getReference(
            "institutions/" + user.details.institution + "/sentiment/$keyValue" + "/responses/"
        )
        val jsonData = JSONObject()
        val jsonObject = MutableLiveData<JSONObject>()
        value.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {

                // Counts are zeroed for each read, so an empty or missing responses node emits all
                // five as 0.
                var strongly_disagree_count = 0
                var disagree_count = 0
                var natural_count = 0
                var agree_count = 0
                var strongly_agree_count = 0

                for (childSnapshot in snapshot.children) {
                    var answer = childSnapshot.getValue(String::class.java)
                    if (answer == "stronglyDisagree") {
                        strongly_disagree_count++

                    } else if (answer == "disagree") {
                        disagree_count++

                    } else if (answer == "neutral") {
                        natural_count++

                    } else if (answer == "agree") {
                        agree_count++

                    } else if (answer == "stronglyAgree") {
                        strongly_agree_count++
                    }
                }
                jsonData.put("strongly_disagree_count", strongly_disagree_count)
                jsonData.put("disagree_count", disagree_count)
                // The neutral tally is stored under the key "natural_count", so readers of this
                // JSON must use that spelling.
                jsonData.put("natural_count", natural_count)
                jsonData.put("agree_count", agree_count)
                jsonData.put("strongly_agree_count", strongly_agree_count)

                jsonObject.value = jsonData

            }

            // A cancelled read emits nothing, so observers of this method get no value in that
            // case.
            override fun onCancelled(error: DatabaseError) {
                // Failed to read value
                Log.w("AM", "Failed to read value.", error.toException())
            }

        })
        return jsonObject

    }


    /**
     * Emits the questions whose key equals questionId; keys under one node are unique, so the list
     * holds zero or one entry.
     */
    fun getAllInstitutionQuestions(user: User, questionId: String): LiveData<List<SentimentTempData>> {

        val dataFinal = MutableLiveData<List<SentimentTempData>>()

        val database = Firebase.database
        var institutionImage: String = ""
        Log.e("efefegfegefeg==", user.details.institution)

        val temp = database.getReference("institutions/" + user.details.institution + "/channel/image")
        temp.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                if (snapshot.exists()) {
                    val value = snapshot.value
                    institutionImage = "$value"
                } else {
                    val temp = database.getReference(
                        "institutions/" + user.details
                            .institution + "/channel/details/coverPhoto"
                    )
                    temp.addListenerForSingleValueEvent(object : ValueEventListener {
                        override fun onDataChange(priceSnapshot: DataSnapshot) {
                            if (priceSnapshot.exists()) {
                                val value = priceSnapshot.value
                                institutionImage = "$value"
                            }
                        }

                        override fun onCancelled(databaseError: DatabaseError) {}
                    })
                }
            }

            override fun onCancelled(error: DatabaseError) {
                // Failed to read value
            }
        })

        // Sets the User that addUserToFirebase will use next.
        user1 = user
        val value = database.getReference("institutions/" + user.details.institution + "/sentiment")
        value.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                var json = JSONObject()
                val leagerbordsList = ArrayList<SentimentTempData>()
                if (snapshot.exists()) {
                    for (childDataSnapshot in snapshot.children) {
                        val entity = childDataSnapshot.getValue(SentimentData::class.java)
                        val temp = SentimentTempData()
                        temp.keyValue = childDataSnapshot.key
                        temp.text = entity!!.text
                        temp.isInstitutionChannel = true
                        temp.institutionImage = institutionImage
                        temp.responses = entity.responses
                        temp.timestamp = entity.timestamp
                        // Every child is still mapped, so entity!! applies to all questions, not
                        // only the matching one.
                        if (questionId == temp.keyValue) {
                            leagerbordsList.add(temp)
                        }
                    }
                    // With at most one element, reverse leaves the order as it is.
                    leagerbordsList.reverse()
                    Log.e("fefef", leagerbordsList.toString())

                    // An empty list is emitted when the node exists but no key matches.
                    dataFinal.value = leagerbordsList
                } else {
                    // json is local and never emitted, so when the sentiment node is missing
                    // dataFinal receives no value.
                    json.putOpt("check_value", "false")
                }

            }

            override fun onCancelled(error: DatabaseError) {
                // Failed to read value
                Log.w("AM", "Failed to read value.", error.toException())
            }

        })
        return dataFinal

    }

    /**
     * Linear search that returns the first question whose keyValue equals id, or null when none
     * matches or the list is empty.
     */
    fun getQuestionById(qAndAs: List<SentimentTempData>, id: String): SentimentTempData? {

        for (qAndA in qAndAs) {
            if (qAndA.keyValue == id) {
                return qAndA
            }
        }
        return null
    }

    /**
     * Emits the keys of the institution's users node; a missing node emits an empty list, and a
     * cancelled read emits nothing.
     */
    fun getInstitutionUsersForCopScore(institutional_id: String): LiveData<List<String>> {
        val database = Firebase.database
        val value = database.getReference("institutions/" + institutional_id + "/users")
        val finalObject = MutableLiveData<List<String>>()
        var countValue = ""


        value.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                var json = JSONObject()
                val leagerbordsList = ArrayList<String>()
                if (snapshot.exists()) {
                    for (childDataSnapshot in snapshot.children) {
                        // A child of a DataSnapshot always has a key, so this !! does not fail.
                        val temp = childDataSnapshot.key!!
                        leagerbordsList.add(temp)
                    }
                    Log.e("gsgsg0", leagerbordsList.size.toString())

                    Log.e("fefef", leagerbordsList.toString())
                    countValue = leagerbordsList.size.toString()

                } else {
                    json.putOpt("check_value", "false")
                }
                finalObject.value = leagerbordsList

            }

            override fun onCancelled(error: DatabaseError) {
                // Failed to read value
                Log.w("AM", "Failed to read value.", error.toException())
            }

        })
        return finalObject

    }
    /**
     * The parameter is an institution id. Emits a JSON array string built by Gson in which every
     * question, newest first, carries question_type "sentiment" and checkValue "true" or "false"
     * for the current user.
     */
    fun getAllInstitutionQuestionsList(user: String): LiveData<String> {


        val database = Firebase.database
        var institutionImage: String = ""

        val temp = database.getReference("institutions/" + user + "/channel/image")
        temp.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                if (snapshot.exists()) {
                    val value = snapshot.value
                    institutionImage = "$value"
                } else {
                    val temp = database.getReference(
                        "institutions/" + user
                            + "/channel/details/coverPhoto"
                    )
                    temp.addListenerForSingleValueEvent(object : ValueEventListener {
                        override fun onDataChange(priceSnapshot: DataSnapshot) {
                            if (priceSnapshot.exists()) {
                                val value = priceSnapshot.value
                                institutionImage = "$value"
                            }
                        }

                        override fun onCancelled(databaseError: DatabaseError) {}
                    })
                }
            }

            override fun onCancelled(error: DatabaseError) {
                // Failed to read value
            }
        })

        // selectValue stays "" unless questions are found, so a missing sentiment node emits "".
        val value = database.getReference("institutions/" + user + "/sentiment")
        var selectValue = ""
        val finalObject = MutableLiveData<String>()
        value.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                var json = JSONObject()
                val leagerbordsList = ArrayList<PopAnayliticsSentimentData>()
                val newleagerbordsList = ArrayList<PopAnayliticsSentimentData>()
                if (snapshot.exists()) {
                    for (childDataSnapshot in snapshot.children) {
                        val entity = childDataSnapshot.getValue(SentimentData::class.java)
                        val temp = PopAnayliticsSentimentData()
                        temp.keyValue = childDataSnapshot.key
                        temp.text = entity!!.text
                        temp.responses = entity.responses
                        temp.isInstutionChanel = true
                        temp.institutionImage = institutionImage
                        temp.timestamp = entity.timestamp
                        leagerbordsList.add(temp)
                    }
                    leagerbordsList.sortBy { it.timestamp }
                    leagerbordsList.reverse()
                    Log.e("fefef", leagerbordsList.toString())
                    var jsonFinal = JSONObject()

                    if (leagerbordsList.size > 0) {
                        jsonFinal.putOpt("text", leagerbordsList[0].text)
                    }


                    // pose2 holds the index before the increment, so leagerbordsList[pose2] is the
                    // current element; on the first pass pose2 is 0 and pose becomes 1.
                    var pose = 0
                    leagerbordsList.forEach { childDataSnapshot ->
                        var pose2 = pose
                        pose++
                        val temp = PopAnayliticsSentimentData()
                        temp.keyValue = childDataSnapshot.keyValue
                        temp.responses = childDataSnapshot.responses
                        temp.text = childDataSnapshot.text
                        temp.timestamp = childDataSnapshot.timestamp
                        temp.question_type = "sentiment"


                        // checkPopAnayticsIfAnswered needs responses to be non-null, so every
                        // question must have a responses map.
                        if (checkPopAnayticsIfAnswered(leagerbordsList[pose2]) == null) {
                            var passValue = leagerbordsList[pose2]
                            temp.checkValue = "false"

                        } else {
                            // The answer text itself is not stored; only whether an answer exists.
                            temp.checkValue = "true"
                        }
                        newleagerbordsList.add(temp)
                    }
                    // Gson serializes the fields of each PopAnayliticsSentimentData, so the field
                    // names become the JSON keys consumers read.
                    var gson = Gson()
                    selectValue = gson.toJson(newleagerbordsList)


                } else {
                    json.putOpt("check_value", "false")
                }
                finalObject.value = selectValue

            }

            // Cancellation emits nothing.
            override fun onCancelled(error: DatabaseError) {
                // Failed to read value
                Log.w("AM", "Failed to read value.", error.toException())
            }

        })
        return finalObject

    }
    /**
     * Same check as checkIfAnswered for the PopAnayliticsSentimentData type: the user's answer
     * text, or null when their uid is absent.
     */
    fun checkPopAnayticsIfAnswered(qAndA: PopAnayliticsSentimentData): String? {

        val user = FirebaseAuth.getInstance().currentUser
        val userId = user?.uid
        if (qAndA.responses!!.containsKey(userId)) {
            return qAndA.responses[userId]!!.toString()
        }
        return null
    }

    /**
     * Emits into finalObject rather than returning. "" is emitted when the question has no
     * responses node; nothing is emitted when the read is cancelled.
     */
    fun getSingleSentimentQuestionsQuestionsList(finalObject: MutableLiveData<String>, questionId: String,notificationViewModel: NotificationViewModel,notificationId: String, viewLifecycleOwner: LifecycleOwner,context: Context) {


        val database = Firebase.database

        // The institution id comes from shared preferences under "Institutional_id", not from
        // user1.
        val temp = database.getReference("institutions/" +  SharedPrefs.getSharedPreferenceString(getApplication(),"Institutional_id","") + "/sentiment/" + questionId+"/responses/")


        // checkValue becomes "" once responses exist and becomes "true" when the current uid is
        // among their keys.
        var checkValue="temp"
        var mArrayList = ArrayList<String>()
        // The listener reads the signed-in uid when the data arrives, not when the call is made.
        temp.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val user = FirebaseAuth.getInstance().currentUser
                val userId = user?.uid

                if (snapshot.exists()) {
                    for (childDataSnapshot in snapshot.children) {
                        val text = childDataSnapshot.key!!
                        mArrayList.add(text)
                    }
                    checkValue=""
                    // "" is emitted once, at the last key, only when the current user's key is
                    // absent; otherwise "true" once the notification LiveData delivers.
                    mArrayList.forEachIndexed { index, item ->


                        if (mArrayList[index].toString()==userId){
                            checkValue="true"

                            // Keys are unique, so at most one key matches and at most one observer
                            // is registered per call. The observer sets "true" each time the
                            // notification LiveData delivers while viewLifecycleOwner is active,
                            // and the delivered data is not used.
                            val singleNotifications =
                                notificationViewModel.getSingleNotifications(
                                    notificationId,context
                                )
                            singleNotifications.observe(viewLifecycleOwner){ data->
                                finalObject.value=checkValue



                            }

                        }else{
                            // With keys [u1, u2] and current uid u3, index 1 is the last one and
                            // checkValue is still "", so "" is emitted. With uid u1, checkValue is
                            // "true" by then, so nothing is emitted here.
                            if (index == mArrayList.size - 1 && checkValue == "") finalObject.value=checkValue
                        }
                    }


                } else {
                    // A question with no responses node emits "".
                    finalObject.value = ""
                }


            }

            // No value is emitted on cancellation.
            override fun onCancelled(error: DatabaseError) {
                // Failed to read value
                Log.w("AM", "Failed to read value.", error.toException())
            }

        })

    }
    /**
     * Returns a fresh LiveData that the call above fills. Its value tells whether the current user
     * has answered questionId: "" for not answered, and "true", sent after the notification
     * LiveData for notificationId delivers, for answered.
     */
    fun getNotificationReadState(questionId: String,notificationViewModel: NotificationViewModel,notificationId : String,viewLifecycleOwner: LifecycleOwner,context: Context): LiveData<String> {

        var list = MutableLiveData<String>()

        getSingleSentimentQuestionsQuestionsList(list,questionId,notificationViewModel,notificationId,viewLifecycleOwner,context)


        return list

    }

    /**
     * Same read as getInstitutionUsersForCopScore: emits the user keys under the institution's
     * users node, an empty list when the node is missing, and nothing on cancellation.
     */
    fun getInstitutionUsersForPopScore(institutional_id: String): LiveData<List<String>> {
        val database = Firebase.database
        val value = database.getReference("institutions/" + institutional_id + "/users")
        val finalObject = MutableLiveData<List<String>>()
        var countValue = ""


        value.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                var json = JSONObject()
                val leagerbordsList = ArrayList<String>()
                if (snapshot.exists()) {
                    for (childDataSnapshot in snapshot.children) {
                        val temp = childDataSnapshot.key!!
                        leagerbordsList.add(temp)
                    }
                    Log.e("gsgsg0", leagerbordsList.size.toString())

                    Log.e("fefef", leagerbordsList.toString())
                    countValue = leagerbordsList.size.toString()

                } else {
                    json.putOpt("check_value", "false")
                }
                // Emitted on both branches, so observers can tell an institution without users
                // (empty list) apart from a cancelled read (no value).
                finalObject.value = leagerbordsList

            }

            override fun onCancelled(error: DatabaseError) {
                // Failed to read value
                Log.w("AM", "Failed to read value.", error.toException())
            }

        })
        return finalObject

    }

}
