package com.evmetor.fentarex.activities

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Observer
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.evmetor.fentarex.R
import com.evmetor.fentarex.model.NotificationTempData
import com.evmetor.fentarex.model.PopAnayliticsSentimentData
import com.evmetor.fentarex.model.QuizModel
import com.evmetor.fentarex.viewmodel.GlobalServay_view_model
import com.evmetor.fentarex.viewmodel.NotificationViewModel
import com.evmetor.fentarex.viewmodel.QuizViewModel
import org.json.JSONObject

class DashboardActivity : AppCompatActivity() {

    private lateinit var globalServayViewModel: GlobalServay_view_model

    private lateinit var notificationViewModel: NotificationViewModel

    private lateinit var quizNotificationViewModel: QuizViewModel

    private var checknew = true

    private var checknew2 = true

    fun setGlobalMode(
        sentmentData: PopAnayliticsSentimentData,
        answer: String,
        notificationId: String
    ) {

        try {

            if (!notificationId.equals("")) {
                notificationViewModel.addUserToReadNotification(notificationId)

                Handler().postDelayed({
                    val intent = Intent()
                    intent.action = "update"
                    intent.putExtra("value", "update")
                    sendBroadcast(intent)
                }, 2000)
            }

        } catch (e: Exception) {
        }

        globalServayViewModel.addUserToFirebase(sentmentData, answer)
            .observe(this, { s ->

                Log.e("efergegerf===", s.toString())

                if (s != null) {
                    Log.e("tttototo", "ttotototo")
                    val jsonObject: JSONObject = s
                    val data: PopAnayliticsSentimentData = PopAnayliticsSentimentData()
                    showResultGlobalServeyDialog(jsonObject, sentmentData.text!!)

                }
            })

    }

