/*
 * Fills a progress dashboard with counts and percentages built from several view models, and lets
 * the user share a screenshot of it. onActivityCreated reads the institution id, shows a progress
 * dialog and gets the view models, then calls setUpViewModel and setUpClicks. setUpViewModel
 * registers observers that write results into TextViews of the inflated view. The all-time score
 * observer stores its result in the companion field popScoreValueDays, which the last-24-hours
 * score observer reads to compute the change. setUpClicks assumes the host activity is a
 * DashboardActivity: it routes card taps to its screens, and its share button saves, inserts and
 * shares a screenshot.
 */
package com.evmetor.fentarex.fragments

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.google.firebase.auth.FirebaseAuth
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evmetor.fentarex.R
import com.evmetor.fentarex.activities.DashboardActivity
import com.evmetor.fentarex.model.AllQAdA
import com.evmetor.fentarex.model.CalculateData
import com.evmetor.fentarex.model.QuizModel
import com.evmetor.fentarex.model.ShowMinutesData
import com.evmetor.fentarex.util.CommonFunctions
import com.evmetor.fentarex.util.Constants
import com.evmetor.fentarex.util.SharedPrefs
import com.evmetor.fentarex.viewmodel.AllLogsViewModels
import com.evmetor.fentarex.viewmodel.CheckinViewModel
import com.evmetor.fentarex.viewmodel.CopeScoreViewModel
import com.evmetor.fentarex.viewmodel.InstitutionalSentimentViewModel
import com.evmetor.fentarex.viewmodel.NotificationViewModel
import com.evmetor.fentarex.viewmodel.PledgeViewModel
import com.evmetor.fentarex.viewmodel.QuizViewModel
import com.evmetor.fentarex.viewmodel.UserViewModel

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.ArrayList
import java.util.Locale

import org.json.JSONObject

/**
 * The observers below write plain string fields and companion fields, then push them into views
 * looked up by id on each update. The companion fields are shared by every instance, so a second
 * MyProgress reads and overwrites the same score strings as the first.
 */
class MyProgress : Fragment() {
    /**
     * Raw check-in count from the last emission. It falls back to "1" when the key is missing or
     * empty, and is parsed as an Int only when it is displayed.
     */
    var checkinsTotal = "1"

    /**
     * Last pledge count as received, or "0" when the response lacks a usable value.
     */
    var pledgeTotalAnswered = "0"

    /**
     * Last survey count as received, with the same "0" fallback as the pledge count.
     */
    var surveysTotalAnswered = "0"

    /**
     * Number of saved items returned by CommonFunctions.getAllSavedContent on the single
     * synchronous read in setUpViewModel.
     */
    private var savedContent = 0

    private lateinit var checkinViewModel: CheckinViewModel
    private lateinit var logsViewModelCopeTime: AllLogsViewModels
    private lateinit var copeScoreViewModel: CopeScoreViewModel
    private lateinit var pledgeviewModel: PledgeViewModel

    private lateinit var quizNotificationViewModel: QuizViewModel
    private lateinit var userViewModel: UserViewModel
    private lateinit var viewModel: NotificationViewModel
    private lateinit var institutionSementicsViewModel: InstitutionalSentimentViewModel
    /**
     * Parsed survey-question list, overwritten by whichever score observer receives a response
     * last. It is null until the first response arrives.
     */
    private var globalListDataList: ArrayList<QuizModel>? = null
    /**
     * Screenshot captured by the most recent share tap. It is kept after sharing and replaced on
     * the next tap.
     */
    var b: Bitmap? = null

