package com.evmetor.fentarex.activities

import android.Manifest
import android.app.Dialog
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.evmetor.fentarex.R
import com.evmetor.fentarex.model.SentimentTempData
import com.evmetor.fentarex.model.User
import com.evmetor.fentarex.viewmodel.InstitutionalSentimentViewModel
import com.evmetor.fentarex.viewmodel.NotificationViewModel
import com.evmetor.fentarex.viewmodel.UserViewModel
import org.json.JSONObject

class DashboardActivity : AppCompatActivity() {

    private lateinit var pref: SharedPreferences
    private lateinit var userViewModel: UserViewModel
    private lateinit var institutionSementicsViewModel: InstitutionalSentimentViewModel
    private lateinit var user: User
    private lateinit var notificationViewModel: NotificationViewModel
    private lateinit var card_view_data: CardView

    fun showResultAfterPledgeDialog2(
        jsonObject: JSONObject?,
        questionText: String,
        answerDescription: String
    ) {
        val view: View = layoutInflater.inflate(R.layout.after_pledge_result_show, null)
        val dialog = Dialog(this)
        dialog.setContentView(view)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // MATCH_PARENT makes the dialog fill the screen instead of wrapping its content, and the
        // transparent window shows only the layout's own background.
        dialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        view?.background = null

        dialog.show()

        val resultImager = view.findViewById<View>(R.id.resultImager) as ImageView
        var imgUrl = pref.getString("side_bar" , "")

        Glide
            .with(this)
            .load(R.drawable.ic_cop_logo)
            .into(resultImager);

        // This field is overwritten each time a result dialog is built, so it always holds the
        // card of the latest one.
        card_view_data = view.findViewById(R.id.card_view_data_popPledger) as CardView
        val done_button = view.findViewById<View>(R.id.done_button_pledge) as Button
        val tv_text_value = view.findViewById<View>(R.id.tv_text_value_pop12r) as TextView
        val tv_text_description = view.findViewById<View>(R.id.tv_text_value_pop12_descr) as TextView
        val tv_yes_response = view.findViewById<View>(R.id.txYesrr) as TextView
        val tv_no_response = view.findViewById<View>(R.id.txNorr) as TextView
        val tv_notsure_response = view.findViewById<View>(R.id.txNotSurerr) as TextView

        val question: TextView = view.findViewById(com.fentarex.app.R.id.tv_text_value_pop12r)
        question.text = questionText

        val answerDescriptionTV: TextView = view.findViewById(com.fentarex.app.R.id.tv_text_value_pop12_descr)
        answerDescriptionTV.text = answerDescription

        // jsonObject must be non-null and each count must be an integer string. Otherwise this
        // throws outside the try below.
        val yesVotes = jsonObject!!.getString("yes").toInt()
        val noVotes = jsonObject!!.getString("no").toInt()
        val notSureVotes = jsonObject!!.getString("not_sure").toInt()

        // The total is a Double, so zero votes give 0.0/0.0 = NaN, and Math.round(NaN) returns 0,
        // so every option shows 0 instead of throwing. Rounding each share separately means the
        // values need not add to 100: 1/1/1 gives 33, 33, 33.
        val total = (yesVotes + noVotes + notSureVotes).toDouble()

        // Calculate percentages
        val yesPercentage = Math.round(100 * yesVotes / total)
        val noPercentage = Math.round(100 * noVotes / total)
        val notSurePercentage = Math.round(100 * notSureVotes / total)


        // The rounded longs go through Double.toString, so 3 yes and 1 no out of 4 show as "75.0%"
        // and "25.0%", with the decimal.
        try {
            question.text = questionText
            answerDescriptionTV.text = answerDescription
            (view.findViewById(com.fentarex.app.R.id.txYesrr) as TextView).text =
                java.lang.Double.toString(yesPercentage.toDouble()) + "%"
            (view.findViewById(com.fentarex.app.R.id.txNorr) as TextView).text =
                java.lang.Double.toString(noPercentage.toDouble()) + "%"
            (view.findViewById(com.fentarex.app.R.id.txNotSurerr) as TextView).text =
                java.lang.Double.toString(notSurePercentage.toDouble()) + "%"


        } catch (e: Exception) {
        }

        (view.findViewById(com.fentarex.app.R.id.iv_share_popledger) as ImageView).setOnClickListener { v ->
            (view.findViewById(com.fentarex.app.R.id.iv_share_popledger) as ImageView).visibility = View.GONE

            // The permission request returns at once, so the task below starts without waiting for
            // the user's answer.
            requestPermission()
            // The icon is hidden while sharing and shown again 1500 ms later, so it cannot be
            // tapped again during that time.
            Handler().postDelayed(
                {
                    (view.findViewById(com.fentarex.app.R.id.iv_share_popledger) as ImageView).visibility = View.VISIBLE
                },
                1500
            )
            MyAsynckTask(card_view_data, this).execute()

        }

        (view.findViewById(com.fentarex.app.R.id.done_button_pledge) as Button).setOnClickListener { v ->
            dialog.dismiss()
        }

    }


