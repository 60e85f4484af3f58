/*
 * Shows a score screen that merges trivia questions from the score view model with quiz questions
 * parsed from a JSON response, lists them newest first, and computes a personal score and, when an
 * institution id is stored, an institution score. setAllData drives the work by chaining LiveData
 * observers: the member list, then the trivia questions, then the quizzes. It records each
 * LiveData in observedData so the next call can detach the old chain before building a new one. On
 * the first call after a pause it also reads two Firebase Realtime Database paths once to fill the
 * global card. While the fragment is resumed, a broadcast with action "update" reruns setAllData.
 * Share icons capture a card into an image and open a share chooser, and tapping a row opens an
 * answer dialog or the question sheet.
 */
package com.evmetor.fentarex.fragments

import android.Manifest
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.text.Html
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evmetor.fentarex.R
import com.evmetor.fentarex.activities.DashboardActivity
import com.evmetor.fentarex.activities.WebViewRedirect
import com.evmetor.fentarex.model.AllQAdA
import com.evmetor.fentarex.model.CalculateData
import com.evmetor.fentarex.model.QAndA
import com.evmetor.fentarex.model.QuizModel
import com.evmetor.fentarex.model.User
import com.evmetor.fentarex.util.SharedPrefs
import com.evmetor.fentarex.viewmodel.CopeScoreViewModel
import com.evmetor.fentarex.viewmodel.InstitutionalSentimentViewModel
import com.evmetor.fentarex.viewmodel.NotificationViewModel
import com.evmetor.fentarex.viewmodel.QuizViewModel
import com.evmetor.fentarex.viewmodel.UserViewModel
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.math.abs
import kotlin.math.roundToInt
import org.json.JSONObject

