package com.evmetor.fentarex.activities

import android.app.Dialog
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.evmetor.fentarex.R
import com.evmetor.fentarex.model.PopPledgeParcData
import com.evmetor.fentarex.util.Constants
import com.evmetor.fentarex.viewmodel.NotificationViewModel
import com.evmetor.diversityapp.model.FeedbackParcData
import com.evmetor.diversityapp.viewmodel.GlobalPopPledgeModel
import com.evmetor.diversityapp.viewmodel.InstPopFeedBackViewModel
import com.evmetor.diversityapp.viewmodel.InstitutionPopPledgeModel
import com.evmetor.diversityapp.viewmodel.PopFeedBackViewModelAdmin
import kotlinx.android.synthetic.main.after_feedback_dialog.view.*
import kotlinx.android.synthetic.main.after_pledge_result_show.view.*
import org.json.JSONObject

class DashboardActivity : AppCompatActivity() {

    private lateinit var instFeedackViewModel: InstPopFeedBackViewModel
    private lateinit var institutionPopPledgeViewModel: InstitutionPopPledgeModel
    private lateinit var globalPopPledgeModel: GlobalPopPledgeModel
    private lateinit var pref: SharedPreferences
    private lateinit var notificationViewModel: NotificationViewModel
    private lateinit var adminFeeedbackViewModel: PopFeedBackViewModelAdmin
    private lateinit var card_view_data: CardView

    companion object {
        /**
         * Shared by every instance of the activity. Reading it before it is assigned throws
         * UninitializedPropertyAccessException, so the institution submit paths depend on it being
         * set first.
         */
        private lateinit var Institutional_id: String
    }

    private fun addFeedbackValue(answer: String, sentmentData2: FeedbackParcData, notificationId: String) {
        // An empty notificationId means there is no notification to mark as read. Any failure here
        // is swallowed so the feedback is still submitted.
        try {
            if (notificationId != "")
                notificationViewModel.addUserToReadNotification(notificationId)
        } catch (e: java.lang.Exception) {

        }


        // The observer is tied to this activity's lifecycle. A null response shows nothing.
        instFeedackViewModel.addUserToFirebasePopFeedback(sentmentData2, Institutional_id, answer.toString())
            .observe(this, Observer { response ->
                if (response != null) {

                    // The progress dialog stays up for 800 ms before the confirmation dialog
                    // replaces it.
                    Constants.showProgressDialog(this)
                    Handler().postDelayed({
                        Constants.dismissProgressDialog()
                        showAfterFeedbackDialog()
                    }, 800)
                }
            })

    }

    private fun addFeedbackValue2(answer: String, sentmentData2: FeedbackParcData, notificationId: String) {
        try {
            if (notificationId != "")
                notificationViewModel.addUserToReadNotification(notificationId)
        } catch (e: java.lang.Exception) {

        }
        adminFeeedbackViewModel.addUserToFirebasePopFeedback(sentmentData2, answer.toString())
            .observe(this, Observer { response ->
                if (response != null) {

                    Constants.showProgressDialog(this)

                    Handler().postDelayed({

                        Constants.dismissProgressDialog()

                        showAfterFeedbackDialog()
                    }, 800)


                }
            })


    }

    fun showAfterFeedbackDialog() {
        var builder = layoutInflater.inflate(R.layout.after_feedback_dialog, null)

        var dialog = Dialog(this)
        dialog.setContentView(builder)

        // The transparent window background and full-screen size let the inflated layout draw its
        // own backdrop across the whole screen.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        builder?.apply {
            background = null
        }
        dialog.show()

