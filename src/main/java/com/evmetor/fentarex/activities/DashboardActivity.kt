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

class DashboardActivity : AppCompatActivity() {


    private lateinit var userViewModel: UserViewModel

    private lateinit var notificationViewModel: NotificationViewModel

    private lateinit var smartNotificationViewModel: SmartNotificationViewModel


    private lateinit var contentDetailViewModel: ContentDetailViewModel

    private lateinit var pref: SharedPreferences
    var pref_times: SharedPreferences? = null
    private lateinit var iNotificationViewModel: INotificationViewModel

    private lateinit var copeScoreViewModel: CopeScoreViewModel
    private lateinit var logsViewModelCopeTime: AllLogsViewModels

    private lateinit var selectSentimentValue: String

    private lateinit var institutionViewModel: InstitutionViewModel
    private lateinit var user : User

    private lateinit var globalServayViewModel: GlobalServay_view_model

    private lateinit var institutionSementicsViewModel: InstitutionalSentimentViewModel

    var isTopContent = true

    private lateinit var channelsViewModel: ChannelViewModel

    private var channelsList = arrayListOf<Channel>()

    companion object {
        private lateinit var Institutional_id: String
        // Assigned on every onCreate, so these hold the ViewModels of the latest created instance.
        // Reading them before any onCreate throws UninitializedPropertyAccessException.
        lateinit var checkinViewModel: CheckinViewModel
        lateinit var logsViewModel: AllLogsViewModels
        private lateinit var selectedContent: ChannelContent
        private lateinit var selectedContentPopTimes: ChannelContentPopTimes
    }

    var menuPosition: Int = -1

    private var reditrectionValue = ""
    private var redirectionType = ""

    private lateinit var receiver: BroadcastReceiver


    private lateinit var quizNotificationViewModel: QuizViewModel

    private lateinit var globalPopPledgeModel: GlobalPopPledgeModel

    private lateinit var institutionPopPledgeViewModel: InstitutionPopPledgeModel

    private lateinit var instFeedackViewModel: InstPopFeedBackViewModel

    private lateinit var adminFeeedbackViewModel: PopFeedBackViewModelAdmin

    private  var bitmap: Bitmap?=null
    private  lateinit var card_view_data:CardView

    var checknew = true

    var checknew2 = true

    private lateinit var topContentDataList:ArrayList<Channel>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)

        pref = getSharedPreferences("pref", MODE_PRIVATE)
        // Stores the wall-clock time of this launch in milliseconds. commit() writes it
        // synchronously, so the value is on disk before anything below reads it.
        pref.edit().putLong("poptimes",System.currentTimeMillis()).commit()
        quizNotificationViewModel = ViewModelProvider(this)[QuizViewModel::class.java]
        checkinViewModel = ViewModelProvider(this)[CheckinViewModel::class.java]
        globalPopPledgeModel = ViewModelProvider(this)[GlobalPopPledgeModel::class.java]
        institutionPopPledgeViewModel = ViewModelProvider(this)[InstitutionPopPledgeModel::class.java]
        instFeedackViewModel = ViewModelProvider(this)[InstPopFeedBackViewModel::class.java]
        adminFeeedbackViewModel = ViewModelProvider(this)[PopFeedBackViewModelAdmin::class.java]
        logsViewModelCopeTime = ViewModelProvider(this)[AllLogsViewModels::class.java]
        iNotificationViewModel = ViewModelProvider(this)[INotificationViewModel::class.java]
        globalServayViewModel= ViewModelProvider(this)[GlobalServay_view_model::class.java]

        // ViewModelProvider returns the same instance for the same class and owner, so this is the
        // same object as logsViewModelCopeTime.
        logsViewModel = ViewModelProvider(this)[AllLogsViewModels::class.java]
        // Both extras reads throw if the activity was started with no extras at all. A missing key
        // on its own falls back to an empty string.
        redirectionType=intent.extras!!.getString("redirectionType","")
        reditrectionValue=intent.extras!!.getString("reditrectionValue","")
        // This lives in the companion object, so every instance shares it. It is an empty string
        // until a user's institution has been saved, and the user observer below overwrites it.
        Institutional_id= SharedPrefs.getSharedPreferenceString(applicationContext,
            "Institutional_id", "")
        // Throws a NullPointerException when no Firebase user is signed in, so this activity must
        // only be opened after sign-in. The same applies at the getUser call below.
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

        if (!root.exists()) {
            root.mkdirs()
        }


        // Each broadcast this receiver gets re-runs showNotificationValue to refresh what is
        // shown.
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                showNotificationValue()
            }

        }

        selectSentimentValue = ""



        // The checknew flag makes sure the user observer is registered only once per instance.
        if (checknew){

            userViewModel.getUser().observe(this, { user ->

                this.user = user

                SharedPrefs.setSharedPreferenceString(
                    applicationContext,
                    "Institutional_id",
                    this.user.details.institution
                )

                // Each user emission refreshes the user and the stored institution id. Institution
                // details, channel loading and launch dialogs run only on the first emission.
                if (checknew2){
                    checknew2=false
                    getInstitutionDetails(this.user)

                    channelsViewModel.getF(this)
                    showLaunchDialogs11()
                }

            })
            checknew=false
        }


        checkExpiration()

        userViewModel.getUser(FirebaseAuth.getInstance().currentUser?.uid!!)

        findViewById<ImageView>(com.fentarex.app.R.id.searchIV).setOnClickListener {
            startActivity(Intent(this, SearchMainActivityP::class.java))
        }


        channelsViewModel.channels.observe(this, { list ->

            onCreateLambda2(this, list)

        })

        setUpEvents()

    }

}