    /**
     * Institutional_id is lateinit, so it must be set in onActivityCreated before any view-model
     * call passes it. Reading it earlier throws UninitializedPropertyAccessException.
     */
    companion object {
        fun newInstance() = MyProgress()
        lateinit var Institutional_id: String
        var popscoreValue = 0.0
        /**
         * Written by the time observer with the seven-day minutes as a Double, e.g. "12" becomes
         * 12.0.
         */
        var poptimesValue = 0.0
        var popScoreValueSingle = ""
        var popScoreValue30Days = ""
        var popScoreValueDays = ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    /**
     * Inflates with attachToRoot false because the fragment manager adds the returned view to the
     * container itself.
     */
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_my_progress, container, false)
    }

    /**
     * Order matters here: the id is read before setUpViewModel passes it to the view models. The
     * dialog shown here is dismissed at the end of setUpViewModel, once all observers are
     * registered.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The default is "", so a missing preference gives an empty id rather than null. The !!
        // throws only if the helper itself returns null.
        Institutional_id = SharedPrefs.getSharedPreferenceString(context, "Institutional_id", "")!!
        Constants.showProgressDialog(activity)
        // Every view model is scoped to this fragment, so all of them are kept across
        // configuration changes and cleared when the fragment is destroyed.
        checkinViewModel = ViewModelProvider(this).get(CheckinViewModel::class.java)
        logsViewModelCopeTime = ViewModelProvider(this).get(AllLogsViewModels::class.java)
        copeScoreViewModel = ViewModelProvider(this).get(CopeScoreViewModel::class.java)

        quizNotificationViewModel = ViewModelProvider(this).get(QuizViewModel::class.java)
        userViewModel = ViewModelProvider(this).get(UserViewModel::class.java)
        viewModel = ViewModelProvider(this).get(NotificationViewModel::class.java)
        institutionSementicsViewModel =
            ViewModelProvider(this).get(InstitutionalSentimentViewModel::class.java)

        pledgeviewModel = ViewModelProvider(this).get(PledgeViewModel::class.java)

        // The two setup calls have separate try blocks, so an exception in observer setup still
        // lets the click handlers be installed.
        try {
            setUpViewModel()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            setUpClicks()
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    /**
     * Registers every data observer and ends by dismissing the dialog. Each try block guards only
     * the registration call. Exceptions thrown later inside an observer are not caught by these
     * outer blocks, only by the try blocks inside each lambda.
     */
    private fun setUpViewModel() {
        try {
            // Some observers here use the activity as owner, so they stay registered for the activity's
            // lifetime rather than for this fragment's view.
            checkinViewModel.getTotalCheckins().observe(requireActivity(), {

                try {
                    // Any missing or empty total_checkins falls back to "1", so the shown value is
                    // never built from an empty string.
                    if (it.has("total_checkins")) {
                        if (it.getString("total_checkins") != "") {
                            checkinsTotal = it.getString("total_checkins")
                        } else {
                            checkinsTotal = "1"
                        }
                    } else {
                        checkinsTotal = "1"
                    }

                    // The shown number is the parsed count plus 100, e.g. "5" shows "105". A
                    // non-integer string throws NumberFormatException, and view!! throws once the
                    // view is gone. The catch just below absorbs both.
                    view!!.findViewById<TextView>(com.fentarex.app.R.id.progressTotalCheckins).text = (Integer.parseInt(checkinsTotal) + 100).toString()

                } catch (e: Exception) {
                    e.printStackTrace()
                }

            })
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            // Each emission of the outer LiveData registers a new observer on
            // getGlobalLog2PopTimes. The numbers are read from the outer emission captured in
            // jsonObjectEntry, so each inner emission recomputes the same outer values.
            logsViewModelCopeTime.getAllLogsForPopTimes(viewLifecycleOwner, logsViewModelCopeTime,"").observe(viewLifecycleOwner, { object1 ->
                var jsonObjectEntry: JSONObject? = object1
                // Divisor that turns the second counts in the response into minutes.
                var minute = 60.0

                logsViewModelCopeTime.getGlobalLog2PopTimes(
                    viewLifecycleOwner,
                    logsViewModelCopeTime,""
                ).observe(viewLifecycleOwner, { jsonObject->

                    // seven-day seconds of this entry
                    var minutesValueLongString1 = "0.0"
                    // thirty-day seconds of this entry
                    var minutesValueLongString2 = "0.0"
                    try {

                        val minutesValueLong2: String = "0.0"
                        if (jsonObjectEntry != null) {
                            // has runs before getString, so a missing key falls back to "0.0"
                            // and the seven-day read below still runs.
                            minutesValueLongString2 =
                                if (jsonObjectEntry!!.has("my_logs_thirty_day_second") && jsonObjectEntry!!.getString(
                                        "my_logs_thirty_day_second"
                                    ) != null
                                ) jsonObjectEntry!!.getString("my_logs_thirty_day_second") else minutesValueLong2
                        }
                        // Nested try: a JSONException from the seven-day read leaves that value at
                        // "0.0" without discarding the thirty-day value already read.
                        try {
                            val minutesValueLong1: String = "0.0"
                            if (jsonObjectEntry != null) {
                                minutesValueLongString1 =
                                    if (jsonObjectEntry!!.getString("my_logs_seven_day_second") != "" && jsonObjectEntry!!.has(
                                            "my_logs_seven_day_second"
                                        )
                                    ) jsonObjectEntry!!.getString("my_logs_seven_day_second") else minutesValueLong1
                            }
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                    // A fresh list is created on every emission, so the clear() has nothing to
                    // remove.
                    val listData = arrayListOf<ShowMinutesData>()
                    listData.clear()
                    // Seconds become minutes and are truncated: "750" gives 12.5, shown as "12".
                    // These toFloat calls are outside the try blocks, so a non-numeric string
                    // throws from the observer.
                    val minutesValueLong1 = minutesValueLongString1.toFloat() / minute
                    val minutesValueLong2 = minutesValueLongString2.toFloat() / minute
                    val showMinutesData1 = ShowMinutesData()
                    val showMinutesData2 = ShowMinutesData()
                    showMinutesData1.minutesValueString =
                        minutesValueLong1.toInt().toString()
                    showMinutesData2.minutesValueString =
                        minutesValueLong2.toInt().toString()

                    // The seven-day minutes are saved in the shared companion field before the
                    // views are updated.
                    poptimesValue = showMinutesData1.minutesValueString!!.toDouble()

                    exe()

                    showMinutesData1.minutesValueString?.let {
                        try {
                            // Only the seven-day value is shown as the count. The thirty-day value
                            // is used only in the change percentage below.
                            view!!.findViewById<TextView>(com.fentarex.app.R.id.progressPopTimecount).text =
                                showMinutesData1.minutesValueString
                        } catch (e: IllegalStateException) {
                            e.printStackTrace()
                        }
                    }

                    // Change is (seven-day − thirty-day) / seven-day × 100. With 30 and 20 it
                    // gives 33.333333333333336, printed unformatted with a "%". With 12 and 30 it
                    // is −150, which fails the > 0 test. If the seven-day value is 0 the result is
                    // NaN or −Infinity, so "0.0%" is shown.
                    val percentPopTime =
                        (((showMinutesData1.minutesValueString!!.toDouble() - showMinutesData2.minutesValueString!!.toDouble()) / (showMinutesData1.minutesValueString!!.toDouble())) * 100)
                    // Zero, negative and NaN results all take the else branch and show "0.0%".
                    if (percentPopTime > 0) {
                        try {
                            view!!.findViewById<TextView>(com.fentarex.app.R.id.progressPercentPoptime).text =
                                "$percentPopTime%"
                        } catch (e: IllegalStateException) {
                            e.printStackTrace()
                        }
                    } else {
                        try {
                            view!!.findViewById<TextView>(com.fentarex.app.R.id.progressPercentPoptime).text =
                                "0.0%"
                        } catch (e: IllegalStateException) {
                            e.printStackTrace()
                        }
                    }

                })



            })
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            // All-time score pipeline with three nested observers: institution users, then local
            // Q&As, then global survey questions. Each outer emission registers another set of
            // inner observers. Every inner emission rebuilds the combined list from scratch.
            institutionSementicsViewModel.getInstitutionUsersForPopScore(MyProgress.Institutional_id)
                .observe(viewLifecycleOwner) { users ->

                    copeScoreViewModel.getQAndAs().observe(viewLifecycleOwner, {
                        // Local Q&As are copied into AllQAdA records tagged "normal". They keep
                        // their own responses and correctValue fields.
                        val AllList = ArrayList<AllQAdA>()
                        for (data in it) {
                            val allQAdA1 = AllQAdA()
                            allQAdA1.answerDescription = data.answerDescription
                            allQAdA1.correctValue = data.correctValue
                            allQAdA1.id = data.id
                            allQAdA1.learnMore = data.learnMore
                            allQAdA1.isAnswered = data.isAnswered
                            allQAdA1.questionText = data.questionText
                            allQAdA1.responses = data.responses
                            allQAdA1.timestamp = data.timestamp
                            allQAdA1.type = "normal"
                            AllList.add(allQAdA1)
                        }

                        quizNotificationViewModel.getAllGlobalServayQuestionsList(
                            "",
                            "",
                            activity!!,
                            viewModel,
                            viewLifecycleOwner
                        ).observe(viewLifecycleOwner, {

                            // The payload must be JSON with a "response" key holding a JSON array.
                            // A missing key throws JSONException inside this observer.
                            val jsonObject2 = JSONObject(it)
                            val responseString2 = jsonObject2.getString("response")

                            val listType2 =
                                object : TypeToken<List<QuizModel?>?>() {}.type
                            // Gson fills a List<QuizModel> from the array text. The result
                            // replaces the shared globalListDataList.
                            globalListDataList = Gson().fromJson(
                                responseString2,
                                listType2
                            )
                            var user_id: String? = null
                            user_id = FirebaseAuth.getInstance().currentUser?.uid

                            // Survey questions are tagged "quiz" and use the anotherCorrectValue
                            // and anotherResponses fields. Every !! here throws if a question
                            // lacks that field, which stops the whole calculation.
                            if (globalListDataList!!.size > 0) {
                                for (i in globalListDataList!!) {
                                    val allQAdA1 = AllQAdA()
                                    allQAdA1.answerDescription = i.answerDescription!!
                                    allQAdA1.anotherCorrectValue = i.correctOption!!
                                    allQAdA1.id = i.keyValue
                                    allQAdA1.learnMore = i.learnMore!!
                                    allQAdA1.questionText = i.questionText!!
                                    allQAdA1.anotherResponses = i.responses!!
                                    allQAdA1.timestamp = i.timestamp!!
                                    allQAdA1.type = "quiz"
                                    AllList.add(allQAdA1)
                                }
                            }
                            // Sorted by timestamp ascending. Only counts are taken below, so the
                            // order does not change the score.
                            AllList.sortBy { it.timestamp }
                            var fillterList = arrayListOf<CalculateData>()
                            // Flattens questions into CalculateData rows of user key, given answer
                            // and correct answer. A "normal" question yields one row for each
                            // institution user who answered it. A "quiz" question yields a row
                            // only for the signed-in user.
                            for ((i, bodyData) in AllList.withIndex()) {
                                Log.e("gjkegekgehgkegeg==", AllList.toString())
                                if (AllList[i].type.equals("normal")) {
                                    for (local in users) {
                                        // The key test uses local.toString() while the lookup uses
                                        // local itself, so the two agree only when users holds
                                        // string ids.
                                        if (AllList[i].responses.containsKey(local.toString())) {
                                            Log.e("fffffggggg==", "normal")

                                            if (AllList[i].type.equals("normal")) {
                                                var model = CalculateData(
                                                    local.toString(),
                                                    AllList[i].responses.get(local)!!.toString(),
                                                    AllList[i].correctValue.toString()
                                                )
                                                fillterList.add(model)
                                            } else {
                                                var model = CalculateData(
                                                    local.toString(),
                                                    AllList[i].anotherResponses.get(local)!!.toString(),
                                                    AllList[i].anotherCorrectValue.toString()
                                                )
                                                fillterList.add(model)
                                            }
                                        } else if (AllList[i].anotherResponses.containsKey(local.toString())) {
                                            Log.e("fffffggggg==", "quiz")

                                            if (AllList[i].type.equals("quiz")) {
                                                var model = CalculateData(
                                                    local.toString(),
                                                    AllList[i].anotherResponses.get(local)!!.toString(),
                                                    AllList[i].anotherCorrectValue.toString()
                                                )
                                                fillterList.add(model)
                                            }

                                        }
                                    }
                                } else {
                                    Log.e("fffffggggg==", "quiz")

                                    // For survey questions only the signed-in user's answer
                                    // counts. When no user is signed in, user_id is null and the
                                    // key looked up is the text "null".
                                    if (AllList[i].type.equals("quiz")) {
                                        val user_id =
                                            FirebaseAuth.getInstance().currentUser?.uid

                                        if (AllList[i].anotherResponses.containsKey(user_id.toString())) {
                                            var model = CalculateData(
                                                user_id,
                                                (AllList[i].anotherResponses as Map<*, *>).get(
                                                    user_id
                                                )!!.toString(),
                                                AllList[i].anotherCorrectValue.toString()
                                            )
                                            fillterList.add(model)
                                        }


                                    }
                                }
                                Log.e("efffaaaaaaaaaaaaaaa===", fillterList.toString())

                            }
                            // Collects correct rows of every user for the log below. The match
                            // compares string forms, so "2" and "2.0" do not count as equal.
                            var fillteralluserAnswered = arrayListOf<CalculateData>()
                            for ((i, bodyData) in fillterList.withIndex()) {

                                if ("" + fillterList[i].value == fillterList[i].corrextAnswer.toString()) {
                                    fillteralluserAnswered.add(fillterList[i])
                                }
                            }
                            user_id = FirebaseAuth.getInstance().currentUser?.uid
                            var totalquestions = 0.0
                            var userCorrectQuestions = 0.0
                            var loginUserCorrectAnsweredfillter = arrayListOf<CalculateData>()
                            // Counts the signed-in user's rows in totalquestions, and the rows
                            // where their answer matches in userCorrectQuestions.
                            for ((i, bodyData) in fillterList.withIndex()) {
                                if (fillterList[i].key.equals(user_id)) {
                                    totalquestions = totalquestions + 1
                                }
                                if (fillterList[i].key.equals(user_id) && "" + fillterList[i].value == fillterList[i].corrextAnswer.toString()) {
                                    loginUserCorrectAnsweredfillter.add(fillterList[i])
                                    userCorrectQuestions = userCorrectQuestions + 1
                                }
                            }
                            // Percent of the signed-in user's answers that were correct: 3 correct
                            // out of 4 gives 75.0. With no rows, 0/0 is NaN.
                            val value = (userCorrectQuestions / totalquestions) * 100

                            Log.e("alluserList_data==", fillteralluserAnswered.toString())
                            Log.e(
                                "loginUserCorrectA==",
                                loginUserCorrectAnsweredfillter.toString()
                            )

                            popScoreValueDays = String.format(Locale.US, "%.1f", value)
                            // Positive scores are shown with one decimal in the device locale.
                            // Zero and NaN show "0.0 %", with a space.
                            if (value > 0) {

                                view!!.findViewById<TextView>(com.fentarex.app.R.id.progressMypopScore).text =
                                        String.format("%.1f", value)+ "%"

                            } else {
                                view!!.findViewById<TextView>(com.fentarex.app.R.id.progressMypopScore).text =
                                    "0.0 %"
                            }
                        })
                    })
                }
        } catch (e: Exception) {
            e.printStackTrace()
        }



        // 24 * 60 * 60 * 1000 = 86,400,000 fits in Int before being widened to Long. Now minus one
        // day, divided by 1000, gives the cutoff in seconds, e.g. 200,000,000 ms gives 113,600.0.
        try {
            val date = System.currentTimeMillis()
            val additionVolue: Long = 24 * 60 * 60 * 1000
            val yesteday = date - additionVolue
            // start of the last 24 hours, in seconds
            val lastTimeeesss = (yesteday / 1000).toDouble()

            // Same pipeline as the all-time score, but only questions newer than the cutoff are
            // kept. Both pipelines observe the same sources independently. If this one finishes
            // first, popScoreValueDays may still be "" and "0.0%" is shown.
            institutionSementicsViewModel.getInstitutionUsersForPopScore(MyProgress.Institutional_id)
                .observe(viewLifecycleOwner) { users ->

                    copeScoreViewModel.getQAndAs().observe(viewLifecycleOwner, {
                        val AllList = ArrayList<AllQAdA>()
                        for (data in it) {
                            // A strict comparison, so a question stamped exactly at the cutoff is
                            // left out. Timestamps are compared as seconds.
                            if (data.timestamp > lastTimeeesss) {
                                val allQAdA1 = AllQAdA()
                                allQAdA1.answerDescription = data.answerDescription
                                allQAdA1.correctValue = data.correctValue
                                allQAdA1.id = data.id
                                allQAdA1.learnMore = data.learnMore
                                allQAdA1.isAnswered = data.isAnswered
                                allQAdA1.questionText = data.questionText
                                allQAdA1.responses = data.responses
                                allQAdA1.timestamp = data.timestamp
                                allQAdA1.type = "normal"
                                AllList.add(allQAdA1)
                            }
                        }

                        quizNotificationViewModel.getAllGlobalServayQuestionsList(
                            "",
                            "",
                            activity!!,
                            viewModel,
                            viewLifecycleOwner
                        ).observe(viewLifecycleOwner, {

                            val jsonObject2 = JSONObject(it)
                            val responseString2 = jsonObject2.getString("response")

                            val listType2 =
                                object : TypeToken<List<QuizModel?>?>() {}.type
                            globalListDataList = Gson().fromJson(
                                responseString2,
                                listType2
                            )
                            var user_id: String? = null
                            user_id = FirebaseAuth.getInstance().currentUser?.uid

                            if (globalListDataList!!.size > 0) {
                                for (i in globalListDataList!!) {
                                    // Survey timestamps use the same seconds cutoff. A null
                                    // timestamp throws at the !! before the filter is applied.
                                    if (i.timestamp!! > lastTimeeesss) {
                                        val allQAdA1 = AllQAdA()
                                        allQAdA1.answerDescription = i.answerDescription!!
                                        allQAdA1.anotherCorrectValue = i.correctOption!!
                                        allQAdA1.id = i.keyValue
                                        allQAdA1.learnMore = i.learnMore!!
                                        allQAdA1.questionText = i.questionText!!
                                        allQAdA1.anotherResponses = i.responses!!
                                        allQAdA1.timestamp = i.timestamp!!
                                        allQAdA1.type = "quiz"
                                        AllList.add(allQAdA1)
                                    }
                                }
                            }
                            AllList.sortBy { it.timestamp }
                            var fillterList = arrayListOf<CalculateData>()
                            for ((i, bodyData) in AllList.withIndex()) {
                                Log.e("gjkegekgehgkegeg==", AllList.toString())
                                if (AllList[i].type.equals("normal")) {
                                    for (local in users) {
                                        if (AllList[i].responses.containsKey(local.toString())) {
                                            Log.e("fffffggggg==", "normal")

                                            if (AllList[i].type.equals("normal")) {
                                                var model = CalculateData(
                                                    local.toString(),
                                                    AllList[i].responses.get(local)!!.toString(),
                                                    AllList[i].correctValue.toString()
                                                )
                                                fillterList.add(model)
                                            } else {
                                                var model = CalculateData(
                                                    local.toString(),
                                                    AllList[i].anotherResponses.get(local)!!.toString(),
                                                    AllList[i].anotherCorrectValue.toString()
                                                )
                                                fillterList.add(model)
                                            }
                                        } else if (AllList[i].anotherResponses.containsKey(local.toString())) {
                                            Log.e("fffffggggg==", "quiz")

                                            if (AllList[i].type.equals("quiz")) {
                                                var model = CalculateData(
                                                    local.toString(),
                                                    AllList[i].anotherResponses.get(local)!!.toString(),
                                                    AllList[i].anotherCorrectValue.toString()
                                                )
                                                fillterList.add(model)
                                            }

                                        }
                                    }
                                } else {
                                    Log.e("fffffggggg==", "quiz")

                                    if (AllList[i].type.equals("quiz")) {
                                        val user_id =
                                            FirebaseAuth.getInstance().currentUser?.uid

                                        if (AllList[i].anotherResponses.containsKey(user_id.toString())) {
                                            var model = CalculateData(
                                                user_id,
                                                (AllList[i].anotherResponses as Map<*, *>).get(
                                                    user_id
                                                )!!.toString(),
                                                AllList[i].anotherCorrectValue.toString()
                                            )
                                            fillterList.add(model)
                                        }


                                    }
                                }
                                Log.e("efffaaaaaaaaaaaaaaa===", fillterList.toString())

                            }
                            var fillteralluserAnswered = arrayListOf<CalculateData>()
                            for ((i, bodyData) in fillterList.withIndex()) {

                                if ("" + fillterList[i].value == fillterList[i].corrextAnswer.toString()) {
                                    fillteralluserAnswered.add(fillterList[i])
                                }
                            }
                            user_id = FirebaseAuth.getInstance().currentUser?.uid
                            var totalquestions = 0.0
                            var userCorrectQuestions = 0.0
                            var loginUserCorrectAnsweredfillter = arrayListOf<CalculateData>()
                            for ((i, bodyData) in fillterList.withIndex()) {
                                if (fillterList[i].key.equals(user_id)) {
                                    totalquestions = totalquestions + 1
                                }
                                if (fillterList[i].key.equals(user_id) && "" + fillterList[i].value == fillterList[i].corrextAnswer.toString()) {
                                    loginUserCorrectAnsweredfillter.add(fillterList[i])
                                    userCorrectQuestions = userCorrectQuestions + 1
                                }
                            }
                            val value = (userCorrectQuestions / totalquestions) * 100

                            Log.e("alluserList_data==", fillteralluserAnswered.toString())
                            Log.e(
                                "loginUserCorrectA==",
                                loginUserCorrectAnsweredfillter.toString()
                            )
                            // The change is shown only when the last-24-hours score truncates to 2
                            // or more and the all-time score is stored. Otherwise 0.0% is shown.
                            if (value.toInt() > 1 && popScoreValueDays.isNotEmpty()) {
                                popScoreValue30Days = String.format(Locale.US, "%.1f", value)

                                // Change is (all-time − last 24 hours) / all-time × 100: 80.0 and
                                // 60.0 give 25.0%. An all-time value of 0.0 divides by zero,
                                // giving an infinite or NaN percentage.
                                val percent =
                                    ((popScoreValueDays.toDouble() - popScoreValue30Days.toDouble()) / popScoreValueDays.toDouble()) * 100

                                try {
                                    view!!.findViewById<TextView>(com.fentarex.app.R.id.progressPoopScore30days).text =
                                            String.format("%.1f", percent) + "%"
                                } catch (e: IllegalStateException) {
                                    e.printStackTrace()
                                }

                            } else {
                                view!!.findViewById<TextView>(com.fentarex.app.R.id.progressPoopScore30days).text =
                                    "0.0%"
                            }
                        })
                    })
                }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {

            // Observed with the activity as owner, so updates can arrive after this fragment's
            // view is gone. The view!! failure then surfaces as an exception that the catch below
            // prints.
            pledgeviewModel.getTotalPledgesAnswered(Institutional_id).observe(
                requireActivity(),
                {
                    try {
                        // An absent or empty total_answered both fall back to "0".
                        if (it.has("total_answered")) {
                            if (it.getString("total_answered") != "") {
                                pledgeTotalAnswered = it.getString("total_answered")
                            } else {
                                pledgeTotalAnswered = "0"
                            }
                        } else {
                            pledgeTotalAnswered = "0"
                        }

                        try {
                            view!!.findViewById<TextView>(com.fentarex.app.R.id.progressPledgeanswered).text =
                                pledgeTotalAnswered
                        } catch (e: IllegalStateException) {
                            e.printStackTrace()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }


                }
            )

        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {

            pledgeviewModel.getSurveyAnswered(Institutional_id).observe(
                requireActivity(),
                {
                    try {
                        // The survey count comes from total_analyticsanswered, with the same "0"
                        // fallback as the pledge count.
                        if (it.has("total_analyticsanswered")) {
                            if (it.getString("total_analyticsanswered") != "") {
                                surveysTotalAnswered = it.getString("total_analyticsanswered")
                            } else {
                                surveysTotalAnswered = "0"
                            }
                        } else {
                            surveysTotalAnswered = "0"
                        }

                        try {
                            view!!.findViewById<TextView>(com.fentarex.app.R.id.progressSurveysAnswered).text =
                                surveysTotalAnswered
                        } catch (e: IllegalStateException) {
                            e.printStackTrace()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }


                }
            )

        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            // Read once, synchronously. Saved content changed later is not reflected until this
            // method runs again.
            val savedContentList = CommonFunctions.getAllSavedContent(requireContext())

            if (savedContentList.isNotEmpty()) {
                savedContent = savedContentList.size
            } else {
                savedContent = 0
            }

            // The text is set once per item, always to the same count. An empty list leaves the
            // TextView with its layout text.
            savedContentList.forEach { content ->
                try {
                    view!!.findViewById<TextView>(com.fentarex.app.R.id.progressSavedContent).text = savedContent.toString()
                } catch (e: IllegalStateException) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Runs right after the observers are registered, so the dialog can close before
        // asynchronous results arrive.
        Constants.dismissProgressDialog()

    }

    /**
     * Every card opens a DashboardActivity screen: three open the times view and two open the
     * score view. The cast throws ClassCastException when the host is another activity. Casts made
     * while setting up are caught below, but casts inside click lambdas run later, outside this
     * try.
     */
    private fun setUpClicks() {
        try {
            view!!.findViewById<CardView>(com.fentarex.app.R.id.cardCheckins).setOnClickListener {
                (activity as DashboardActivity).openCopeTimes()
            }

            view!!.findViewById<CardView>(com.fentarex.app.R.id.cardPopTimes).setOnClickListener {
                (activity as DashboardActivity).openCopeTimes()
            }


            view!!.findViewById<CardView>(com.fentarex.app.R.id.cardChangeinPoptimes).setOnClickListener {
                (activity as DashboardActivity).openCopeTimes()
            }


            view!!.findViewById<CardView>(com.fentarex.app.R.id.cardPopScore).setOnClickListener {
                (activity as DashboardActivity).openCopeScore()
            }


            view!!.findViewById<CardView>(com.fentarex.app.R.id.cardChangeinPopScore).setOnClickListener {
                (activity as DashboardActivity).openCopeScore()
            }


            view!!.findViewById<CardView>(com.fentarex.app.R.id.cardPledges).setOnClickListener {
                (activity as DashboardActivity).openIcommit()
            }


            view!!.findViewById<CardView>(com.fentarex.app.R.id.cardSurveys).setOnClickListener {
                (activity as DashboardActivity).openPopAnalytics()
            }

            view!!.findViewById<CardView>(com.fentarex.app.R.id.cardSavedContent).setOnClickListener {
                (activity as DashboardActivity).openSavedContent()
            }

            // The share button belongs to the activity's layout, not this fragment's view, so it
            // is found through the activity.
            val shareMyProgess = (activity as DashboardActivity).findViewById<ImageView>(com.fentarex.app.R.id.shareMyProgress)

            // Tapping disables the button for 1500 ms to absorb repeated taps. Handler() binds to
            // the current thread's looper, which is the main thread for click callbacks.
            shareMyProgess.setOnClickListener {

                (activity as DashboardActivity).findViewById<ImageView>(com.fentarex.app.R.id.shareMyProgress).isClickable = false
                Handler().postDelayed({
                    shareMyProgess.isClickable = true
                }, 1500)
                // Both storage permissions must be granted. Otherwise the request below is shown
                // and no screenshot is taken on this tap.
                if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                        requireActivity(),
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_GRANTED
                ) {


                    Constants.showProgressDialog(context as Activity?)
                    // getScreenShot captures the rootView of root_content, so the whole window
                    // hierarchy is drawn, not only this fragment.
                    b = getScreenShot(view?.findViewById<View>(com.fentarex.app.R.id.root_content)!!)

                    if (b != null) {
                        val timestamp = System.currentTimeMillis()

                        val imagesFolderPath = getMainDirectoryName(requireContext())

                        // The file name carries the current millisecond time, so repeated shares
                        // create new files instead of overwriting.
                        val f = store(
                            b!!,
                            "screenshot" + timestamp + ".jpg",
                            imagesFolderPath
                        )

                        shareScreenshot(f)

                    }

                } else {

                    requestPermission11()

                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showToast(s: String) {
        Toast.makeText(context, "" + s, Toast.LENGTH_SHORT).show()
    }

    /**
     * The drawing cache is copied with createBitmap, so the returned bitmap stays valid after the
     * cache is disabled. A view that has not been laid out can give a null cache, and createBitmap
     * then throws.
     */
    fun getScreenShot(view: View): Bitmap {
        var screenView = view.rootView
        screenView.isDrawingCacheEnabled = true
        val bitmap = Bitmap.createBitmap(screenView.drawingCache)
        screenView.isDrawingCacheEnabled = false
        return bitmap
    }

    /**
     * Builds a MyProgress folder inside the app's external pictures directory. mkdir creates only
     * the last level, and a false result is silently ignored.
     */
    fun getMainDirectoryName(context: Context): File {
        // app-specific external pictures directory
        val mainDirectoryName = File(
            context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
            "MyProgress"
        )

        //If File is not present create directory

        if (!mainDirectoryName.exists()) {
            if (mainDirectoryName.mkdir())
                Log.e("Create Directory", "Main Directory Created : " + mainDirectoryName)
        }
        return mainDirectoryName
    }

    /**
     * Writes the bitmap as a JPEG at quality 85 and ensures the folder exists with mkdirs. On any
     * exception the error is printed and the file is still returned, so the caller may get a
     * missing or partial file.
     */
    fun store(bm: Bitmap, fileName: String?, saveFilePath: File): File {
        //Create Path to save Image
        val dir = File(saveFilePath.getAbsolutePath())
        if (!dir.exists())
            dir.mkdirs()
        val file = File(saveFilePath.getAbsolutePath(), fileName)
        try {
            val out = FileOutputStream(file)
            bm.compress(
                Bitmap.CompressFormat.JPEG,
                85,
                out
            ) // Compress Image
            out.flush()
            out.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return file
    }

    /**
     * Reads the stored JPEG back, inserts it into MediaStore and shares the returned content URI.
     * If the file could not be decoded, bmp is null and the compress call throws.
     */
    private fun shareScreenshot(imageFile: File) {
        val path: String = imageFile.getPath()!!

        val bmp = BitmapFactory.decodeFile(path)
        val bytes = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
        // insertImage returns the new content URI as a string, or null on failure. On null the
        // dialog is closed and the method returns without sharing.
        val path1: String =
            MediaStore.Images.Media.insertImage(requireContext().contentResolver, bmp, "MyProgress1", null) ?: run { Constants.dismissProgressDialog(); return }
        Constants.dismissProgressDialog()
        val uri = Uri.parse(path1)


        // A single-image ACTION_SEND with the MediaStore URI in EXTRA_STREAM. The chooser lets the
        // user pick the receiving app.
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.type = "image/jpeg"
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "")
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Check out what I found on MentalFLow:")
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
        startActivity(Intent.createChooser(shareIntent, "Sharing MyProgress"))
    }

    /**
     * Runtime requests exist only from API 23, so nothing is requested on older versions. The
     * result arrives with request code 133.
     */
    private fun requestPermission11() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(
                arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ),
                133
            )
        }
    }

    fun exe() {

    }
}
