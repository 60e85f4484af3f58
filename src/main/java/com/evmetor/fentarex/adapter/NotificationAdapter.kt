/*
 * Lists in-app notifications in a RecyclerView. The adapter only forwards the per-type callbacks,
 * view models, lifecycle owner, context and institution id into every holder. Each holder's
 * bindNotification picks the title, icon and share-button visibility from questionType and type,
 * fills in the message and formatted time, and observes a read-state LiveData that shows or hides
 * the unread dot. It also installs the share handler, which builds a Branch short link for the
 * system share sheet, and the row handler, which packs identifiers into a JSON string for the
 * matching callback.
 */
package com.evmetor.fentarex.adapter

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.firebase.auth.FirebaseAuth
import com.evmetor.fentarex.R
import com.evmetor.fentarex.model.NotificationTempData
import com.evmetor.fentarex.viewmodel.CopeScoreViewModel
import com.evmetor.fentarex.viewmodel.GlobalServay_view_model
import com.evmetor.fentarex.viewmodel.InstitutionalSentimentViewModel
import com.evmetor.fentarex.viewmodel.NotificationViewModel
import com.evmetor.fentarex.viewmodel.QuizViewModel
import com.evmetor.fentarex.viewmodel.SmartNotificationViewModel
import com.evmetor.diversityapp.viewmodel.INotificationViewModel
import com.evmetor.diversityapp.viewmodel.IPledgeadminNotificationViewModel
import com.evmetor.diversityapp.viewmodel.adminFeedbackNotifiactionViewmOdel
import com.evmetor.diversityapp.viewmodel.instFeedbackNotifiactionViewModel

import io.branch.indexing.BranchUniversalObject
import io.branch.referral.util.ContentMetadata
import io.branch.referral.util.LinkProperties

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

import kotlin.math.abs
import kotlin.reflect.KFunction1

import kotlinx.android.synthetic.main.item_notification.view.*

import org.json.JSONObject

/**
 * Each KFunction1 callback receives a JSON string built when a row is tapped. The view models
 * supply read-state streams that are observed against viewLifecycleOwner, so those observers end
 * when that owner is destroyed.
 */