        var done_feedback = builder.doneFeedback
        done_feedback.setOnClickListener {

            dialog.dismiss()


        }
    }

    private fun addPledgeValue(answer: Int, sentmentData2: PopPledgeParcData, notificationId: String) {

        try {
            if (notificationId != "")
                notificationViewModel.addUserToReadNotification(notificationId)
        } catch (e: java.lang.Exception) {

        }




        // The answer code is sent as its decimal string, e.g. 2 becomes "2".
        institutionPopPledgeViewModel.addUserToFirebasePopPledge(sentmentData2, Institutional_id, answer.toString())
            .observe(this, Observer { response ->
                if (response != null) {


                    showResultAfterPledgeDialog(
                        response,
                        sentmentData2.questionText!!,
                        sentmentData2.answerDescription!!
                    )


                }
            })

    }

    private fun addPledgeValue2(answer: Int, sentmentData2: PopPledgeParcData, notificationId: String) {

        try {
            if (notificationId != "")
                notificationViewModel.addUserToReadNotification(notificationId)
        } catch (e: java.lang.Exception) {

        }




        globalPopPledgeModel.addUserToFirebase(sentmentData2, answer.toString())
            .observe(this, Observer { response ->
                if (response != null) {


                    showResultAfterPledgeDialog2(
                        response,
                        sentmentData2.questionText!!,
                        sentmentData2.answerDescription!!
                    )


                }
            })

    }

    fun showResultAfterPledgeDialog(
        jsonObject: JSONObject?,
        questionText: String,
        answerDescription: String
    ) {
        var builder = layoutInflater.inflate(R.layout.after_pledge_result_show, null)

        var dialog = Dialog(this)
        dialog.setContentView(builder)

        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        builder?.apply {
            background = null
        }
        dialog.show()

        var resultImage = builder.findViewById<ImageView>(R.id.resultImager)
        // The logo URL is read from preferences, with an empty string when it is not set.
        var logoUrl = pref.getString("side_bar", "")
        Glide.with(this).load(logoUrl).into(resultImage)
        // The field keeps the card of the most recently opened result dialog; the share task
        // captures that card.
        card_view_data = builder.findViewById<CardView>(R.id.card_view_data_popPledger)
        var done_button = builder.findViewById<Button>(R.id.done_button_pledge)
        var tv_text_value_pop12 = builder.findViewById<TextView>(R.id.tv_text_value_pop12r)
        var tv_text_value_pop12_descr = builder.findViewById<TextView>(R.id.tv_text_value_pop12_descr)
        var txYesr = builder.findViewById<TextView>(R.id.txYesrr)
        var txNor = builder.findViewById<TextView>(R.id.txNorr)
        var txNotSurer = builder.findViewById<TextView>(R.id.txNotSurerr)
        builder.tv_text_value_pop12r.text = questionText
        builder.tv_text_value_pop12_descr.text = answerDescription
        // getString throws JSONException if a key is absent, and toInt throws
        // NumberFormatException if the value is not an integer string.
        var yes = jsonObject!!.getString("yes")
        var yesInt = yes.toInt()
        var no = jsonObject!!.getString("no")
        var noInt = no.toInt()
        var notSure = jsonObject!!.getString("not_sure")
        var notSureInt = notSure.toInt()
        // Share of each answer in percent of all answers
        val howmuchYesPercentage = (yesInt * 100.0) / (yesInt + noInt + notSureInt)
        val yesPercentageRound = Math.round(howmuchYesPercentage)
        val howmuchNoPercentage = (noInt * 100.0) / (yesInt + noInt + notSureInt)
        val noPercentageRound = Math.round(howmuchNoPercentage)
        val howmuchNotSurePercentage = (notSureInt * 100.0) / (yesInt + noInt + notSureInt)
        val notSurePercentageRound = Math.round(howmuchNotSurePercentage)

        try {

            builder.tv_text_value_pop12r.text = questionText
            builder.tv_text_value_pop12_descr.text = answerDescription
            builder.txYesrr.text = yesPercentageRound.toDouble().toString() + "%"
            builder.txNorr.text = noPercentageRound.toDouble().toString() + "%"
            builder.txNotSurerr.text = notSurePercentageRound.toDouble().toString() + "%"
        } catch (e: Exception) {
        }
        var iv_share_popledger = builder.iv_share_popledger
        iv_share_popledger.setOnClickListener {
            // The share icon is hidden for 1500 ms, then shown again, while permission is
            // requested and the card is handed to the task.
            builder.iv_share_popledger.visibility = View.GONE

            requestPermission()

            Handler().postDelayed({
                builder.iv_share_popledger.visibility = View.VISIBLE

            }, 1500)
            MyAsynckTask(card_view_data, this!!).execute()
        }


        builder.done_button_pledge.setOnClickListener {

            dialog.dismiss()


        }
    }

    private fun popPledgeOptionClick11(
        dialog: BottomSheetDialog,
        sentmentData: PopPledgeParcData,
        activity: DashboardActivity,
        notificationId: String,
        view: View
    ) {
        dialog.dismiss()
        if (sentmentData.isInstutionChanel) {
            // Answer code 0 for this option; sentmentData.isInstutionChanel picks the
            // institution-scoped submit, which uses Institutional_id, over the global one.
            activity.addPledgeValue(0, sentmentData, notificationId)
        } else {
            activity.addPledgeValue2(0, sentmentData, notificationId)

        }
    }

    private fun popPledgeOptionClick12(
        dialog: BottomSheetDialog,
        sentmentData: PopPledgeParcData,
        activity: DashboardActivity,
        notificationId: String,
        view: View
    ) {
        dialog.dismiss()
        if (sentmentData.isInstutionChanel) {
            // This option sends answer code 2, not 1; the codes do not follow the handler
            // numbering.
            activity.addPledgeValue(2, sentmentData, notificationId)
        } else {
            activity.addPledgeValue2(2, sentmentData, notificationId)

        }
    }

    private fun popPledgeOptionClick13(
        dialog: BottomSheetDialog,
        sentmentData: PopPledgeParcData,
        activity: DashboardActivity,
        notificationId: String,
        view: View
    ) {
        dialog.dismiss()
        if (sentmentData.isInstutionChanel) {
            // This option sends answer code 1.
            activity.addPledgeValue(1, sentmentData, notificationId)
        } else {
            activity.addPledgeValue2(1, sentmentData, notificationId)

        }
    }

}
