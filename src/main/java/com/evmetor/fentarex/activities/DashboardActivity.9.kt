package com.evmetor.fentarex.activities

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.evmetor.fentarex.R
import com.evmetor.fentarex.fragments.CopeMediaFragment
import com.evmetor.fentarex.fragments.CopeScoreFragment
import com.evmetor.fentarex.fragments.CopeTimesFragment
import com.evmetor.fentarex.fragments.NotificationFragment
import com.evmetor.fentarex.fragments.copeTalks.CopeTalksFragment
import com.evmetor.fentarex.fragments.popAnaylitics.PopAnalyticsFragment
import com.evmetor.fentarex.model.Channel
import com.evmetor.fentarex.model.QAndA
import com.evmetor.fentarex.model.User
import com.evmetor.fentarex.util.SharedPrefs
import com.evmetor.fentarex.viewmodel.CopeScoreViewModel
import com.evmetor.fentarex.viewmodel.NotificationViewModel
import com.evmetor.fentarex.viewmodel.UserViewModel
import java.util.Random

class DashboardActivity : AppCompatActivity() {

    private lateinit var user: User

    private lateinit var topContentDataList: ArrayList<Channel>

    private var channelsList: ArrayList<Channel> = ArrayList()

    private var isTopContent: Boolean = true
    private lateinit var selectSentimentValue: String

    private lateinit var notificationViewModel: NotificationViewModel
    private lateinit var copeScoreViewModel: CopeScoreViewModel
    private lateinit var userViewModel: UserViewModel

    fun replaceFragment(fragment: Fragment, tag: String, shouldClearStack: Boolean = false) {
        // Every fragment swap puts the pin and favourite header icons back to their default
        // drawables.
        resetHeaderImages()
        if (shouldClearStack) {
            // Popping with a null name and POP_BACK_STACK_INCLUSIVE removes every back-stack
            // entry. The replace after it is not added to the stack, so the new fragment becomes
            // the root and Back leaves the screen instead of returning to earlier fragments.
            supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            supportFragmentManager.beginTransaction()
                .replace(R.id.contentLayout, fragment, tag)
                .commit()
        } else {
            supportFragmentManager.beginTransaction()
                .replace(R.id.contentLayout, fragment, tag)
                .addToBackStack(tag)
                .commit()
        }
    }


    private fun resetHeaderImages()
    {
        findViewById<ImageView>(com.fentarex.app.R.id.imagePin).setImageResource(R.drawable.ic_pin)
        findViewById<ImageView>(com.fentarex.app.R.id.imageFav).setImageResource(R.drawable.ic_fav)
    }
    fun hideMenu() {
        findViewById<LinearLayout>(com.fentarex.app.R.id.horizontalMenuLayout).visibility = View.GONE
    }

    fun openCopeTalks() {

        findViewById<LinearLayout>(com.fentarex.app.R.id.horizontalMenuLayout).visibility = View.VISIBLE
        for ((position, data) in channelsList.withIndex()) {
            // The match is case-sensitive (ignoreCase = false). If no channel matches, only the
            // menu visibility changes. Each matching channel sets up the header and replaces the
            // fragment again.
            if (channelsList[position].name.equals(getString(R.string.CopeTalks), false)) {
                setUpHeader(getString(R.string.CopeTalks), getString(R.string.CopeTalks), null, "1")
                isTopContent = false
                setUpHorizontalMenu(position)
                replaceFragment(CopeTalksFragment.newInstance(), CopeTalksFragment::class.java.name, true)
            }
        }
    }

    fun openCopeScore() {
        closeDrawer()
        setUpHeader(getString(R.string.cope_score), null, null, "1")
        findViewById<ImageView>(com.fentarex.app.R.id.searchIV).visibility = View.GONE
        findViewById<LinearLayout>(com.fentarex.app.R.id.horizontalMenuLayout).visibility = View.GONE
        findViewById<FrameLayout>(com.fentarex.app.R.id.frame_notifications).visibility = View.INVISIBLE
        replaceFragment(CopeScoreFragment.newInstance(),
            CopeScoreFragment::class.java.name, true)
    }

    fun openPopMedia() {
        findViewById<LinearLayout>(com.fentarex.app.R.id.horizontalMenuLayout).visibility = View.VISIBLE
        for ((position, data) in channelsList.withIndex()) {
            if (channelsList[position].name.equals(getString(R.string.CopeCasts), false)) {
                isTopContent = false
                setUpHorizontalMenu(position)
                findViewById<TextView>(com.fentarex.app.R.id.menuHeadingTV).text = getString(R.string.CopeCasts)
                replaceFragment(
                    CopeMediaFragment.newInstance("CopeMedia"),
                    CopeMediaFragment::class.java.name, true
                )
            }
        }
    }

