/*
 * Reads and writes pledge questions stored under an institution's iCommit node in Firebase
 * Realtime Database, and returns each result as LiveData that a one-shot listener fills in. Each
 * question is a child keyed by its id, and its responses child maps user ids to an integer answer.
 * getInstitutionQuestionsPopPledge picks the newest question the signed-in user has not answered,
 * and getAllInstitutionQuestionsList serializes every question with an answered flag.
 * addUserToFirebasePopPledge stores an answer and then reads tallies back through
 * getInstitutionResponsePercentages, while getNotificationReadState reports whether the user is
 * among a question's responders. Each method returns its LiveData before the read completes, and a
 * cancelled read only logs a warning, so nothing is emitted.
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
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.google.gson.Gson
import com.evmetor.fentarex.model.PledgeData
import com.evmetor.fentarex.model.PledgeTempData
import com.evmetor.fentarex.model.PopPledgeParcData
import com.evmetor.fentarex.model.User
import com.evmetor.fentarex.util.SharedPrefs
import com.evmetor.fentarex.viewmodel.NotificationViewModel
import org.json.JSONObject

/**
 * Every query method builds its own MutableLiveData and listener per call and reads none of the
 * class's fields, so calls do not share state.
 */
class InstitutionPopPledgeModel(application: Application) :AndroidViewModel(application) {
    private var user1: User? = null
    private var value1: DatabaseReference? = null
    private var value2: Task<Void>? = null
    var fakeUserId: String = "-La8wkUEqIF4P3LDXVXZ"


    fun getInstitutionQuestionsPopPledge(user: User): LiveData<JSONObject> {
        val database = Firebase.database
        val dataFinal =
            MutableLiveData<PledgeTempData?>()
        // Requires user.details to be non-null; the path resolves to
        // institutions/<institution>/iCommit, whose children are the individual questions.
        val myRef = database.getReference("institutions/" + user.details!!.institution + "/iCommit")
        val finalObject = MutableLiveData<JSONObject>()
        myRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                var jsonObject = JSONObject()
                var qNa: PledgeTempData? = null
                var qNaList: MutableList<PledgeTempData> = ArrayList<PledgeTempData>()
                if (dataSnapshot.exists()) {
                    for (key in dataSnapshot.children) {
                        Log.e("ffqwf", key.child("questionText").value.toString())

                        // Each child is mapped to PledgeData and then copied into a PledgeTempData
                        // tagged as an institution-channel iCommitInst question.
                        val value: PledgeData = key.getValue<PledgeData>(PledgeData::class.java)!!
                        val qNa1 = PledgeTempData()
                        qNa1.keyValue = key.key
                        qNa1.isInstutionChanel = true
                        qNa1.question_type = "iCommitInst"
                        qNa1.responses = value.responses
                        qNa1.questionText = value.questionText
                        qNa1.answerDescription = value.answerDescription
                        qNa1.timestamp = value.timestamp
                        qNa1.learnMore = value.learnMore
                        // A signed-in user is required here, since userId1!! throws when
                        // currentUser is null.
                        val currentUser = FirebaseAuth.getInstance().currentUser
                        val userId1 = currentUser?.uid

                        // A child's key equals the id used to look it up, so response is set to
                        // the user's own uid exactly when they have answered;
                        // checkIfAnsweredPopPledge relies on that match.
                        if (key.child("responses").child(userId1!!).exists()) {
                            qNa1.response = key.child("responses").child(userId1).key.toString()
                        }
                        qNaList.add(qNa1)
                    }

                    // Ascending sort by timestamp followed by reverse puts the newest first; e.g.
                    // timestamps 100, 300, 200 become 300, 200, 100.
                    if (qNaList.size > 1) {
                        qNaList.sortBy { it.timestamp }
                    }
                    qNaList.reverse()

                    Log.e("fefef", qNaList.toString())
                    val jsonObject1 = JSONObject()
                    var finText = ""
                    if (qNaList.size > 0) {
                        jsonObject1.putOpt("text", qNaList[0].questionText)
                    }
                    var count1 = 0
                    // The first question the current user has not answered yet is the one to show
                    for (question in qNaList) {

                        // count1 advances in step with the loop, so qNaList[count1] is the current
                        // question.
                        val view: String? = checkIfAnsweredPopPledge(qNaList[count1])

                        if (view == null) {
                            finText = "Temp"
                            qNa = qNaList[count1]
                            Log.e("Vcheck","0")
                            break

                        }else{
                            Log.e("Vcheck","1")
                        }
                        count1++
                    }
                    // dataFinal is local and unobserved; only finalObject reaches the caller.
                    dataFinal.setValue(qNa)
                    if (finText == "Temp") {
                        // The flag and fields are strings or raw values in a JSONObject, so
                        // observers read check_value as text "true" or "false" rather than a
                        // boolean.
                        jsonObject.put("check_value", "true")
                        jsonObject.put("text", qNa!!.questionText)
                        jsonObject.put("description", qNa.answerDescription)
                        jsonObject.put("timestamp", qNa.timestamp)
                        jsonObject.put("type", qNa.question_type)
                        jsonObject.put("key_value", qNa.keyValue)
                    } else {
                        jsonObject.putOpt("check_value", "false")
                    }
                } else {
                    jsonObject.putOpt("check_value", "false")
                }
                finalObject.setValue(jsonObject)
            }

