/*
 * Runs the signed-in user's main screen: a drawer, a horizontal channel menu, and one content area
 * into which replaceFragment swaps each destination after setUpHeader restyles the header. The
 * first user result checks institution expiry, loads its cover, requests channels and starts the
 * launch prompts. The channel list then fills both menus and opens the redirected screen or
 * Explore. Launch prompts are chained LiveData observers over the feedback, pledge, sentiment and
 * quiz sources, and the first pending question is shown. Each answer is posted through a ViewModel
 * and answered with a percentage dialog whose card MyAsynckTask can save and share. The "pref"
 * file holds "poptimes", timed by onStop, and the logo URL "side_bar"; an "update" broadcast
 * refreshes the unread badge.
 */
package com.evmetor.fentarex.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.StrictMode
import android.util.Log
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.auth.FirebaseAuth
import com.evmetor.fentarex.R
import com.evmetor.fentarex.model.Channel
import com.evmetor.fentarex.model.ChannelContent
import com.evmetor.fentarex.model.ChannelContentPopTimes
import com.evmetor.fentarex.model.User
import com.evmetor.fentarex.util.SharedPrefs
import com.evmetor.fentarex.viewmodel.AllLogsViewModels
import com.evmetor.fentarex.viewmodel.ChannelViewModel
import com.evmetor.fentarex.viewmodel.CheckinViewModel
import com.evmetor.fentarex.viewmodel.ContentDetailViewModel
import com.evmetor.fentarex.viewmodel.CopeScoreViewModel
import com.evmetor.fentarex.viewmodel.GlobalServay_view_model
import com.evmetor.fentarex.viewmodel.InstitutionViewModel
import com.evmetor.fentarex.viewmodel.InstitutionalSentimentViewModel
import com.evmetor.fentarex.viewmodel.NotificationViewModel
import com.evmetor.fentarex.viewmodel.QuizViewModel
import com.evmetor.fentarex.viewmodel.SmartNotificationViewModel
import com.evmetor.fentarex.viewmodel.UserViewModel
import com.evmetor.diversityapp.viewmodel.GlobalPopPledgeModel
import com.evmetor.diversityapp.viewmodel.INotificationViewModel
import com.evmetor.diversityapp.viewmodel.InstPopFeedBackViewModel
import com.evmetor.diversityapp.viewmodel.InstitutionPopPledgeModel
import com.evmetor.diversityapp.viewmodel.PopFeedBackViewModelAdmin
import androidx.lifecycle.ViewModelProvider
import java.io.File
import android.app.Dialog
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.firebase.auth.FirebaseUser
import com.evmetor.fentarex.fragments.CopeMediaFragment
import com.evmetor.fentarex.fragments.copeTalks.CopeTalksFragment
import com.evmetor.fentarex.fragments.popAnaylitics.PopAnalyticsFragment
import com.evmetor.fentarex.model.PopPledgeParcData
import com.evmetor.fentarex.model.SentimentTempData
import com.evmetor.diversityapp.model.FeedbackParcData
import org.json.JSONException
import org.json.JSONObject
import android.os.Handler
import android.view.ViewGroup
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.evmetor.fentarex.util.Constants
import kotlinx.android.synthetic.main.after_feedback_dialog.view.*
import kotlinx.android.synthetic.main.after_pledge_result_show.view.*
import android.Manifest
import android.content.pm.PackageManager
import android.text.TextUtils
import android.view.Gravity
import android.widget.FrameLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evmetor.fentarex.fragments.CopeScoreFragment
import com.evmetor.fentarex.fragments.SavedContentFragment
import com.evmetor.fentarex.fragments.WebViewFragment
import com.evmetor.fentarex.model.QuizModel
import com.evmetor.fentarex.submitPopTalks.SelctionPopTalksActivity
import com.evmetor.fentarex.util.Constant
import java.util.Calendar
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import com.fentarex.app.R as AppR
import com.evmetor.fentarex.fragments.CopeTimesFragment
import com.evmetor.fentarex.fragments.MyProgress
import com.evmetor.fentarex.fragments.PopPledgefragment
import com.evmetor.fentarex.util.CommonFunctions
import androidx.core.content.ContextCompat
import com.evmetor.fentarex.fragments.ChannelContentFragment
import com.evmetor.fentarex.fragments.ExploreFragment
import com.evmetor.fentarex.fragments.PopAudioFragmentNew
import com.evmetor.fentarex.fragments.TopContentPagerFragment
import android.view.LayoutInflater
import android.view.View.GONE
import android.widget.RelativeLayout
import androidx.drawerlayout.widget.DrawerLayout
import com.evmetor.fentarex.model.Sponsorship
import androidx.core.view.GravityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.evmetor.fentarex.fragments.NotificationFragment
import com.evmetor.fentarex.model.QAndA
import java.util.Random
import com.evmetor.fentarex.model.PopAnayliticsSentimentData
import io.branch.indexing.BranchUniversalObject
import io.branch.referral.BranchError
import io.branch.referral.util.LinkProperties
import com.evmetor.fentarex.model.NotificationTempData
import android.graphics.Canvas
import android.graphics.RectF
import android.media.MediaScannerConnection
import android.os.AsyncTask
import androidx.core.content.FileProvider
import com.gdacciaro.iOSDialog.iOSDialog
import com.gdacciaro.iOSDialog.iOSDialogBuilder
import com.gdacciaro.iOSDialog.iOSDialogClickListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import java.io.FileOutputStream
import java.io.IOException
import java.util.ArrayList
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Must be started with an extras bundle and with a signed-in Firebase user, because onCreate
 * dereferences both with !!. Most members look their views up with findViewById on every call, so
 * they only work after setContentView has run in onCreate.
 */
class DashboardActivity : AppCompatActivity() {


    /**
     * Source of the current user. onCreate attaches an observer to getUser() and then calls
     * getUser with the signed-in uid. The dialog follow-ups attach further observers to getUser()
     * to refresh this.user before restarting the launch dialogs.
     */
    private lateinit var userViewModel: UserViewModel

    /**
     * Marks notifications as read for the answer handlers. It also supplies the two lists that
     * showNotificationValue compares to compute the unread badge.
     */
    private lateinit var notificationViewModel: NotificationViewModel

    /**
     * Used only by addNotificationReadValue, which marks a notification read through it.
     */
    private lateinit var smartNotificationViewModel: SmartNotificationViewModel


    private lateinit var contentDetailViewModel: ContentDetailViewModel

    /**
     * Private preference file "pref". It holds "poptimes" (creation time in milliseconds),
     * "side_bar" (institution logo URL written by getInstitutionDetails) and one redirection value
     * key per redirection type. showLaunchDialogs11 and onStop reassign it to the same file.
     */
    private lateinit var pref: SharedPreferences
    var pref_times: SharedPreferences? = null
    /**
     * Marks institution pledge notifications read in addInstPledgeNotificationReadValue.
     */
    private lateinit var iNotificationViewModel: INotificationViewModel

    /**
     * Provides the yes/no questions: the qAndAs LiveData, the pick of an unanswered question,
     * answer posting and the share of users who answered correctly.
     */
    private lateinit var copeScoreViewModel: CopeScoreViewModel
    private lateinit var logsViewModelCopeTime: AllLogsViewModels

    /**
     * Once-only guard for the launch prompt chain. onCreate sets it to "". The user observers in
     * showLaunchDialogs11 and showWelcomeDialog start the chain only while it is "" and then set
     * it to "abc", so later user emissions do not start the chain again.
     */
    private lateinit var selectSentimentValue: String

    /**
     * Supplies the institution cover photo and name that getInstitutionDetails puts in the header.
     */
    private lateinit var institutionViewModel: InstitutionViewModel
    /**
     * Assigned by every user observer. shouldShowMoodSetDialog, the CopeTimes drawer item and
     * setMood read it, so those paths throw UninitializedPropertyAccessException if they run
     * before the first user result.
     */
    private lateinit var user : User

    /**
     * Global survey source. onCreate assigns it twice; ViewModelProvider returns the same instance
     * for the same owner and class, so the second assignment changes nothing.
     */
    private lateinit var globalServayViewModel: GlobalServay_view_model

    /**
     * Institution sentiment source: the pending question, answer posting, and the per-answer
     * counts for the result dialog.
     */
    private lateinit var institutionSementicsViewModel: InstitutionalSentimentViewModel

    /**
     * Chooses the branch in topContentListMethod and setUpHorizontalMenu. True opens top-content
     * pages with the app-logo header; false opens channel screens with the channel's own header
     * and sponsor. The top-content drawer item sets it true, while channel taps, the redirections
     * and the open helpers set it false.
     */
    var isTopContent = true

    /**
     * Its getF call is made once, from the first user result, and its channels LiveData feeds
     * onChannelsLoaded.
     */
    private lateinit var channelsViewModel: ChannelViewModel

    /**
     * Server channels with three local entries appended by onChannelsLoaded. An entry's index here
     * is the position that setUpHorizontalMenu and addChannelToLayout use.
     */
    private var channelsList = arrayListOf<Channel>()

    /**
     * These are shared by every DashboardActivity instance. The lateinit view models must be
     * assigned before any read, or access throws UninitializedPropertyAccessException.
     * Companion properties are shared by every instance of this activity and persist for as
     * long as the process does. Institutional_id and logsViewModel must be assigned before
     * onStop runs, or reading them throws UninitializedPropertyAccessException.
     */
    companion object {
        // Institution key passed to the institution check-ins, the institution feedback and pledge
        // posts, and the onStop time log. It is refreshed from each user result.
        private lateinit var Institutional_id: String
        /**
         * This lives in the companion object, so every instance shares it. It and Institutional_id
         * must be assigned before the check-in loads and the tap handlers below use them.
         */
        // Assigned on every onCreate, so these hold the ViewModels of the latest created instance.
        // Reading them before any onCreate throws UninitializedPropertyAccessException.
        lateinit var checkinViewModel: CheckinViewModel
        // onStop sends the seconds since "poptimes", the institution id and today's date through
        // this ViewModel.
        lateinit var logsViewModel: AllLogsViewModels
        // The content item the header actions act on. articleTitle, the share button and
        // onPinClick read it, and onPinClick dereferences it with !!, so pinning needs it set.
        var selectedContent: ChannelContent? = null
        var selectedContentPopTimes: ChannelContentPopTimes? = null
    }

    /**
     * Set to the given position whenever topContentListMethod or setUpHorizontalMenu finds an
     * entry at that position; it stays -1 until then.
     */
    var menuPosition: Int = -1

    /**
     * Redirection extras read in onCreate. redirectionType picks the screen onChannelsLoaded
     * opens: "cope_media", "pop_anayltics", "pop_talks", or anything else for Explore. The value
     * is saved in "pref" under a key chosen by that type.
     */
    private var reditrectionValue = ""
    private var redirectionType: String? = ""

    /**
     * Registered in onResume and unregistered in onPause, so it only hears "update" broadcasts
     * while the screen is resumed. Each broadcast recounts the badge.
     */
    private lateinit var receiver: BroadcastReceiver


    /**
     * Quiz source: the latest unanswered quiz, answer posting, and the answer summary shown
     * afterwards.
     */
    private lateinit var quizNotificationViewModel: QuizViewModel

    /**
     * Global pledge source: the pending question and answer posting, used when a pledge is not an
     * institution one.
     */
    private lateinit var globalPopPledgeModel: GlobalPopPledgeModel

    /**
     * Institution pledge source, used by addPledgeValue together with Institutional_id.
     */
    private lateinit var institutionPopPledgeViewModel: InstitutionPopPledgeModel

    /**
     * Institution feedback source. It is asked first for a pending question and used to post
     * institution feedback answers.
     */
    private lateinit var instFeedbackViewModel: InstPopFeedBackViewModel

    /**
     * Admin feedback source. It is asked when no institution feedback is pending and used to post
     * those answers.
     */
    private lateinit var adminFeedbackViewModel: PopFeedBackViewModelAdmin

    private  var bitmap: Bitmap?=null
    /**
     * The result card that MyAsynckTask renders to an image. Each result dialog points it at its
     * own card, so a capture uses the card of the dialog opened last. The permission callback
     * reads it, so a result dialog must have set it first.
     */
    private  lateinit var card_view_data:CardView

    /**
     * Guards attaching the user observer in onCreate. It starts true on each new instance and is
     * set false once the observer is attached.
     */
    var checknew = true

    /**
     * Makes the first user result run the one-time setup only once per instance, even though the
     * user LiveData may deliver again. The setup is the expiry check, the institution header, the
     * channel request and the launch dialogs.
     */
    var checknew2 = true

    /**
     * Horizontal menu for the top-content view: the entries of channelsList other than those named
     * CopeTalks or FlowCasts, plus a local "Explore" entry at the end. Set by onChannelsLoaded.
     * The top-content drawer item and openAnyChannels read it, so they need the channels to have
     * loaded.
     */
    private lateinit var topContentDataList:ArrayList<Channel>

    /**
     * Order matters. The ViewModels are bound first because showNotificationValue and the
     * observers use them, and the user observer is attached before getUser(uid) is called.
     * setUpEvents runs last, after the layout is set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)

        // Stores this screen's creation time as "poptimes"; onStop subtracts it from the stop
        // time. commit writes synchronously, so the value is stored before any later read.
        pref = getSharedPreferences("pref", MODE_PRIVATE)
        pref.edit().putLong("poptimes",System.currentTimeMillis()).commit()
        // ViewModelProvider(this) ties each ViewModel to this activity and returns the same
        // instance for the same class. logsViewModel and logsViewModelCopeTime are therefore one
        // object.
        quizNotificationViewModel = ViewModelProvider(this)[QuizViewModel::class.java]
        checkinViewModel = ViewModelProvider(this)[CheckinViewModel::class.java]
        globalPopPledgeModel = ViewModelProvider(this)[GlobalPopPledgeModel::class.java]
        institutionPopPledgeViewModel = ViewModelProvider(this)[InstitutionPopPledgeModel::class.java]
        instFeedbackViewModel = ViewModelProvider(this)[InstPopFeedBackViewModel::class.java]
        adminFeedbackViewModel = ViewModelProvider(this)[PopFeedBackViewModelAdmin::class.java]
        logsViewModelCopeTime = ViewModelProvider(this)[AllLogsViewModels::class.java]
        iNotificationViewModel = ViewModelProvider(this)[INotificationViewModel::class.java]
        globalServayViewModel= ViewModelProvider(this)[GlobalServay_view_model::class.java]

        logsViewModel = ViewModelProvider(this)[AllLogsViewModels::class.java]
        // Both lines require the activity to be started with an extras bundle, and a missing
        // bundle throws here. A missing key gives the empty default.
        redirectionType=intent.extras!!.getString("redirectionType","")
        reditrectionValue=intent.extras!!.getString("reditrectionValue","")
        // This lives in the companion object, so every instance shares it. It is an empty string
        // until a user's institution has been saved (the redeem stores it), and the user observer
        // below overwrites it.
        Institutional_id= SharedPrefs.getSharedPreferenceString(applicationContext,
            "Institutional_id", "")
        // The !! makes a missing signed-in user throw here, before anything else loads.
        Log.e("feffffffffef",FirebaseAuth.getInstance().currentUser?.uid!!)
        channelsViewModel = ViewModelProvider(this)[ChannelViewModel::class.java]

        contentDetailViewModel = ViewModelProvider(this)[ContentDetailViewModel::class.java]

        copeScoreViewModel = ViewModelProvider(this)[CopeScoreViewModel::class.java]

        userViewModel = ViewModelProvider(this)[UserViewModel::class.java]

        notificationViewModel = ViewModelProvider(this)[NotificationViewModel::class.java]
        institutionViewModel = ViewModelProvider(this)[InstitutionViewModel::class.java]
        smartNotificationViewModel = ViewModelProvider(this)[SmartNotificationViewModel::class.java]
        institutionSementicsViewModel = ViewModelProvider(this)[InstitutionalSentimentViewModel::class.java]
        globalServayViewModel= ViewModelProvider(this)[GlobalServay_view_model::class.java]

        // Needs notificationViewModel, bound above. It counts unread notifications for the
        // institution id stored in the preferences.
        showNotificationValue()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                val m = StrictMode::class.java.getMethod("disableDeathOnFileUriExposure")
                m.invoke(null)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        /**
         * creating directory
         */

