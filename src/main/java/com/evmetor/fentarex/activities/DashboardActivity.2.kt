package com.evmetor.fentarex.activities

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.IntentFilter
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.evmetor.fentarex.R
import com.evmetor.fentarex.fragments.CopeMediaFragment
import com.evmetor.fentarex.fragments.copeTalks.CopeTalksFragment
import com.evmetor.fentarex.fragments.popAnaylitics.PopAnalyticsFragment
import com.evmetor.fentarex.model.Channel
import com.evmetor.fentarex.model.PopPledgeParcData
import com.evmetor.fentarex.model.SentimentTempData
import com.evmetor.fentarex.model.User
import com.evmetor.fentarex.viewmodel.InstitutionalSentimentViewModel
import com.evmetor.fentarex.viewmodel.UserViewModel
import com.evmetor.diversityapp.model.FeedbackParcData
import com.evmetor.diversityapp.viewmodel.GlobalPopPledgeModel
import com.evmetor.diversityapp.viewmodel.InstPopFeedBackViewModel
import com.evmetor.diversityapp.viewmodel.PopFeedBackViewModelAdmin
import org.json.JSONException
import org.json.JSONObject

class DashboardActivity : AppCompatActivity() {
    private var redirectionType: String? = ""
    private var reditrectionValue: String = ""
    private lateinit var pref: SharedPreferences
    private lateinit var topContentDataList: ArrayList<Channel>
    private lateinit var user: User
    private lateinit var userViewModel: UserViewModel
    private lateinit var receiver: BroadcastReceiver
    private lateinit var institutionSementicsViewModel: InstitutionalSentimentViewModel
    private lateinit var instFeedackViewModel: InstPopFeedBackViewModel
    private lateinit var adminFeeedbackViewModel: PopFeedBackViewModelAdmin
    private lateinit var globalPopPledgeModel: GlobalPopPledgeModel
    private var channelsList: ArrayList<Channel> = ArrayList()