class CopeScoreFragment : Fragment() {
    private var checkValue: String = ""
    private lateinit var copeScoreViewModel: CopeScoreViewModel
    private lateinit var receiver: BroadcastReceiver
    private lateinit var viewModel: NotificationViewModel
    private lateinit var userViewModel: UserViewModel
    /**
     * Holds the quiz list from the most recent quiz emission. It stays null until the first
     * response is parsed. Quiz rows read it again when tapped and while filling their percentage,
     * so they rely on it being set by then.
     */
    private var globalListDataList: ArrayList<QuizModel>? = null
    private lateinit var institutionSementicsViewModel: InstitutionalSentimentViewModel
    private lateinit var quizNotificationViewModel: QuizViewModel
    /**
     * Read from shared preferences at the start of every setAllData. An empty value selects the
     * personal-only branch.
     */
    private lateinit var Institutional_id: String
    private lateinit var user: User
    /**
     * These global totals accumulate across the two Firebase listeners in setAllData and are reset
     * at the start of each global load.
     */
    var totalGlobal: Double = 0.0
    var questionsAttempGlobal: Double = 0.0
    var totalGlobalPercentage: Double=0.0
    var totalGlobalPercentage2: Double=0.0
    var totalGlobalResponses: Double = 0.0
    /**
     * True means the next setAllData also reloads the global card. It starts true and is cleared
     * once the two database reads are registered. onPause sets it again, so broadcasts received
     * while resumed skip the global reload.
     */
    var checkGlobal:Boolean=true
    /**
     * Every LiveData observed by setAllData is collected here, including those observed inside
     * callbacks. The next setAllData can then detach their observers before attaching new ones;
     * without this, each rerun would stack another chain of callbacks.
     */
    private val observedData = ArrayList<LiveData<*>>()
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The callback is enabled from the start and bound to the view lifecycle, so while this
        // view exists a back press restarts the dashboard instead of popping the fragment. The
        // clear-task and new-task flags drop the existing task, so earlier screens are not kept
        // behind the new dashboard.
        val callback = object : OnBackPressedCallback(true /* enabled by default */) {
            override fun handleOnBackPressed() {
            Log.e("Check","hello")
                val intent = Intent(context, DashboardActivity::class.java)
                intent.putExtra("IS_COMING_FROM_LOGIN", false)
                intent.putExtra("reditrectionValue", "")
                intent.putExtra("redirectionType", "")
                intent.flags = (Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            }

        }
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, callback)
        return inflater.inflate(R.layout.fragment_cope_score, container, false)
    }

    override fun onResume() {
        super.onResume()
        (activity!! as DashboardActivity).hideMenu()
        // The receiver is created in onActivityCreated, which runs before onResume, so it is
        // initialized here. Each registration is paired with the unregister in onPause.
        requireActivity().registerReceiver(receiver, IntentFilter("update"))
    }

    override fun onPause() {
        super.onPause()
        // Setting the flag again makes the global totals reload on the next setAllData after the
        // screen returns.
        checkGlobal=true
        requireActivity().unregisterReceiver(receiver)
    }

    /**
     * Rebuilds the whole screen. The try/catch covers only the synchronous part: reading the id,
     * toggling the card, and registering observers and listeners. The bodies of the observers and
     * Firebase listeners run later, outside these catch blocks.
     */
    fun setAllData(){
        try {
            // removeObservers with the view lifecycle owner detaches every observer this fragment
            // attached to each recorded LiveData. A rerun therefore starts with no earlier chain
            // still firing.
            for (data in observedData) data.removeObservers(viewLifecycleOwner)
            observedData.clear()
            Institutional_id = SharedPrefs.getSharedPreferenceString(activity, "Institutional_id", "")
            // With an institution id, the institution score counts every listed member's answers
            // to trivia questions, while quiz questions count only the signed-in user's answer.
            // Without an id, only the personal score is computed.
            if (Institutional_id != "") {
                view!!.findViewById<CardView>(R.id.cardView_institutial).visibility=View.VISIBLE
                // The observers nest. Each emission of the member list registers a new trivia
                // observer, and each trivia emission registers a new quiz observer, so the final
                // computation reruns whenever any of the three sources emits. Each LiveData is
                // recorded before observe so the next setAllData can detach it.
                institutionSementicsViewModel.getInstitutionUsersForPopScore(Institutional_id).also { observedData.add(it) }
                    .observe(viewLifecycleOwner) { list ->
                        if (list != null) {
                            try {
                                // An empty list leaves the previous member text in place. The
                                // empty catch swallows any failure of this one update so the
                                // question load still runs.
                                if (list.size > 0) view!!.findViewById<TextView>(R.id.tv_all_time_data).text = "" + list.size.toString() + " Members"
                            } catch (e: Exception) {
                            }
                        }
                        copeScoreViewModel.getQAndAs().also { observedData.add(it) }.observe(this.viewLifecycleOwner) { result ->
                            val allData= ArrayList<AllQAdA>()
                            for (data in result){
                                val allQAdA= AllQAdA()
                                allQAdA.answerDescription=data.answerDescription
                                allQAdA.correctValue=data.correctValue
                                allQAdA.id=data.id
                                allQAdA.learnMore=data.learnMore
                                allQAdA.isAnswered=data.isAnswered
                                allQAdA.questionText=data.questionText
                                allQAdA.responses=data.responses
                                allQAdA.timestamp=data.timestamp
                                allQAdA.type="normal"
                                allData.add(allQAdA)
                            }

                            quizNotificationViewModel.getAllGlobalServayQuestionsList("", "", requireActivity(), viewModel, this.viewLifecycleOwner).also { observedData.add(it) }.observe(this.viewLifecycleOwner) {

                                // The emitted value is JSON text whose "response" key holds an
                                // array of quiz objects. getString returns that array as text for
                                // Gson to parse into QuizModel objects.
                                val jsonobject = JSONObject(it)
                                val jsonArray = jsonobject.getString("response")
                                val token = object : TypeToken<List<QuizModel?>?>() {}.type
                                globalListDataList = Gson().fromJson(jsonArray, token)
                                FirebaseAuth.getInstance().currentUser?.uid
                                // Every quiz entry must carry a non-null answer description,
                                // correct option, learn-more text, question text, responses and
                                // timestamp. Otherwise the !! throws inside this observer, where
                                // the outer catch does not reach.
                                if (globalListDataList!!.size > 0) {
                                    for (allData0 in globalListDataList!!) {
                                        val allQAdA = AllQAdA()
                                        allQAdA.answerDescription = allData0.answerDescription!!
                                        allQAdA.anotherCorrectValue = allData0.correctOption!!
                                        allQAdA.id = allData0.keyValue
                                        allQAdA.learnMore = allData0.learnMore!!
                                        allQAdA.questionText = allData0.questionText!!
                                        allQAdA.anotherResponses = allData0.responses!!
                                        allQAdA.timestamp = allData0.timestamp!!
                                        allQAdA.type = "quiz"
                                        allData.add(allQAdA)
                                    }
                                }

                                // Sorting by timestamp in ascending order puts both kinds of
                                // question in time order. showQuestionsOnScreen walks the list
                                // backwards, so the newest row appears first.
                                if (allData.size > 1) allData.sortBy { it.timestamp }
                                showQuestionsOnScreen(allData)
                                // Each CalculateData holds a user id, that user's answer and the
                                // correct answer, all as text. Trivia and quiz answers can then be
                                // counted the same way.
                                var alluserList = ArrayList<CalculateData>()
                                for (i in allData.indices) {
                                    Log.e("gjkegekgehgkegeg==", allData.toString())
                                    // For a trivia question, every listed member who answered adds
                                    // one entry. For example, two members answering the same
                                    // question add two entries, and a member who did not answer
                                    // adds none. Member ids must be non-null because of the !!.
                                    if (allData[i].type=="normal"){
                                        for (data in list) {
                                            if (allData[i].responses.containsKey(data!!)) {
                                                Log.e("fffffggggg==", "normal")
                                                if (allData[i].type=="normal"){
                                                    alluserList.add(CalculateData(data.toString(),allData[i].responses.get(data)!!.toString(),allData[i].correctValue.toString()))
                                                }else{
                                                    alluserList.add(CalculateData(data.toString(),allData[i].anotherResponses.get(data)!!.toString(),allData[i].anotherCorrectValue.toString()))
                                                }
                                            }else if (allData[i].anotherResponses.containsKey(data)) {
                                                Log.e("fffffggggg==", "quiz")
                                                if (allData[i].type=="quiz") alluserList.add(CalculateData(data.toString(),allData[i].anotherResponses.get(data)!!.toString(),allData[i].anotherCorrectValue.toString()))
                                            }
                                        }
                                    } else {
                                        Log.e("fffffggggg==", "quiz")
                                        if (allData[i].type=="quiz"){
                                            // Quiz questions add only the signed-in user's answer.
                                            // With no signed-in user, the key looked up is the
                                            // text "null".
                                            val id = FirebaseAuth.getInstance().currentUser?.uid
                                            if (allData[i].anotherResponses.containsKey(id.toString())) {
                                                alluserList.add(CalculateData(id,allData[i].anotherResponses.get(id)!!.toString(),allData[i].anotherCorrectValue.toString()))
                                            }
                                        }

                                    }
                                    Log.e("efffaaaaaaaaaaaaaaa===", alluserList.toString())
                                }
                                // correctCount over totalCount gives the institution percentage.
                                // For example, 3 matching entries out of 4 give x = 75.0, a
                                // progress of 75 and the text "75.0".
                                var correctCount = 0.0
                                var totalCount = 0.0
                                var allUserCorrectAnswerList= ArrayList<CalculateData>()
                                for (allDataList in alluserList) {
                                    ++totalCount
                                    // Answers and correct values are compared by their text, so an
                                    // entry counts as correct only when both sides render
                                    // identically.
                                    if (allDataList.value.toString()  == allDataList.corrextAnswer.toString()) {
                                        allUserCorrectAnswerList.add(allDataList)
                                        ++correctCount
                                    }
                                }

                                // The personal figures keep only the entries whose key is the
                                // signed-in user's id. For example, if the user has 3 entries and
                                // 2 match, y = 66.66…, which shows as "66.7" with a progress of 66
                                // and the fraction "2/3".
                                var userCorrectCount = 0.0
                                var userCorrectTotal = 0.0
                                var loginUserID = FirebaseAuth.getInstance().currentUser?.uid
                                var loginUserCorrectAnswerList= ArrayList<CalculateData>()
                                for (result in alluserList) {
                                    if (result.key ==loginUserID) {
                                        ++userCorrectTotal
                                    }
                                    if (result.key == loginUserID
                                            && result.value.toString() == result.corrextAnswer.toString()) {

                                        ++userCorrectCount
                                        loginUserCorrectAnswerList.add(result)


                                    }
                                }

                                val x = (correctCount / totalCount) * 100.0
                                val y = (userCorrectCount / userCorrectTotal) * 100.0
                                Log.e("alluserList_data==", allUserCorrectAnswerList.toString())
                                Log.e("loginUserCorrectA==", loginUserCorrectAnswerList.toString())
                                var inty=y.toInt()
                                var intx=x.toInt()
                                try {
                                    // When the user has no counted entries, 0/0 makes y NaN. NaN >
                                    // 0 is false, so the text falls back to "0.0", and NaN.toInt()
                                    // gives 0 for the bar.
                                    if (y>0.0) {
                                        view!!.findViewById<TextView>(R.id.percentageTV11).text = "%.1f".format(y)
                                        view!!.findViewById<ProgressBar>(R.id.scoreBar11).progress=inty
                                        view!!.findViewById<ProgressBar>(R.id.scoreBar).progress=intx
                                    }else{
                                        view!!.findViewById<TextView>(R.id.percentageTV11).text = "0.0"
                                        view!!.findViewById<ProgressBar>(R.id.scoreBar11).progress=inty
                                        view!!.findViewById<ProgressBar>(R.id.scoreBar).progress=intx
                                    }
                                    view!!.findViewById<ProgressBar>(R.id.scoreBar11).progress=inty
                                    view!!.findViewById<TextView>(R.id.percentageTV).text = "%.1f".format(x)
                                    view!!.findViewById<ProgressBar>(R.id.scoreBar).progress=intx
                                    // The counters only grow by whole steps from zero, so toInt
                                    // loses nothing and the text reads like "2/3".
                                    view!!.findViewById<TextView>(R.id.tv_all_time_data11_value).text = userCorrectCount.toInt().toString()+"/"+userCorrectTotal.toInt()
                                }catch (e : NullPointerException){
                                    e.printStackTrace()
                                }catch (e:Exception){
                                    e.printStackTrace()
                                }


                            }


                        }
                    }

            }else{
                // Without an institution id, the institution card is hidden. The member list is
                // still observed with the empty id, and its count is written into the hidden
                // card's text.
                view!!.findViewById<CardView>(R.id.cardView_institutial).visibility=View.GONE
                institutionSementicsViewModel.getInstitutionUsersForPopScore(Institutional_id).also { observedData.add(it) }
                    .observe(viewLifecycleOwner) { list ->
                        if (list != null) {
                            try {
                                if (list.size > 0) view!!.findViewById<TextView>(R.id.tv_all_time_data).text = "" + list.size.toString() + " Members"
                            } catch (e: Exception) {
                            }
                        }
                        // Same nesting as the institution branch: each member emission re-observes
                        // the trivia questions, and each trivia emission re-observes the quizzes,
                        // all recorded for detaching.
                        copeScoreViewModel.getQAndAs().also { observedData.add(it) }.observe(this.viewLifecycleOwner) { result ->

                            val allData= ArrayList<AllQAdA>()
                            for (data in result){
                                val allQAdA= AllQAdA()
                                allQAdA.answerDescription=data.answerDescription
                                allQAdA.correctValue=data.correctValue
                                allQAdA.id=data.id
                                allQAdA.isAnswered=data.isAnswered
                                allQAdA.learnMore=data.learnMore
                                allQAdA.questionText=data.questionText
                                allQAdA.responses=data.responses
                                allQAdA.timestamp=data.timestamp
                                allQAdA.type="normal"
                                 allData.add(allQAdA)
                            }


                            quizNotificationViewModel.getAllGlobalServayQuestionsList("", "", requireActivity(), viewModel, this.viewLifecycleOwner).also { observedData.add(it) }.observe(this.viewLifecycleOwner) {

                                // Parsed the same way as in the institution branch: the "response"
                                // array text becomes QuizModel objects, and every listed field
                                // must be non-null.
                                val jsonobject = JSONObject(it)
                                val jsonArray = jsonobject.getString("response")
                                val token = object : TypeToken<List<QuizModel?>?>() {}.type
                                globalListDataList = Gson().fromJson(jsonArray, token)
                                FirebaseAuth.getInstance().currentUser?.uid
                                if (globalListDataList!!.size > 0) {
                                    for (allData0 in globalListDataList!!) {
                                        val allQAdA = AllQAdA()
                                        allQAdA.answerDescription = allData0.answerDescription!!
                                        allQAdA.anotherCorrectValue = allData0.correctOption!!
                                        allQAdA.id = allData0.keyValue
                                        allQAdA.learnMore = allData0.learnMore!!
                                        allQAdA.questionText = allData0.questionText!!
                                        allQAdA.anotherResponses = allData0.responses!!
                                        allQAdA.timestamp = allData0.timestamp!!
                                        allQAdA.type = "quiz"
                                        allData.add(allQAdA)
                                    }
                                }

                                if (allData.size > 1) allData.sortBy { it.timestamp }
                                showQuestionsOnScreen(allData)
                                var alluserList = ArrayList<CalculateData>()
                                // The signed-in id is read once per quiz emission and used to look
                                // up both kinds of question.
                                val id = FirebaseAuth.getInstance().currentUser?.uid
                                for (i in allData.indices) {
                                    Log.e("gjkegekgehgkegeg==", allData.toString())
                                    // The inner if picks which map to search by type: responses
                                    // for trivia, anotherResponses for quiz. Each question
                                    // therefore adds at most one entry, the user's own.
                                    if (if (allData[i].type=="normal") allData[i].responses.containsKey(id.toString()) else allData[i].anotherResponses.containsKey(id.toString())) {
                                        if (allData[i].type=="normal"){
                                            alluserList.add(CalculateData(id,allData[i].responses.get(id)!!.toString(),allData[i].correctValue.toString()))
                                        }else{
                                            alluserList.add(CalculateData(id,allData[i].anotherResponses.get(id)!!.toString(),allData[i].anotherCorrectValue.toString()))
                                        }

                                    }
                                    Log.e("efffaaaaaaaaaaaaaaa===", alluserList.toString())
                                }
                                // Every entry here was built with the signed-in id, so while the
                                // same user stays signed in the key check keeps them all.
                                // userCorrectTotal then equals the number of questions the user
                                // answered.
                                var userCorrectCount = 0.0
                                var userCorrectTotal = 0.0
                                var loginUserID = FirebaseAuth.getInstance().currentUser?.uid
                                var loginUserCorrectAnswerList= ArrayList<CalculateData>()
                                for (result in alluserList) {
                                    if (result.key ==loginUserID) {
                                        ++userCorrectTotal
                                    }
                                    if (result.key == loginUserID
                                            && result.value.toString() == result.corrextAnswer.toString()) {

                                        ++userCorrectCount
                                        loginUserCorrectAnswerList.add(result)


                                    }
                                }

                                // With no answered questions, y is NaN. The else branch shows
                                // "0.0", and NaN.toInt() puts 0 on the bar.
                                val y = (userCorrectCount / userCorrectTotal) * 100.0

                                Log.e("loginUserCorrectA==", loginUserCorrectAnswerList.toString())

                                    var inty=y.toInt()
                                    if (y>0.0) {
                                        view!!.findViewById<TextView>(R.id.percentageTV11).text = "%.1f".format(y)
                                    }else{
                                        view!!.findViewById<TextView>(R.id.percentageTV11).text = "0.0"
                                    }
                                    view!!.findViewById<ProgressBar>(R.id.scoreBar11).progress=inty
                                    view!!.findViewById<TextView>(R.id.tv_all_time_data11_value).text = userCorrectCount.toInt().toString()+"/"+userCorrectTotal.toInt()



                            }


                        }
                    }
            }
            //load global
            if (checkGlobal){
                // Both listeners below add to these same fields, in whichever order their results
                // arrive.
                totalGlobal=0.0
                totalGlobalResponses=0.0
                totalGlobalPercentage=0.0
                totalGlobalPercentage2=0.0
                val firebaseDatabase = Firebase.database
                // Trivia questions are read once from this path. Each child's responses map a user
                // id to that user's answer.
                var reference = firebaseDatabase.getReference("admin/trivia/")
               val totalUserCount: Double = 0.0
                val totalAllcorrectValue:Double=0.0
                // addListenerForSingleValueEvent reads the data once and ignores later changes, so
                // the global card is only as current as its last load. onCancelled does nothing,
                // so a failed read leaves the card as it was.
                reference.addListenerForSingleValueEvent(object : ValueEventListener{
                    override fun onCancelled(p0: DatabaseError) {
                    }

                    override fun onDataChange(p0: DataSnapshot) {
                        // Each child must decode as QAndA; a child that decodes to null throws at
                        // the !!.
                        for (snap in p0.children) {
                            // Trivia answers are stored as numbers (QAndA): read them so, and compare them as text with correctValue.
                            val qAndA = snap.getValue(QAndA::class.java)!!
                            val quizModel = QuizModel().apply { responses = HashMap(qAndA.responses.mapValues { it.value.toString() }); correctOption = qAndA.correctValue.toString() }
                            quizModel!!.keyValue = snap.key!!
                            if (quizModel.responses != null) {
                                // Each quiz with responses adds its response count plus one to the
                                // member figure. For example, quizzes with 3 and 5 responses give
                                // 3+1+5+1 = 10 on top of any earlier value. The fields are
                                // reset at the start of each global load.
                                totalGlobal=totalGlobal+quizModel.responses!!.size
                                totalGlobalResponses += quizModel.responses!!.size
                                totalGlobal=totalGlobal+1.0
                                for (result in quizModel.responses!!.values){
                                    // A response counts as correct when its text equals
                                    // correctOption. For example, a quiz with 3 responses where 2
                                    // match adds 2 here and 3 to totalGlobalResponses, giving
                                    // 66.67 if it is the only quiz.
                                    if (result==quizModel.correctOption)totalGlobalPercentage=totalGlobalPercentage+1.0
                                }
                                // While no correct answer has been seen, the percentage keeps its
                                // value, which is 0 after the reset.
                                if(totalGlobalPercentage==0.0){
                                    totalGlobalPercentage2=totalGlobalPercentage2
                                }else{
                                    // Running correct count over the running response count of
                                    // every quiz read so far.
                                    totalGlobalPercentage2=(totalGlobalPercentage/totalGlobalResponses)*100.0
                                }
                            }
                        }
                        if (totalGlobalPercentage2>0.0){
                            // The member figure is totalGlobal rounded to a whole number. The
                            // percentage is shown with two decimals, and the bar gets it truncated
                            // to an int.
                            view!!.findViewById<TextView>(R.id.tv_all_time_data_global).text = ""+totalGlobal.roundToInt().toString()+" Members"
                            view!!.findViewById<TextView>(R.id.tv_all_time_data_global_value1).text = ""+"%.2f".format(totalGlobalPercentage2)
                            view!!.findViewById<ProgressBar>(R.id.simpleProgressBar_global).progress=totalGlobalPercentage2.toInt()
                        }

                    }
                })
                // Quiz questions are read once from this second path and folded into the same
                // totals with the same rules as the trivia loop.
                var reference2 = firebaseDatabase.getReference("copeQuiz/quiz/")
                reference2.addListenerForSingleValueEvent(object : ValueEventListener{
                    override fun onCancelled(p0: DatabaseError) {
                    }

                    override fun onDataChange(p0: DataSnapshot) {
                        for (snap in p0.children) {
                            // Here responses already decode as text, so no conversion is needed
                            // before comparing with correctOption.
                            val quizModel = snap.getValue(QuizModel::class.java)
                            quizModel!!.keyValue = snap.key!!
                            if (quizModel.responses != null) {
                                totalGlobal=totalGlobal+quizModel.responses!!.size
                                totalGlobalResponses += quizModel.responses!!.size
                                totalGlobal=totalGlobal+1.0
                                for (result in quizModel.responses!!.values){
                                    if (result==quizModel.correctOption)totalGlobalPercentage=totalGlobalPercentage+1.0
                                }
                                if(totalGlobalPercentage==0.0){
                                    totalGlobalPercentage2=totalGlobalPercentage2
                                }else{
                                    totalGlobalPercentage2=(totalGlobalPercentage/totalGlobalResponses)*100.0
                                }
                            }
                        }
                        // Both listeners write the global card, so whichever runs last shows
                        // the totals of both. When the percentage is still 0 the card keeps its
                        // previous text.
                        if (totalGlobalPercentage2>0.0){
                            view!!.findViewById<TextView>(R.id.tv_all_time_data_global).text = ""+totalGlobal.roundToInt().toString()+" Members"
                            view!!.findViewById<TextView>(R.id.tv_all_time_data_global_value1).text = ""+"%.2f".format(totalGlobalPercentage2)
                            view!!.findViewById<ProgressBar>(R.id.simpleProgressBar_global).progress=totalGlobalPercentage2.toInt()
                        }

                    }
                })
                // The flag is cleared right after the reads are registered, before either result
                // arrives. Further broadcasts while resumed therefore do not start another global
                // load.
                checkGlobal=false
            }

        }catch (e:IllegalStateException){
            e.printStackTrace()
        }catch (e:NullPointerException){
            e.printStackTrace()
        }catch (e:Exception){
            e.printStackTrace()
        }
    }


    /**
     * Creates what setAllData and onResume need. The view models and the receiver must exist
     * before setAllData runs here and before onResume registers the receiver. The view already
     * exists at this point, so the share icons can be wired.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        copeScoreViewModel = ViewModelProvider(this).get(CopeScoreViewModel::class.java)
        // Any broadcast with the action registered in onResume reruns the whole load.
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                setAllData()
            }

        }
        viewModel = ViewModelProvider(this).get(NotificationViewModel::class.java)
        institutionSementicsViewModel = ViewModelProvider(this).get(InstitutionalSentimentViewModel::class.java)
        quizNotificationViewModel = ViewModelProvider(this).get(QuizViewModel::class.java)
        val displayMetrics = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(displayMetrics)
        val width = displayMetrics.widthPixels

        checkValue = ""

setAllData()

        userViewModel = ViewModelProvider(this).get(UserViewModel::class.java)
        // Each share icon follows the same steps. With both storage permissions granted, it hides
        // itself so it does not appear in the capture and hands its card to MyAsynckTask11. It is
        // shown again through onCaptured once the bitmap has been drawn. Without the permissions,
        // they are requested instead.
        view!!.findViewById<ImageView>(R.id.iv_share_institution).setOnClickListener {
            if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                view!!.findViewById<ImageView>(R.id.iv_share_institution).visibility=View.GONE
                val bitmap = view!!.findViewById<CardView>(R.id.cardView_institutial)
                val task = MyAsynckTask11(bitmap, requireActivity())
                task.onCaptured = { view?.findViewById<ImageView>(R.id.iv_share_institution)?.visibility=View.VISIBLE }
                task.execute()
            } else {
                showPermissions()
            }
        }

        view!!.findViewById<ImageView>(R.id.iv_share_my_pop_score).setOnClickListener {
            if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                view!!.findViewById<ImageView>(R.id.iv_share_my_pop_score).visibility=View.GONE
                val bitmap = view!!.findViewById<CardView>(R.id.card_view_my_pop_score)
                val task = MyAsynckTask11(bitmap, requireActivity())
                task.onCaptured = { view?.findViewById<ImageView>(R.id.iv_share_my_pop_score)?.visibility=View.VISIBLE }
                task.execute()
            } else {
                showPermissions()
            }
        }
        view!!.findViewById<ImageView>(R.id.iv_share_global).setOnClickListener {
            if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                view!!.findViewById<ImageView>(R.id.iv_share_global).visibility=View.GONE
                val bitmap = view!!.findViewById<CardView>(R.id.cardView_global)
                val task = MyAsynckTask11(bitmap, requireActivity())
                task.onCaptured = { view?.findViewById<ImageView>(R.id.iv_share_global)?.visibility=View.VISIBLE }
                task.execute()
            } else {
                showPermissions()
            }
        }


    }

    fun showPermissions() {
        requestPermission11()
    }

    /**
     * Runtime permission requests exist only from API 23. On older versions nothing is requested
     * here.
     */
    private fun requestPermission11() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),
                    133
            )
        }
    }

    /**
     * The result of request 133 is ignored. After granting, the user has to tap the share icon
     * again to start the capture.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
    }

    /**
     * Captures a card view into an image, saves it as a PNG, adds a copy to the media store and
     * opens a share chooser. doInBackground does nothing, so all of this runs in onPostExecute on
     * the main thread, where the view can be drawn.
     */
    class MyAsynckTask11 : AsyncTask<Void, Void, Void> {

        private lateinit var linear_layout: CardView
        private lateinit var context: Context
        private lateinit var bitmap: Bitmap
        /**
         * Called right after the bitmap is drawn and before the file is written, so the caller can
         * restore views it hid for the capture.
         */
        var onCaptured: (() -> Unit)? = null

        /**
         * The no-argument constructor leaves the lateinit fields unset, so running a task built
         * only with it would throw in onPostExecute.
         */
        constructor()

        constructor(card_view_data11: CardView, context: Context) : this() {
            this@MyAsynckTask11.linear_layout = card_view_data11
            this.context = context
        }

        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)
            val bitmapSave = saveBitMap1(context, linear_layout) //which view you want to pass that view as parameter
            if (bitmapSave != null) {
                Log.i("TAG", "Drawing saved to the gallery!")
            } else {
                Log.i("TAG", "Oops! Image could not be saved.")
            }
        }

        /**
         * Saves into a directory at the root of external storage, creating it on first use. The
         * file name comes from the current time in milliseconds. The bitmap is kept in the field
         * because shareImage, reached through scanGallery, compresses it again. An IOException is
         * only logged; the file is still scanned and shared, and its File is returned.
         */
        fun saveBitMap1(context: Context, drawView: View): File {
            val pictureFileDir = File(Environment.getExternalStorageDirectory().toString() + "/DiversityPop")
            if (!pictureFileDir.exists()) {
                pictureFileDir.mkdirs()
            }

            val photoFile = "" + System.currentTimeMillis() + ".png"
            val pictureFile = pictureFileDir.path + File.separator + photoFile
            val imageSet = File(pictureFile)
            bitmap = getBitmapFromView(drawView)
            onCaptured?.invoke()
            try {
                imageSet.createNewFile()
                val ostream = FileOutputStream(imageSet)
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream)
                ostream.flush()
                ostream.close()
            } catch (e: IOException) {
                e.printStackTrace()
                Log.i("TAG", "There was an issue saving the image.")
            }

            scanGallery(context, imageSet.absolutePath)
            return imageSet
        }

        //create bitmap from view and returns it
        private fun getBitmapFromView(view: View): Bitmap {
            // Bitmap.createBitmap throws for a zero width or height, so the view must already be
            // laid out. The background is drawn first, or plain white when there is none, so areas
            // the view leaves transparent come out white.
            val returnedBitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(returnedBitmap)
            val bgDrawable = view.background
            if (bgDrawable != null) bgDrawable.draw(canvas) else canvas.drawColor(Color.WHITE)
            view.draw(canvas)
            return returnedBitmap
        }

        private fun scanGallery(cntx: Context?, path: String) {
        // shareImage runs before the media scan starts. The chooser therefore shares the copy
        // inserted into MediaStore, not the PNG file just written.
        shareImage()
            try {
                // The scan's completion callback is empty. The scan only makes the saved PNG
                // visible to gallery apps.
                MediaScannerConnection.scanFile(cntx, arrayOf(path), null) { _, _ ->
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun doInBackground(vararg p0: Void?): Void? {
            return null
        }

        fun shareImage() {
            // A counter kept in shared preferences numbers the titles of inserted images. It is
            // saved only when insertImage returns a path, so a failed insert reuses the same
            // number next time.
            val title_name = SharedPrefs.getSharedPreferenceInt(context, "title_name_value", 0) + 1
            val share = Intent(Intent.ACTION_SEND)
            share.setType("image/jpeg")

            val bytes = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
            // insertImage stores its own copy of the bitmap and returns its content URI as text.
            // On null, no share is offered.
            val path = MediaStore.Images.Media.insertImage(context.contentResolver, bitmap , "Title" + title_name, null) ?: return
            SharedPrefs.setSharedPreferenceInt(context, "title_name_value", title_name)
            share.putExtra(Intent.EXTRA_STREAM, Uri.parse(path))
            share.putExtra(Intent.EXTRA_TEXT, "Check out what I found on MentalFlow")
            context.startActivity(Intent.createChooser(share, "Select"))

        }
    }

    /**
     * Rebuilds the question list by clearing the container and adding one row per entry, newest
     * first. Trivia rows get their answer state from copeScoreViewModel. Quiz rows take it from
     * the signed-in user's entry in anotherResponses.
     */
    private fun showQuestionsOnScreen(allData: ArrayList<AllQAdA>) {
        view!!.findViewById<LinearLayout>(R.id.questionsLayout).removeAllViews()
        for (i in allData.asReversed()) {
            val itemView = layoutInflater.inflate(R.layout.item_cope_score, null)
            if (i.type=="normal"){
                var isAnswered = -1
                itemView.findViewById<TextView>(R.id.questionTV).text = i.questionText
                val formatter = SimpleDateFormat("MMMM d, yyyy")
                // Timestamps are stored in seconds. Multiplying by 1000 gives the milliseconds
                // Date expects, and abs turns a negative value positive before formatting.
                itemView.findViewById<TextView>(R.id.dateTV).text = formatter.format(Date(abs((1000 * i.timestamp).toLong())))
                // Rebuilds a QAndA from the merged entry because the view model calls, the answer
                // dialog and the question sheet all take that type.
                val qAndA = QAndA()
                qAndA.responses = i.responses
                qAndA.answerDescription = i.answerDescription
                qAndA.correctValue = i.correctValue
                qAndA.learnMore = i.learnMore
                qAndA.id = i.id
                qAndA.isAnswered = i.isAnswered
                qAndA.questionText = i.questionText
                qAndA.timestamp = i.timestamp
                // A null result marks the question unanswered: the layout parts stay as inflated
                // and isAnswered stays -1. Otherwise, 0 is shown as No and any other value as Yes,
                // for both the correct answer and the given one.
                val answerValue = copeScoreViewModel.checkIfAnswered(qAndA)
                if (answerValue != null) {
                    isAnswered = answerValue
                    itemView.findViewById<LinearLayout>(R.id.detailsLayout).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.notAnsweredTV).visibility = View.GONE

                    if (qAndA.correctValue == 0) itemView.findViewById<TextView>(R.id.correctAnswerTV).text = Html.fromHtml("Correct Answer: <b>No</b>") else itemView.findViewById<TextView>(R.id.correctAnswerTV).text = Html.fromHtml("Correct Answer: <b>Yes</b>")
                    if (answerValue == 0) itemView.findViewById<TextView>(R.id.yourAnswerTV).text = Html.fromHtml("Your Answer: <b>No</b>") else itemView.findViewById<TextView>(R.id.yourAnswerTV).text = Html.fromHtml("Your Answer: <b>Yes</b>")
                    if (answerValue == qAndA.correctValue) itemView.findViewById<ImageView>(R.id.statusIV).setImageResource(R.drawable.ic_check) else itemView.findViewById<ImageView>(R.id.statusIV).setImageResource(R.drawable.ic_close)
                }
                itemView.setOnClickListener {
                    // The row is disabled for 2 seconds after a tap, so a quick second tap does
                    // not open a second dialog.
                    itemView.isEnabled = false
                    checkValue = "temp"
                    // Only 0 or 1 count as answered here. -1, or any other value, opens the
                    // question sheet so the user can answer.
                    if (isAnswered == 0 || isAnswered == 1) {
                        Log.e("Check", "" + qAndA.id)
                        showAnswerDescDialog(qAndA, isAnswered)
                    } else {
                        (activity as DashboardActivity).showQuestionDialogSheet(qAndA, "", "")
                    }
                    Handler().postDelayed({
                        itemView.isEnabled = true
                    }, 2000)
                }


                // The view model computes the institution figure for this question; it is inserted
                // as given, followed by a percent sign.
                val correctResponsePercentage = copeScoreViewModel.getCorrectResponsePercentage(qAndA)
                itemView.findViewById<TextView>(R.id.institutionCorrectTV).text = Html.fromHtml("Institution Correct: <b>$correctResponsePercentage%</b>")
            }else{
                itemView.findViewById<TextView>(R.id.questionTV).text = i.questionText
                val formatter = SimpleDateFormat("MMMM d, yyyy")
                itemView.findViewById<TextView>(R.id.dateTV).text = formatter.format(Date(abs((1000 * i.timestamp).toLong())))
                // An empty string means the signed-in user has not answered this quiz. It decides
                // which layout part is visible, whether a tick or cross is set, and what a tap
                // does.
                var responseData=""
                val currentUser = FirebaseAuth.getInstance().currentUser
                val userId = currentUser?.uid
                if (i.anotherResponses.containsKey(userId)){
                    responseData=i.anotherResponses.get(userId)!!.toString()
                }
                itemView.findViewById<TextView>(R.id.correctAnswerTV).text = Html.fromHtml("Correct Answer: <b>${i.anotherCorrectValue}</b>")
                itemView.findViewById<TextView>(R.id.yourAnswerTV).text = Html.fromHtml("Your Answer: <b>$responseData</b>")
                if (responseData!=""){
                    itemView.findViewById<LinearLayout>(R.id.detailsLayout).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.notAnsweredTV).visibility = View.GONE
                }else{
                    itemView.findViewById<LinearLayout>(R.id.detailsLayout).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.notAnsweredTV).visibility = View.VISIBLE
                }
                if (responseData!="") {
                    // Quiz answers are compared as text with the correct option, the same way the
                    // scores count them.
                    if (responseData == i.anotherCorrectValue) itemView.findViewById<ImageView>(R.id.statusIV).setImageResource(R.drawable.ic_check) else itemView.findViewById<ImageView>(R.id.statusIV).setImageResource(R.drawable.ic_close)
                }
                itemView.setOnClickListener {
                    itemView.isEnabled = false
                    checkValue = "temp"
                    if (responseData !="") {
                        // An answered quiz shows the result fetched from the server. An unanswered
                        // one opens the quiz dialog for each loaded quiz whose key matches this
                        // row's id.
                        getQuizAnswerfromServer(i.id.toString())
                    } else {
                        for (quizModel in globalListDataList!!) {
                            if (quizModel.keyValue==i.id)(activity as DashboardActivity).showQuizQuestionDialog(i.id!!, quizModel, "")
                        }
                    }
                    Handler().postDelayed({
                        itemView.isEnabled = true
                    }, 2000)
                }
                // only the first matching quiz sets the percentage; without a match the text stays as inflated
                for (quizModel in globalListDataList!!) {
                    if (quizModel.keyValue==i.id) {
                        val correctPercentage = quizNotificationViewModel.getCorrectResponsePercentage(quizModel)
                        itemView.findViewById<TextView>(R.id.institutionCorrectTV).text = Html.fromHtml("Institution Correct: <b>$correctPercentage%</b>")
                        break
                    }
                }
            }


            view!!.findViewById<LinearLayout>(R.id.questionsLayout).addView(itemView)
        }
    }

    /**
     * Each call observes a new LiveData with the activity as owner, so the observer lives as long
     * as the activity, not this view. The emitted value must be a JSONObject, or the cast throws.
     */
    fun getQuizAnswerfromServer(keyValue:String) {
        quizNotificationViewModel.getAnswerNotification(keyValue).observe(requireActivity()) {
            showQuizAnswerDialog(it as JSONObject)

        }
    }
    /**
     * Shows the result of an answered trivia question. The when compares the given answer with
     * correctValue to pick the tick and "correct" text, or the cross and "incorrect". The dialog
     * is shown only when the answer description is non-empty; otherwise it is built and never
     * displayed.
     */
    fun showAnswerDescDialog(qAndA: QAndA, answer: Int) {
        val itemView = layoutInflater.inflate(R.layout.dialog_question_answer, null)
        val dialog = Dialog(requireActivity())
        when (answer) {
            qAndA.correctValue -> {
                itemView.findViewById<ImageView>(R.id.answerIV).setImageResource(R.drawable.ic_check)
                itemView.findViewById<TextView>(R.id.responseTV).text = getString(R.string.correct)
            }
            else -> {
                itemView.findViewById<ImageView>(R.id.answerIV).setImageResource(R.drawable.ic_close)
                itemView.findViewById<TextView>(R.id.responseTV).text = getString(R.string.incorrect)
            }
        }
        val learnmorelink_length=qAndA.learnMore.length
        // The learn-more button appears only for links longer than 8 characters. On tap, a link
        // containing ".mp4" is passed to WebViewRedirect as a video, and any other link as a page.
        if (learnmorelink_length>8){
            itemView.findViewById<Button>(R.id.learnMore2).visibility=View.VISIBLE
        }else{
            itemView.findViewById<Button>(R.id.learnMore2).visibility=View.GONE
        }
        itemView.findViewById<Button>(R.id.learnMore2).setOnClickListener {
            dialog.dismiss()
            var video_or_Not="NotVideo"
            if (qAndA.learnMore.contains(".mp4")){
                video_or_Not="Video"
            }else{
                video_or_Not="NotVideo"
            }

            if (qAndA.learnMore.length>1){
                val intent=Intent(requireContext(),WebViewRedirect::class.java)
                intent.putExtra("URL_TO_OPEN",qAndA.learnMore)
                intent.putExtra("VIDEO_OR_NOT",video_or_Not)
                intent.putExtra("LINK_ACTUAL_TYPE","popQuizLearnMore")
                startActivity(intent)
            }


        }
        itemView.findViewById<Button>(R.id.viewCopeScoreBtn).visibility = View.GONE

        itemView.findViewById<TextView>(R.id.questionTV).text = qAndA.questionText
        itemView.findViewById<TextView>(R.id.answerDescTV).text = qAndA.answerDescription
        itemView.findViewById<TextView>(R.id.userStatsTV).text = "" + copeScoreViewModel.getCorrectResponsePercentage(qAndA) + "% of users have answered this correctly."
        itemView.findViewById<Button>(R.id.doneBtn).setOnClickListener {
            dialog.dismiss()
        }
        itemView.findViewById<Button>(R.id.viewCopeScoreBtn).setOnClickListener {
            dialog.dismiss()
        }
        dialog.setContentView(itemView)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        if (qAndA.answerDescription.length>0)dialog.show()
    }
    /**
     * Shows the same dialog for a quiz, filled from the server's JSON. getString throws
     * JSONException when any of these keys is missing, so all of them must be present.
     */
    fun showQuizAnswerDialog(jsonObject: JSONObject) {
        val itemView = layoutInflater.inflate(R.layout.dialog_question_answer, null)
        val dialog = Dialog(requireActivity())
        val presentage = jsonObject.getString("answer_percentage")
        val question = jsonObject.getString("question")
        val answerDescription = jsonObject.getString("answer_desciption")
        val correctOption = jsonObject.getString("correct_option")
        val checkvalue = jsonObject.getString("check_value")
        val login_user_answer = jsonObject.getString("login_user_answer")
        val learnmorelink = jsonObject.getString("learnmore")
        // For quizzes, the learn-more threshold is a link longer than 4 characters, used both for
        // the button's visibility and for the tap.
        if (learnmorelink.length>4){
            itemView.findViewById<Button>(R.id.learnMore2).visibility=View.VISIBLE
        }else{
            itemView.findViewById<Button>(R.id.learnMore2).visibility=View.GONE
        }
        itemView.findViewById<Button>(R.id.learnMore2).setOnClickListener {
            dialog.dismiss()
            var video_or_Not="NotVideo"
            if (learnmorelink.contains(".mp4")){
                video_or_Not="Video"
            }else{
                video_or_Not="NotVideo"
            }
            if (learnmorelink.length>4){
                val intent=Intent(requireContext(),WebViewRedirect::class.java)
                intent.putExtra("URL_TO_OPEN",learnmorelink)
                intent.putExtra("VIDEO_OR_NOT",video_or_Not)
                intent.putExtra("LINK_ACTUAL_TYPE","popQuizLearnMore")
                startActivity(intent)
            }


        }
        // Correctness compares the user's answer with the correct option, both as strings from the
        // JSON.
        if (login_user_answer==correctOption){
            itemView.findViewById<ImageView>(R.id.answerIV).setImageResource(R.drawable.ic_check)
            itemView.findViewById<TextView>(R.id.responseTV).text = getString(R.string.correct)
        } else {
            itemView.findViewById<ImageView>(R.id.answerIV).setImageResource(R.drawable.ic_close)
            itemView.findViewById<TextView>(R.id.responseTV).text = getString(R.string.incorrect)
        }
        itemView.findViewById<TextView>(R.id.questionTV).text = question
        itemView.findViewById<TextView>(R.id.answerDescTV).text = answerDescription
        // The percentage is shown exactly as the server sent it, with no formatting.
        itemView.findViewById<TextView>(R.id.userStatsTV).text = "" + presentage + "% of users have answered this correctly."
        itemView.findViewById<Button>(R.id.doneBtn).setOnClickListener {
            dialog.dismiss()
        }
        itemView.findViewById<Button>(R.id.viewCopeScoreBtn).visibility = View.GONE
        itemView.findViewById<Button>(R.id.viewCopeScoreBtn).setOnClickListener {
            dialog.dismiss()
            try {
                view!!.findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawers()
            }catch (e : Exception){

            }

            view!!.findViewById<LinearLayout>(R.id.copeScoreLayout).performClick()

        }
        dialog.setContentView(itemView)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        dialog.show()
    }
    companion object {
        /**
         * Creates the fragment with no arguments. Everything it shows is loaded later from the
         * view models, shared preferences and the database.
         */
        fun newInstance(): CopeScoreFragment {
            return CopeScoreFragment()
        }
    }


}