    fun openCopeTimes() {
        findViewById<RelativeLayout>(com.fentarex.app.R.id.rel_noti_data).visibility = View.INVISIBLE
        findViewById<ImageView>(com.fentarex.app.R.id.notificationBtn).visibility = View.INVISIBLE
        closeDrawer()
        setUpHeader(getString(R.string.cop_times), null, null, "1")
        findViewById<LinearLayout>(com.fentarex.app.R.id.horizontalMenuLayout).visibility = View.GONE
        replaceFragment(CopeTimesFragment.newInstance(),
            CopeTimesFragment::class.java.name, true)
    }

    fun openCropSurvey() {
        closeDrawer()
        findViewById<LinearLayout>(com.fentarex.app.R.id.headingc).visibility = View.GONE
        setUpHeader("PopAnalytics", null, null, "1")
        findViewById<ImageView>(com.fentarex.app.R.id.searchIV).visibility = View.GONE
        findViewById<LinearLayout>(com.fentarex.app.R.id.horizontalMenuLayout).visibility = View.GONE
        findViewById<FrameLayout>(com.fentarex.app.R.id.frame_notifications).visibility = View.GONE
        replaceFragment(
            PopAnalyticsFragment.newInstance(),
            PopAnalyticsFragment::class.java.name, true)
    }

    fun openAnyChannels() {
        for ((position, data) in channelsList.withIndex()) {
            // This calls topContentListMethod once per entry in channelsList, each time with its
            // own random index. An empty channelsList makes no call. An empty topContentDataList
            // makes nextInt(0) throw IllegalArgumentException.
            topContentListMethod(Random().nextInt(topContentDataList.size))
        }
    }
    /**
     * This variant posts the answer without closing the drawer or marking any notification as
     * read.
     */
    fun showQuestionDialogSheet11(qAndA: QAndA){
        val view = layoutInflater.inflate(R.layout.dialog_question_sheet, null)
        val dialog = BottomSheetDialog(this)
        view.findViewById<TextView>(com.fentarex.app.R.id.questionTV).text = qAndA.questionText
        view.findViewById<Button>(com.fentarex.app.R.id.noButton).setOnClickListener {
            dialog.dismiss()
            copeScoreViewModel.postAnswer(qAndA, 0)
            showAnswerDescDialog(qAndA, 0)
        }
        view.findViewById<Button>(com.fentarex.app.R.id.yesButton).setOnClickListener {
            dialog.dismiss()
            copeScoreViewModel.postAnswer(qAndA, 1)
            showAnswerDescDialog(qAndA, 1)
        }
        dialog.setContentView(view)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
    }
    fun showQuestionDialogSheet(qAndA: QAndA, notify: String, notificationId: String) {
        // Without braces, only the closeDrawer call depends on notify being empty. The sheet is
        // built and shown in every case.
        if(notify == "")
        closeDrawer(GravityCompat.END)
        val view = layoutInflater.inflate(R.layout.dialog_question_sheet, null)
        val dialog = BottomSheetDialog(this)
        view.findViewById<TextView>(com.fentarex.app.R.id.questionTV).text = qAndA.questionText
        view.findViewById<Button>(com.fentarex.app.R.id.noButton).setOnClickListener {
            dialog.dismiss()
            try {
                // The try covers only the view-model call and the scheduling. The delayed
                // broadcast runs later, outside it. Any exception here is dropped, so the answer
                // is still posted and the result dialog still shown.
                if(notificationId!="") {
                    notificationViewModel.addUserToReadNotification(notificationId)

                    // Tells receivers of the "update" action to refresh
                    Handler().postDelayed({
                        val i = Intent()
                        i.action = "update"
                        i.putExtra("value", "update")
                        sendBroadcast(i)
                    }, 2000)
                }
            }
            catch(e:Exception){

            }
            copeScoreViewModel.postAnswer(qAndA, 0)
            showAnswerDescDialog(qAndA, 0)
        }
        view.findViewById<Button>(com.fentarex.app.R.id.yesButton).setOnClickListener {
            dialog.dismiss()
            try {
                if(notificationId!="") {
                    notificationViewModel.addUserToReadNotification(notificationId)

                    // Tells receivers of the "update" action to refresh
                    Handler().postDelayed({
                        val i = Intent()
                        i.action = "update"
                        i.putExtra("value", "update")
                        sendBroadcast(i)
                    }, 2000)
                }
            }
            catch(e:Exception){

            }
            copeScoreViewModel.postAnswer(qAndA, 1)
            showAnswerDescDialog(qAndA, 1)
        }
        dialog.setContentView(view)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
    }