class NotificationAdapter(
    private val notificationViewModel: NotificationViewModel,
    private val notifications: ArrayList<NotificationTempData>,
    private val showQuestion: KFunction1<String, Unit>,
    private val showSentimentQuestion: KFunction1<String, Unit>,
    private val showGlobalServeyQuestion: KFunction1<String, Unit>,
    private val showQuizQuestion: KFunction1<String, Unit>,
    private val showSmartNotification: KFunction1<String, Unit>,
    private val showPledgeQuestion: KFunction1<String, Unit>,
    private val showFeedbackQuestion: KFunction1<String, Unit>,
    private val globalServayViewModel: GlobalServay_view_model,
    private val viewLifecycleOwner: LifecycleOwner,
    private val institutionSementicsViewModel: InstitutionalSentimentViewModel,
    private val iNotificationViewModel: INotificationViewModel,
    private val iPledgeadminNotificationViewModel: IPledgeadminNotificationViewModel,
    private val instFeedbackNotifiactionViewModel: instFeedbackNotifiactionViewModel,
    private val adminFeedbackNotifiactionViewmOdel: adminFeedbackNotifiactionViewmOdel,
    private val copeScoreViewModel: CopeScoreViewModel,
    private val context: Context,
    val Institution_id: String,
    private val quizNotificationViewModel: QuizViewModel,
    private val smartNotificationViewModel: SmartNotificationViewModel
) : RecyclerView.Adapter<NotificationAdapter.NotificationHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationHolder {
        // Uses the ViewGroup.inflate extension at the end of this file with attachToRoot false,
        // because RecyclerView attaches holder views itself.
        val v = parent.inflate(R.layout.item_notification, false)
        // Every holder gets the same shared references; nothing passed here is specific to a row.
        return NotificationHolder(v,
            showQuestion,showSentimentQuestion,showGlobalServeyQuestion,showQuizQuestion,showSmartNotification,showPledgeQuestion,showFeedbackQuestion,notificationViewModel,globalServayViewModel,viewLifecycleOwner,institutionSementicsViewModel,iNotificationViewModel,iPledgeadminNotificationViewModel,instFeedbackNotifiactionViewModel,adminFeedbackNotifiactionViewmOdel,copeScoreViewModel,context,Institution_id,quizNotificationViewModel,smartNotificationViewModel)
    }

    override fun getItemCount(): Int {
        return notifications.size
    }

    override fun onBindViewHolder(holder: NotificationHolder, position: Int) {
        Log.e("efafafcawFDAwd", notifications.size.toString())
        // Binding is the only per-position work. The holder keeps the notification object, not the
        // position.
        holder.bindNotification(notifications[position])
    }

    /**
     * A holder is rebound many times as rows scroll. bindNotification therefore has to reset
     * whatever an earlier notification left behind, the dot subscription above all.
     */
    class NotificationHolder(
        v: View,
        val showQuestion: KFunction1<String, Unit>,
        val showSentimentQuestion: KFunction1<String, Unit>,
        val showGlobalServeyQuestion: KFunction1<String, Unit>,
        val showQuizQuestion: KFunction1<String, Unit>,
        val showSmartNotification: KFunction1<String, Unit>,
        val showPledgeQuestion: KFunction1<String, Unit>,
        val showFeedbackQuestion: KFunction1<String, Unit>,
        val notificationViewModel: NotificationViewModel,
        val globalServayViewModel: GlobalServay_view_model,
        val viewLifecycleOwner: LifecycleOwner,
        val institutionSementicsViewModel: InstitutionalSentimentViewModel,
        val iNotificationViewModel: INotificationViewModel,
        val iPledgeadminNotificationViewModel: IPledgeadminNotificationViewModel,
        val instFeedbackNotifiactionViewModel: instFeedbackNotifiactionViewModel,
        val adminFeedbackNotifiactionViewmOdel: adminFeedbackNotifiactionViewmOdel,
        val copeScoreViewModel: CopeScoreViewModel,
        val context: Context,
        val Institution_id: String,
        val quizNotificationViewModel: QuizViewModel,
        val smartNotificationViewModel: SmartNotificationViewModel
    ) : RecyclerView.ViewHolder(v) {
        private var view: View = v
        private var notification: NotificationTempData? =null
        /**
         * dotSource and dotObserver hold the single subscription made in the fallback read-state
         * branch, so the next bind can detach it. Subscriptions made in the other branches are not
         * stored here.
         */
        private var dotSource: LiveData<*>? = null
        private var dotObserver: Observer<Any?>? = null


        fun bindNotification(notification: NotificationTempData) {
            this.notification = notification
            // Detaching first stops the previous notification's LiveData from toggling the dot on
            // a reused row.
            dotObserver?.let { dotSource?.removeObserver(it) }
            dotSource = null
            dotObserver = null
            // Clearing cancels any Glide load still running for the previous notification, so its
            // image cannot arrive after the new icon is set. Branches that show an institution
            // image start a fresh request.
            Glide.with(context).clear(view.notificationIV)

            Log.e("CheckingT", "notification_type==" + notification.questionType)
            Log.e("CheckingT", "notification_type11==" + notification.type)


            // questionType is tested before type, and the first match wins. For example,
            // questionType "iCommit" with type "iCommit" takes the questionType branch, never the
            // later type-only branch.
            if (notification.questionType == "quiz") {
                view.titleTV.text = "You have a question!"
                view.shareIV.visibility = View.GONE
                view.notificationIV.setImageResource(R.drawable.ic_cope_score_notification)
            } else if (notification.questionType == "trivia") {
                view.titleTV.text = "You have a new question!"
                view.shareIV.visibility = View.GONE
                view.notificationIV.setImageResource(R.drawable.ic_cope_score_notification)
            } else if (notification.questionType == "sentiment") {
                view.titleTV.text = "You have a new survey!"
                view.shareIV.visibility = View.GONE
                view.notificationIV.setImageResource(R.drawable.sentiment_right_side_icon)
            } else if (notification.questionType == "ArticleContent" || notification.questionType == "PopTalks" || notification.questionType == "CopeTalks" || notification.questionType == "PopMedia" || notification.questionType == "CharacterBlast" || notification.questionType == "SurveyResults") {
                view.titleTV.setText(notification.title)
                view.shareIV.visibility = View.VISIBLE
                view.notificationIV.setImageResource(R.drawable.cope_admin_noti)
            } else if (notification.questionType == "CopeCasts" ) {
                view.titleTV.setText(notification.title)
                view.shareIV.visibility = View.VISIBLE
                view.notificationIV.setImageResource(R.drawable.cope_admin_noti)
            } else if (notification.questionType == "iCommit") {
                // Non-institution iCommit rows use a bundled drawable. Otherwise institutionImage
                // is loaded with Glide, and any exception from starting that load is printed,
                // leaving the cleared image.
                if (notification.isInstitutionNotification == false) {
                    view.messageTV.setText(notification.text)
                    view.shareIV.visibility = View.GONE

                    view.titleTV.setText("You have a iCommit Opportunity")
                    view.notificationIV.setImageResource(R.drawable.i_commit_notification)
                } else {
                    view.shareIV.visibility = View.GONE
                    view.titleTV.setText("You have a iCommit Opportunity")
                    view.messageTV.setText(notification.text)

                    try {
                        Glide.with(context).load(notification.institutionImage).into(view.notificationIV)

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

            } else if (notification.questionType == "copeFeedback" || notification.type== "copeFeedback") {
                if (notification.isInstitutionNotification == false) {
                    view.titleTV.setText("You have a FlowFeedback Opportunity!")
                    view.messageTV.setText(notification.text)
                    view.shareIV.visibility = View.GONE
                    view.notificationIV.setImageResource(R.drawable.feedback_notif)
                } else {
                    view.titleTV.setText("You have a FlowFeedback Opportunity!")
                    view.messageTV.setText(notification.text)
                    view.shareIV.visibility = View.GONE
                    try {
                        Glide.with(context).load(notification.institutionImage).into(view.notificationIV)

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

            } else if (notification.type == "iCommit") {
                if (notification.isInstitutionNotification == true) {
                    view.titleTV.setText("Fentarex")
                    view.shareIV.visibility = View.VISIBLE
                    Glide.with(context).load(notification.institutionImage).into(view.notificationIV)

                } else {
                    view.titleTV.setText("Fentarex")
                    view.shareIV.visibility = View.VISIBLE
                    view.notificationIV.setImageResource(R.drawable.cope_admin_noti)
                }
            }

            // Set for every notification after the branches, so the message is always the
            // notification text.
            view.messageTV.setText(notification.text)
            // The pattern gives month/day/two-digit year with 12-hour time and an AM/PM marker,
            // using the device's default locale and time zone.
            val sdf = SimpleDateFormat("MM/dd/yy hh:mm a")


            // timestamp is treated as seconds and scaled to milliseconds. abs turns a negative
            // result positive: for example, -90 becomes -90000 and then 90000 ms.
            view.dateTV.setText(sdf.format(Date(abs((notification.timestamp * 1000).toLong()))))

            // The listener is replaced on every bind, so a reused row shares its current
            // notification. The helper is chosen by questionType, and anything unmatched falls
            // back to sharing the plain text.
            view.shareIV.setOnClickListener {
                if (notification.questionType == "ArticleContent") {
                    // Articles use a builder with a fixed message. The other content types pass a
                    // metadata type key and a label that is inserted into the message.
                    shareDeepLinkData0("link", notification.content, "Article", "result")
                } else if (notification.questionType == "PopTalks" || notification.questionType == "CopeTalks") {
                    shareDeepLinkData("copeTalkLink", notification.content, "FlowTalks", "FlowTalks result")

                } else if (notification.questionType == "PopMedia") {
                    shareDeepLinkData("link", notification.content, "CharacterBlast", "CharacterBlast result")

                } else if (notification.questionType == "CopeCasts") {
                    shareDeepLinkData("copeAudioLink", notification.content, "FlowCast", "FlowCast result")

                } else if (notification.questionType == "SurveyResults") {
                    Log.e("efafafcawFDAwd", notification.toString() + "::::::" + notification.surveyId)
                    // Survey results use the builder that also embeds the institution id and
                    // surveyId as link metadata.
                    shareDeepLinkData2("analyticsLink", notification.content, notification, "Survey", "survey result")
                } else {
                    shareText(notification.text)
                }
            }
            // Read-state block: each branch asks a different view model and has its own rule for
            // showing iv_dot_value. Types with no branch here, such as CharacterBlast, use the
            // fallback lookup by notification id.
            if (notification.questionType == "quiz") {
                quizNotificationViewModel.getAllGlobalServayQuestionsList(
                    notification!!.questionUid!!, notification!!.notificationId!!,
                    context,
                    notificationViewModel, viewLifecycleOwner
                ).observe(viewLifecycleOwner) { obs ->
                    var json_obj = JSONObject(obs)
                    // Each emitted value is parsed as a JSON object, and an answer_not of "true"
                    // hides the dot. A value that is not a valid JSON object or lacks the key
                    // throws JSONException inside the observer.
                    if (json_obj.getString("answer_not") == "true") {
                        Log.e("fAEEEEEEEEFkjkjk====", "Quiz Solved")
                        view.findViewById<ImageView>(R.id.iv_dot_value).visibility = View.INVISIBLE
                    } else {
                        view.findViewById<ImageView>(R.id.iv_dot_value).visibility = View.VISIBLE
                    }
                }

            } else if (notification.type == "globalsurvey") {
                // For globalsurvey, the string "true" means read and any other value shows the
                // dot. A quiz that also has type globalsurvey uses the quiz rule, because that
                // test comes first.
                globalServayViewModel.getNotificationReadState(
                    notification!!.questionUid!!, notificationViewModel,
                    notification!!.notificationId!!,
                    viewLifecycleOwner, context!!
                ).observe(viewLifecycleOwner) { obs ->
                    if (obs == "true") {
                        view.findViewById<ImageView>(R.id.iv_dot_value).visibility = View.INVISIBLE
                    } else {
                        view.findViewById<ImageView>(R.id.iv_dot_value).visibility = View.VISIBLE
                    }
                }
            } else if (notification.type == "globalsurvey") {
                globalServayViewModel.getNotificationReadState(
                    notification!!.questionUid!!, notificationViewModel,
                    notification!!.notificationId!!,
                    viewLifecycleOwner, context!!
                ).observe(viewLifecycleOwner) { obs ->
                    if (obs == "true") {
                        view.findViewById<ImageView>(R.id.iv_dot_value).visibility = View.INVISIBLE
                    } else {
                        view.findViewById<ImageView>(R.id.iv_dot_value).visibility = View.VISIBLE
                    }
                }
            } else if (notification.questionType == "trivia") {
                // From here on, an empty string means unread and shows the dot, and any other
                // value hides it.
                copeScoreViewModel.getNotificationReadState(
                    notification!!.questionUid!!, notificationViewModel,
                    notification!!.notificationId!!,
                    viewLifecycleOwner, context!!
                ).observe(viewLifecycleOwner) { obs ->
                    if (obs == "") {
                        view.findViewById<ImageView>(R.id.iv_dot_value).visibility = View.VISIBLE
                    } else {
                        view.findViewById<ImageView>(R.id.iv_dot_value).visibility = View.INVISIBLE
                    }
                }
            } else if (notification.questionType == "sentiment") {
                institutionSementicsViewModel.getNotificationReadState(
                    notification!!.questionUid!!, notificationViewModel,
                    notification!!.notificationId!!,
                    viewLifecycleOwner, context!!
                ).observe(viewLifecycleOwner) { obs ->
                    if (obs == "") {
                        view.findViewById<ImageView>(R.id.iv_dot_value).visibility = View.VISIBLE
                    } else {
                        view.findViewById<ImageView>(R.id.iv_dot_value).visibility = View.INVISIBLE
                    }
                }
            } else if (notification.questionType == "ArticleContent" || notification.questionType == "PopTalks" || notification.questionType == "CopeTalks" || notification.questionType == "PopMedia" || notification.questionType == "SurveyResults" || notification.questionType == "PopCasts" || notification.questionType == "CopeCasts") {
                // Smart-content state is looked up by notification id alone, with the view model
                // passed into its own method.
                smartNotificationViewModel.getNotificationReadState(
                    smartNotificationViewModel,
                    notification!!.notificationId!!,
                    viewLifecycleOwner, context!!
                ).observe(viewLifecycleOwner) { obs ->
                    if (obs == "") {
                        view.findViewById<ImageView>(R.id.iv_dot_value).visibility = View.VISIBLE
                    } else {
                        view.findViewById<ImageView>(R.id.iv_dot_value).visibility = View.INVISIBLE
                    }
                }
            } else if (notification.questionType == "iCommit") {
                // iCommit picks the institution view model or the admin pledge view model by
                // isInstitutionNotification.
                if (notification.isInstitutionNotification == true) {
                    iNotificationViewModel.getNotificationReadState(
                        iNotificationViewModel!!,
                        notification!!.notificationId!!,
                        viewLifecycleOwner, context!!
                    ).observe(viewLifecycleOwner) { obs ->
                        if (obs == "") {
                            view.findViewById<ImageView>(R.id.iv_dot_value).visibility = View.VISIBLE
                        } else {
                            view.findViewById<ImageView>(R.id.iv_dot_value).visibility = View.INVISIBLE
                        }
                    }
                } else {
                    iPledgeadminNotificationViewModel.getNotificationReadState(
                        iPledgeadminNotificationViewModel,
                        notification!!.notificationId!!,
                        viewLifecycleOwner, context!!
                    ).observe(viewLifecycleOwner) { obs ->
                        if (obs == "") {
                            view.findViewById<ImageView>(R.id.iv_dot_value).visibility = View.VISIBLE
                        } else {
                            view.findViewById<ImageView>(R.id.iv_dot_value).visibility = View.INVISIBLE
                        }
                    }
                }
            } else if (notification.questionType == "copeFeedback") {
                // Both copeFeedback branches query iNotificationViewModel with identical
                // arguments, so the flag does not change the lookup here.
                if (notification.isInstitutionNotification == true) {
                    iNotificationViewModel.getNotificationReadState(
                        iNotificationViewModel!!,
                        notification!!.notificationId!!,
                        viewLifecycleOwner, context!!
                    ).observe(viewLifecycleOwner) { obs ->
                        if (obs == "") {
                            view.findViewById<ImageView>(R.id.iv_dot_value).visibility = View.VISIBLE
                        } else {
                            view.findViewById<ImageView>(R.id.iv_dot_value).visibility = View.INVISIBLE
                        }
                    }
                } else {
                    iNotificationViewModel.getNotificationReadState(
                        iNotificationViewModel!!,
                        notification!!.notificationId!!,
                        viewLifecycleOwner, context!!
                    ).observe(viewLifecycleOwner) { obs ->
                        if (obs == "") {
                            view.findViewById<ImageView>(R.id.iv_dot_value).visibility = View.VISIBLE
                        } else {
                            view.findViewById<ImageView>(R.id.iv_dot_value).visibility = View.INVISIBLE
                        }
                    }
                }
            } else {
                // Only this fallback keeps references to its source and observer, so the next bind
                // removes it before subscribing again.
                val observer = Observer<Any?> { obs ->
                        if (obs == "") {
                            view.findViewById<ImageView>(R.id.iv_dot_value).visibility = View.VISIBLE
                        } else {
                            view.findViewById<ImageView>(R.id.iv_dot_value).visibility = View.INVISIBLE
                        }
                    }
                // notificationId must be non-null, or the !! throws before anything is observed.
                dotSource = notificationViewModel.getSingleNotifications(notification!!.notificationId!!, context!!)
                dotSource?.observe(viewLifecycleOwner, observer)
                dotObserver = observer
            }

            view.setOnClickListener {
                // Disabling the row blocks repeat taps until the delayed post re-enables it 3000
                // ms later. The row is disabled even when no branch below matches.
                view.isEnabled = false
                val firebaseUser = FirebaseAuth.getInstance().currentUser
                if (firebaseUser != null) {
                    val userId = firebaseUser!!.uid
                }

                // Each branch packs identifiers into a JSON string for exactly one callback. Every
                // field read with !! must be non-null, or the tap throws NullPointerException.
                if (notification.questionType == "quiz") {
                    val jso = JSONObject()
                    jso.put("questionUid", notification!!.questionUid!!)
                    jso.put("notificationId", notification!!.notificationId!!)
                    showQuizQuestion(jso.toString())
                } else if (notification.type == "globalsurvey") {
                    Log.e("gsgvrwsgrsg", "fewfwefwefwsf")
                    val jso = JSONObject()
                    jso.put("questionUid", notification!!.questionUid!!)
                    jso.put("notificationId", notification!!.notificationId!!)
                    showGlobalServeyQuestion(jso.toString())
                } else if (notification.questionType == "ArticleContent" || notification.questionType == "PopTalks" || notification.questionType == "CopeTalks" || notification.questionType == "PopMedia" || notification.questionType == "SurveyResults" || notification.questionType == "CopeCasts") {
                    // The smart-content payload carries content, notificationId, type (set from
                    // questionType) and surveyId. Because of the !!, surveyId must be non-null
                    // even for non-survey types.
                    val json = JSONObject()
                    json.put("content", notification.content!!)
                    json.put("notificationId", notification!!.notificationId!!)
                    json.put("type", notification.questionType!!)
                    json.put("surveyId", notification.surveyId!!)
                    showSmartNotification(json.toString())
                    Log.e("Checklop", json.toString());
                } else if (notification.questionType == "trivia") {
                    val jsoo = JSONObject()
                    jsoo.put("questionUid", notification!!.questionUid!!)
                    jsoo.put("notificationId", notification!!.notificationId!!)
                    showQuestion(jsoo.toString())
                } else if (notification.questionType == "sentiment") {
                    val jso = JSONObject()
                    jso.put("questionUid", notification!!.questionUid!!)
                    jso.put("notificationId", notification!!.notificationId!!)
                    showSentimentQuestion(jso.toString())
                } else if (notification.questionType == "iCommit") {
                    val jso = JSONObject()
                    // type is copied as stored, and notificationType carries the institution flag
                    // as text, such as "true" or "false", so the receiver can tell institution
                    // pledges from admin ones.
                    jso.put("type", notification!!.type!!)
                    jso.put("questionUid", notification!!.questionUid!!)
                    jso.put("notificationId", notification!!.notificationId!!)
                    jso.put("notificationType", java.lang.String.valueOf(notification!!.isInstitutionNotification))
                    showPledgeQuestion(jso.toString())
                } else if (notification.questionType == "copeFeedback") {
                    val jso = JSONObject()
                    jso.put("type", notification!!.type!!)
                    jso.put("questionUid", notification!!.questionUid!!)
                    jso.put("notificationId", notification!!.notificationId!!)
                    // Same payload shape as iCommit, but it goes to the feedback callback.
                    jso.put("notificationType", java.lang.String.valueOf(notification!!.isInstitutionNotification))
                    showFeedbackQuestion(jso.toString())
                }


                // Re-enable the row after a short delay to prevent double taps
                Handler().postDelayed({

                    // The no-argument Handler posts to the looper of the thread that handled the
                    // click, which is the main thread. If the row was rebound in the meantime, the
                    // reused view is the one re-enabled.
                    view.isEnabled = true

                }, 3000)


            }
        }

        /**
         * Builds a public Branch object whose metadata carries the link content, the type key, the
         * institution id and the survey id. identifier serves as canonical id, title and link
         * feature.
         */
        private fun shareDeepLinkData2(type: String, content: String?, data: NotificationTempData, identifier: String, shareType: String) {

            val buo = BranchUniversalObject()
                .setCanonicalIdentifier(identifier)
                .setTitle(identifier)
                .setContentDescription("Check out\u00a0the latest #inclusion " + shareType + " from diversitypop:")
                .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                .setLocalIndexMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                .setContentMetadata(
                    ContentMetadata()
                        .addCustomMetadata("link", content)
                        .addCustomMetadata("type", type)
                        .addCustomMetadata("instID", Institution_id)
                        .addCustomMetadata("analyticsUid", data.surveyId)
                )
            // Campaign and stage are fixed for every share from this adapter.
            val lp = LinkProperties()
                .setFeature(identifier)
                .setCampaign("content_sharing")
                .setStage("new user")


            // generateShortUrl reports back asynchronously. Only a call with a null error reaches
            // the share sheet, so a failed link shares nothing.
            buo.generateShortUrl(context, lp) { url, error ->
                if (error == null) {
                    shareData(url, "Check out\u00a0the latest #inclusion " + shareType + " from diversitypop:")
                }
            }
        }


        /**
         * Builds a public Branch object for articles with only link and type metadata. The message
         * text is fixed rather than built from shareType.
         */
        private fun shareDeepLinkData0(type: String, content: String?, identifier: String, shareType: String) {

            val buo = BranchUniversalObject()
                .setCanonicalIdentifier(identifier)
                .setTitle(identifier)
                .setContentDescription("Check out\u00a0what I found on MentalFLow:")
                .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                .setLocalIndexMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                .setContentMetadata(
                    ContentMetadata()
                        .addCustomMetadata("link", content)
                        .addCustomMetadata("type", type)
                )
            val lp = LinkProperties()
                .setFeature(identifier)
                .setCampaign("content_sharing")
                .setStage("new user")


            // As with the other builders, the share sheet opens only when the short link was
            // created without error.
            buo.generateShortUrl(context, lp) { url, error ->
                if (error == null) {
                    shareData(url, "Check out\u00a0what I found on MentalFlow:")
                }
            }
        }

        /**
         * Builds a public Branch object with link and type metadata. The message names the content
         * kind through shareType, for example "FlowCast".
         */
        private fun shareDeepLinkData(type: String, content: String?, identifier: String, shareType: String) {

            val buo = BranchUniversalObject()
                .setCanonicalIdentifier(identifier)
                .setTitle(identifier)
                .setContentDescription("Check out\u00a0the latest #inclusion " + shareType + " from MentalFLow:")
                .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                .setLocalIndexMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                .setContentMetadata(
                    ContentMetadata()
                        .addCustomMetadata("link", content)
                        .addCustomMetadata("type", type)
                )
            val lp = LinkProperties()
                .setFeature(identifier)
                .setCampaign("content_sharing")
                .setStage("new user")


            // The same shareType-based message is sent along with the URL once the short link
            // succeeds.
            buo.generateShortUrl(context, lp) { url, error ->
                if (error == null) {
                    shareData(url, "Check out\u00a0the latest #inclusion " + shareType + " from MentalFLow:")
                }
            }
        }


        fun shareData(url: String, sharetype: String) {

            // The initial empty value is always overwritten by url before it is used.
            var urlLink = ""

            val share = Intent()
            share.action = Intent.ACTION_SEND
            urlLink = url
            // The extra text is the message followed directly by the URL, with no space after the
            // colon that ends each message.
            share.putExtra(Intent.EXTRA_TEXT, sharetype + urlLink)
            share.type = "text/plain"
            // A null chooser title leaves the system default heading. The chooser is started from
            // the row view's context.
            val shareIntent = Intent.createChooser(share, null)
            view.context.startActivity(shareIntent)
        }


        /**
         * Used when no deep-link type matches. It shares the notification text as it is.
         */
        private fun shareText(text: String?) {
            val share = Intent()
            share.action = Intent.ACTION_SEND
            share.putExtra(Intent.EXTRA_TEXT, text)
            share.type = "text/plain"
            val shareIntent = Intent.createChooser(share, null)
            view.context.startActivity(shareIntent)
        }
    }
}

// Inflates the given layout into this parent without attaching it by default
fun ViewGroup.inflate(layoutRes: Int, attachToRoot: Boolean = false): View {
    // Passing this as the root lets the inflater apply layout params declared in the XML, while
    // attachToRoot false leaves attaching to the caller.
    return LayoutInflater.from(context).inflate(layoutRes,this,attachToRoot)
}