            override fun onCancelled(databaseError: DatabaseError) {
                Log.w("AM", "Failed to read value.", databaseError.toException())
            }
        })
        return finalObject
    }

    /**
     * Returns the uid when the question's response equals the current user's id, otherwise null;
     * the !! means response must already be set.
     */
    fun checkIfAnsweredPopPledge(qAndA: PledgeTempData): String? {
        val currentUser = FirebaseAuth.getInstance().currentUser
        val id = currentUser?.uid
        val view = if (qAndA.response!! == id) {
            id.toString()
        } else {
            null
        }
        return view
    }


    /**
     * answer must be decimal integer text, because toInt throws NumberFormatException otherwise;
     * the stored value is the code counted by getInstitutionResponsePercentages.
     */
    fun addUserToFirebasePopPledge(sentimenData: PopPledgeParcData, institutionId: String, answer : String) : LiveData<JSONObject>{
        val database = Firebase.database
        val dataRef = database.getReference("institutions/"+institutionId+"/iCommit/"+sentimenData.keyValue+"/responses/")
        val currentUser = FirebaseAuth.getInstance().currentUser
        val id = currentUser?.uid
        // The write overwrites any earlier answer by the same user, since each user has exactly
        // one child under responses.
        dataRef.child(id!!).setValue(answer.toInt())

        // The returned LiveData comes from a separate one-shot read of the same responses node.
        return getInstitutionResponsePercentages(institutionId,sentimenData.keyValue);
    }

    /**
     * Despite the name, the result holds counts, not shares: responses {a:1, b:1, c:2} give yes=2,
     * no=0, not_sure=1.
     */
    fun getInstitutionResponsePercentages(userInst: String, keyValue: String?): LiveData<JSONObject> {
        val database = Firebase.database

        val myRef = database.getReference("institutions/"+userInst+"/iCommit/"+keyValue+"/responses/")
        var jsonObject = JSONObject()
        val finalObject = MutableLiveData<JSONObject>()
        myRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                var count = 0
                var count1 = 0
                var count2 = 0

                // 1 = yes, 0 = no, 2 = not sure
                for (key in dataSnapshot.children) {
                   // Any integer other than 0, 1 or 2 is read but falls through every branch and
                   // is not counted; a non-integer or null child makes this line throw.
                   val  value = key.getValue<Int>(Int::class.java)!!
                    if(value == 1){
                        count++
                    }else  if(value == 0){
                        count1++
                    }else  if(value == 2){
                        count2++
                    }
                }
                jsonObject.put("yes",count)
                jsonObject.put("no",count1)
                jsonObject.put("not_sure",count2)
                finalObject.setValue(jsonObject)



            }

            override fun onCancelled(databaseError: DatabaseError) {
                Log.w("AM", "Failed to read value.", databaseError.toException())
            }
        })
        return finalObject
    }

    /**
     * Emits a Gson JSON array string of every question, newest first, each carrying checkValue
     * "true" or "false" for the current user.
     */
    fun getAllInstitutionQuestionsList(institutionId: String): LiveData<String> {
        val database = Firebase.database

        val myRef = database.getReference("institutions/"+institutionId+"/iCommit")
        var selectValue = ""
        val finalObject = MutableLiveData<String>()
        myRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                var jsonObject = JSONObject()
                var qNaList: MutableList<PopPledgeParcData> = ArrayList<PopPledgeParcData>()
                var qAList: MutableList<PopPledgeParcData> = ArrayList<PopPledgeParcData>()

                if (dataSnapshot.exists()) {
                    for (key in dataSnapshot.children) {
                        val value: PledgeData = key.getValue<PledgeData>(PledgeData::class.java)!!
                        val qNa1: PopPledgeParcData = PopPledgeParcData()
                        qNa1.keyValue = key.key
                        qNa1.isInstutionChanel = true
                        qNa1.question_type = "iCommitInst"
                        qNa1.responses = value.responses
                        qNa1.questionText = value.questionText
                        qNa1.answerDescription = value.answerDescription
                        qNa1.timestamp = value.timestamp
                        qNa1.learnMore = value.learnMore
                        qNaList.add(qNa1)
                    }

                    if (qNaList.size > 1) {
                        qNaList.sortBy { it.timestamp }
                    }
                    // Same newest-first ordering as in getInstitutionQuestionsPopPledge.
                    qNaList.reverse()

                    Log.e("fefef", qNaList.toString())
                    val jsonObject1 = JSONObject()
                    if (qNaList.size > 0) {
                        jsonObject1.putOpt("text", qNaList[0].questionText)
                    }
                    var count1 = 0



                    // Each question is copied into a fresh object so that checkValue can be set
                    // without altering qNaList.
                    for (question in qNaList) {
                        val qNa1 = PopPledgeParcData()
                        qNa1.keyValue = question.keyValue
                        qNa1.responses = question.responses
                        qNa1.questionText = question.questionText
                        qNa1.timestamp = question.timestamp
                        qNa1.answerDescription = question.answerDescription
                        qNa1.learnMore = question.learnMore
                        qNa1.isInstutionChanel = true
                        qNa1.question_type = "iCommitInst"

                        // Here "answered" means the user's id is a key in the responses map,
                        // unlike getInstitutionQuestionsPopPledge, which compares the response
                        // field.
                        if (checkIfAnswered2(qNaList[count1]) == null) {
                            qNa1.checkValue = "false"
                        } else {
                            qNa1.checkValue = "true"
                        }
                        qAList.add(qNa1)
                        count1++
                    }
                    val gson = Gson()
                    selectValue = gson.toJson(qAList)

                } else {
                    // When the node is missing, selectValue keeps its initial "" and that is what
                    // observers receive.
                    jsonObject.putOpt("check_value", "false")
                }

                // LiveData.setValue must run on the main thread, where Firebase delivers listener
                // callbacks; any exception is only printed.
                try {
                    finalObject.setValue(selectValue)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onCancelled(databaseError: DatabaseError) {
                Log.w("AM", "Failed to read value.", databaseError.toException())
            }
        })
        return finalObject
    }

    /**
     * Returns the user's stored answer as text (e.g. "1" for yes), or null when the user has no
     * entry; responses must be non-null.
     */
    fun checkIfAnswered2(qAndA: PopPledgeParcData): String? {
        val currentUser = FirebaseAuth.getInstance().currentUser
        val id = currentUser?.uid
        val view = if (qAndA.responses!!.containsKey(id)) {
            qAndA.responses!![id]!!.toString()
        } else{
            null
        }
        return view

    }


    /**
     * Creates the LiveData and hands it to getSingleSentimentQuestionsQuestionsList, which fills
     * it asynchronously.
     */
    fun getNotificationReadState(
        questionId: String,
        notificationViewModel : NotificationViewModel,
        notificationId: String,
        viewLifecycleOwner: LifecycleOwner,
        context: Context
    ): LiveData<String> {

     val dataFinal21 : MutableLiveData<String> =
        MutableLiveData<String>()
        getSingleSentimentQuestionsQuestionsList(dataFinal21, questionId,notificationViewModel ,notificationId,viewLifecycleOwner ,context)

        return dataFinal21
    }

    fun getSingleSentimentQuestionsQuestionsList(
        finalObject: MutableLiveData<String>,
        questionId: String,
        notificationViewModel: NotificationViewModel,
        notificationId: String,
        viewLifecycleOwner: LifecycleOwner,
        context: Context


    ) {

        val database = Firebase.database
        // Stays "temp" when the responses node is missing; in that case finalObject receives "".
        var checkValue = "temp"

        // The institution id comes from SharedPrefs under "Institutional_id" rather than from a
        // parameter, with "" as its fallback.
        val myRef = database.getReference(
            "institutions/" + SharedPrefs.getSharedPreferenceString(
                getApplication(),
                "Institutional_id",
                ""
            ) + "/iCommit/" + questionId + "/responses/"
        )

        val arrayList: ArrayList<String> = ArrayList<String>()

        myRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val currentUser = FirebaseAuth.getInstance().currentUser
                val userId = currentUser?.uid

                if (dataSnapshot.exists()) {

                    // Only the responder ids (the child keys) are collected; the answer values are
                    // not read.
                    for (key in dataSnapshot.children) {
                        val names: String = key.key!!
                        arrayList.add(names)
                    }
                    // From here checkValue is "" until the user's own id is reached in the loop.
                    checkValue = ""
                    // The emitted value depends on key order: for keys [a, uid, b], a emits "",
                    // uid sets "true" and registers an observer, and b emits "true"; if uid is
                    // last, the immediate value stays "" until the notification LiveData emits.
                    for ((count, s) in arrayList.withIndex()) {

                        if (arrayList[count].toString() == userId) {
                            checkValue = "true"

                            // The notification's content is ignored; each emission from it just
                            // re-sends checkValue, which is "true" by then.
                            val singleNotifications =
                                notificationViewModel.getSingleNotifications(notificationId, context)
                            singleNotifications.observe(viewLifecycleOwner, Observer { question->

                                 finalObject.setValue(checkValue)
                            })
                        } else {
                            finalObject.setValue(checkValue)
                        }

                    }

                } else {
                    // With no responses node, "" is emitted once and checkValue stays "temp"
                    // without being used.
                    finalObject.setValue("")
                }
            }

            override fun onCancelled(databaseError: DatabaseError) {
                Log.w("AM", "Failed to read value.", databaseError.toException())
            }
        })
    }


}