    fun showAnswerDescDialog(qAndA: QAndA, answer: Int) {
        val view = layoutInflater.inflate(R.layout.dialog_question_answer, null)
        val dialog = Dialog(this)
        // Answers are posted as 0 for No and 1 for Yes, so correctValue is compared on that same
        // scale.
        if (answer == qAndA.correctValue) {
            view.findViewById<ImageView>(com.fentarex.app.R.id.answerIV).setImageResource(
                R.drawable.ic_check
            )
            view.findViewById<TextView>(com.fentarex.app.R.id.responseTV).text = getString(R.string.correct)
        } else {
            view.findViewById<ImageView>(com.fentarex.app.R.id.answerIV).setImageResource(
                R.drawable.ic_close
            )
            view.findViewById<TextView>(com.fentarex.app.R.id.responseTV).text = getString(R.string.incorrect)
        }
        view.findViewById<TextView>(com.fentarex.app.R.id.questionTV).text = qAndA.questionText
        view.findViewById<TextView>(com.fentarex.app.R.id.answerDescTV).text = qAndA.answerDescription
        view.findViewById<TextView>(com.fentarex.app.R.id.userStatsTV).text = "${copeScoreViewModel.getCorrectResponsePercentage(qAndA)}% of users have answered this correctly."
        view.findViewById<Button>(com.fentarex.app.R.id.doneBtn).setOnClickListener { dialog.dismiss() }
        view.findViewById<Button>(com.fentarex.app.R.id.viewCopeScoreBtn).setOnClickListener {
            dialog.dismiss()
            // This reuses the click handler of the dashboard's cope score entry rather than
            // opening the screen directly.
            findViewById<LinearLayout>(com.fentarex.app.R.id.copeScoreLayout).performClick()
        }
        // The visibility check and the click check both use the length of learnMore, so an empty
        // link hides the button.
        val LEARN_LENGTH = qAndA.learnMore.length
        // The Learn More button is shown only when the link is longer than 8 characters. The click
        // handler opens it only above 5, so any link long enough to show the button passes that
        // check.
        if (LEARN_LENGTH > 8) {
            view.findViewById<Button>(com.fentarex.app.R.id.learnMore2).visibility = View.VISIBLE
        } else {
            view.findViewById<Button>(com.fentarex.app.R.id.learnMore2).visibility = View.GONE
        }
        // A question with an empty answerDescription never shows the result dialog, although the
        // answer has already been posted.
        if (qAndA.answerDescription.length > 0) dialog.show()

        view.findViewById<Button>(com.fentarex.app.R.id.learnMore2).setOnClickListener {
            dialog.dismiss()
            NotificationFragment.check = true
            var videoOrNot = "NotVideo"
            // Any link containing ".mp4" is passed as a video, whatever its host or path.
            if (qAndA.learnMore.contains(".mp4")) {
                videoOrNot = "Video"
            }
            if (qAndA.learnMore.length > 5) {
                startActivity(Intent(applicationContext!!, WebViewRedirect::class.java).apply {
                    putExtra("URL_TO_OPEN", qAndA.learnMore)
                    putExtra("VIDEO_OR_NOT", videoOrNot)
                    putExtra("LINK_ACTUAL_TYPE", "popQuizLearnMore")
                })
            }
        }
        dialog.setContentView(view)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        if (qAndA.answerDescription.length > 0) dialog.show()
    }

    private fun showWelcomeDialog() {
        val view = layoutInflater.inflate(R.layout.dialog_welcome, null)
        val dialog = Dialog(this)
        view.findViewById<Button>(com.fentarex.app.R.id.letsGoBtn).setOnClickListener {
            // The first-launch flag is cleared as soon as the button is tapped, before any user
            // data arrives.
            SharedPrefs.setSharedPreferenceBoolean(this, "IS_FIRST_LAUNCH", false)
            // The observer is tied to this activity, not the dialog, so it keeps receiving user
            // updates after the dialog is dismissed.
            userViewModel.getUser().observe(this) {
                this.user = it
                if(selectSentimentValue.equals("")){

                    // A user with an institution gets the institutional sentiment data. Every
                    // other user gets the question sheet.
                    if(user.details.institution != ""){
                        getInstitutionalSentimentData(user)

                    }else {
                        shouldShowQuestionDialogSheet()
                    }
                    // Keeps the sentiment data from being requested again
                    selectSentimentValue="abc"
                }
            }
            dialog.dismiss()
        }
        dialog.setContentView(view)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.show()
    }

}