    fun showSentimentDialog(question: String, sentmentData: SentimentTempData, notificationId: String) {

        // Any failure while building the sheet is only logged, and no sheet is shown.
        try {
            val view: View = layoutInflater.inflate(R.layout.sentiment_dialog, null)
            val dialog = BottomSheetDialog(this)

            // This runs only on cancel (back press or touch outside). The answer buttons call
            // dismiss(), which does not fire it, so that path goes on to the result dialog
            // instead.
            dialog.setOnCancelListener { dialog ->
                userViewModel.getUser().observe(this) {user->
                    this.user = user!!

                    try {
                        getInstitutionDetails(user);
                    }catch (ex:Exception){
                        ex.printStackTrace()
                    }
                    try {
                        showLaunchDialogs()
                    }catch (ex:Exception){
                        ex.printStackTrace()
                    }
                }
            }

            val text_question: TextView =
                view.findViewById(com.fentarex.app.R.id.tv_text_value)
            text_question.text = question



            // Each option closes the sheet first, then submits its answer key, which is one of
            // "stronglyDisagree", "disagree", "neutral", "agree" or "stronglyAgree".
            view.findViewById<LinearLayout>(com.fentarex.app.R.id.strongly_disagree).setOnClickListener {
                dialog.dismiss()
                (this)?.setSementicsMode(sentmentData, "stronglyDisagree", notificationId)
            }

            view.findViewById<LinearLayout>(com.fentarex.app.R.id.disagree).setOnClickListener {
                dialog.dismiss()
                (this)?.setSementicsMode(sentmentData, "disagree", notificationId)
            }




            view.findViewById<LinearLayout>(com.fentarex.app.R.id.ll_natural).setOnClickListener {
                dialog.dismiss()
                (this)?.setSementicsMode(sentmentData, "neutral", notificationId)

            }


            view.findViewById<LinearLayout>(com.fentarex.app.R.id.ll_agree).setOnClickListener {
                dialog.dismiss()
                (this)?.setSementicsMode(sentmentData, "agree", notificationId)
            }


            view.findViewById<LinearLayout>(com.fentarex.app.R.id.ll_strongly_agree).setOnClickListener {
                dialog.dismiss()
                (this)?.setSementicsMode(sentmentData, "stronglyAgree", notificationId)
            }

            dialog.setContentView(view)
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setSementicsMode(
        sentmentData: SentimentTempData,
        answer: String,
        notificationId: String
    ) {
        try {
            // An empty id means there is no notification to mark as read. Failures here are
            // swallowed, so the answer is still sent below.
            if (!notificationId.equals("")) {
                notificationViewModel.addUserToReadNotification(notificationId)
            }
            } catch (e: Exception) {
            }


        institutionSementicsViewModel.addUserToFirebase(sentmentData, answer)
            .observe(this) { jsonObject ->


                if (jsonObject != null) {
                    Log.e("tttototo", "ttotototo")
                    showResultAfterSentimentDialog(
                        jsonObject,
                        sentmentData.getText()!!
                    )

                }
            }
    }


    fun showNotificationDialogForSentiment(user: User, keyValue: String, question: String) {

        institutionSementicsViewModel.getInstitutionResponsePercentages(user,keyValue)
            .observe(this) { jsonObject ->

                showResultAfterSentimentDialog(jsonObject, question)

            }
    }


    private fun showResultAfterSentimentDialog(jsonObject: JSONObject, question:String) {

        val view: View = layoutInflater.inflate(R.layout.after_sentiment_result_show, null)
        val dialog = Dialog(this)
        dialog.setContentView(view)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        view?.background = null

        dialog.show()

        var imgUrl = pref.getString("side_bar" , "")



            Glide
                .with(this)
                .load(imgUrl)
                .into(view.findViewById<ImageView>(com.fentarex.app.R.id.answerIV_sentiment));


            // Each count must be an integer string, or toInt throws NumberFormatException, which
            // nothing here catches.
            val strongly_disagree_percentage = jsonObject.getString("strongly_disagree_count").toInt()
            val disagree_percentage = jsonObject.getString("disagree_count").toInt()
            val natural_percentage = jsonObject.getString("natural_count").toInt()
            val agree_percentage = jsonObject.getString("agree_count").toInt()
            val strongly_agree_percentage = jsonObject.getString("strongly_agree_count").toInt()

            // As in the pledge result, all-zero counts make totalVotes 0.0 and every
            // Math.round(NaN) is 0. With counts 2, 1, 1, 0, 0 the total is 4.0 and the labels read
            // 50%, 25%, 25%, 0%, 0%.
            val totalVotes = (strongly_disagree_percentage + disagree_percentage + natural_percentage + agree_percentage + strongly_agree_percentage).toDouble()

            // Calculate percentages
            val strongly_disagree_percentage2 = (Math.round(strongly_disagree_percentage * 100.0 / totalVotes))
            val disagree_percentage2 = (Math.round(disagree_percentage * 100.0 / totalVotes))
            val natural_percentage2 = (Math.round(natural_percentage * 100.0 / totalVotes))
            val agree_percentage2 = (Math.round(agree_percentage * 100.0 / totalVotes))
            val strongly_agree_percentage2 = (Math.round(strongly_agree_percentage * 100.0 / totalVotes))





            (view.findViewById(com.fentarex.app.R.id.tv_text_value) as TextView).text = question
            val strongly_disagreeTV: TextView = view.findViewById(com.fentarex.app.R.id.tv_strongly_disagree)
            strongly_disagreeTV.text = strongly_disagree_percentage2.toString() + "%"

            val disagreeTV: TextView = view.findViewById(com.fentarex.app.R.id.tv_disagree)
            disagreeTV.text = disagree_percentage2.toString() + "%"


            val naturalTV: TextView = view.findViewById(com.fentarex.app.R.id.tv_natural)
            naturalTV.text = natural_percentage2.toString() + "%"

            val agreeTV: TextView = view.findViewById(com.fentarex.app.R.id.tv_agree)
            agreeTV.text = agree_percentage2.toString() + "%"

            val strongly_agreeTV: TextView = view.findViewById(com.fentarex.app.R.id.tv_strolgly_agree)
            strongly_agreeTV.text = strongly_agree_percentage2.toString() + "%"


            // This replaces the card stored by any earlier result dialog.
            card_view_data = view.findViewById(R.id.card_view_data) as CardView

            (view.findViewById(com.fentarex.app.R.id.iv_share) as ImageView).setOnClickListener { v ->
                requestPermission()
            }


            (view.findViewById(com.fentarex.app.R.id.done_button_after_result) as Button).setOnClickListener { v ->
                dialog.dismiss()
                // Closing the results reloads the user and runs the institution and launch steps,
                // the same as cancelling the question sheet.
                userViewModel.getUser().observe(this) { user ->
                    this!!.user = user // Store the User object in the global variable

                    getInstitutionDetails(user);


                    showLaunchDialogs()
                }
            }



    }



    private fun requestPermission() {
        // Runtime permission prompts exist only from API 23; below that, permissions are granted
        // at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 111 is the request code passed back to onRequestPermissionsResult.
            requestPermissions(
                arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ), 111
            )
        }
    }
}
