/*
 * Reads and writes survey data under the globalSurvey node of Firebase Realtime Database and
 * returns the results as LiveData. The reading methods register a one-time listener with
 * addListenerForSingleValueEvent and return their LiveData before any data arrives, so callers
 * must observe it rather than read its value right away. addUserToFirebase writes the current
 * user's answer and then reuses getInstitutionResponsePercentages to count answers.
 * getAllGlobalServayQuestionsList relies on checkPopAnayticsIfAnswered to flag the questions the
 * signed-in user has already answered. The current user is taken from FirebaseAuth on each call,
 * and no Firebase listener stays registered after its single read.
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
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.gson.Gson
import com.evmetor.fentarex.model.PopAnayliticsSentimentData
import com.evmetor.fentarex.model.SentimentData
import com.evmetor.fentarex.model.User
import org.json.JSONObject

class GlobalServay_view_model(application: Application) :
    AndroidViewModel(application) {

    private var value1: DatabaseReference? = null
    private var user1: User? = null
    private var value2: Task<Void>? = null

    /**
     * Emits raw counts, not percentages. Each child under responses/ is read as a String and
     * counted in one of five buckets, and any other value is skipped. For example, responses {a:
     * agree, b: agree, c: neutral} give agree_count 2, natural_count 1 and 0 for the other three
     * keys. The neutral answer is stored under the natural_count key. If the read is cancelled,
     * the failure is only logged and the returned LiveData never gets a value.
     */
    fun getInstitutionResponsePercentages(keyValue: String?): LiveData<JSONObject> {
        val database =
            com.google.firebase.ktx.Firebase.database
        val jsonObject = MutableLiveData<JSONObject>()

        val value1: DatabaseReference =
            database.getReference("globalSurvey/" + keyValue + "/responses/")

        val jsonToReturn = JSONObject()
        value1.addListenerForSingleValueEvent(object :
            ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {

                var stronglyDisagreeCount: Int = 0
                var disagreeCount: Int = 0
                var naturalCount: Int = 0
                var agreeCount: Int = 0
                var stronglyAgreeCount: Int = 0


                dataSnapshot.children.forEach {

                    val value = it.getValue(String::class.java)

                    if(value == "stronglyDisagree"){
                        stronglyDisagreeCount++
                    } else if(value == "disagree"){
                        disagreeCount++
                    } else if(value == "neutral"){
                        naturalCount++
                    } else if(value == "agree"){
                        agreeCount++
                    } else if(value == "stronglyAgree"){
                        stronglyAgreeCount++
                    }
                }

                jsonToReturn.put("strongly_disagree_count",stronglyDisagreeCount)
                jsonToReturn.put("disagree_count",disagreeCount)
                jsonToReturn.put("natural_count",naturalCount)
                jsonToReturn.put("agree_count",agreeCount)
                jsonToReturn.put("strongly_agree_count",stronglyAgreeCount)

                // An empty or missing responses node still emits all five keys with the count 0.
                jsonObject.setValue(jsonToReturn)

            }

            override fun onCancelled(error: DatabaseError) {

                Log.w("AM", "Failed to read value.", error.toException())

            }

        })

        return jsonObject

    }

    /**
     * Stores answer as the value of the current user's uid under the question's responses node, so
     * answering again overwrites the earlier answer instead of adding a second one. The write is
     * not awaited. The returned LiveData comes from a separate one-time read of the same node,
     * done by getInstitutionResponsePercentages with sentimenData.keyValue.
     */
    fun addUserToFirebase(sentimenData:PopAnayliticsSentimentData, answer:String): LiveData<JSONObject> {

        val value1: DatabaseReference =
            com.google.firebase.ktx.Firebase.database.getReference("globalSurvey/" + sentimenData.keyValue + "/responses/")

        val auth: FirebaseAuth =
            FirebaseAuth.getInstance()
        val firebaseUser: FirebaseUser? = auth.currentUser

        val firebaseID = firebaseUser?.uid
        value1.child(firebaseID!!).setValue(answer)

        return  getInstitutionResponsePercentages(sentimenData.keyValue)

    }


    /**
     * Loads every question under globalSurvey and emits them as one Gson JSON array string, newest
     * first. Each question is marked with question_type global and a checkValue saying whether the
     * signed-in user has answered it. When the node does not exist, the empty string returndetails
     * is emitted instead, so observers must handle both a JSON array and an empty string.
     */
    fun getAllGlobalServayQuestionsList(): LiveData<String> {
        val database =
            com.google.firebase.ktx.Firebase.database
        val value1: DatabaseReference =
            database.getReference("globalSurvey/")
        val returndetails = ""
        val finalObject = MutableLiveData<String>()
        value1.addListenerForSingleValueEvent(object :
            ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {

                val jsonToReturn = JSONObject()
                val allSignupUser = ArrayList<PopAnayliticsSentimentData>()
                val allTempSentMentsContents = ArrayList<PopAnayliticsSentimentData>()
                if (dataSnapshot.exists()) {
                    dataSnapshot.children.forEachIndexed { index, it ->
                        var questionAnswers = it.getValue(SentimentData::class.java)!!
                        var globalsentimentData = PopAnayliticsSentimentData()
                        // The child key is kept as keyValue because it is the question id that the
                        // other methods put into the globalSurvey/<key>/responses/ paths.
                        globalsentimentData.keyValue = it.key

                        globalsentimentData.text = questionAnswers.text
                        globalsentimentData.responses = questionAnswers.responses
                        globalsentimentData.timestamp = questionAnswers.timestamp
                        globalsentimentData.tag = questionAnswers.tag
                        globalsentimentData.learnMore = questionAnswers.learnMore
                        globalsentimentData.learnMoreType = questionAnswers.learnMoreType
                        allSignupUser.add(globalsentimentData)

                    }
                    if (allSignupUser.size > 1) {
                        allSignupUser.sortBy { globalSentimentData: PopAnayliticsSentimentData -> globalSentimentData.timestamp }
                    }
                    // Sorting ascending by timestamp and then reversing gives newest first:
                    // timestamps 5, 9, 7 sort to 5, 7, 9 and reverse to 9, 7, 5.
                    allSignupUser.reverse()
                    Log.e("fefef", allSignupUser.toString())
                    if (allSignupUser.size > 0) {
                        jsonToReturn.putOpt("text", allSignupUser[0].text)
                    }
                    // Each entry is copied into a new object rather than edited in place, and the
                    // copy also gets question_type and checkValue. allSignupUser[index] is the
                    // same element as sentimentData.
                    allSignupUser.forEachIndexed { index, sentimentData ->

                        var tempGlobalSentimentData = PopAnayliticsSentimentData()
                        tempGlobalSentimentData.keyValue = sentimentData.keyValue
                        tempGlobalSentimentData.responses = sentimentData.responses
                        tempGlobalSentimentData.text = sentimentData.text
                        tempGlobalSentimentData.timestamp = sentimentData.timestamp
                        tempGlobalSentimentData.question_type = "global"
                        tempGlobalSentimentData.tag = sentimentData.tag
                        tempGlobalSentimentData.learnMore = sentimentData.learnMore
                        tempGlobalSentimentData.learnMoreType = sentimentData.learnMoreType

                        // checkValue is the string true or false, not a Boolean. It is true when
                        // checkPopAnayticsIfAnswered finds the user's uid among this question's
                        // responses.
                        if (checkPopAnayticsIfAnswered(allSignupUser[index]) == null) {
                            tempGlobalSentimentData.checkValue = "false"

                        } else {
                            tempGlobalSentimentData.checkValue = "true"

                        }

                        allTempSentMentsContents.add(tempGlobalSentimentData)

                    }

                    val gson = Gson()
                    val result = gson.toJson(allTempSentMentsContents)
                    finalObject.setValue(result)

                } else {

                    jsonToReturn.putOpt("check_value", "false")
                    finalObject.setValue(returndetails)

                }


            }

            override fun onCancelled(error: DatabaseError) {

                Log.w("AM", "Failed to read value.", error.toException())

            }

        })

        return finalObject

    }

    /**
     * Returns the current user's stored answer for this question as a String, or null when the
     * user's uid is not a key in qAndA.responses. It does no database read and looks only at the
     * responses already held in qAndA, so the result reflects whatever was loaded into that
     * object.
     */
    fun checkPopAnayticsIfAnswered(qAndA: PopAnayliticsSentimentData): String? {

        val auth: FirebaseAuth = FirebaseAuth.getInstance()
        val firebaseUser: FirebaseUser? = auth.currentUser

        val firebaseID = firebaseUser?.uid

            var responses = qAndA.responses

            if(responses.containsKey(firebaseID)){

                return responses.get(firebaseID)!!.toString()

            }else{

                return null

            }

    }

    /**
     * Creates the LiveData, hands it to getSingleGlobalServayQuestionsList to be filled
     * asynchronously, and returns it at once. The value is true once the notification data emits
     * for a user who answered questionId, and the empty string for a user who did not.
     */
    fun getNotificationReadState(questionId:String, notificationViewModel:NotificationViewModel, notificationId:String, viewLifecycleOwner:LifecycleOwner, context: Context): LiveData<String> {
        val finalObject = MutableLiveData<String>()

        getSingleGlobalServayQuestionsList(finalObject,questionId,notificationViewModel,notificationId,viewLifecycleOwner,context)

        return finalObject

    }

    /**
     * Sets finalObject from the response keys. "" is set once, at the last key, only when the
     * current user's key is absent. The current user's key sets "true" only after the notification
     * LiveData emits. If no responses exist, "" is set.
     */
    fun getSingleGlobalServayQuestionsList(finalObject:MutableLiveData<String>,questionId:String,notificationViewModel:NotificationViewModel, notificationId:String, viewLifecycleOwner:LifecycleOwner, context: Context) {

        val value1: DatabaseReference =
            com.google.firebase.ktx.Firebase.database.getReference("globalSurvey/" + questionId + "/responses/")


        // Starts as temp and becomes the empty string only when responses exist. The loop then
        // checks it to tell whether the user's key has already been seen.
        var signleNotificationcheckValue = "temp"


        val allUIDINFoList = ArrayList<String>()


        value1.addListenerForSingleValueEvent(object :
            ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {

                val auth: FirebaseAuth =
                    FirebaseAuth.getInstance()
                val firebaseUser: FirebaseUser? = auth.currentUser
                val firebaseID = firebaseUser?.uid

                if (dataSnapshot.exists()) {

                        dataSnapshot.children.forEachIndexed { index, it ->

                            allUIDINFoList.add(it.key!!)

                        }

                         signleNotificationcheckValue = ""
                        allUIDINFoList.forEachIndexed { index, s ->

                            if(allUIDINFoList[index].toString() == firebaseID){

                                signleNotificationcheckValue = "true"

                                val dataOfNotificationsDetails =
                                    notificationViewModel.getSingleNotifications(notificationId,context)
                                // The notification data itself is ignored: each emission from
                                // getSingleNotifications sends true again, and the observer stays
                                // active for as long as viewLifecycleOwner is.
                                dataOfNotificationsDetails.observe(viewLifecycleOwner, Observer {

                                    finalObject.setValue(signleNotificationcheckValue)

                                })

                            }else{

                                // A matching key sets the value to true, so this check is false at
                                // the final index if any key matched. Example: keys [a, b] with
                                // current uid c set the empty string at index 1, while keys [c, b]
                                // set nothing here.
                                if (index == allUIDINFoList.size - 1 && signleNotificationcheckValue == "") finalObject.setValue(signleNotificationcheckValue)

                            }

                    }



                } else {
                    finalObject.setValue("")
                }

            }
            // Cancellation is only logged, so finalObject keeps whatever value it had and
            // observers get no update.
            override fun onCancelled(p0: DatabaseError) {

               Log.w("AM", "Failed to read value.", p0.toException())

            }

        })

    }



}
