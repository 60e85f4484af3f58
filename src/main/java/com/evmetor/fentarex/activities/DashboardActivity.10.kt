package com.evmetor.fentarex.activities

import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.app.Dialog
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.evmetor.fentarex.R
import com.evmetor.fentarex.model.ChannelContent
import com.evmetor.fentarex.model.PopAnayliticsSentimentData
import com.evmetor.fentarex.model.User
import com.evmetor.fentarex.viewmodel.AllLogsViewModels
import com.evmetor.fentarex.viewmodel.GlobalServay_view_model
import com.evmetor.fentarex.viewmodel.UserViewModel
import io.branch.indexing.BranchUniversalObject
import io.branch.referral.BranchError
import io.branch.referral.util.LinkProperties
import java.util.Calendar
import org.json.JSONObject

class DashboardActivity : AppCompatActivity() {

    companion object {
        /**
         * Companion properties are shared by every instance of this activity and persist for as
         * long as the process does. Institutional_id and logsViewModel must be assigned before
         * onStop runs, or reading them throws UninitializedPropertyAccessException.
         */
        private var selectedContent: ChannelContent? = null
        private lateinit var Institutional_id: String
        lateinit var logsViewModel: AllLogsViewModels
    }

    private lateinit var userViewModel: UserViewModel
    private var card_view_data: CardView? = null
    private lateinit var pref: SharedPreferences

    private lateinit var user: User
    private lateinit var globalServayViewModel: GlobalServay_view_model

    private fun showMoodDialog(date: String) {
        val view = layoutInflater.inflate(R.layout.dialog_moods_sheet, null)
        val dialog = BottomSheetDialog(this)

        view.findViewById<LinearLayout>(com.fentarex.app.R.id.happyMoodLayout).setOnClickListener {
            setMood(date, "Happy", dialog)
        }
        view.findViewById<LinearLayout>(com.fentarex.app.R.id.angryMoodLayout).setOnClickListener {
            setMood(date, "Angry", dialog)
        }
        view.findViewById<LinearLayout>(com.fentarex.app.R.id.contentMoodLayout).setOnClickListener {
            setMood(date, "Content", dialog)
        }
        view.findViewById<LinearLayout>(com.fentarex.app.R.id.nervousMoodLayout).setOnClickListener {
            setMood(date, "Nervous", dialog)
        }
        view.findViewById<LinearLayout>(com.fentarex.app.R.id.sadMoodLayout).setOnClickListener {
            setMood(date, "Sad", dialog)
        }
        view.findViewById<LinearLayout>(com.fentarex.app.R.id.sickMoodLayout).setOnClickListener {
            setMood(date, "Sick", dialog)
        }
        view.findViewById<LinearLayout>(com.fentarex.app.R.id.sillyMoodLayout).setOnClickListener {
            setMood(date, "Silly", dialog)
        }
        view.findViewById<LinearLayout>(com.fentarex.app.R.id.tiredMoodLayout).setOnClickListener {
            setMood(date, "Tired", dialog)
        }
        view.findViewById<LinearLayout>(com.fentarex.app.R.id.upsetMoodLayout).setOnClickListener {
            setMood(date, "Upset", dialog)
        }
        view.findViewById<LinearLayout>(com.fentarex.app.R.id.worriedMoodLayout).setOnClickListener {
            setMood(date, "Worried", dialog)
        }

        dialog.setContentView(view)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
    }

    private fun setMood(date: String, mood: String, dialog: BottomSheetDialog) {
        dialog.dismiss()
        // A second pick for the same date replaces the earlier mood, and the whole user object is
        // then written.
        user.moods[date] = mood
        userViewModel.addUserToFirebase(user)
    }

    private fun shareContent() {
        // The !! calls throw NullPointerException when selectedContent, its title or its image is
        // null.
        BranchUniversalObject()
            .setCanonicalIdentifier(user.details.institution)
            .setTitle(selectedContent?.title!!)
            .setContentImageUrl(selectedContent?.image!!)
            .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
            .setLocalIndexMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
            .generateShortUrl(
                this,
                LinkProperties()
                    .addControlParameter(
                        "type",
                        "link"
                    )
                    .addControlParameter(
                        "link",
                        selectedContent?.url
                    )
                    .addControlParameter(
                        "institutionUID",
                        user.details.institution
                    )
                    .addControlParameter(
                        "custom_random",
                        System.currentTimeMillis().toString()
                    )
            ) { url: String?, error: BranchError? ->
                if (error == null) {
                    // The share sheet opens only when link generation succeeds; on error nothing
                    // is shown.
                    shareLink(
                        url
                    )
                }
            }
    }

    override fun onStop() {
        super.onStop()
        Log.e("ddddddddddddddd==", "ddddddddddd")
        pref = getSharedPreferences("pref", 0)
        // If "poptimes" was never stored, the default of 0 makes totalTime the full milliseconds
        // since the epoch.
        val millisTime = pref.getLong("poptimes", 0L)
        val totalTime: Long =
            System.currentTimeMillis() - millisTime
        Log.e("vafffgggggggwe==", totalTime.toString())
        val calendar: Calendar = Calendar.getInstance()
        calendar.timeInMillis = System.currentTimeMillis()
        // Calendar.MONTH is zero-based, hence the +1 below. Both parts are padded to two digits:
        // month index 2 becomes "03" and day 5 becomes "05", giving "yyyy-MM-dd".
        val month: Int = calendar.get(Calendar.MONTH)
        val year: Int = calendar.get(Calendar.YEAR)
        val day: Int = calendar.get(Calendar.DAY_OF_MONTH)
        val new_month: String
        new_month = if (month + 1 < 10) {
            "0" + (month + 1)
        } else {
            "" + (month + 1)
        }
        val new_date: String
        new_date = if (day < 10) {
            "0$day"
        } else {
            day.toString() + ""
        }
        val pop_date = "$year-$new_month-$new_date"
        // Elapsed time is sent in seconds, for example 90500 ms becomes 90.5.
        logsViewModel.getAllLogs(
            Institutional_id.toString(), java.lang.Double.valueOf(
                totalTime.toDouble() / 1000.0
            ), pop_date
        )
    }