    // Builds the channel menu and opens the screen chosen by redirectionType.
    private fun onChannelsLoaded(channels: List<Channel>?) {
        // The cast does not copy, so channelsList and channels are the same list. The three
        // entries added below therefore also appear in channels, and the loops over
        // channels.indices see them. A null or non-ArrayList argument throws here.
        channelsList = channels as ArrayList<Channel>
        channelsList.add(
            Channel().apply {
                name = getString(R.string.CopeCasts)
                isEnabled = true
            })
        channelsList.add(
            Channel().apply {
                name = getString(R.string.CopeTalks)
                isEnabled = false
            })
        channelsList.add(
            Channel().apply {
                name = getString(R.string.FlowCasts)
                isEnabled = false
            })

        // This list holds every channel except the CopeTalks and FlowCasts names, plus a trailing
        // Explore entry. For example, 4 loaded channels become 7 after the appends, and this list
        // ends up with 4 loaded channels, CopeCasts and Explore (6 entries), assuming no loaded
        // names match.
        topContentDataList = ArrayList<Channel>()
        topContentDataList.clear()
        for (i in channels.indices) {
            val item: Channel = channels.get(i)
            if (!channels.get(i).name.equals(getString(R.string.CopeTalks)) && !channels.get(i).name.equals(
                    getString(
                        R.string.FlowCasts
                    )
                )
            ) {
                topContentDataList.add(item)
            }
        }

        val fcChannel = Channel().apply {
            name = "Explore"
            isEnabled = true
        }
        topContentDataList.add(fcChannel)


        // The call is null-safe on String?, so a null redirectionType falls through to the final
        // else branch.
        if (redirectionType.equals("cope_media")) {

            for (i in channelsList.indices) {
                addChannelToLayout(channelsList[i], i)
            }

            // commit() writes synchronously, so the value is stored before the fragment below is
            // created.
            pref.edit().putString("reditrectionValue", reditrectionValue).commit()

            for (i in channels.indices) {


                Log.e(
                    "Checking", "jaadu: " + channels.get(i).name
                )

                // The appended CopeCasts entry always matches, so at least one replace happens. A
                // loaded channel with the same name causes a second replace.
                if (channels.get(i).name.equals(getString(R.string.CopeCasts))) {

                    setTopContent(false)
                    setUpHorizontalMenu(i)
                    val cnf = CopeMediaFragment.newInstance("CharacterBlast")
                    replaceFragment(cnf, CopeMediaFragment::class.java.name, true)
                }
            }

        } else if (redirectionType.equals("pop_anayltics")) {
            // setTopContent(false) runs once per channel with the same argument.
            for (i in channelsList.indices) {
                setTopContent(false)
                addChannelToLayout(channelsList[i], i)
            }
            pref.edit().putString("reditrectionValue_pop_analytics", reditrectionValue).commit()

            // The heading and horizontal menu are hidden because PopAnalytics shows its own
            // header.
            findViewById<LinearLayout>(com.fentarex.app.R.id.headingc).visibility = View.GONE
            setUpHeader("PopAnalytics", null, null, "1")
            findViewById<LinearLayout>(com.fentarex.app.R.id.horizontalMenuLayout).visibility = View.GONE
            val cnf = PopAnalyticsFragment.newInstance()
            replaceFragment(cnf, PopAnalyticsFragment::class.java.name, true)

        } else if (redirectionType.equals("pop_talks")) {
            for (i in channelsList.indices) {
                addChannelToLayout(channelsList[i], i)
            }
            pref.edit().putString("reditrectionValue_pop_talks", reditrectionValue).commit()
            for (i in channels.indices) {

                // The appended CopeTalks entry always matches, so CopeTalksFragment is always
                // shown on this path.
                if (channels.get(i).name.equals(getString(R.string.CopeTalks))) {
                    setTopContent(false)
                    setUpHorizontalMenu(i)
                    val cnf = CopeTalksFragment.newInstance()
                    replaceFragment(cnf, CopeTalksFragment::class.java.name, true)


                }
            }

        } else {
            for (i in channelsList.indices) {
                Log.e("Testing1", channelsList.get(i).name!!)
                addChannelToLayout(channelsList[i], i)
                // channels includes the three appended entries, so this index is the appended
                // FlowCasts entry. With 4 loaded channels it is 6. Both calls repeat with the same
                // index on every pass.
                setUpHorizontalMenu(channels.size - 1)
                // This is the index of the trailing Explore entry.
                topContentListMethod(topContentDataList.size - 1)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Registration here is paired with unregistration in onPause, so "update" broadcasts
        // arrive only while the activity is resumed. Unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        registerReceiver(receiver, IntentFilter("update"))
    }

    override fun onPause() {
        super.onPause()
        unregisterReceiver(receiver)
    }


    /**
     * Each source is asked in turn, and only when the previous one answers check_value other than
     * "true". The order is institution feedback, admin feedback, global pledge, institution
     * feedback again, then institutional sentiment. If all of them decline,
     * shouldShowQuestionDialogSheet runs. At most one dialog is shown per chain.
     */
    fun getInstitutionalSentimentData(user: User) {
        // Get current user's UID
        val currentFirebaseUser: FirebaseUser? = FirebaseAuth.getInstance().currentUser
        val uid = currentFirebaseUser?.uid
        // The try only wraps registering the first observer. The callbacks run later, outside it,
        // so a JSONException from getString in a callback is not caught here.
        try {
            val activity = this
            instFeedackViewModel.getInstitutionQuestionsPopFeedback(user).observe(
                activity
            ) { response: JSONObject ->
                if (response.getString("check_value").equals("true")) {
                    val sentmentData2 =
                        FeedbackParcData().apply {
                            questionText = response.getString("text")
                            keyValue = response.getString("key_value")
                            isInstutionChanel = true
                        }
                    // isInstutionChanel decides which submit call the dialog makes once the user
                    // enters text.
                    showpopFeedbackDialog(
                        sentmentData2.questionText!!, sentmentData2, sentmentData2.keyValue!!
                    )
                } else {
                    adminFeeedbackViewModel.getQuestionsPopFeedback(user).observe(
                        activity
                    ) { responseAdmin: JSONObject ->

                        if (responseAdmin.getString("check_value").equals("true")) {
                            val sentmentData1 =
                                FeedbackParcData().apply {
                                    questionText = responseAdmin.getString("text")
                                    keyValue = responseAdmin.getString("key_value")
                                    isInstutionChanel = false

                                }
                            showpopFeedbackDialog(
                                sentmentData1.questionText!!,
                                sentmentData1,
                                sentmentData1.keyValue!!
                            )
                        } else {
                            globalPopPledgeModel.getIGobalPopPledgeQuestion(user).observe(
                                activity
                            ) { responsePledge: JSONObject ->
                                if (responsePledge.getString("check_value").equals("true")) {
                                    SentimentTempData().text
                                    val sentmentData2 = PopPledgeParcData().apply {
                                        questionText = responsePledge.getString("text")
                                        keyValue = responsePledge.getString("key_value")
                                        answerDescription = responsePledge.getString("description")
                                        isInstutionChanel = false
                                    }
                                    showpopPledgeDialog(
                                        sentmentData2.questionText!!,
                                        sentmentData2.answerDescription,
                                        sentmentData2,
                                        sentmentData2.keyValue!!
                                    )
                                } else {
                                    instFeedackViewModel.getInstitutionQuestionsPopFeedback(
                                        user
                                    ).observe(
                                        activity
                                    ) { responsePop: JSONObject ->
                                        if (responsePop.getString("check_value").equals("true")) {
                                            val sentmentData2 =
                                                FeedbackParcData().apply {
                                                    questionText = responsePop.getString("text")
                                                    keyValue = responsePop.getString("key_value")
                                                    isInstutionChanel = true

                                                }
                                            showpopFeedbackDialog(
                                                sentmentData2.questionText!!,
                                                sentmentData2,
                                                sentmentData2.keyValue!!
                                            )
                                        } else {
                                            institutionSementicsViewModel.getInstitutionQuestions(
                                                user
                                            ).observe(
                                                activity
                                            ) { response1: JSONObject ->
                                                if (response1.getString("check_value")
                                                        .equals("true")
                                                ) {
                                                    val sentmentData =
                                                        SentimentTempData().apply {
                                                            // The timestamp is read as a double. getDouble
                                                            // throws if the value is not numeric.
                                                            timestamp =
                                                                response1.getDouble("timestamp")
                                                            text = response1.getString("text")
                                                            keyValue =
                                                                response1.getString("key_value")

                                                        }

                                                    showSentimentDialog(
                                                        sentmentData.text!!,
                                                        sentmentData,
                                                        sentmentData.keyValue!!
                                                    )
                                                } else {
                                                    // This is reached only after every source above
                                                    // answered something other than "true".
                                                    shouldShowQuestionDialogSheet()
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                        }
                    }

                }
            }

        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

        fun showpopFeedbackDialog(
            questionText: String, content: FeedbackParcData, notificationId: String
        ) {

            // Inflated with a null parent, so layout params from the root view are not applied
            // until setContentView.
            val dialogView = layoutInflater.inflate(R.layout.before_feedback_dialog, null)

            val dialog = Dialog(this)
            dialog.setContentView(dialogView)
            val window: Window? = dialog.getWindow()
            if (window != null) {
                // The transparent window background lets the layout's own background show instead
                // of the default dialog frame.
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
            val windows: Window? = dialog.getWindow()
            if (windows != null) {
                // The window is stretched to fill the screen in both directions.
                windows.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            }

            dialogView?.background = null
            dialog.show()
            dialogView.findViewById<TextView>(com.fentarex.app.R.id.feedback_text_value).text = questionText

            dialogView.findViewById<Button>(com.fentarex.app.R.id.feedbackSubmit).setOnClickListener {

                var text = dialogView.findViewById<EditText>(com.fentarex.app.R.id.edtFeedback).text.toString()
                text = text.trim()

                // Input that is empty or only whitespace keeps the dialog open and shows a prompt.
                if (text != "") {
                    // The dialog is dismissed before submitting, so the submit button cannot be
                    // tapped again for the same answer.
                    dialog.dismiss()
                    if (content.isInstutionChanel) {

                        addFeedbackValue(text, content, notificationId)

                    } else {

                        addFeedbackValue2(text, content, notificationId)

                    }
                } else {
                    showDialogw("Please enter your response to continue.")
                }
            }
        }


        fun showpopPledgeDialog(
            text: String, description: String?, sentmentData2: PopPledgeParcData, notificationId: String
        ) {

            val dialogView = layoutInflater.inflate(R.layout.popledge_dialog, null)

            val dialog = BottomSheetDialog(this)
            // This runs only when the sheet is cancelled, for example by back or an outside tap,
            // not on dismiss(). It then reloads the user and restarts the institution and launch
            // dialog flow. A null user throws on the !! cast.
            dialog.setOnCancelListener { userViewModel.getUser().observe(this) { user1 ->
                user = user1!!
                getInstitutionDetails(user)
                showLaunchDialogs()

            } }
            dialogView.findViewById<TextView>(com.fentarex.app.R.id.tv_text_value).text = text
            dialogView.findViewById<TextView>(com.fentarex.app.R.id.tv_selections_value).text = description

            dialogView.findViewById<LinearLayout>(com.fentarex.app.R.id.llyNO).setOnClickListener {
                // Each choice passes the sheet to its handler, so closing it is left to that
                // handler.
                onPledgeNoClicked(dialog, sentmentData2, this, notificationId, it)

            }
            dialogView.findViewById<LinearLayout>(com.fentarex.app.R.id.llyNotSure).setOnClickListener {
                onPledgeNotSureClicked(dialog, sentmentData2, this, notificationId, it)
            }

            dialogView.findViewById<LinearLayout>(com.fentarex.app.R.id.llyYes).setOnClickListener {
                onPledgeYesClicked(dialog, sentmentData2, this, notificationId, it)
            }

            dialog.setContentView(dialogView)
            val window: Window? = dialog.getWindow()

            if (window != null) {
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
            dialog.show()
        }




}