        val root = File(Environment.getExternalStorageDirectory().absolutePath + "/", "Handcare")

        // Creates the Handcare folder on external storage when it is missing; MyAsynckTask also
        // creates it before writing a capture.
        if (!root.exists()) {
            root.mkdirs()
        }


        // Built here so that onResume, which follows onCreate, can register it.
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                showNotificationValue()
            }

        }

        // Reset on every creation so the launch prompt chain can run once for this instance.
        selectSentimentValue = ""



        // True on a fresh instance, so the observer below is attached once per onCreate.
        if (checknew){

            userViewModel.getUser().observe(this, { user ->

                this.user = user
                // Each user result refreshes the companion id and its stored copy, so later
                // institution calls and the badge count use the user's current institution.
                Institutional_id = user.details.institution

                SharedPrefs.setSharedPreferenceString(
                    applicationContext,
                    "Institutional_id",
                    this.user.details.institution
                )

                // The block below runs only for the first user result of this instance.
                // checkExpiration may finish the activity, getInstitutionDetails fills the header,
                // getF asks for channels and showLaunchDialogs11 starts the prompts.
                if (checknew2){
                    checknew2=false
                    checkExpiration()
                    getInstitutionDetails(this.user)

                    channelsViewModel.getF(this)
                    showLaunchDialogs11()
                }

            })
            checknew=false
        }



        // Called after the observer is attached, so the result of this request reaches it.
        userViewModel.getUser(FirebaseAuth.getInstance().currentUser?.uid!!)

        findViewById<ImageView>(com.fentarex.app.R.id.searchIV).setOnClickListener {
            startActivity(Intent(this, SearchMainActivityP::class.java))
        }


        // Each channel list delivered builds the drawer entries and the menus and opens the start
        // screen.
        channelsViewModel.channels.observe(this, { list ->

            onChannelsLoaded(list)

        })

        // Wires the drawer items and header buttons. They read fields such as user and
        // topContentDataList only when tapped.
        setUpEvents()

    }

    // Builds the channel menu and opens the screen chosen by redirectionType.
    private fun onChannelsLoaded(channels: List<Channel>?) {
        // channelsList becomes the delivered list object itself, so the three entries added below
        // also appear in channels. Example: server channels [A, B] become [A, B, CopeCasts,
        // CopeTalks, FlowCasts], and the loops over channels further down see all five.
        channelsList = channels as ArrayList<Channel>
        channelsList.add(
            Channel().apply {
                // The three local entries carry only a name and isEnabled. Their screens are
                // chosen by name in the menu builders, not by channel data.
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

        // Keeps every entry except those named CopeTalks or FlowCasts, so the example above gives
        // [A, B, CopeCasts]. Explore is then appended, giving four entries.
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

        // The Explore entry is matched by its literal name in the menu builders and opens
        // ExploreFragment.
        val fcChannel = Channel().apply {
            name = "Explore"
            isEnabled = true
        }
        topContentDataList.add(fcChannel)


        // The redirection extra decides the first screen. Each branch first adds every channel to
        // the drawer and stores the redirection value under its own key.
        if (redirectionType.equals("cope_media")) {

            for (i in channelsList.indices) {
                addChannelToLayout(channelsList[i], i)
            }

            pref.edit().putString("reditrectionValue", reditrectionValue).commit()

            for (i in channels.indices) {


                Log.e(
                    "Checking", "jaadu: " + channels.get(i).name
                )

                // setUpHorizontalMenu(i) already opens the CopeCasts screen for this entry. The
                // replace below then swaps in a CopeMediaFragment built with a different argument,
                // and that one stays. Because the list is shared, i is also the entry's index in
                // channelsList.
                if (channels.get(i).name.equals(getString(R.string.CopeCasts))) {

                    isTopContent = false
                    setUpHorizontalMenu(i)
                    val cnf = CopeMediaFragment.newInstance("CharacterBlast")
                    replaceFragment(cnf, CopeMediaFragment::class.java.name, true)
                }
            }

        } else if (redirectionType.equals("pop_anayltics")) {
            // The analytics screen gets no horizontal menu: the header is set up for PopAnalytics
            // and the menu layout is hidden before the fragment is shown.
            for (i in channelsList.indices) {
                isTopContent = false
                addChannelToLayout(channelsList[i], i)
            }
            pref.edit().putString("reditrectionValue_pop_analytics", reditrectionValue).commit()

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
            // Finds the CopeTalks entry and selects it in the horizontal menu with isTopContent
            // false. It then replaces the fragment that selection opened with a fresh
            // CopeTalksFragment.
            for (i in channels.indices) {

                if (channels.get(i).name.equals(getString(R.string.CopeTalks))) {
                    isTopContent = false
                    setUpHorizontalMenu(i)
                    val cnf = CopeTalksFragment.newInstance()
                    replaceFragment(cnf, CopeTalksFragment::class.java.name, true)


                }
            }

        } else {
            // Default start. Both calls sit inside the loop, so they repeat once per entry and the
            // last pair decides the screen. While isTopContent is true, as on a fresh instance,
            // channels.size - 1 is the FlowCasts entry. topContentListMethod then rebuilds the
            // menu from topContentDataList with its last entry, Explore, highlighted and
            // ExploreFragment shown. Five entries make ten fragment replacements.
            for (i in channelsList.indices) {
                Log.e("Testing1", channelsList.get(i).name!!)
                addChannelToLayout(channelsList[i], i)
                setUpHorizontalMenu(channels.size - 1)
                topContentListMethod(topContentDataList.size - 1)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Paired with onPause, so the badge only refreshes from broadcasts while this screen is in
        // the foreground.
        registerReceiver(receiver, IntentFilter("update"))
    }

    override fun onPause() {
        super.onPause()
        // Must match the registration in onResume; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(receiver)
    }


    /**
     * Shows the first pending question, asking the sources one after another: institution
     * feedback, admin feedback, global pledge, institution feedback again, institution sentiment,
     * and finally shouldShowQuestionDialogSheet. Each source is asked only when the previous
     * response has a check_value other than "true". The try covers only the first observe call;
     * the lambdas run later, and their JSON reads are outside it.
     */
    fun getInstitutionalSentimentData(user: User) {
        // Get current user's UID
        val currentFirebaseUser: FirebaseUser? = FirebaseAuth.getInstance().currentUser
        val uid = currentFirebaseUser?.uid
        try {
            val activity = this
            // A response with check_value "true" carries the question in "text" and its id in
            // "key_value". The id is passed on as the notification id to mark read.
            instFeedbackViewModel.getInstitutionQuestionsPopFeedback(user).observe(
                activity
            ) { response: JSONObject ->
                if (response.getString("check_value").equals("true")) {
                    val sentmentData2 =
                        FeedbackParcData().apply {
                            questionText = response.getString("text")
                            keyValue = response.getString("key_value")
                            isInstutionChanel = true
                        }
                    showpopFeedbackDialog(
                        sentmentData2.questionText!!, sentmentData2, sentmentData2.keyValue!!
                    )
                } else {
                    // Reached when no institution feedback is pending. An admin question is marked
                    // as not institutional, so its answer goes through addFeedbackValue2.
                    adminFeedbackViewModel.getQuestionsPopFeedback(user).observe(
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
                            // Pledge responses also carry a "description", shown under the
                            // question in the pledge sheet.
                            globalPopPledgeModel.getGlobalPopPledgeQuestion(user).observe(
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
                                    // Asks the institution feedback source once more, with the
                                    // same call as the first step, before the sentiment question.
                                    instFeedbackViewModel.getInstitutionQuestionsPopFeedback(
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
                                                    // The sentiment response also carries a numeric
                                                    // "timestamp"; getDouble throws JSONException if it
                                                    // is missing or not a number.
                                                    val sentmentData =
                                                        SentimentTempData().apply {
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
                                                    // No source has a pending question, so the yes/no
                                                    // question or quiz step runs. That step only acts
                                                    // after a login.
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

        /**
         * Full-screen dialog with a free-text answer. Blank input, after trimming, keeps the
         * dialog open and shows an alert. Otherwise the dialog closes and isInstutionChanel routes
         * the answer to the institution store or the admin store.
         */
        fun showpopFeedbackDialog(
            questionText: String, content: FeedbackParcData, notificationId: String
        ) {

            val dialogView = layoutInflater.inflate(R.layout.before_feedback_dialog, null)

            val dialog = Dialog(this)
            dialog.setContentView(dialogView)
            val window: Window? = dialog.getWindow()
            if (window != null) {
                // A transparent window background lets the layout's own shape show.
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
            val windows: Window? = dialog.getWindow()
            if (windows != null) {
                windows.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            }

            dialogView?.background = null
            dialog.show()
            dialogView.findViewById<TextView>(com.fentarex.app.R.id.feedback_text_value).text = questionText

            dialogView.findViewById<Button>(com.fentarex.app.R.id.feedbackSubmit).setOnClickListener {

                var text = dialogView.findViewById<EditText>(com.fentarex.app.R.id.edtFeedback).text.toString()
                text = text.trim()

                // Example: "  " trims to "" and only triggers the alert.
                if (text != "") {
                    dialog.dismiss()
                    if (content.isInstutionChanel) {

                        addFeedbackValue(text, content, notificationId)

                    } else {

                        addFeedbackValue2(text, content, notificationId)

                    }
                } else {
                    showAlertDialog("Please enter your response to continue.")
                }
            }
        }


        /**
         * Bottom sheet with three choices, sent as codes: No = 0, Yes = 1, Not sure = 2. Choosing
         * one dismisses the sheet. Only a cancel, by back press or outside touch, runs the
         * listener below, because dismiss does not fire OnCancelListener.
         */
        fun showpopPledgeDialog(
            text: String, description: String?, sentmentData2: PopPledgeParcData, notificationId: String
        ) {

            val dialogView = layoutInflater.inflate(R.layout.popledge_dialog, null)

            val dialog = BottomSheetDialog(this)
            // On cancel the user is re-read, the institution header is refreshed and
            // showLaunchDialogs runs. On later launches that asks for today's mood if none is
            // stored.
            dialog.setOnCancelListener { userViewModel.getUser().observe(this) { user1 ->
                user = user1!!
                getInstitutionDetails(user)
                showLaunchDialogs()

            } }
            dialogView.findViewById<TextView>(com.fentarex.app.R.id.tv_text_value).text = text
            dialogView.findViewById<TextView>(com.fentarex.app.R.id.tv_selections_value).text = description

            // Each option delegates to a popPledgeOptionClick function that dismisses the sheet
            // and posts its code.
            dialogView.findViewById<LinearLayout>(com.fentarex.app.R.id.llyNO).setOnClickListener {
                popPledgeOptionClick11(dialog, sentmentData2, this, notificationId, it)

            }
            dialogView.findViewById<LinearLayout>(com.fentarex.app.R.id.llyNotSure).setOnClickListener {
                popPledgeOptionClick12(dialog, sentmentData2, this, notificationId, it)
            }

            dialogView.findViewById<LinearLayout>(com.fentarex.app.R.id.llyYes).setOnClickListener {
                popPledgeOptionClick13(dialog, sentmentData2, this, notificationId, it)
            }

            dialog.setContentView(dialogView)
            val window: Window? = dialog.getWindow()

            if (window != null) {
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
            dialog.show()
        }

    /**
     * Posts an institution feedback answer. Marking the notification read is skipped for an empty
     * id, and any exception from it is ignored so the answer is still posted. A non-null response
     * shows a progress dialog for 800 ms and then the thank-you dialog.
     */
    private fun addFeedbackValue(answer: String, sentmentData2: FeedbackParcData, notificationId: String) {
        try {
            if (notificationId != "")
                notificationViewModel.addUserToReadNotification(notificationId)
        } catch (e: java.lang.Exception) {

        }


        // Institution answers are stored with Institutional_id, so it must hold the user's
        // institution by now.
        instFeedbackViewModel.addUserToFirebasePopFeedback(sentmentData2, Institutional_id, answer.toString())
            .observe(this, Observer { response ->
                if (response != null) {

                    Constants.showProgressDialog(this)
                    // Handler() binds to this thread's Looper, here the main thread, so the
                    // delayed block runs on the UI thread.
                    Handler().postDelayed({
                        Constants.dismissProgressDialog()
                        showAfterFeedbackDialog()
                    }, 800)
                }
            })

    }

    /**
     * Same as addFeedbackValue but for admin questions, which are stored without an institution
     * id.
     */
    private fun addFeedbackValue2(answer: String, sentmentData2: FeedbackParcData, notificationId: String) {
        try {
            if (notificationId != "")
                notificationViewModel.addUserToReadNotification(notificationId)
        } catch (e: java.lang.Exception) {

        }
        adminFeedbackViewModel.addUserToFirebasePopFeedback(sentmentData2, answer.toString())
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

    /**
     * Full-screen thank-you dialog; its done button only closes it.
     */
    fun showAfterFeedbackDialog() {
        var builder = layoutInflater.inflate(R.layout.after_feedback_dialog, null)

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

        // doneFeedback is reached through the Kotlin synthetic view extensions on the inflated
        // layout.
        var done_feedback = builder.doneFeedback
        done_feedback.setOnClickListener {

            dialog.dismiss()


        }
    }

    /**
     * Posts an institution pledge answer code (0 No, 1 Yes, 2 Not sure, as sent by the option
     * handlers) and shows the vote shares from the response. questionText and answerDescription
     * must be non-null because of the !!.
     */
    private fun addPledgeValue(answer: Int, sentmentData2: PopPledgeParcData, notificationId: String) {

        try {
            if (notificationId != "")
                notificationViewModel.addUserToReadNotification(notificationId)
        } catch (e: java.lang.Exception) {

        }




        // The response is expected to hold "yes", "no" and "not_sure" counts, which
        // showResultAfterPledgeDialog reads.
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

    /**
     * Global counterpart of addPledgeValue: no institution id, and the global result dialog.
     */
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

    /**
     * Full-screen result of an institution pledge, showing the logo from "side_bar" and the share
     * of each answer.
     */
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
        // The logo URL is the institution cover saved by getInstitutionDetails; before that it is
        // the empty default.
        var logoUrl = pref.getString("side_bar", "")
        Glide.with(this).load(logoUrl).into(resultImage)
        // The share flow captures this card, so it becomes the target of the next capture.
        card_view_data = builder.findViewById<CardView>(R.id.card_view_data_popPledger)
        var done_button = builder.findViewById<Button>(R.id.done_button_pledge)
        var tv_text_value_pop12 = builder.findViewById<TextView>(R.id.tv_text_value_pop12r)
        var tv_text_value_pop12_descr = builder.findViewById<TextView>(R.id.tv_text_value_pop12_descr)
        var txYesr = builder.findViewById<TextView>(R.id.txYesrr)
        var txNor = builder.findViewById<TextView>(R.id.txNorr)
        var txNotSurer = builder.findViewById<TextView>(R.id.txNotSurerr)
        builder.tv_text_value_pop12r.text = questionText
        builder.tv_text_value_pop12_descr.text = answerDescription
        // The counts arrive as strings. toInt throws NumberFormatException for non-numeric text,
        // and this happens outside the try below.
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
            // Math.round returns a Long; converting it to Double adds the ".0" seen in the texts.
            builder.txYesrr.text = yesPercentageRound.toDouble().toString() + "%"
            builder.txNorr.text = noPercentageRound.toDouble().toString() + "%"
            builder.txNotSurerr.text = notSurePercentageRound.toDouble().toString() + "%"
        } catch (e: Exception) {
        }
        var iv_share_popledger = builder.iv_share_popledger
        iv_share_popledger.setOnClickListener {
            // The share icon is hidden, then shown again after 1.5 s.
            builder.iv_share_popledger.visibility = View.GONE

            requestPermission()

            Handler().postDelayed({
                builder.iv_share_popledger.visibility = View.VISIBLE

            }, 1500)
            // From API 23 the permission result starts the task.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) MyAsynckTask(card_view_data, this!!).execute()
        }


        builder.done_button_pledge.setOnClickListener {

            dialog.dismiss()


        }
    }

    /**
     * Handles the No option: dismisses the sheet and posts code 0 to the institution or global
     * pledge store, chosen by isInstutionChanel.
     */
    private fun popPledgeOptionClick11(
        dialog: BottomSheetDialog,
        sentmentData: PopPledgeParcData,
        activity: DashboardActivity,
        notificationId: String,
        view: View
    ) {
        dialog.dismiss()
        if (sentmentData.isInstutionChanel) {
            activity.addPledgeValue(0, sentmentData, notificationId)
        } else {
            activity.addPledgeValue2(0, sentmentData, notificationId)

        }
    }

    /**
     * Handles the Not sure option with code 2; the store is chosen the same way.
     */
    private fun popPledgeOptionClick12(
        dialog: BottomSheetDialog,
        sentmentData: PopPledgeParcData,
        activity: DashboardActivity,
        notificationId: String,
        view: View
    ) {
        dialog.dismiss()
        if (sentmentData.isInstutionChanel) {
            activity.addPledgeValue(2, sentmentData, notificationId)
        } else {
            activity.addPledgeValue2(2, sentmentData, notificationId)

        }
    }

    /**
     * Handles the Yes option with code 1; the store is chosen the same way.
     */
    private fun popPledgeOptionClick13(
        dialog: BottomSheetDialog,
        sentmentData: PopPledgeParcData,
        activity: DashboardActivity,
        notificationId: String,
        view: View
    ) {
        dialog.dismiss()
        if (sentmentData.isInstutionChanel) {
            activity.addPledgeValue(1, sentmentData, notificationId)
        } else {
            activity.addPledgeValue2(1, sentmentData, notificationId)

        }
    }

    /**
     * Result of a global pledge. Unlike the institution version, the header image is the bundled
     * logo drawable rather than the "side_bar" URL.
     */
    fun showResultAfterPledgeDialog2(
        jsonObject: JSONObject?,
        questionText: String,
        answerDescription: String
    ) {
        val view: View = layoutInflater.inflate(R.layout.after_pledge_result_show, null)
        val dialog = Dialog(this)
        dialog.setContentView(view)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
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

        // Counts come as strings, and toInt throws NumberFormatException on non-numeric text.
        val yesVotes = jsonObject!!.getString("yes").toInt()
        val noVotes = jsonObject!!.getString("no").toInt()
        val notSureVotes = jsonObject!!.getString("not_sure").toInt()

        // 100 * yesVotes is an Int product, then divided by the Double total. Example: 2, 1 and 1
        // give 50, 25 and 25, shown as "50.0%". A zero total gives NaN, which rounds to 0.
        val total = (yesVotes + noVotes + notSureVotes).toDouble()

        // Calculate percentages
        val yesPercentage = Math.round(100 * yesVotes / total)
        val noPercentage = Math.round(100 * noVotes / total)
        val notSurePercentage = Math.round(100 * notSureVotes / total)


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

            // Same share flow as the institution dialog: the icon is hidden for 1.5 s and
            // card_view_data is captured, directly below API 23 or after the permission result.
            requestPermission()
            Handler().postDelayed(
                {
                    (view.findViewById(com.fentarex.app.R.id.iv_share_popledger) as ImageView).visibility = View.VISIBLE
                },
                1500
            )
            // From API 23 the permission result starts the task.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) MyAsynckTask(card_view_data, this).execute()

        }

        (view.findViewById(com.fentarex.app.R.id.done_button_pledge) as Button).setOnClickListener { v ->
            dialog.dismiss()
        }

    }


    /**
     * Bottom sheet with five agreement levels, sent as "stronglyDisagree", "disagree", "neutral",
     * "agree" and "stronglyAgree". Building the sheet is inside a try that only prints failures.
     */
    fun showSentimentDialog(question: String, sentmentData: SentimentTempData, notificationId: String) {

        try {
            val view: View = layoutInflater.inflate(R.layout.sentiment_dialog, null)
            val dialog = BottomSheetDialog(this)

            // Runs only when the sheet is cancelled, not after a choice, which dismisses it. Each
            // follow-up step has its own try, so a failure in one does not skip the other.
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



            // Each choice closes the sheet before posting, so the result dialog appears alone.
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

    /**
     * Posts a sentiment answer. An empty notificationId skips marking it read, and exceptions from
     * marking are ignored. A non-null response, holding the answer counts, opens the result dialog
     * with sentmentData.text, which must be non-null.
     */
    fun setSementicsMode(
        sentmentData: SentimentTempData,
        answer: String,
        notificationId: String
    ) {
        try {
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
                        sentmentData.text!!
                    )

                }
            }
    }


    /**
     * Shows the current shares for a sentiment question reached from a notification, without
     * posting an answer.
     */
    fun showNotificationDialogForSentiment(user: User, keyValue: String, question: String) {

        institutionSementicsViewModel.getInstitutionResponsePercentages(user,keyValue)
            .observe(this) { jsonObject ->

                showResultAfterSentimentDialog(jsonObject, question)

            }
    }


    /**
     * Full-screen shares of the five agreement levels, with the institution logo from "side_bar".
     * The JSON must hold the five *_count keys as numeric strings; the neutral count is read from
     * "natural_count".
     */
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


            // Example: counts 2, 0, 1, 1, 0 give a total of 4 and shares of 50, 0, 25, 25 and 0.
            // These show as "50%" and so on, without the ".0" of the pledge dialogs. A zero total
            // gives NaN, which rounds to 0.
            val strongly_disagree_percentage = jsonObject.getString("strongly_disagree_count").toInt()
            val disagree_percentage = jsonObject.getString("disagree_count").toInt()
            val natural_percentage = jsonObject.getString("natural_count").toInt()
            val agree_percentage = jsonObject.getString("agree_count").toInt()
            val strongly_agree_percentage = jsonObject.getString("strongly_agree_count").toInt()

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


            // Makes this dialog's card the capture target. Its share icon only asks for the
            // storage permissions, and the capture then starts from onRequestPermissionsResult.
            card_view_data = view.findViewById(R.id.card_view_data) as CardView

            (view.findViewById(com.fentarex.app.R.id.iv_share) as ImageView).setOnClickListener { v ->
                requestPermission()
            }


            (view.findViewById(com.fentarex.app.R.id.done_button_after_result) as Button).setOnClickListener { v ->
                dialog.dismiss()
                // Closing with done re-reads the user, refreshes the header and runs
                // showLaunchDialogs. That shows the welcome dialog on a first launch and the mood
                // prompt otherwise.
                userViewModel.getUser().observe(this) { user ->
                    this!!.user = user // Store the User object in the global variable

                    getInstitutionDetails(user);


                    showLaunchDialogs()
                }
            }



    }



    /**
     * Asks for both storage permissions with request code 111, which onRequestPermissionsResult
     * matches. Below API 23 nothing is asked, since those permissions are granted at install time.
     */
    private fun requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(
                arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ), 111
            )
        }
    }

    /**
     * When not empty, the pin button captures the card and starts MyAsynckTask2 with the part of
     * this URL after "viewaticle/". When empty, the pin button saves selectedContent through
     * onPinClick.
     */
    private var postUrl = ""
    /**
     * Recomputed on every read; empty when no content is selected or the content has no title.
     */
    private val articleTitle get() = selectedContent?.title ?: ""
    /**
     * Toggled by the My progress item. A tap while false shares and sets it true, and the next tap
     * only sets it false, so a share happens on every other tap.
     */
    private var isTimerRunning = false

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            111 -> {

                // This reads the first two results, so the request must have asked for two
                // permissions. The task runs only when both are granted; any other outcome
                // is only logged.
                if (requestCode == 111 && grantResults.size > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    MyAsynckTask(
                            card_view_data,
                            this@DashboardActivity
                    ).execute()
                } else {
                    // Permission was denied.
                    Log.i("TAG", "Storage permission was not granted.")
                }
                return
            }


        }
    }
    /**
     * Offers plain text through the system chooser titled "Share Via".
     */
    fun shareResult(item1: String) {
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.putExtra(Intent.EXTRA_TEXT, item1)
        sendIntent.type = "text/plain"

        val shareIntent = Intent.createChooser(sendIntent, "Share Via")
        startActivity(shareIntent)
    }



    /**
     * Launch dialogs after the first user result. On a first launch the welcome dialog is shown,
     * and its button starts the prompt chain. Otherwise the chain starts here from the user
     * LiveData, once, guarded by selectSentimentValue. In both branches, after a login, today's
     * check-ins are requested.
     */
    private fun showLaunchDialogs11() {
        if (SharedPrefs.getSharedPreferenceBoolean(this, "IS_FIRST_LAUNCH", true)) {
            showWelcomeDialog()
            // The null test covers a missing extras bundle; getBoolean itself returns false for a
            // missing key.
            if (intent.extras?.getBoolean("IS_COMING_FROM_LOGIN") != null && intent.extras?.getBoolean(
                            "IS_COMING_FROM_LOGIN"
                    )!!
            ) {
                pref = getSharedPreferences("pref", MODE_PRIVATE)
                // The elapsed time since "poptimes" is only logged.
                val timeDiff = System.currentTimeMillis() - pref.getLong("poptimes", 0)
                Log.e("vafffgggggggwe==", timeDiff.toString())
                // Builds the date as year-MM-dd with a one-based, zero-padded month and day. For
                // example, Calendar.MONTH 2 and day 5 give "-03-05" after the year.
                val calender = Calendar.getInstance()
                calender.timeInMillis = System.currentTimeMillis()
                var month = calender.get(Calendar.MONTH)
                val year = calender.get(Calendar.YEAR)
                val day_select = calender.get(Calendar.DAY_OF_MONTH)
                month = month + 1
                var month_string = ""
                month_string = (if (month < 10) {
                    "0" + month.toString()
                } else {
                    month.toString() + ""
                })
                var day_select_string = ""
                day_select_string = if (day_select < 10) "0" + day_select else "" + day_select

                val select_date = year.toString()+"-"+month_string+"-"+day_select_string

                // Loads all check-ins, the institution's check-ins and the user's own for that
                // date. The institution call uses the id the user observer has just stored.
                checkinViewModel.getAllCheckins(select_date)
                checkinViewModel.getAllInstitutionCheckins(select_date,Institutional_id)
                checkinViewModel.getMyCheckins(select_date)


            }
        } else {
            // Starts the chain once per instance. An institution member goes through
            // getInstitutionalSentimentData; anyone else goes straight to
            // shouldShowQuestionDialogSheet.
            userViewModel.user.observe(this@DashboardActivity) {
                user = it
                if (selectSentimentValue == "") {
                    if (user.details.institution != "") {
                        getInstitutionalSentimentData(user)
                    } else {
                        shouldShowQuestionDialogSheet()
                    }
                    selectSentimentValue = "abc"

                }
            }
            // Same check-in loading as the first-launch branch, again only after a login.
            if (intent.extras?.getBoolean("IS_COMING_FROM_LOGIN") != null && intent.extras?.getBoolean(
                            "IS_COMING_FROM_LOGIN"
                    )!!
            ) {
                pref = getSharedPreferences("pref", MODE_PRIVATE)
                val timeDiff = System.currentTimeMillis() - pref.getLong("poptimes", 0)
                Log.e("vafffgggggggwe==", timeDiff.toString())
                val calender = Calendar.getInstance()
                calender.timeInMillis = System.currentTimeMillis()
                var month = calender.get(Calendar.MONTH)
                val year = calender.get(Calendar.YEAR)
                val day_select = calender.get(Calendar.DAY_OF_MONTH)
                month = month + 1
                var month_string = ""
                month_string = (if (month < 10) {
                    "0" + month.toString()
                } else {
                    month.toString() + ""
                })
                var day_select_string = ""
                day_select_string = if (day_select < 10) "0" + day_select else "" + day_select

                val select_date = year.toString()+"-"+month_string+"-"+day_select_string

                checkinViewModel.getAllCheckins(select_date)
                checkinViewModel.getAllInstitutionCheckins(select_date,Institutional_id)
                checkinViewModel.getMyCheckins(select_date)


            }
        }
    }



    /**
     * Follow-up after a prompt closes: the welcome dialog while IS_FIRST_LAUNCH is still true,
     * otherwise the daily mood prompt.
     */
    private fun showLaunchDialogs() {
        if (SharedPrefs.getSharedPreferenceBoolean(this, "IS_FIRST_LAUNCH", true)) {
            showWelcomeDialog()
        } else {
            shouldShowMoodSetDialog()
        }
    }


    /**
     * Loads the institution cover into titleIV at 600 by 200 pixels and saves its URL in
     * "side_bar" for the result dialogs. It shows the name, or hides the text view when the name
     * is empty. The JSON must hold "photo11" and "name11".
     */
    private fun getInstitutionDetails(userr: User) {
        institutionViewModel.getInstitutionCoverPhoto(userr).observe(this, Observer {
            Glide
                    .with(this)
                    .load(it.getString("photo11"))
                    .override(600, 200)
                    .fitCenter()
                    .into(findViewById<ImageView>(com.fentarex.app.R.id.titleIV)) //imageview to set thumbnail to

            pref.edit().putString("side_bar",it.getString("photo11")).commit()
            val name = it.getString("name11")
            if(name==""){
                findViewById<TextView>(com.fentarex.app.R.id.textNameTV).visibility = View.GONE
            }
            else{
                findViewById<TextView>(com.fentarex.app.R.id.textNameTV).visibility = View.VISIBLE
                findViewById<TextView>(com.fentarex.app.R.id.textNameTV).text = name
            }
        })
    }

    /**
     * Asks for a mood only when the user's moods map has no entry for today. The key uses
     * Calendar.MONTH as is, zero-based and unpadded, so day 5 of the third month gives year-2-5,
     * unlike the padded check-in date. setMood stores under the same key it receives from here.
     */
    private fun shouldShowMoodSetDialog() {
        val calendar = Calendar.getInstance()
        val calendarDate = "${calendar.get(Calendar.YEAR)}-${calendar.get(Calendar.MONTH)}-${calendar.get(Calendar.DAY_OF_MONTH)}"
        val moodsMap = user.moods
        if (!moodsMap.containsKey(calendarDate))
            showMoodDialog(calendarDate)
    }

    /**
     * Runs only after a login and observes the yes/no questions. An unanswered question is shown
     * in a sheet, after which the login flag is cleared and the observer removed so the question
     * is not shown again. With none left, the latest unanswered quiz is fetched instead.
     */
    private fun shouldShowQuestionDialogSheet() {
        if (intent.extras?.getBoolean("IS_COMING_FROM_LOGIN") != null && intent.extras?.getBoolean(
                        "IS_COMING_FROM_LOGIN"
                )!!
        ) {
            copeScoreViewModel.qAndAs.observe(this) {
                val question = copeScoreViewModel.getUnansweredQuestion(it)
                if (question == null) {
                    // This path keeps the qAndAs observer, so each later emission without an
                    // unanswered question fetches the quiz again.
                    quizNotificationViewModel.getLatestUnAnsweredQuestions().observe(this){
                        if (it.getString("check_value") == "true") {
                            val dataString = it.getString("data_value")
                            // data_value is a JSON string that Gson parses into a QuizModel;
                            // questionText must be present because of the !!.
                            val type = object : TypeToken<QuizModel>() {}.type
                            val quizModel = Gson().fromJson<QuizModel>(dataString, type)
                            showQuizQuestionDialog(quizModel.questionText!!, quizModel,"")
                        }
                    }





                } else {
                    // Updating the activity's intent makes later checks of IS_COMING_FROM_LOGIN
                    // see false.
                    intent.putExtra("IS_COMING_FROM_LOGIN", false)
                    copeScoreViewModel.qAndAs.removeObservers(this)
                    showQuestionDialogSheet(question, "", "")
                }
            }
        }
    }


    /**
     * VISIBLE and INVISIBLE both keep the button's space in the header, so toggling it does not
     * shift the other icons.
     */
    private fun notificationVisibility() {
        findViewById<ImageView>(com.fentarex.app.R.id.notificationBtn).visibility = View.VISIBLE
    }

    private fun notificationHide() {
        findViewById<ImageView>(com.fentarex.app.R.id.notificationBtn).visibility = View.INVISIBLE
    }

    /**
     * Wires the drawer entries and header buttons. Each drawer entry closes the drawer, restyles
     * the header through setUpHeader, and then toggles the views the new screen does not use.
     */
    private fun setUpEvents() {
        findViewById<ImageView>(com.fentarex.app.R.id.menuBtn).setOnClickListener {
            // The drawer shows the text saved under "latest_notification", or empty text when none
            // was saved.
            findViewById<TextView>(com.fentarex.app.R.id.tv_description_tv)!!.text = SharedPrefs.getSharedPreferenceString(this, "latest_notification","")
            openDrawer()
        }
        // The notification button opens the drawer on the end side.
        findViewById<ImageView>(com.fentarex.app.R.id.notificationBtn).setOnClickListener { openDrawer(Gravity.END) }
        findViewById<TextView>(com.fentarex.app.R.id.backTV).setOnClickListener { onBackPressed() }
        // Back to top content: isTopContent is set true and the last menu position is chosen. That
        // position is the Explore entry, so ExploreFragment opens.
        findViewById<LinearLayout>(com.fentarex.app.R.id.topContentLayout).setOnClickListener {
            isTopContent = true
            setUpHeader(getString(R.string.top_content_title), null, null, "0")
            topContentListMethod(topContentDataList.size - 1)
            findViewById<LinearLayout>(com.fentarex.app.R.id.horizontalMenuLayout).visibility = View.VISIBLE
            closeDrawer()
        }
        // The notification frame is hidden after setUpHeader, which sets it visible.
        findViewById<LinearLayout>(com.fentarex.app.R.id.copeScoreLayout).setOnClickListener {
            closeDrawer()
            notificationVisibility()
            setUpHeader(getString(R.string.cope_score), null, null, "1")
            findViewById<LinearLayout>(com.fentarex.app.R.id.horizontalMenuLayout).visibility = View.GONE
            findViewById<ImageView>(com.fentarex.app.R.id.searchIV).visibility = View.GONE
            findViewById<FrameLayout>(com.fentarex.app.R.id.frame_notifications).visibility = View.INVISIBLE
            replaceFragment(CopeScoreFragment.newInstance(), CopeScoreFragment::class.java.name, true)
        }
        // Opens the CopeTalk submission screen.
        findViewById<LinearLayout>(com.fentarex.app.R.id.submitCopeTalkLayout).setOnClickListener { closeDrawer()
            startActivity(Intent(this, SelctionPopTalksActivity::class.java))

        }
        findViewById<LinearLayout>(com.fentarex.app.R.id.savedLibraryLayout).setOnClickListener {
            closeDrawer()
            notificationHide()
            setUpHeader(getString(R.string.your_saved_content), null, null, "1")
                findViewById<ImageView>(com.fentarex.app.R.id.searchIV).visibility

            replaceFragment(SavedContentFragment.newInstance(), SavedContentFragment::class.java.name, true)
        }
        // Shows the about page in WebViewFragment, with the menu and search hidden.
        findViewById<LinearLayout>(com.fentarex.app.R.id.aboutUsLayout).setOnClickListener {
            closeDrawer()
            notificationHide()
            setUpHeader(
                    getString(R.string.about_us),
                    null,
                    null,
                    "1"
            )
            findViewById<LinearLayout>(com.fentarex.app.R.id.horizontalMenuLayout).visibility = View.GONE
            findViewById<ImageView>(com.fentarex.app.R.id.searchIV).visibility = View.GONE
            replaceFragment(
                    WebViewFragment.newInstance("https://www.wellbeing-app.example/about"),
                    WebViewFragment::class.java.name,
                    true
            )
        }

        // "Settings" is one of the headings that setUpHeader gives a right margin and no search
        // icon.
        findViewById<LinearLayout>(com.fentarex.app.R.id.settingLayout).setOnClickListener {
            findViewById<ImageView>(com.fentarex.app.R.id.notificationBtn).visibility = View.INVISIBLE
            closeDrawer()
            setUpHeader("Settings", null, null, "1")
            findViewById<LinearLayout>(com.fentarex.app.R.id.horizontalMenuLayout).visibility = View.GONE
            findViewById<ImageView>(com.fentarex.app.R.id.searchIV).visibility = View.GONE
            replaceFragment(SettingFragment.newInstance(), SettingFragment::class.java.name, true)
        }

        findViewById<LinearLayout>(com.fentarex.app.R.id.myProgressLayout).setOnClickListener {
            if (isTimerRunning) {
                isTimerRunning = false
            } else {
                val progressShare = MyProgressShare(this)
                progressShare.share()
                isTimerRunning = true
            }

        }

        // Reads checkinViewModel.data[0], so the check-in data must have at least one entry before
        // this is tapped.
        findViewById<LinearLayout>(com.fentarex.app.R.id.cope_anaylticstLL).setOnClickListener {
            if (checkinViewModel.data[0].showCheckinData) {
                startActivity(Intent(this, CopeTimeChartActivity::class.java))
            } else {
                startActivity(Intent(this, CopeTimeChartActivity::class.java))
            }


        }
        // Passes "used" or "not_used" as using_immensiv, depending on showCheckinData of the first
        // check-in entry.
        findViewById<LinearLayout>(com.fentarex.app.R.id.icommitLayout).setOnClickListener {
            if (checkinViewModel.data[0].showCheckinData) {
                startActivity(Intent(this, CheckInToCopeActivity::class.java).putExtra("using_immensiv","used"))

            } else {
                startActivity(Intent(this, CheckInToCopeActivity::class.java).putExtra("using_immensiv","not_used"))
            }
        }
        // Institution members, known by a non-empty user.details.institution, get the CopeTimes
        // header with menu and search; others get the no-CopeTimes header. Both open
        // CopeTimesFragment. This reads user, so it needs a user result first.
        findViewById<LinearLayout>(com.fentarex.app.R.id.copetimesLayout).setOnClickListener {
            notificationHide()
            closeDrawer()
            var isOrgMember = false
            isOrgMember = !TextUtils.isEmpty(user.details.institution)
            if (isOrgMember) {
                setUpHeader(
                        getString(R.string.copetimes),
                        null,
                        null,
                        "1"
                )
                findViewById<LinearLayout>(com.fentarex.app.R.id.horizontalMenuLayout).visibility = View.VISIBLE
                findViewById<ImageView>(com.fentarex.app.R.id.searchIV).visibility = View.VISIBLE
                findViewById<FrameLayout>(com.fentarex.app.R.id.frame_notifications).visibility =
                        View.VISIBLE
                replaceFragment(
                        CopeTimesFragment.newInstance(),
                        CopeTimesFragment::class.java.name,
                        true
                )
            } else {
                setUpHeader(
                        getString(R.string.no_copetime_available),
                        null,
                        null,
                        "1"
                )
                notificationHide()
                findViewById<LinearLayout>(com.fentarex.app.R.id.horizontalMenuLayout).visibility = View.GONE
                findViewById<ImageView>(com.fentarex.app.R.id.searchIV).visibility = View.GONE
                replaceFragment(
                        CopeTimesFragment.newInstance(),
                        CopeTimesFragment::class.java.name,
                        true
                )

            }
        }

        findViewById<ImageView>(com.fentarex.app.R.id.imageFlag).setOnClickListener {
            // Reports only when a title exists. The title is sent as POST_ID and the dimming view
            // is hidden.
            if (articleTitle !=""){
                articleTitle?.let {
                    val reportIntent = Intent(this@DashboardActivity, ActivityReportContent::class.java)
                    reportIntent.putExtra(Constant.POST_ID, it)
                    startActivity(reportIntent)
                    findViewById<View>(com.fentarex.app.R.id.rootDim).visibility = View.GONE
                }

            }

             }

        findViewById<ImageView>(com.fentarex.app.R.id.imagePin).setOnClickListener {
            // split puts the text after "viewaticle/" at index 1; a URL without that marker has no
            // index 1 and throws.
            if(postUrl != "")  {
                var id_doc = postUrl.split("viewaticle/")
                MyAsynckTask(card_view_data,this@DashboardActivity).execute()
                MyAsynckTask2(this@DashboardActivity,
                    id_doc[1]).execute()
            } else onPinClick(it)

        }

        // Asks before toggling the favourite mark; the question depends on the icon's current tag.
        findViewById<ImageView>(com.fentarex.app.R.id.imageFav).setOnClickListener {
            addRemovePopTalkConfirmationDialog(articleTitle,isPop = false, isFav = true)


        }

        findViewById<ImageView>(com.fentarex.app.R.id.imageShare).setOnClickListener {
            // The shared text is the open article's title and URL on separate lines.
            shareResult("$articleTitle\n${selectedContent?.url ?: ""}")
        }
    }

    // Click handlers used by setUpEvents()

    private fun onMyProgressMenuClick(view: View) {
        openMyProgress()
        closeDrawer()
        findViewById<FrameLayout>(AppR.id.frame_notifications).visibility = View.INVISIBLE
        findViewById<LinearLayout>(AppR.id.horizontalMenuLayout).visibility = View.GONE
        findViewById<ImageView>(AppR.id.searchIV).visibility = View.GONE
        findViewById<FrameLayout>(AppR.id.frame_layout_icons).visibility = View.GONE
        findViewById<LinearLayout>(AppR.id.headingc).visibility = View.GONE
    }

    private fun onPopAnalyticsMenuClick(view: View) {
        findViewById<ImageView>(AppR.id.notificationBtn).visibility = View.INVISIBLE
        closeDrawer()
        findViewById<LinearLayout>(AppR.id.headingc).visibility = View.GONE
        setUpHeader("PopAnalytics", null, null, "1")
        findViewById<LinearLayout>(AppR.id.horizontalMenuLayout).visibility = View.GONE
        findViewById<ImageView>(AppR.id.searchIV).visibility = View.GONE
        findViewById<FrameLayout>(AppR.id.frame_notifications).visibility = View.GONE
        replaceFragment(PopAnalyticsFragment.newInstance(), PopAnalyticsFragment::class.java.name, true)
    }

    private fun onICommitMenuClick(view: View) {
        findViewById<ImageView>(AppR.id.notificationBtn).visibility = View.INVISIBLE
        closeDrawer()
        findViewById<LinearLayout>(AppR.id.headingc).visibility = View.GONE
        setUpHeader("iCommit", null, null, "1")
        findViewById<LinearLayout>(AppR.id.horizontalMenuLayout).visibility = View.GONE
        findViewById<ImageView>(AppR.id.searchIV).visibility = View.GONE
        replaceFragment(PopPledgefragment.newInstance(), PopPledgefragment::class.java.name, true)
    }

    private fun onCopeTimesMenuClick(view: View) {
        findViewById<ImageView>(AppR.id.notificationBtn).visibility = View.INVISIBLE
        closeDrawer()
        setUpHeader(getString(R.string.cop_times), null, null, "1")
        findViewById<LinearLayout>(AppR.id.horizontalMenuLayout).visibility = View.GONE
        findViewById<ImageView>(AppR.id.searchIV).visibility = View.GONE
        replaceFragment(CopeTimesFragment.newInstance(), CopeTimesFragment::class.java.name, true)
    }

    private fun onFlagContentClick(view: View) {
        val dialogBuilder = AlertDialog.Builder(this)
        dialogBuilder.setMessage("Flagging content will notify an administrator. Flagged content will be reviewed and removed if it violates our terms of use.")
            .setCancelable(false)
            .setPositiveButton("Yes, Flag") { dialog, _ ->
                contentDetailViewModel.flagContent(selectedContent!!)
                dialog.cancel()
                onBackPressed()
            }
            .setNegativeButton("No, Cancel") { dialog, _ -> dialog.cancel() }
        val alert = dialogBuilder.create()
        alert.setTitle("Are you sure?")
        alert.show()
    }

    /**
     * saveContent's false result is taken as newly saved and true as already saved, and either way
     * the pin icon turns filled. Requires selectedContent.
     */
    private fun onPinClick(view: View) {
        if (!CommonFunctions.saveContent(this, selectedContent!!)) {
            showToast(getString(R.string.saved))
        } else {
            showToast(getString(R.string.already_saved))
        }
        findViewById<ImageView>(AppR.id.imagePin).setImageResource(R.drawable.ic_pin_filled)
    }

    // The favourite icon keeps its state in its tag: "0" = not favourite, "1" = favourite
    private fun onFavClick(view: View) {
        // Only the icon and its tag change; nothing is stored here.
        if (findViewById<ImageView>(AppR.id.imageFav).tag.toString() == "0") {
            findViewById<ImageView>(AppR.id.imageFav).tag = "1"
            findViewById<ImageView>(AppR.id.imageFav).setImageResource(R.drawable.ic_fav_filled)
        } else {
            findViewById<ImageView>(AppR.id.imageFav).tag = "0"
            findViewById<ImageView>(AppR.id.imageFav).setImageResource(R.drawable.ic_fav)
        }
    }

    /**
     * Asks before the header's favourite mark is set or cleared (onFavClick), or, with isFav false,
     * before the item is saved (onPinClick). isPop names a CopeTalk rather than an article.
     */
    fun addRemovePopTalkConfirmationDialog(title: String, isPop: Boolean, isFav: Boolean) {
        val favView = findViewById<ImageView>(AppR.id.imageFav)
        val item = if (isPop) "CopeTalk" else "article"
        // isFav false always asks to save. Otherwise a tag of "1" means the item is already a
        // favourite, so the question offers removal.
        val question = when {
            !isFav -> "Save this $item to your library?"
            favView.tag?.toString() == "1" -> "Remove this $item from your favourites?"
            else -> "Add this $item to your favourites?"
        }
        AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(question)
            .setPositiveButton("Yes") { dialog, _ ->
                if (isFav) onFavClick(favView) else onPinClick(favView)
                dialog.dismiss()
            }
            .setNegativeButton("No") { dialog, _ -> dialog.cancel() }
            .show()
    }

    private fun onShareClick(view: View) {
        shareContent()
    }

    /**
     * Cope score header without changing the fragment.
     */
    fun copeScoreReplace() {
        findViewById<ImageView>(AppR.id.shareMyProgress).visibility = View.GONE
        findViewById<FrameLayout>(AppR.id.frame_notifications).visibility = View.INVISIBLE
        closeDrawer()
        setUpHeader(getString(R.string.cope_score), null, null, "1")
        findViewById<LinearLayout>(AppR.id.horizontalMenuLayout).visibility = View.GONE
    }

    /**
     * Opens MyProgress with a fixed banner image sized in raw pixels, 180 high and 530 wide.
     * setUpHeader is not called, so every other header view keeps the state the previous screen
     * left.
     */
    fun openMyProgress() {
        findViewById<ImageView>(AppR.id.iv_for_top_content_applogo).visibility = View.GONE
        findViewById<ImageView>(AppR.id.shareMyProgress).visibility = View.VISIBLE
        findViewById<FrameLayout>(AppR.id.frame_notifications).visibility = View.GONE
        findViewById<LinearLayout>(AppR.id.headingc).visibility = View.GONE
        findViewById<ImageView>(AppR.id.searchIV).visibility = View.GONE
        val visibility  = findViewById<FrameLayout>(AppR.id.frame_notifications).visibility
        findViewById<ImageView>(AppR.id.iv_for_top_content).visibility = View.VISIBLE
        findViewById<ImageView>(AppR.id.iv_for_top_content).layoutParams.height = 180
        findViewById<ImageView>(AppR.id.iv_for_top_content).layoutParams.width = 530
        findViewById<ImageView>(AppR.id.iv_for_top_content).scaleType = ImageView.ScaleType.FIT_XY
        findViewById<ImageView>(AppR.id.iv_for_top_content).requestLayout()
        findViewById<ImageView>(AppR.id.iv_for_top_content).setBackgroundResource(R.drawable.my_progress)
        replaceFragment(MyProgress.newInstance(), MyProgress::class.java.name, true)
    }

    /**
     * Saved content screen; the header's notification button is hidden.
     */
    fun openSavedContent() {
        closeDrawer()
        notificationHide()
        setUpHeader(getString(R.string.your_saved_content), null, null, "1")
        findViewById<ImageView>(AppR.id.searchIV).visibility
        replaceFragment(SavedContentFragment.newInstance(), SavedContentFragment::class.java.name, true)
    }


    /**
     * iCommit screen. setUpHeader's "iCommit" block replaces the heading with a title image, and
     * the notification button is hidden first.
     */
    fun openIcommit() {
        findViewById<ImageView>(AppR.id.notificationBtn).visibility = View.INVISIBLE
        closeDrawer()
        findViewById<LinearLayout>(AppR.id.headingc).visibility = View.GONE
        setUpHeader("iCommit", null, null, "1")
        findViewById<LinearLayout>(AppR.id.horizontalMenuLayout).visibility = View.GONE
        findViewById<ImageView>(AppR.id.searchIV).visibility = View.GONE
        replaceFragment(PopPledgefragment.newInstance(), PopPledgefragment::class.java.name, true)
    }

    /**
     * Long toast centred on the screen.
     */
    fun showToast(message: String) {
        val toast = Toast.makeText(this, message, Toast.LENGTH_LONG)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }

    /**
     * Root mode shows the dashboard header and menu and hides the detail bar. Detail mode hides
     * the header and shows the detail bar with backText on its back button. Root mode does not
     * touch backTV.
     */
    fun toggleHeader(isRoot: Boolean = true, backText: String = getString(R.string.back)) {
        if (isRoot) {
            findViewById<LinearLayout>(AppR.id.dashboardHeaderLayout).visibility = View.VISIBLE
            findViewById<LinearLayout>(AppR.id.horizontalMenuLayout).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(AppR.id.detailPageLayout).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(AppR.id.dashboardHeaderLayout).visibility = View.GONE
            findViewById<ConstraintLayout>(AppR.id.detailPageLayout).visibility = View.VISIBLE
            findViewById<TextView>(AppR.id.backTV).text = backText
        }
    }


    /**
     * Rebuilds the horizontal menu from topContentDataList, highlights the entry at position and
     * opens its screen; every entry's click calls this again with its own index. A position
     * outside the list highlights nothing and opens nothing. With isTopContent true, Explore opens
     * ExploreFragment and other entries open a TopContentPagerFragment. Otherwise the channel's
     * header and sponsor are shown and the screen is chosen by name.
     */
    fun topContentListMethod(position: Int) {
        findViewById<LinearLayout>(com.fentarex.app.R.id.horizontalMenuLayout).removeAllViews()
        notificationVisibility()

        for (i in 0 until topContentDataList.size) {
            val view = layoutInflater.inflate(R.layout.item_horizontal_menu, null)
            view.findViewById<TextView>(com.fentarex.app.R.id.horizontalMenuTV).text = topContentDataList[i].name
            if (i == position) {
                view.findViewById<TextView>(com.fentarex.app.R.id.horizontalMenuTV).setTextColor(
                    ContextCompat.getColor(
                        this@DashboardActivity,
                        R.color.black
                    )
                )
                view.findViewById<FrameLayout>(com.fentarex.app.R.id.highlighterLayout).visibility = View.VISIBLE

                // Top-content header: "0" gives the app-logo look and no channel icon.
                if (isTopContent) {
                    if (topContentDataList[i].name.equals(getString(R.string.CopeTalks))) {
                        menuPosition = position
                        setUpHeader(
                            getString(R.string.CopeTalks),
                            getString(R.string.CopeTalks),
                            null,
                            "1",
                            null
                        )
                        CopeTalksFragment.newInstance()
                            .also { replaceFragment(it, CopeTalksFragment::class.java.name, true) }
                    } else {
                        if (topContentDataList[i].name.equals("Explore")) {
                            menuPosition = position
                            setUpHeader(
                                getString(R.string.top_content_title),
                                null,
                                null,
                                "0",
                                null
                            )
                            ExploreFragment.newInstance().also {
                                replaceFragment(
                                    it,
                                    ExploreFragment::class.java.name,
                                    true
                                )
                            }
                        } else {
                            menuPosition = position
                            setUpHeader(
                                getString(R.string.top_content_title),
                                null,
                                null,
                                "0",
                                null
                            )
                            TopContentPagerFragment.newInstance(topContentDataList[i]).also {
                                replaceFragment(
                                    it,
                                    TopContentPagerFragment::class.java.name,
                                    true
                                )
                            }
                        }
                    }
                } else {
                    // Channel header with the channel's name, image and sponsor; the sponsor image
                    // goes in as sponserImage.
                    menuPosition = position
                    // Empty when the channel has no sponsorship or no sponsor image
                    val sponsorImage = try {
                        if (topContentDataList[i].sponsorship!!.image != "") {
                            topContentDataList[i].sponsorship!!.image.toString()
                        } else {
                            ""
                        }
                    } catch (e: Exception) {
                        ""
                    }
                    setUpHeader(
                        topContentDataList[i].name,
                        topContentDataList[i].image,
                        topContentDataList[i].sponsorship?.name,
                        "1",
                        sponsorImage
                    )
                    // CopeCasts opens CopeMediaFragment; CopeTalks, Explore and the rest are
                    // handled below by name.
                    if (topContentDataList[i].name.equals(getString(R.string.CopeCasts))) {
                        CopeMediaFragment.newInstance("CopeMedia").also {
                            replaceFragment(
                                it,
                                CopeMediaFragment::class.java.name,
                                true
                            )
                        }
                    } else {
                        if (topContentDataList[i].name.equals(getString(R.string.CopeTalks))) {
                            setUpHeader(
                                getString(R.string.CopeTalks),
                                getString(R.string.CopeTalks),
                                null,
                                "1",
                                null
                            )
                            CopeTalksFragment.newInstance()
                                .also {
                                    replaceFragment(
                                        it,
                                        CopeTalksFragment::class.java.name,
                                        true
                                    )
                                }
                        } else {
                            if (topContentDataList[i].name.equals("Explore")) {
                                menuPosition = position
                                setUpHeader(
                                    getString(R.string.top_content_title),
                                    null,
                                    null,
                                    "0",
                                    null
                                )
                                ExploreFragment.newInstance().also {
                                    replaceFragment(
                                        it,
                                        ExploreFragment::class.java.name,
                                        true
                                    )
                                }
                            } else {
                                ChannelContentFragment.newInstance(topContentDataList[i]).also {
                                    replaceFragment(
                                        it,
                                        ChannelContentFragment::class.java.name,
                                        true
                                    )
                                }
                            }
                        }
                    }
                }

            } else {
                view.findViewById<TextView>(com.fentarex.app.R.id.horizontalMenuTV).setTextColor(
                    ContextCompat.getColor(
                        this@DashboardActivity,
                        R.color.grey
                    )
                )
                view.findViewById<FrameLayout>(com.fentarex.app.R.id.highlighterLayout).visibility = View.INVISIBLE
            }

            // i is the loop value captured by this click handler, so each entry reopens itself.
            view.setOnClickListener {
                topContentListMethod(i)
            }
            findViewById<LinearLayout>(com.fentarex.app.R.id.horizontalMenuLayout).addView(view)
        }
    }

    /**
     * Same as topContentListMethod but over channelsList, defaulting to the first entry. It has
     * one more named case off the top-content path: FlowCasts opens PopAudioFragmentNew.
     */
    fun setUpHorizontalMenu(position: Int = 0) {
        findViewById<LinearLayout>(com.fentarex.app.R.id.horizontalMenuLayout).removeAllViews()
        notificationVisibility()

        for (i in 0 until channelsList.size) {
            val view = layoutInflater.inflate(R.layout.item_horizontal_menu, null)
            view.findViewById<TextView>(com.fentarex.app.R.id.horizontalMenuTV).text = channelsList[i].name
            if (i == position) {
                view.findViewById<TextView>(com.fentarex.app.R.id.horizontalMenuTV).setTextColor(
                    ContextCompat.getColor(
                        this@DashboardActivity,
                        R.color.black
                    )
                )
                view.findViewById<FrameLayout>(com.fentarex.app.R.id.highlighterLayout).visibility = View.VISIBLE

                // With isTopContent true, every entry other than CopeTalks and Explore opens a
                // TopContentPagerFragment, including the local CopeCasts and FlowCasts entries.
                if (isTopContent) {
                    if (channelsList[i].name.equals(getString(R.string.CopeTalks))) {
                        menuPosition = position
                        setUpHeader(
                            getString(R.string.CopeTalks),
                            getString(R.string.CopeTalks),
                            null,
                            "1",
                            null
                        )
                        CopeTalksFragment.newInstance()
                            .also { replaceFragment(it, CopeTalksFragment::class.java.name, true) }
                    } else {
                        if (channelsList[i].name.equals("Explore")) {
                            menuPosition = position
                            setUpHeader(
                                getString(R.string.top_content_title),
                                null,
                                null,
                                "0",
                                null
                            )
                            ExploreFragment.newInstance().also {
                                replaceFragment(
                                    it,
                                    ExploreFragment::class.java.name,
                                    true
                                )
                            }
                        } else {
                            menuPosition = position
                            setUpHeader(
                                getString(R.string.top_content_title),
                                null,
                                null,
                                "0",
                                null
                            )
                            TopContentPagerFragment.newInstance(channelsList[i]).also {
                                replaceFragment(
                                    it,
                                    TopContentPagerFragment::class.java.name,
                                    true
                                )
                            }
                        }
                    }
                } else {
                    menuPosition = position
                    // Empty when the channel has no sponsorship or no sponsor image
                    val sponsorImage = try {
                        if (channelsList[i].sponsorship!!.image != "") {
                            channelsList[i].sponsorship!!.image.toString()
                        } else {
                            ""
                        }
                    } catch (e: Exception) {
                        ""
                    }
                    setUpHeader(
                        channelsList[i].name,
                        channelsList[i].image,
                        channelsList[i].sponsorship?.name,
                        "1",
                        sponsorImage
                    )
                    if (channelsList[i].name.equals(getString(R.string.CopeCasts))) {
                        CopeMediaFragment.newInstance("CopeMedia").also {
                            replaceFragment(
                                it,
                                CopeMediaFragment::class.java.name,
                                true
                            )
                        }
                    } else {
                        if (channelsList[i].name.equals(getString(R.string.CopeTalks))) {
                            setUpHeader(
                                getString(R.string.CopeTalks),
                                getString(R.string.CopeTalks),
                                null,
                                "1",
                                null
                            )
                            CopeTalksFragment.newInstance()
                                .also {
                                    replaceFragment(
                                        it,
                                        CopeTalksFragment::class.java.name,
                                        true
                                    )
                                }
                        } else {
                            // FlowCasts opens PopAudioFragmentNew with "PopAudio" and a header
                            // without a sponsor.
                            if (channelsList[i].name.equals(getString(R.string.FlowCasts))) {
                                setUpHeader(
                                    getString(R.string.FlowCasts),
                                    getString(R.string.FlowCasts),
                                    null,
                                    "1",
                                    ""
                                )
                                PopAudioFragmentNew.newInstance("PopAudio")
                                    .also {
                                        replaceFragment(
                                            it,
                                            PopAudioFragmentNew::class.java.name,
                                            true
                                        )
                                    }
                            } else {


                                if (channelsList[i].name.equals("Explore")) {
                                    menuPosition = position
                                    setUpHeader(
                                        getString(R.string.top_content_title),
                                        null,
                                        null,
                                        "0",
                                        null
                                    )
                                    ExploreFragment.newInstance().also {
                                        replaceFragment(
                                            it,
                                            ExploreFragment::class.java.name,
                                            true
                                        )
                                    }
                                } else {
                                    if (channelsList[i].name.equals(getString(R.string.FlowCasts))) {
                                        menuPosition = position
                                        setUpHeader(
                                            getString(R.string.FlowCasts),
                                            getString(R.string.FlowCasts),
                                            null,
                                            "1",
                                            null)
                                        PopAudioFragmentNew.newInstance("CopCasts")
                                            .also {
                                                replaceFragment(
                                                    it,
                                                    PopAudioFragmentNew::class.java.name,
                                                    true
                                                )
                                            }
                                    } else {
                                        ChannelContentFragment.newInstance(channelsList[i]).also {
                                            replaceFragment(
                                                it,
                                                ChannelContentFragment::class.java.name,
                                                true
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                view.findViewById<TextView>(com.fentarex.app.R.id.horizontalMenuTV).setTextColor(
                    ContextCompat.getColor(
                        this@DashboardActivity,
                        R.color.grey
                    )
                )
                view.findViewById<FrameLayout>(com.fentarex.app.R.id.highlighterLayout).visibility = View.INVISIBLE
            }

            // Each click rebuilds the whole menu and reopens the tapped entry.
            view.setOnClickListener {
                setUpHorizontalMenu(i)
            }
            findViewById<LinearLayout>(com.fentarex.app.R.id.horizontalMenuLayout).addView(view)
        }
    }

    // This part of DashboardActivity handles the top header setup, the drawer open and close
    // helpers, and the channel menu entries.
    // Members used here and declared elsewhere in the class:
    //   fun setTopContent(isTopContent: Boolean)
    //   fun setUpHorizontalMenu(position: Int)
    //   fun replaceFragment(fragment: Fragment, tag: String, shouldClearStack: Boolean)

    private fun setUpHeader(heading: String?, image: String?, sponsor: String?, textValues: String?, sponserImage: String? = "") {
        // Restyles the header for a screen. textValues "0" gives the top-content look: app logo,
        // no heading, search shown, and the badge when its count is above 0. Any other value gives
        // the titled look. The image block, the heading-specific blocks and the sponsor block then
        // run in order, each overriding earlier choices for the views it touches.
        findViewById<TextView>(com.fentarex.app.R.id.menuHeadingTV).text = heading
        // Starts from a known state: banner image and progress share hidden, notification frame
        // shown.
        findViewById<ImageView>(com.fentarex.app.R.id.iv_for_top_content).visibility = GONE
        findViewById<FrameLayout>(com.fentarex.app.R.id.frame_notifications).visibility = View.VISIBLE
        findViewById<ImageView>(com.fentarex.app.R.id.shareMyProgress).visibility = GONE
        if (textValues == "0") {
            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            params.setMargins(0, 0, 0, 0)
            findViewById<LinearLayout>(com.fentarex.app.R.id.headingc).layoutParams = params
            findViewById<TextView>(com.fentarex.app.R.id.menuHeadingTV).visibility = View.GONE
            findViewById<LinearLayout>(com.fentarex.app.R.id.headingc).visibility = View.GONE
            findViewById<FrameLayout>(com.fentarex.app.R.id.frame_layout_icons).visibility = View.GONE
            findViewById<ImageView>(com.fentarex.app.R.id.iv_for_top_content_applogo).visibility = View.VISIBLE
            try {
                // The badge text is parsed as a number. Text that is not a number throws, the
                // exception is ignored, and the badge keeps its current visibility.
                if (findViewById<TextView>(com.fentarex.app.R.id.tv_notification_value).text.toString().toInt() > 0) {
                    findViewById<RelativeLayout>(com.fentarex.app.R.id.rel_noti_data).visibility = View.VISIBLE
                } else {
                    findViewById<RelativeLayout>(com.fentarex.app.R.id.rel_noti_data).visibility = View.INVISIBLE
                }
            } catch (e: Exception) {
            }
            findViewById<ImageView>(com.fentarex.app.R.id.searchIV).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(com.fentarex.app.R.id.headingc).visibility = View.VISIBLE
            findViewById<FrameLayout>(com.fentarex.app.R.id.frame_layout_icons).visibility = View.VISIBLE
            findViewById<ImageView>(com.fentarex.app.R.id.iv_for_top_content_applogo).visibility = GONE
            findViewById<TextView>(com.fentarex.app.R.id.menuHeadingTV).visibility = View.VISIBLE
            findViewById<TextView>(com.fentarex.app.R.id.menuHeadingTV).text = heading
            findViewById<RelativeLayout>(com.fentarex.app.R.id.rel_noti_data).setVisibility(View.GONE)
            if (heading == getString(R.string.cope_score)) {
                findViewById<LinearLayout>(com.fentarex.app.R.id.horizontalMenuLayout).visibility = View.GONE
            }
            // CopeTimes, cope score, Settings and saved content get a 60-pixel right margin and no
            // search icon. Every other titled screen gets no margin and the search icon.
            if ((heading != getString(R.string.cop_times)
                            && heading != getString(R.string.cope_score) && heading != "Settings") && heading != getString(R.string.your_saved_content)) {
                val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                params.setMargins(0, 0, 0, 0)
                findViewById<LinearLayout>(com.fentarex.app.R.id.headingc).layoutParams = params
                findViewById<FrameLayout>(com.fentarex.app.R.id.frame_layout_icons).visibility = View.GONE
                findViewById<ImageView>(com.fentarex.app.R.id.searchIV).visibility = View.VISIBLE
            } else {
                val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                params.setMargins(0, 0, 60, 0)
                findViewById<LinearLayout>(com.fentarex.app.R.id.headingc).layoutParams = params
                findViewById<FrameLayout>(com.fentarex.app.R.id.frame_layout_icons).visibility = View.GONE
                findViewById<ImageView>(com.fentarex.app.R.id.searchIV).visibility = GONE
            }
        }
        // A non-empty image shows menuIconIV. CopeCasts, CopeTalks and FlowCasts get bundled
        // icons, PopAnalytics and iCommit get a banner, and any other heading gets the image URL
        // loaded with Glide.
        if (!image.isNullOrEmpty()) {
            findViewById<ImageView>(com.fentarex.app.R.id.menuIconIV).visibility = View.VISIBLE
            if (heading == getString(R.string.CopeCasts)) {
                findViewById<ImageView>(com.fentarex.app.R.id.menuIconIV).setImageResource(R.drawable.copemedia_icon)
                findViewById<ImageView>(com.fentarex.app.R.id.iv_for_top_content).visibility = GONE
                findViewById<FrameLayout>(com.fentarex.app.R.id.frame_layout_icons).visibility = View.VISIBLE
            } else if (heading == getString(R.string.CopeTalks)) {
                findViewById<ImageView>(com.fentarex.app.R.id.menuIconIV).setImageResource(R.drawable.ic_copetalks)
                findViewById<ImageView>(com.fentarex.app.R.id.iv_for_top_content).visibility = GONE
                findViewById<FrameLayout>(com.fentarex.app.R.id.frame_layout_icons).visibility = View.VISIBLE
            } else if (heading == getString(R.string.FlowCasts)) {
                findViewById<ImageView>(com.fentarex.app.R.id.menuIconIV).setImageResource(R.drawable.audio)
                findViewById<FrameLayout>(com.fentarex.app.R.id.frame_layout_icons).visibility = View.VISIBLE
            } else if (heading == "PopAnalytics") {
                findViewById<TextView>(com.fentarex.app.R.id.menuHeadingTV).visibility = View.GONE
                findViewById<ImageView>(com.fentarex.app.R.id.iv_for_top_content).visibility = View.VISIBLE
                findViewById<FrameLayout>(com.fentarex.app.R.id.frame_notifications).visibility = View.GONE
                // Banner sizes are raw pixels: 100 by 480 for PopAnalytics, here and below, and 90
                // by 320 for iCommit.
                findViewById<ImageView>(com.fentarex.app.R.id.iv_for_top_content).layoutParams.height = 100
                findViewById<ImageView>(com.fentarex.app.R.id.iv_for_top_content).layoutParams.width = 480
                findViewById<ImageView>(com.fentarex.app.R.id.iv_for_top_content).requestLayout()
                findViewById<ImageView>(com.fentarex.app.R.id.iv_for_top_content).setBackgroundResource(R.drawable.true_view_ic)
                findViewById<LinearLayout>(com.fentarex.app.R.id.horizontalMenuLayout).visibility = View.GONE
                findViewById<FrameLayout>(com.fentarex.app.R.id.frame_layout_icons).visibility = View.GONE
                findViewById<LinearLayout>(com.fentarex.app.R.id.headingc).visibility = View.GONE
                findViewById<FrameLayout>(com.fentarex.app.R.id.frame_layout_icons).visibility = View.VISIBLE
            } else if (heading == "iCommit") {
                findViewById<TextView>(com.fentarex.app.R.id.menuHeadingTV).visibility = View.GONE
                findViewById<ImageView>(com.fentarex.app.R.id.iv_for_top_content).visibility = View.VISIBLE
                findViewById<FrameLayout>(com.fentarex.app.R.id.frame_notifications).visibility = View.GONE
                findViewById<ImageView>(com.fentarex.app.R.id.iv_for_top_content).layoutParams.height = 90
                findViewById<ImageView>(com.fentarex.app.R.id.iv_for_top_content).layoutParams.width = 320
                findViewById<ImageView>(com.fentarex.app.R.id.iv_for_top_content).requestLayout()
                findViewById<ImageView>(com.fentarex.app.R.id.iv_for_top_content).setBackgroundResource(R.drawable.i_commit_title)
                findViewById<LinearLayout>(com.fentarex.app.R.id.horizontalMenuLayout).visibility = View.GONE
                findViewById<FrameLayout>(com.fentarex.app.R.id.frame_layout_icons).visibility = View.GONE
                findViewById<LinearLayout>(com.fentarex.app.R.id.headingc).visibility = View.GONE
                findViewById<FrameLayout>(com.fentarex.app.R.id.frame_layout_icons).visibility = View.VISIBLE
            } else {
                findViewById<FrameLayout>(com.fentarex.app.R.id.frame_layout_icons).visibility = View.VISIBLE
                Glide.with(this@DashboardActivity)
                        .load(image)
                        .into(findViewById<ImageView>(com.fentarex.app.R.id.menuIconIV))
                findViewById<ImageView>(com.fentarex.app.R.id.iv_for_top_content).visibility = GONE
            }
        } else {
            findViewById<ImageView>(com.fentarex.app.R.id.menuIconIV).visibility = GONE
        }

        // The blocks below depend on the heading alone, so these screens get their icon or banner
        // even when no image was passed, as in setUpHeader("PopAnalytics", null, null, "1").
        if (heading == getString(R.string.CopeCasts))
        {
            findViewById<FrameLayout>(com.fentarex.app.R.id.frame_layout_icons).visibility = View.VISIBLE
            findViewById<LinearLayout>(com.fentarex.app.R.id.headingc).visibility = View.VISIBLE
            findViewById<ImageView>(com.fentarex.app.R.id.menuIconIV).setImageResource(R.drawable.copemedia_icon)
            findViewById<ImageView>(com.fentarex.app.R.id.menuIconIV).visibility = View.VISIBLE
            findViewById<ImageView>(com.fentarex.app.R.id.iv_for_top_content).visibility = GONE
        }

        if (heading == getString(R.string.CopeTalks))
        {
            findViewById<FrameLayout>(com.fentarex.app.R.id.frame_layout_icons).visibility = View.VISIBLE
            findViewById<LinearLayout>(com.fentarex.app.R.id.headingc).visibility = View.VISIBLE
            findViewById<ImageView>(com.fentarex.app.R.id.menuIconIV).visibility = View.VISIBLE
            findViewById<ImageView>(com.fentarex.app.R.id.menuIconIV).setImageResource(R.drawable.ic_copetalks)
            findViewById<ImageView>(com.fentarex.app.R.id.iv_for_top_content).visibility = GONE
        }

        if (heading == "PopAnalytics")
        {
            findViewById<TextView>(com.fentarex.app.R.id.menuHeadingTV).visibility = View.GONE
            findViewById<ImageView>(com.fentarex.app.R.id.iv_for_top_content).visibility = View.VISIBLE
            findViewById<FrameLayout>(com.fentarex.app.R.id.frame_notifications).visibility = View.GONE
            findViewById<ImageView>(com.fentarex.app.R.id.iv_for_top_content).layoutParams.height = 100
            findViewById<ImageView>(com.fentarex.app.R.id.iv_for_top_content).layoutParams.width = 480
            findViewById<ImageView>(com.fentarex.app.R.id.iv_for_top_content).requestLayout()
            findViewById<ImageView>(com.fentarex.app.R.id.iv_for_top_content).setBackgroundResource(R.drawable.true_view_ic)

            findViewById<FrameLayout>(com.fentarex.app.R.id.frame_layout_icons).visibility = View.GONE
            findViewById<LinearLayout>(com.fentarex.app.R.id.headingc).visibility = View.GONE
        }

        if (heading == "iCommit") {
            findViewById<TextView>(com.fentarex.app.R.id.menuHeadingTV).visibility = View.GONE
            findViewById<ImageView>(com.fentarex.app.R.id.iv_for_top_content).visibility = View.VISIBLE
            findViewById<FrameLayout>(com.fentarex.app.R.id.frame_notifications).visibility = View.GONE
            findViewById<ImageView>(com.fentarex.app.R.id.iv_for_top_content).layoutParams.height = 90
            findViewById<ImageView>(com.fentarex.app.R.id.iv_for_top_content).layoutParams.width = 320
            findViewById<ImageView>(com.fentarex.app.R.id.iv_for_top_content).requestLayout()
            findViewById<ImageView>(com.fentarex.app.R.id.iv_for_top_content).setBackgroundResource(R.drawable.i_commit_title)

            findViewById<FrameLayout>(com.fentarex.app.R.id.frame_layout_icons).visibility = View.GONE
            findViewById<LinearLayout>(com.fentarex.app.R.id.headingc).visibility = View.GONE
        }

        // Runs last, and both branches make frame_layout_icons and headingc visible, so this
        // replaces any earlier choice for those two views. With a sponsor, "Sponsored by" and the
        // sponsor's name are shown, plus the sponsor image when sponserImage is not empty.
        if (!sponsor.isNullOrEmpty()) {
            findViewById<TextView>(com.fentarex.app.R.id.menuSponsoredTV).visibility = View.VISIBLE
            findViewById<TextView>(com.fentarex.app.R.id.menuSponsoredTV).text = "Sponsored by " + "" + sponsor


            if (sponserImage == "") {
                findViewById<FrameLayout>(com.fentarex.app.R.id.frame_layout_icons).visibility = View.VISIBLE
                findViewById<LinearLayout>(com.fentarex.app.R.id.headingc).visibility = View.VISIBLE
                findViewById<ImageView>(com.fentarex.app.R.id.iconIV_sponsered_top).visibility = View.GONE
                findViewById<ImageView>(com.fentarex.app.R.id.iv_for_top_content).visibility = View.GONE
            } else {
                findViewById<FrameLayout>(com.fentarex.app.R.id.frame_layout_icons).visibility = View.VISIBLE
                findViewById<LinearLayout>(com.fentarex.app.R.id.headingc).visibility = View.VISIBLE
                findViewById<ImageView>(com.fentarex.app.R.id.iconIV_sponsered_top).visibility = View.VISIBLE
                Glide.with(this@DashboardActivity)
                        .load(sponserImage)
                        .into(findViewById<ImageView>(com.fentarex.app.R.id.iconIV_sponsered_top))
                findViewById<ImageView>(com.fentarex.app.R.id.iv_for_top_content).visibility = GONE
            }

        } else {
            findViewById<FrameLayout>(com.fentarex.app.R.id.frame_layout_icons).visibility = View.VISIBLE
            findViewById<LinearLayout>(com.fentarex.app.R.id.headingc).visibility = View.VISIBLE
            findViewById<TextView>(com.fentarex.app.R.id.menuSponsoredTV).visibility = View.GONE
            findViewById<ImageView>(com.fentarex.app.R.id.iconIV_sponsered_top).visibility = View.GONE

        }
    }

    /**
     * Open drawer
     */
    fun openDrawer(gravity: Int = Gravity.START) {
        // Defaults to the start drawer; the notification button passes Gravity.END.
        findViewById<DrawerLayout>(com.fentarex.app.R.id.drawerLayout).openDrawer(gravity)
    }

    /**
     * Close drawer
     */
    fun closeDrawer(gravity: Int = Gravity.START) {
        findViewById<DrawerLayout>(com.fentarex.app.R.id.drawerLayout).closeDrawer(gravity)
    }


    /**
     * Add a channel to layout
     *
     * @param channel that needs to be added
     * @param pos position used to set up the horizontal menu when the channel is clicked
     */
    private fun addChannelToLayout(channel: Channel, pos: Int) {
        val inflator: LayoutInflater = layoutInflater
        var v: View? = inflator.inflate(R.layout.item_menu_channel, null)
        if (v != null) {
            // Local entries use bundled icons, and the FlowCasts case also sets the header's
            // menuIconIV. Other channels load their image with Glide.
            if (channel.name.equals(getString(R.string.CopeCasts))) {
                v!!.findViewById<ImageView>(com.fentarex.app.R.id.iconIV).setImageResource(R.drawable.copemedia_icon)
            } else if (channel.name.equals(getString(R.string.CopeTalks))) {
                v!!.findViewById<ImageView>(com.fentarex.app.R.id.iconIV).setImageResource(R.drawable.ic_copetalks)
            } else if (channel.name.equals(getString(R.string.FlowCasts))) {
                findViewById<ImageView>(com.fentarex.app.R.id.menuIconIV).setImageResource(R.drawable.audio)
                findViewById<ImageView>(com.fentarex.app.R.id.menuIconIV).visibility = View.VISIBLE
                v!!.findViewById<ImageView>(com.fentarex.app.R.id.iconIV).setImageResource(R.drawable.audio)
            } else {
                // channel.image!! throws for a server channel without an image.
                Log.e("fefewrfrwe", channel.image!!)
                Glide.with(applicationContext).load(channel.image).into(v.findViewById<ImageView>(com.fentarex.app.R.id.iconIV))
            }
            val heading = v.findViewById(com.fentarex.app.R.id.headingTV) as TextView
            heading.text = channel.name

            // Any image longer than five characters is loaded into the icon, after the name-based
            // choice above.
            if (channel.image != null && channel.image!!.length > 5) {
                Glide.with(applicationContext).load(channel.image).into(v.findViewById<ImageView>(com.fentarex.app.R.id.iconIV))
            }
            //Check for sponsorship
            val sponsorship: Sponsorship? = channel.sponsorship
            // Sponsored channels show the sponsor's name and image; for other channels both views
            // are hidden.
            if (sponsorship != null) {
                val tv = v.findViewById(com.fentarex.app.R.id.sponsoredTV) as TextView
                tv.text = "Sponsored by " + "" + sponsorship.name
                val ivSponsor = v!!.findViewById<ImageView>(com.fentarex.app.R.id.iconIV_sponsered)
                ivSponsor.visibility = View.VISIBLE
                Glide.with(applicationContext).load(sponsorship.image).into(ivSponsor)
            } else {
                v.findViewById<TextView>(com.fentarex.app.R.id.sponsoredTV).visibility = View.GONE
                v.findViewById<ImageView>(com.fentarex.app.R.id.iconIV_sponsered).visibility = View.GONE
            }

            //Program the click listener
            v.setOnClickListener {
                // A tap shows the menu, switches to channel mode and selects pos in the horizontal
                // menu, which already opens the channel's screen. The header and fragment are then
                // set again below, so the screen chosen here is the one that stays.
                Log.e("Quit", channel.name!!)
                findViewById<LinearLayout>(com.fentarex.app.R.id.horizontalMenuLayout).visibility = View.VISIBLE
                isTopContent = false
                var sponImage = ""
                closeDrawer()
                setUpHorizontalMenu(pos)

                // The sponsor image stays empty when there is no sponsorship, because the !! fails
                // inside the try.
                try {
                    if (channel.sponsorship!!.image != "")
                        sponImage = channel.sponsorship!!.image.toString()
                } catch (e: Exception) {
                }
                setUpHeader(channel.name, channel.image, channel.sponsorship?.name, "1", sponImage)


                if (channel.name == getString(R.string.CopeCasts)) {
                    replaceFragment(CopeMediaFragment.newInstance("CopCasts"), CopeMediaFragment::class.java.name, true)
                } else if (channel.name == getString(R.string.CopeTalks)) {

                    setUpHeader(getString(R.string.CopeTalks), getString(R.string.CopeTalks), null, "1")
                    replaceFragment(CopeTalksFragment.newInstance(), CopeTalksFragment::class.java.name, true)
                } else if (channel.name == getString(R.string.FlowCasts)) {

                    setUpHeader(getString(R.string.FlowCasts), getString(R.string.FlowCasts), null, "1")
                    replaceFragment(PopAudioFragmentNew.newInstance("PopAudio"), PopAudioFragmentNew::class.java.name, true)
                } else {
                    replaceFragment(ChannelContentFragment.newInstance(channel), ChannelContentFragment::class.java.name, true)
                }
            }
            //Add channel to layout
            findViewById<LinearLayout>(com.fentarex.app.R.id.channelsLayout).addView(v)

        }
    }

    /**
     * Resets the pin and favourite icons, then shows fragment in contentLayout. With
     * shouldClearStack, every back stack entry is popped first and the new fragment is not added
     * to the stack. Both operations are queued and run in order, the pop first. Every call in this
     * class passes true.
     */
    fun replaceFragment(fragment: Fragment, tag: String, shouldClearStack: Boolean = false) {
        resetHeaderImages()
        if (shouldClearStack) {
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


    /**
     * Each new screen starts with the outline pin and favourite icons and the favourite tag "0"
     * that onFavClick reads.
     */
    private fun resetHeaderImages()
    {
        findViewById<ImageView>(com.fentarex.app.R.id.imagePin).setImageResource(R.drawable.ic_pin)
        findViewById<ImageView>(com.fentarex.app.R.id.imageFav).setImageResource(R.drawable.ic_fav)
        findViewById<ImageView>(com.fentarex.app.R.id.imageFav).tag = "0"
    }
    /**
     * GONE removes the menu from the layout, so the content area takes its space.
     */
    fun hideMenu() {
        findViewById<LinearLayout>(com.fentarex.app.R.id.horizontalMenuLayout).visibility = View.GONE
    }

    /**
     * Finds the CopeTalks entry by exact, case-sensitive name. For each match the header is set
     * and the entry is selected in channel mode, which opens a CopeTalksFragment; a fresh
     * CopeTalksFragment then replaces it. Nothing happens before the channels have loaded.
     */
    fun openCopeTalks() {

        findViewById<LinearLayout>(com.fentarex.app.R.id.horizontalMenuLayout).visibility = View.VISIBLE
        for ((position, data) in channelsList.withIndex()) {
            if (channelsList[position].name.equals(getString(R.string.CopeTalks), false)) {
                setUpHeader(getString(R.string.CopeTalks), getString(R.string.CopeTalks), null, "1")
                isTopContent = false
                setUpHorizontalMenu(position)
                replaceFragment(CopeTalksFragment.newInstance(), CopeTalksFragment::class.java.name, true)
            }
        }
    }

    /**
     * Cope score screen; search, menu and notification frame are hidden after setUpHeader.
     */
    fun openCopeScore() {
        closeDrawer()
        setUpHeader(getString(R.string.cope_score), null, null, "1")
        findViewById<ImageView>(com.fentarex.app.R.id.searchIV).visibility = View.GONE
        findViewById<LinearLayout>(com.fentarex.app.R.id.horizontalMenuLayout).visibility = View.GONE
        findViewById<FrameLayout>(com.fentarex.app.R.id.frame_notifications).visibility = View.INVISIBLE
        replaceFragment(CopeScoreFragment.newInstance(),
            CopeScoreFragment::class.java.name, true)
    }

    /**
     * Selects the CopeCasts entry in channel mode and overrides the heading text that
     * setUpHorizontalMenu set. It then replaces the entry's fragment with another
     * CopeMediaFragment("CopeMedia").
     */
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

    /**
     * CopeTimes screen; the badge and the notification button are hidden first.
     */
    fun openCopeTimes() {
        findViewById<RelativeLayout>(com.fentarex.app.R.id.rel_noti_data).visibility = View.INVISIBLE
        findViewById<ImageView>(com.fentarex.app.R.id.notificationBtn).visibility = View.INVISIBLE
        closeDrawer()
        setUpHeader(getString(R.string.cop_times), null, null, "1")
        findViewById<LinearLayout>(com.fentarex.app.R.id.horizontalMenuLayout).visibility = View.GONE
        replaceFragment(CopeTimesFragment.newInstance(),
            CopeTimesFragment::class.java.name, true)
    }

    /**
     * PopAnalytics screen. The search icon, menu and notification frame are hidden after
     * setUpHeader has shown the analytics banner.
     */
    fun openPopAnalytics() {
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

    /**
     * Calls topContentListMethod once per entry of channelsList, each time with a random index
     * into topContentDataList; only the last call's screen remains. Random.nextInt throws when
     * topContentDataList is empty, but once loaded it holds at least the Explore entry.
     */
    fun openAnyChannels() {
        for ((position, data) in channelsList.withIndex()) {
            topContentListMethod(Random().nextInt(topContentDataList.size))
        }
    }
    /**
     * Yes/no question sheet without notification handling: No posts 0 and Yes posts 1, and then
     * the answer description is shown.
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
    /**
     * Yes/no question sheet. An empty notify closes the end drawer first. With a notification id,
     * the notification is marked read and an "update" broadcast follows 2 s later so the badge
     * recounts. Failures there are ignored and the answer is still posted.
     */
    fun showQuestionDialogSheet(qAndA: QAndA, notify: String, notificationId: String) {
        // Without braces, only the closeDrawer call depends on this test.
        if(notify == "")
        closeDrawer(GravityCompat.END)
        val view = layoutInflater.inflate(R.layout.dialog_question_sheet, null)
        val dialog = BottomSheetDialog(this)
        view.findViewById<TextView>(com.fentarex.app.R.id.questionTV).text = qAndA.questionText
        view.findViewById<Button>(com.fentarex.app.R.id.noButton).setOnClickListener {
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

    /**
     * Marks the answer correct when it equals qAndA.correctValue and fills in the question, the
     * description and the share of correct answers. The dialog is shown only when the description
     * is not empty. Learn more appears for links longer than 8 characters and opens them in
     * WebViewRedirect, as a video when the link contains ".mp4".
     */
    fun showAnswerDescDialog(qAndA: QAndA, answer: Int) {
        val view = layoutInflater.inflate(R.layout.dialog_question_answer, null)
        val dialog = Dialog(this)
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
        // Reuses the drawer's cope score item by performing its click.
        view.findViewById<Button>(com.fentarex.app.R.id.viewCopeScoreBtn).setOnClickListener {
            dialog.dismiss()
            findViewById<LinearLayout>(com.fentarex.app.R.id.copeScoreLayout).performClick()
        }
        val LEARN_LENGTH = qAndA.learnMore.length
        if (LEARN_LENGTH > 8) {
            view.findViewById<Button>(com.fentarex.app.R.id.learnMore2).visibility = View.VISIBLE
        } else {
            view.findViewById<Button>(com.fentarex.app.R.id.learnMore2).visibility = View.GONE
        }
        if (qAndA.answerDescription.length > 0) dialog.show()

        view.findViewById<Button>(com.fentarex.app.R.id.learnMore2).setOnClickListener {
            dialog.dismiss()
            NotificationFragment.check = true
            var videoOrNot = "NotVideo"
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

    /**
     * Welcome dialog. Its button clears IS_FIRST_LAUNCH, so later launches skip it, and starts the
     * prompt chain from the next user result, guarded by selectSentimentValue like the
     * later-launch path.
     */
    private fun showWelcomeDialog() {
        val view = layoutInflater.inflate(R.layout.dialog_welcome, null)
        val dialog = Dialog(this)
        view.findViewById<Button>(com.fentarex.app.R.id.letsGoBtn).setOnClickListener {
            SharedPrefs.setSharedPreferenceBoolean(this, "IS_FIRST_LAUNCH", false)
            userViewModel.getUser().observe(this) {
                this.user = it
                if(selectSentimentValue.equals("")){

                    if(user.details.institution != ""){
                        getInstitutionalSentimentData(user)

                    }else {
                        shouldShowQuestionDialogSheet()
                    }
                    // Keeps the sentiment data from being requested again
                    selectSentimentValue="abc"
                }
            }
            // The dialog closes at once; the observer above runs when the user LiveData delivers.
            dialog.dismiss()
        }
        dialog.setContentView(view)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.show()
    }

    /**
     * Ten mood choices; each stores its name for the given date and closes the sheet.
     */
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
        // A second pick for the same date replaces the earlier mood; the user's details and moods
        // are then written, and the user's other records stay.
        user.moods[date] = mood
        userViewModel.addUserToFirebase(user)
    }

    private fun shareContent() {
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
                    shareLink(
                        url
                    )
                }
            }
    }

    /**
     * Reports the time since creation in seconds: 90 500 ms since "poptimes" gives 90.5.
     * "poptimes" is written only in onCreate, so after a stop and restart without re-creation the
     * next report again measures from creation. The date uses the same padded year-MM-dd form as
     * the check-in date.
     */
    override fun onStop() {
        super.onStop()
        Log.e("ddddddddddddddd==", "ddddddddddd")
        pref = getSharedPreferences("pref", MODE_PRIVATE)
        val millisTime = pref.getLong("poptimes", 0L)
        val totalTime: Long =
            System.currentTimeMillis() - millisTime
        Log.e("vafffgggggggwe==", totalTime.toString())
        val calendar: Calendar = Calendar.getInstance()
        calendar.timeInMillis = System.currentTimeMillis()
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

    /**
     * Shows the current global survey shares for a notification's key without posting an answer.
     */
    fun showNotificationDialogForGlobalServey(keyValue: String, question: String) {
        globalServayViewModel.getInstitutionResponsePercentages(keyValue).observe(this) {
            showResultGlobalServeyDialog(it, question)
        }
    }

    /**
     * Same layout and arithmetic as showResultAfterSentimentDialog: counts 1, 1, 2, 0, 0 give 25,
     * 25, 50, 0 and 0 percent. Here done only closes the dialog, and share only asks for the
     * storage permissions, with the capture starting from onRequestPermissionsResult.
     */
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


        // Counts are numeric strings, and toInt runs outside the try below, so non-numeric data
        // throws.
        val strongly_disagree_count = jsonObject.getString("strongly_disagree_count").toInt()
        val disagree_count = jsonObject.getString("disagree_count").toInt()
        val neutral_count = jsonObject.getString("natural_count").toInt()
        val agree_count = jsonObject.getString("agree_count").toInt()
        val strongly_agree_count = jsonObject.getString("strongly_agree_count").toInt()

        // A zero total gives NaN, which Math.round turns into 0.
        val total = (strongly_disagree_count + disagree_count + neutral_count + agree_count + strongly_agree_count).toDouble()
        val strongly_disagree_count_percentage = Math.round(strongly_disagree_count * 100.0 / total)
        val disagree_count_percentage = Math.round(disagree_count * 100.0 / total)
        val neutral_count_percentage = Math.round(neutral_count * 100.0 / total)
        val agree_count_percentage = Math.round(agree_count * 100.0 / total)
        val strongly_agree_count_percentage = Math.round(strongly_agree_count * 100.0 / total)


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


    /**
     * Five agreement levels for a global survey question. It shows sentmentData.text and posts
     * through setGlobalMode. No cancel listener is set, so cancelling only closes the sheet.
     */
    fun showGlobalServeyDialog(
        question: String,
        sentmentData: PopAnayliticsSentimentData,
        notificationId: String,
    ) {
        val view = layoutInflater.inflate(R.layout.sentiment_dialog, null)
        val dialog = BottomSheetDialog(this)


        view.findViewById<TextView>(com.fentarex.app.R.id.tv_text_value).text = sentmentData.text
        view.findViewById<LinearLayout>(com.fentarex.app.R.id.strongly_disagree).setOnClickListener {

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

    /**
     * Marks the notification read and broadcasts "update" 2 s later for the badge. It then posts
     * the answer and shows the shares from a non-null response, using sentmentData.text, which
     * must be non-null.
     */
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

    /**
     * Counts unread notifications for the badge. Notifications pass when inLastDay accepts their
     * timestamp, and their ids are deduplicated. The read ids are intersected with them, and the
     * badge shows all minus read, capped at 16, or is hidden at zero. Example: recent ids a, b, b,
     * c and read ids b, x give 3 - 1 = 2.
     */
    fun showNotificationValue() {

        notificationViewModel.getAllNotificationsCount(SharedPrefs.getSharedPreferenceString(this, "Institutional_id", "")).observe(this, Observer { it ->

            var allValues = 0
            // The delivered list must be an ArrayList for this cast.
            var tempList = it as ArrayList<NotificationTempData>
            val listNotifications: ArrayList<String> = ArrayList<String>()
            listNotifications.clear()
            for (item in tempList) {
                // Timestamps are made positive and truncated to whole numbers before the age test.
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
                    // retainAll changes the delivered list itself, leaving only read ids that are
                    // among the recent ones.
                    num.retainAll(tempNew)
                    var getNotReadValues = if (num.size > 0)
                        num.size
                    else
                        0

                    var totalnoti = allValues - getNotReadValues

                    if (totalnoti > 0) {
                        // When the heading shows the cope score title, the badge stays hidden even
                        // with unread notifications.
                        if (findViewById<TextView>(com.fentarex.app.R.id.menuHeadingTV).text.equals(getString(R.string.cope_score))) {

                            findViewById<RelativeLayout>(com.fentarex.app.R.id.rel_noti_data).visibility =
                                RelativeLayout.GONE
                        } else {
                            findViewById<RelativeLayout>(com.fentarex.app.R.id.rel_noti_data).visibility =
                                RelativeLayout.VISIBLE
                        }

                        // Counts of 16 or more show as 16.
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

    /**
     * Fetches the answer summary for a quiz key and shows it in a dialog.
     */
    fun getQuizAnswerfromServer(keyValue: String) {

        quizNotificationViewModel.getAnswerNotification(keyValue)
            .observe(this, Observer {

                val jsonObject: JSONObject = it
                showQuizAnswerDialog(jsonObject)

            })
    }

    /**
     * Every key read here must exist, check_value included, since getString throws JSONException
     * for a missing key. The answer counts as correct when login_user_answer equals correct_option
     * as strings. Learn more needs a link longer than four characters.
     */
    fun showQuizAnswerDialog(jsonObject: JSONObject) {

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

        // Closes any open drawer and performs the cope score drawer item's click.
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

    /**
     * Bottom sheet of up to four options. Each option view is hidden and shown again only when its
     * text is not empty, and all four must be non-null because of the !!. A tap sends the option's
     * text itself as the answer.
     */
    fun showQuizQuestionDialog(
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

    /**
     * Marks the notification read and broadcasts "update" 2 s later, then posts the chosen option.
     * Every emission of the post result, null included, fetches the answer summary for keyValue
     * and broadcasts "update" at once.
     */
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

    /**
     * Finds the FlowCasts entry, hides the app logo and selects the entry in channel mode, which
     * opens PopAudioFragmentNew with "PopAudio". It then replaces that with one built with
     * "CopCasts".
     */
    fun openPopAudio() {

        for ((index, i) in channelsList.withIndex()) {
            if (channelsList[index].name.equals(getString(R.string.FlowCasts), false)) {


                findViewById<ImageView>(com.fentarex.app.R.id.iv_for_top_content_applogo).visibility = View.GONE
                isTopContent = false

                setUpHorizontalMenu(index)

                replaceFragment(
                    PopAudioFragmentNew.newInstance("CopCasts"),
                    PopAudioFragmentNew::class.java.name,
                    true
                )

            }
        }

    }

    /**
     * True when timestamp, read as seconds since the epoch, is later than the moment 30 days
     * before now. Example: a notification 10 days old passes, and one 31 days old does not. A
     * millisecond value would be about a thousand times larger and always pass.
     */
    private fun inLastDay(timestamp: Long): Boolean {
        val nowMillis = Date().time
        val oneDayAgo = TimeUnit.MILLISECONDS.toSeconds(nowMillis - TimeUnit.DAYS.toMillis(30))

        return timestamp > oneDayAgo
    }

    /**
     * Marks a smart notification read and recounts the badge at once. It also broadcasts "update"
     * after 2 s, so the receiver recounts again while the screen is resumed.
     */
    fun addNotificationReadValue(notificationId: String) {
        try {
            smartNotificationViewModel.addUserToReadNotification(notificationId)

            val handler = Handler()
            handler.postDelayed({
                val intent = Intent()
                intent.action = "update"
                intent.putExtra("value", "update")
                sendBroadcast(intent)
            }, 2000)

            showNotificationValue()
        } catch (e: Exception) {
        }
    }

    /**
     * PopAnalytics header for a survey screen, without swapping the fragment.
     */
    fun CopSurvey() {
        findViewById<LinearLayout>(com.fentarex.app.R.id.headingc).visibility = View.GONE
        setUpHeader("PopAnalytics", null, null, "1")
        findViewById<LinearLayout>(com.fentarex.app.R.id.horizontalMenuLayout).visibility = View.GONE
        findViewById<FrameLayout>(com.fentarex.app.R.id.frame_notifications).visibility = View.GONE
        findViewById<ImageView>(com.fentarex.app.R.id.searchIV).visibility = View.GONE
    }

    /**
     * Same as toggleHeader, except that backText has no default.
     */
    fun toggleHeaderForPopTimes(isRoot: Boolean = true, backText: String) {
        if (isRoot) {
            findViewById<LinearLayout>(com.fentarex.app.R.id.dashboardHeaderLayout).visibility = View.VISIBLE
            findViewById<LinearLayout>(com.fentarex.app.R.id.horizontalMenuLayout).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(com.fentarex.app.R.id.detailPageLayout).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(com.fentarex.app.R.id.dashboardHeaderLayout).visibility = View.GONE
            findViewById<ConstraintLayout>(com.fentarex.app.R.id.detailPageLayout).visibility = View.VISIBLE
            findViewById<TextView>(com.fentarex.app.R.id.backTV).setText(backText)
        }

    }

    /**
     * Institution pledge counterpart of addNotificationReadValue: marks read, recounts now, and
     * broadcasts "update" after 2 s.
     */
    fun addInstPledgeNotificationReadValue(notificationId: String) {
        try {
            iNotificationViewModel.addUserToReadNotification(notificationId)

            val handler = Handler()
            handler.postDelayed({
                val intent = Intent()
                intent.action = "update"
                intent.putExtra("value", "update")
                sendBroadcast(intent)
            }, 2000)

            showNotificationValue()
        } catch (e: Exception) {
        }
    }

    /**
     * CopeTimes header in root layout: dashboard header shown, horizontal menu and detail bar
     * hidden.
     */
    fun hideFromPopTimes() {
        findViewById<ImageView>(com.fentarex.app.R.id.shareMyProgress).visibility = View.GONE
        findViewById<FrameLayout>(com.fentarex.app.R.id.frame_notifications).visibility = View.INVISIBLE
        closeDrawer()
        setUpHeader(getString(R.string.cop_times), null, null, "1")
        findViewById<LinearLayout>(com.fentarex.app.R.id.horizontalMenuLayout).visibility = View.GONE
        findViewById<LinearLayout>(com.fentarex.app.R.id.dashboardHeaderLayout).visibility = View.VISIBLE
        findViewById<LinearLayout>(com.fentarex.app.R.id.horizontalMenuLayout).visibility = View.GONE
        findViewById<ConstraintLayout>(com.fentarex.app.R.id.detailPageLayout).visibility = View.GONE
    }

    /**
     * Screen rectangle of a view from its on-screen position and measured size. A view at (40,
     * 200) measuring 300 by 100 gives left 40, top 200, right 340 and bottom 300.
     */
    fun calculateRectOnScreen(view: View): RectF {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        return RectF(
            location[0].toFloat(),
            location[1].toFloat(), (location[0] + view.measuredWidth).toFloat(),
            (location[1] + view.measuredHeight).toFloat()
        )
    }

    /**
     * Saves and shares an image of a card. doInBackground does nothing, so rendering, writing and
     * sharing all run on the main thread in onPostExecute. Use the two-argument constructor,
     * because the empty one leaves the lateinit fields unset.
     */
    public class MyAsynckTask() : AsyncTask<Void?, Void?, Void?>() {


        private lateinit var bitmap: Bitmap
        private lateinit var context: Context
        private lateinit var linear_layout: CardView

        /**
         * Keeps the card to render and the context used for the file provider, the media scanner
         * and the chooser.
         */
        constructor(card_view_data: CardView, context: Context) : this() {
            linear_layout = card_view_data
            this.context = context
        }

        override fun doInBackground(vararg params: Void?): Void? {

            // not need to return anything
            return null
        }


        /**
         * saveBitMap1 shares the image before returning; the existence check only chooses the log
         * message.
         */
        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)


            if (saveBitMap1(context, linear_layout).exists())
                Log.i("TAG", "Drawing saved to the gallery!")
            else
                Log.i("TAG", "Oops! Image could not be saved.")

        }

        /*
        * Saving the drawn view to external storage
        * */
        fun saveBitMap1(context: Context, drawView: View): File {
            // Writes a full-quality PNG, named after the current milliseconds, into the Handcare
            // folder. An IOException deletes the partial file, but scanning and sharing still run.
            val pictureFileDir =
                File(Environment.getExternalStorageDirectory().absolutePath + "/Handcare")
            if (!pictureFileDir.exists()) {
                pictureFileDir.mkdirs()
            }
            val fileName: String =
                pictureFileDir.path + File.separator + System.currentTimeMillis() + ".png"
            val picFile = File(fileName)

            bitmap = getBitmapFromView(drawView)
            try {
                picFile.createNewFile()
                FileOutputStream(picFile).use { oStream ->
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, oStream)
                    oStream.flush()
                }
            } catch (e: IOException) {
                e.printStackTrace()
                picFile.delete()
                Log.i("TAG", "There was an issue saving the image.")
            }
            scanGallery(context, picFile.absolutePath)
            return picFile
        }

        /**
         * Draws the view's background, or white when it has none, and then the view itself into a
         * new bitmap of its laid-out size. createBitmap throws for a width or height of 0, so the
         * card must have been laid out.
         */
        private fun getBitmapFromView(view: View): Bitmap {
            val returnedBitmap =
                Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(returnedBitmap)
            val bgDrawable = view.background
            if (bgDrawable != null) {
                bgDrawable.draw(canvas)
            } else {
                canvas.drawColor(Color.WHITE)
            }
            view.draw(canvas)
            return returnedBitmap
        }
        /*
        *
        * Share a inclusion sentiment result image from gallery
        * */

        private fun scanGallery(cntx: Context, path: String) {
            // Starts the share before asking the media scanner to index the saved file; the scan
            // callback does nothing.
            shareImage()
            try {
                MediaScannerConnection.scanFile(cntx, arrayOf(path), null,
                    MediaScannerConnection.OnScanCompletedListener { pth, uri ->
                    }
                )
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }


        /**
         * this.bitmap is set by saveBitMap1, so this must run after it. The bitmap is written as
         * JPEG at quality 60 into cache/images/image.png, replacing the previous share, and shared
         * through the FileProvider with a read grant for the receiving app. The authority must
         * match a provider declared in the manifest whose paths cover that cache folder, or
         * getUriForFile throws IllegalArgumentException.
         */
        fun shareImage() {
            val bitmap = this.bitmap

            try {
                val imagesDir = File(context.cacheDir, "images")
                imagesDir.mkdirs()
                val stream = FileOutputStream(
                    imagesDir.toString() + "/image.png"
                )
                bitmap.compress(
                    Bitmap.CompressFormat.JPEG,
                    60,
                    stream
                )
                stream.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

            val imagePath = File(context.cacheDir, "images")
            val newFile = File(imagePath, "image.png")
            val contentUri = FileProvider.getUriForFile(
                context,
                "com.fentarex.app.fileprovider",
                newFile
            )

            if (contentUri != null) {
                val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION) // temp permission for receiving app to read this file
                shareIntent.setDataAndType(contentUri, context.contentResolver.getType(contentUri))
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri)
                // Setting the type after setDataAndType clears the data URI, so the image travels
                // only in EXTRA_STREAM.
                shareIntent.type = "image/*"
                shareIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    "Check out\u00a0the latest #inclusion sentiment result from copify"
                )
                // context is the activity passed to the constructor, so the chooser starts in this
                // activity's task.
                context.startActivity(Intent.createChooser(shareIntent, "Choose an app"))
            } else {
                val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                shareIntent.type = "text/plain"
//The type of the content is text, obviously.

                shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name))
                shareIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    "Check out\u00a0the latest #inclusion sentiment result from copify"
                )
                context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.app_name)))
            }


        }


    }


    /**
     * Alert with a single OK button; setCancelable(false) keeps it open until OK is pressed.
     */
    fun showAlertDialog(message: String) {

        iOSDialogBuilder(this)
            .setTitle("Alert")
            .setSubtitle(message)
            .setBoldPositiveLabel(true)
            .setCancelable(false)
            .setPositiveListener("Ok", object : iOSDialogClickListener {
                override fun onClick(dialog: iOSDialog) {
                    dialog.dismiss()
                }
            })
            .build().show();

    }


    /**
     * Reads institutions/<stored id> once. If the record has an "enabled" child that is not
     * "true", or details/expirationDate in seconds is earlier than now, the signed-in Firebase
     * user account is deleted, ExpiredActivity is started and this activity finishes. The loop
     * body runs only for the child named "enabled", so at most once.
     */
    fun checkExpiration() {

        val mInstId = SharedPrefs.getSharedPreferenceString(this, "Institutional_id", "");

        val database = Firebase.database

        val myRef = database.getReference("institutions")

        myRef.child(mInstId!!).addListenerForSingleValueEvent(object : ValueEventListener {

            override fun onDataChange(dataSnapshot: DataSnapshot) {

                if (dataSnapshot.exists()) {

                    for (ds in dataSnapshot.children) {
                        if (ds.key.equals("enabled")) {
                            if (dataSnapshot.child("enabled").value.toString()
                                    .equals("true") == false
                            ) {
                                FirebaseAuth.getInstance().currentUser!!.delete()
                                startActivity(
                                    Intent(
                                        applicationContext,
                                        ExpiredActivity::class.java
                                    ).setFlags(
                                        Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    ).setFlags(
                                        Intent.FLAG_ACTIVITY_NEW_TASK
                                    )
                                )
                                finish()
                            } else {
                                // Both sides are in seconds, so an expirationDate 100 seconds in
                                // the past is smaller than curDate and expires the account.
                                val curDate: Int = (System.currentTimeMillis() / 1000).toInt()

                                // expirationDate must be numeric; toInt throws
                                // NumberFormatException otherwise, inside this callback.
                                val enabled: Int? =
                                    dataSnapshot.child("details").child("expirationDate").value.toString()
                                        .toInt()

                                if (curDate > enabled!!) {

                                    Log.e("Checkl", " expires")
                                    FirebaseAuth.getInstance().currentUser!!.delete()
                                    startActivity(
                                        Intent(
                                            applicationContext,
                                            ExpiredActivity::class.java
                                        )
                                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                            .setFlags(
                                                Intent.FLAG_ACTIVITY_NEW_TASK
                                            )
                                    )
                                    finish()
                                }

                            }
                        }
                    }
                }

            }

            // A failed read is only logged, and the user stays signed in.
            override fun onCancelled(error: DatabaseError) {
                // Failed to read value
                Log.w("AM", "Failed to read value.", error.toException())
            }
        })
    }
}