    private fun shareLink(url: String?) {
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.putExtra(
            Intent.EXTRA_TEXT,
            "Check out what I found on MentalFlow: $url"
        )
        sendIntent.type = "text/plain"
        startActivity(Intent.createChooser(sendIntent, null))
    }

    fun showNotificationDialogForGlobalServey(keyValue: String, question: String) {
        // Every call adds another observer tied to this activity's lifecycle, and each emission
        // opens a new result dialog.
        globalServayViewModel.getInstitutionResponsePercentages(keyValue).observe(this) {
            showResultGlobalServeyDialog(it, question)
        }
    }

    private fun showResultGlobalServeyDialog(
        jsonObject: JSONObject, question: String,
    ) {
        val view = layoutInflater.inflate(R.layout.after_sentiment_result_show, null)

        val dialog = Dialog(this)

        dialog.setContentView(view)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        dialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        view?.background = null

        dialog.show()


        // Counts arrive as strings and are parsed. A missing key throws JSONException, and a
        // non-numeric value throws NumberFormatException. The neutral count is read from the
        // "natural_count" key.
        val strongly_disagree_count = jsonObject.getString("strongly_disagree_count").toInt()
        val disagree_count = jsonObject.getString("disagree_count").toInt()
        val neutral_count = jsonObject.getString("natural_count").toInt()
        val agree_count = jsonObject.getString("agree_count").toInt()
        val strongly_agree_count = jsonObject.getString("strongly_agree_count").toInt()

        val total = (strongly_disagree_count + disagree_count + neutral_count + agree_count + strongly_agree_count).toDouble()
        // Each share is rounded on its own, so the five can miss 100: counts 1,1,1,0,0 give 33%
        // three times, totalling 99%. When total is 0, each division is NaN and Math.round(NaN)
        // gives 0, so every label shows "0%".
        val strongly_disagree_count_percentage = Math.round(strongly_disagree_count * 100.0 / total)
        val disagree_count_percentage = Math.round(disagree_count * 100.0 / total)
        val neutral_count_percentage = Math.round(neutral_count * 100.0 / total)
        val agree_count_percentage = Math.round(agree_count * 100.0 / total)
        val strongly_agree_count_percentage = Math.round(strongly_agree_count * 100.0 / total)


        // Any failure while filling the labels is swallowed, and the dialog, already shown, stays
        // open.
        try {
            view.findViewById<TextView>(com.fentarex.app.R.id.tv_text_value).text = question
            view.findViewById<TextView>(com.fentarex.app.R.id.tv_strongly_disagree).text =
                "$strongly_disagree_count_percentage%"
            view.findViewById<TextView>(com.fentarex.app.R.id.tv_disagree).text = "$disagree_count_percentage%"
            view.findViewById<TextView>(com.fentarex.app.R.id.tv_natural).text = "$neutral_count_percentage%"
            view.findViewById<TextView>(com.fentarex.app.R.id.tv_agree).text = "$agree_count_percentage%"
            view.findViewById<TextView>(com.fentarex.app.R.id.tv_strolgly_agree).text =
                "$strongly_agree_count_percentage%"
        } catch (_: Exception) {
        }
        val doneButton: Button = view.findViewById(com.fentarex.app.R.id.done_button_after_result)

        val shareIv: ImageView =
            view.findViewById(com.fentarex.app.R.id.iv_share)


        doneButton.setOnClickListener {
            dialog.dismiss()
        }
        card_view_data = view.findViewById<View>(R.id.card_view_data) as CardView
        shareIv.setOnClickListener {
            requestPermission()

        }
    }


    fun showGlobalServeyDialog(
        question: String,
        sentmentData: PopAnayliticsSentimentData,
        notificationId: String,
    ) {
        val view = layoutInflater.inflate(R.layout.sentiment_dialog, null)
        val dialog = BottomSheetDialog(this)


        view.findViewById<TextView>(com.fentarex.app.R.id.tv_text_value).text = sentmentData.text
        view.findViewById<LinearLayout>(com.fentarex.app.R.id.strongly_disagree).setOnClickListener {

            // The sheet is dismissed before the answer is recorded, so it closes even if recording
            // fails.
            dialog.dismiss()
            setGlobalMode(sentmentData, "stronglyDisagree", notificationId)
        }

        view.findViewById<LinearLayout>(com.fentarex.app.R.id.disagree).setOnClickListener {

            dialog.dismiss()
            setGlobalMode(sentmentData, "disagree", notificationId)
        }

        view.findViewById<LinearLayout>(com.fentarex.app.R.id.ll_natural).setOnClickListener {
            dialog.dismiss()
            setGlobalMode(sentmentData, "neutral", notificationId)

        }

        view.findViewById<LinearLayout>(com.fentarex.app.R.id.ll_agree).setOnClickListener {
            dialog.dismiss()
            setGlobalMode(sentmentData, "agree", notificationId)

        }

        view.findViewById<LinearLayout>(com.fentarex.app.R.id.ll_strongly_agree).setOnClickListener {
            dialog.dismiss()
            setGlobalMode(sentmentData, "stronglyAgree", notificationId)

        }


        dialog.setContentView(view)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
    }
}