    fun showNotificationValue() {

        notificationViewModel.getAllNotificationsCount("").observe(this, Observer { it ->

            var allValues = 0
            var tempList = it as ArrayList<NotificationTempData>
            val listNotifications: ArrayList<String> = ArrayList<String>()
            listNotifications.clear()
            for (item in tempList) {
                val onlyNumber = Math.abs(item.timestamp.toLong())
                if (inLastDay(onlyNumber)) {
                    listNotifications.add(item.notificationId.toString())
                    val dat = Math.abs(item.timestamp.toLong())
                    Log.e("DataP", "e0 :" + dat.toString())
                }
            }

            var tempNew = ArrayList<String>()
            tempNew.clear()
            for (item in listNotifications) {
                if (!tempNew.contains(item))
                    tempNew.add(item)
            }

            allValues = if (tempNew.size > 0)
                tempNew.size
            else
                0

            notificationViewModel.getAllForReadNotifications()
                .observe(this, Observer { it ->
                    var num = it as ArrayList<String>
                    num.retainAll(tempNew)
                    var getNotReadValues = if (num.size > 0)
                        num.size
                    else
                        0

                    var totalnoti = allValues - getNotReadValues

                    if (totalnoti > 0) {
                        if (findViewById<TextView>(com.fentarex.app.R.id.menuHeadingTV).text.equals(getString(R.string.cope_score))) {

                            findViewById<RelativeLayout>(com.fentarex.app.R.id.rel_noti_data).visibility =
                                RelativeLayout.GONE
                        } else {
                            findViewById<RelativeLayout>(com.fentarex.app.R.id.rel_noti_data).visibility =
                                RelativeLayout.VISIBLE
                        }

                        if (totalnoti < 16) {
                            findViewById<TextView>(com.fentarex.app.R.id.tv_notification_value).text =
                                totalnoti.toString()
                        } else {
                            findViewById<TextView>(com.fentarex.app.R.id.tv_notification_value).text = 16.toString()
                        }


                    } else {
                        findViewById<RelativeLayout>(com.fentarex.app.R.id.rel_noti_data).visibility =
                            RelativeLayout.INVISIBLE
                    }
                })
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        checknew = true
        checknew2 = true
    }

    fun getQuizAnswerfromServer(keyValue: String) {

        quizNotificationViewModel.getAnswerNotification(keyValue)
            .observe(this, Observer {

                val jsonObject: JSONObject = it
                showQuilzAnswerDialog(jsonObject)

            })
    }

    fun showQuilzAnswerDialog(jsonObject: JSONObject) {

        val dialogView = layoutInflater.inflate(R.layout.dialog_question_answer, null)
        val dialog = Dialog(this)
        var answer_percentage = jsonObject.getString("answer_percentage")
        var question = jsonObject.getString("question")
        var answer_desciption = jsonObject.getString("answer_desciption")
        var correct_option = jsonObject.getString("correct_option")
        jsonObject.getString("check_value")
        var loginUserAnswer = jsonObject.getString("login_user_answer")
        var learnMore = jsonObject.getString("learnmore")

        if (loginUserAnswer == correct_option) {
            //if the user is correct
            dialogView.findViewById<ImageView>(com.fentarex.app.R.id.answerIV)
                .setImageResource(R.drawable.ic_check)
            dialogView.findViewById<TextView>(com.fentarex.app.R.id.responseTV).text = getString(R.string.correct)


        } else {
            //else if the user is wrong
            dialogView.findViewById<ImageView>(com.fentarex.app.R.id.answerIV)
                .setImageResource(R.drawable.ic_close)
            dialogView.findViewById<TextView>(com.fentarex.app.R.id.responseTV).text = getString(R.string.incorrect)

        }
        if (learnMore.count() > 4) {
            dialogView.findViewById<Button>(com.fentarex.app.R.id.learnMore2).visibility = View.VISIBLE
        } else {
            dialogView.findViewById<Button>(com.fentarex.app.R.id.learnMore2).visibility = View.GONE
        }
        dialogView.findViewById<Button>(com.fentarex.app.R.id.learnMore2)
            .setOnClickListener { v ->
                dialog.dismiss()

                val videoOrNot = if (learnMore.contains(".mp4")) {
                    "Video"
                } else {
                    "NotVideo"
                }
                if (learnMore.count() > 4) {
                    val mainIntent =
                        Intent(applicationContext, WebViewRedirect::class.java)
                    mainIntent.putExtra("URL_TO_OPEN", learnMore)
                    mainIntent.putExtra("VIDEO_OR_NOT", videoOrNot)
                    mainIntent.putExtra("LINK_ACTUAL_TYPE", "popQuizLearnMore")
                    startActivity(mainIntent)
                }
            }

        dialogView.findViewById<TextView>(com.fentarex.app.R.id.questionTV).text = question.toString()
        dialogView.findViewById<TextView>(com.fentarex.app.R.id.answerDescTV).text = answer_desciption.toString()
        dialogView.findViewById<TextView>(com.fentarex.app.R.id.userStatsTV).text =
            answer_percentage + "% of users have answered this correctly."

        dialogView.findViewById<Button>(com.fentarex.app.R.id.doneBtn).setOnClickListener {
            dialog.dismiss()
        }

        dialogView.findViewById<Button>(com.fentarex.app.R.id.viewCopeScoreBtn).setOnClickListener {

            dialog.dismiss()

            try {
                val drawerLayout =
                    findViewById<DrawerLayout>(com.fentarex.app.R.id.drawerLayout) as androidx.drawerlayout.widget.DrawerLayout
                drawerLayout.closeDrawers()
            } catch (e: Exception) {
            }

            val copeScoreLayout = findViewById<LinearLayout>(com.fentarex.app.R.id.copeScoreLayout)
            copeScoreLayout.performClick()
        }

        // Set the custom view to the dialog
        dialog.setContentView(dialogView)

        // Make the default window background transparent
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Set the dialog's size to match_parent for full-screen effect
        dialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        // Show the dialog
        dialog.show()

    }

    fun showQuilzQuestionDialog(
        question: String,
        sentmentData: QuizModel,
        notificationId: String
    ) {
        val dialogView = layoutInflater.inflate(R.layout.pop_quiz_question_layout, null)
        val dialog = BottomSheetDialog(this)
        dialogView.findViewById<TextView>(com.fentarex.app.R.id.questionTV_popquiz).text =
            sentmentData.questionText

        dialogView.findViewById<TextView>(com.fentarex.app.R.id.tv_option_first).visibility =
            TextView.GONE
        dialogView.findViewById<TextView>(com.fentarex.app.R.id.tv_option_second).visibility =
            TextView.GONE
        dialogView.findViewById<TextView>(com.fentarex.app.R.id.tv_option_third).visibility =
            TextView.GONE
        dialogView.findViewById<TextView>(com.fentarex.app.R.id.tv_option_fourth).visibility =
            TextView.GONE

        dialogView.findViewById<TextView>(com.fentarex.app.R.id.tv_option_first).text =
            sentmentData.option1
        dialogView.findViewById<TextView>(com.fentarex.app.R.id.tv_option_second).text =
            sentmentData.option2
        dialogView.findViewById<TextView>(com.fentarex.app.R.id.tv_option_third).text =
            sentmentData.option3
        dialogView.findViewById<TextView>(com.fentarex.app.R.id.tv_option_fourth).text =
            sentmentData.option4

        if (sentmentData.option1!! != "") {
            dialogView.findViewById<TextView>(com.fentarex.app.R.id.tv_option_first).visibility =
                TextView.VISIBLE
        }
        if (sentmentData.option2!! != "") {
            dialogView.findViewById<TextView>(com.fentarex.app.R.id.tv_option_second).visibility =
                TextView.VISIBLE
        }
        if (sentmentData.option3!! != "") {
            dialogView.findViewById<TextView>(com.fentarex.app.R.id.tv_option_third).visibility =
                TextView.VISIBLE
        }
        if (sentmentData.option4!! != "") {
            dialogView.findViewById<TextView>(com.fentarex.app.R.id.tv_option_fourth).visibility =
                TextView.VISIBLE
        }

        dialogView.findViewById<TextView>(com.fentarex.app.R.id.tv_option_first).setOnClickListener { v ->

            dialog.dismiss()
            setQuizQuestionAnswer(sentmentData, sentmentData.option1!!, notificationId)


        }
        dialogView.findViewById<TextView>(com.fentarex.app.R.id.tv_option_second).setOnClickListener { v ->

            dialog.dismiss()
            setQuizQuestionAnswer(sentmentData, sentmentData.option2!!, notificationId)


        }
        dialogView.findViewById<TextView>(com.fentarex.app.R.id.tv_option_third).setOnClickListener { v ->

            dialog.dismiss()
            setQuizQuestionAnswer(sentmentData, sentmentData.option3!!, notificationId)


        }
        dialogView.findViewById<TextView>(com.fentarex.app.R.id.tv_option_fourth).setOnClickListener { v ->

            dialog.dismiss()
            setQuizQuestionAnswer(sentmentData, sentmentData.option4!!, notificationId)


        }

        dialog.setContentView(dialogView)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        dialog.show()
    }

    fun setQuizQuestionAnswer(
        quizData: QuizModel,
        optionValue: String,
        notificationId: String
    ) {

        try {

            if (!notificationId.equals("")) {
                notificationViewModel.addUserToReadNotification(notificationId)

                Handler().postDelayed({
                    val intent = Intent()
                    intent.action = "update"
                    intent.putExtra("value", "update")
                    sendBroadcast(intent)
                }, 2000)
            }

        } catch (e: Exception) {
        }

        quizNotificationViewModel.addUserToFirebase(quizData, optionValue)
            .observe(this, { s ->

                getQuizAnswerfromServer(quizData.keyValue!!)

                try {
                    val intent = Intent()
                    intent.action = "update"
                    intent.putExtra("value", "update")
                    sendBroadcast(intent)
                } catch (e: Exception) {
                }
                Log.e("efergegerf===", s.toString())
            })


    }


}
