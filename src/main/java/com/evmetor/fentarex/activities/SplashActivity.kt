/*
 * Picks the first screen after launch from three sources: a Branch deep-link session, notification
 * extras carrying a "push_data" JSON payload, or, when neither gives a route, the stored deep-link
 * flag and the Google Play subscription state. Payloads are dispatched on their "type" value to
 * openLink, openLink2, openLink3 or openPledgeLink, which call checkIsInstitution and then, 200 ms
 * later, start a web-view screen with the link data as extras. checkIsInstitution reads the saved
 * "Institutional_id" and starts either the dashboard or institution check-in. New users are signed
 * in anonymously to Firebase and stored with the FCM token that initFCM fetches asynchronously.
 * The check flag, reset in onPause, lets updateUI and updateUI0 navigate once per pause.
 */
package com.evmetor.fentarex.activities

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.gmail.samehadar.iosdialog.IOSDialog
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.iid.FirebaseInstanceId
import com.evmetor.fentarex.R
import com.evmetor.fentarex.model.User
import com.evmetor.fentarex.model.UserDetail
import com.evmetor.fentarex.util.SharedPrefs
import com.evmetor.fentarex.viewmodel.InstitutionCheckCiewModel
import com.evmetor.fentarex.viewmodel.UserViewModel
import io.branch.referral.Branch
import org.json.JSONObject

/**
 * The PurchasesUpdatedListener side is what isUserHasSubscription hands to
 * BillingClient.Builder.setListener; its callback is empty, so purchase updates arriving there
 * change nothing.
 */
class SplashActivity : AppCompatActivity(),PurchasesUpdatedListener {

    /**
     * Both view models are created in onCreate, so as lateinit fields they must not be touched
     * before it runs.
     */
    private lateinit var instCheckViewModel: InstitutionCheckCiewModel
    private lateinit var userViewModel:UserViewModel
    /**
     * Stays null until initFCM's task succeeds; signInWithFirebase stores "" in its place if
     * sign-in finishes first.
     */
    private var fcmToken:String? = null
    private lateinit var firebaseAuth: FirebaseAuth
    /**
     * Built in isUserHasSubscription and null before that call.
     */
    private var billingClient: BillingClient ?= null
    var link = ""
    var typeN = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        instCheckViewModel = ViewModelProvider(this).get(InstitutionCheckCiewModel::class.java)
        initFCM()
        firebaseAuth = FirebaseAuth.getInstance()
        userViewModel = ViewModelProvider(this).get(UserViewModel::class.java)
        // Snapshot taken before any callback runs; the push-payload branch below decides on this
        // value, not on a later sign-in.
        val currentUser = firebaseAuth.currentUser
        val branch = Branch.getInstance()
        // BRANCH SDK TO DETECT LINKS
        branch.initSession({ referringParams, error ->
            if (referringParams == null){
                // No Branch data: a visitor with no Firebase user is sent to SubscriptionActivity
                // after one second, while a signed-in user is left to the notification handling
                // below.
                Log.e("Error",error.toString())
                if (firebaseAuth.currentUser == null){
                    // Handler() binds to the looper of the calling thread, here the main thread,
                    // so the delayed start runs on the UI thread.
                    Handler().postDelayed({
                        val intent = Intent(this, SubscriptionActivity::class.java)
                        startActivity(intent)
                        finish()
                    }, 1000)
                }
            } else {
                Log.e("rgggtgtgtgtgtgtg==","hfch"+ referringParams)
                JSONObject(referringParams.toString())
                // Every non-null Branch result goes through initDeepLinkSignIn, which routes on
                // its "type" key or falls back to the subscription check.
                initDeepLinkSignIn(referringParams)
            }
        }, intent.data, this)

        // MANUAL INTENT HANDLE
        if (intent.extras != null) {
            // One try covers the whole loop, so the first bad key or value stops processing of the
            // rest of the extras and is only printed.
            try {
                //You received the notification
                val bundle = intent.extras!!
                for (key in bundle.keySet()) {
                    // A null extra value makes the !! throw, which the catch below prints and the
                    // remaining keys are skipped.
                    val value = bundle[key!!]!!
                    if(key == "push_data"){
                        Log.e("Vj","20$key")
                        val jsonObject= JSONObject(value.toString())
                        // JSONObject.getString throws instead of returning null when the key is
                        // absent, so the empty string is the case that actually reaches continue.
                        val link = jsonObject.getString("link")
                        val typeN = jsonObject.getString("type")
                            if (link == null || link == "") {
                                Log.e("Vj","3")
                                continue
                            } else {
                                // Routing needs the user captured at the top of onCreate; without
                                // one the payload is dropped and only the Branch callback can
                                // navigate.
                                if (currentUser != null ){
                                    // ALL DEEP LINKS
                                    if (typeN == "copeAudio") {
                                        // Delays stack: 1000 ms here, then the opened method posts
                                        // its own 200 ms delay, so the target screen starts about
                                        // 1.2 s after launch and this activity's finish() runs
                                        // first.
                                        Handler().postDelayed({
                                            openLink2(link, typeN)
                                            finish()
                                        }, 1000)
                                    } else if (typeN == "iCommit"){
                                        Handler().postDelayed({
                                            // Push payloads use "uid" for the pledge id, while the
                                            // Branch "iCommit" route reads "commitUid".
                                            val uid = jsonObject.getString("uid")
                                            val about = jsonObject.getString("isInstCommit")
                                            openPledgeLink(uid, about)
                                            finish()
                                        }, 1000)
                                    } else if (typeN == "copeSurvey" || typeN == "SurveyResults") {
                                        // The survey institution id comes from saved preferences,
                                        // unlike the Branch "analyticsLink" route, which reads
                                        // "instID" from the payload.
                                        val institutionalId =
                                            SharedPrefs.getSharedPreferenceString(applicationContext,"Institutional_id","")
                                        val surveyUid = jsonObject.getString("surveyId")
                                        Handler().postDelayed({
                                            openLink3(institutionalId,surveyUid)
                                            finish()
                                        }, 1000)
                                    } else {
                                        Handler().postDelayed({
                                            openLink(link, typeN)
                                            finish()
                                        }, 1000)
                                    }
                                }
                            }
                    }
                    else if(key == "profile"){
                        // A "profile" extra opens another Branch session whose callback routes the
                        // same way as the first one.
                        Branch.getInstance().initSession({ referringParams, error ->
                            if (referringParams == null) {
                                Log.e("Error",error.toString())
                            }
                            else {
                                Log.e("rgggtgtgtgtgtgtg==","hfch"+ referringParams)
                                JSONObject(referringParams.toString())
                                initDeepLinkSignIn(referringParams)
                            }
                        }, intent.data, this)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            // Without extras, Branch is started again with the launch intent's data and the same
            // callback.
            Branch.getInstance().initSession({ referringParams, error ->
                if (referringParams == null) {
                    Log.e("Error",error.toString())
                }
                else {
                    Log.e("rgggtgtgtgtgtgtg==","hfch"+ referringParams)
                    JSONObject(referringParams.toString())
                    initDeepLinkSignIn(referringParams)
                }
            }, intent.data, this)
        }
    }

    /**
     * Asynchronous: a failed task leaves fcmToken null, and nothing waits for success before
     * sign-in.
     */
    private fun initFCM() {
        FirebaseInstanceId.getInstance().instanceId
            .addOnCompleteListener { task ->
                if (!task.isSuccessful) {
                    return@addOnCompleteListener
                }
                // Get new Instance ID token
                val token = task.result?.token
                fcmToken = token
                Log.e("Checking","2")
            }
    }

    /**
     * Acts only for a signed-in user: checkIsInstitution may navigate at once, and the finally
     * block ensures the 200 ms WebViewRedirect2 start follows even if that call throws.
     */
    private fun openLink3(instId:String, analyticsUid:String){
        val currentUser = firebaseAuth.currentUser
        if (currentUser != null) {
            try {
                // When the stored institution id is empty this starts DashboardActivity
                // immediately, so the web view started 200 ms later opens on top of it.
                checkIsInstitution()
            } catch (e : Exception){
                e.printStackTrace()
            } finally {
                Handler().postDelayed({
                    val intent = Intent(this, WebViewRedirect2::class.java)
                    intent.putExtra("INST_ID", instId)
                    intent.putExtra("ANALYTICS_ID", analyticsUid)
                    startActivity(intent)
                    finish()
                }, 200)
            }
        }
    }

    /**
     * Audio routes set both "AUDIO" and "VIDEO_OR_NOT" to "Audio" and pass the payload type
     * through as "LINK_ACTUAL_TYPE".
     */
    private fun openLink2(link:String,typev:String){
        val ic = "Audio"
        Log.e("CHeck","Audio")
        val currentUser = firebaseAuth.currentUser
        if (currentUser != null) {
            try {
                checkIsInstitution()
            } catch (e : Exception){
                e.printStackTrace()
            } finally {
                Handler().postDelayed({
                    val intent = Intent(this, WebViewRedirect::class.java)
                    intent.putExtra("URL_TO_OPEN",link)
                    intent.putExtra("AUDIO", ic)
                    intent.putExtra("VIDEO_OR_NOT", "Audio")
                    intent.putExtra("LINK_ACTUAL_TYPE",typev)
                    startActivity(intent)
                    finish()
                }, 200)
            }
        }
    }

    /**
     * Navigation here comes from checkIsInstitution; userViewModel.getUser(id) is only started and
     * its result is not awaited.
     */
    private fun updateUI(currentUser: FirebaseUser?, reditrectionValue: String, redirectionType: String){
        // check starts true and onPause sets it again; the first call flips it, so a second call
        // before the next pause, for example from another Branch callback, does nothing.
        if (check) {
            check = false
            if(currentUser != null) {
                val id = currentUser.uid
                userViewModel.getUser(id)
                Log.e("Checkvis",""+ currentUser.uid)
                checkIsInstitution()
            }
        }
    }


    /**
     * Route taken after a fresh anonymous sign-in: it goes to MentalFlowMoodActivity instead of
     * the institution check; with a null user it only clears check and stays on this screen.
     */
    private fun updateUI0(currentUser: FirebaseUser?, reditrectionValue: String, redirectionType: String){
        if (check) {
            check = false

            if(currentUser != null) {
                val id = currentUser.uid
                userViewModel.getUser(id)
                Log.e("Checkvis",""+ currentUser.uid)
                // NAVIGATE TO NEXT ACTIVITY
                val intent = Intent(this, MentalFlowMoodActivity::class.java)
                intent.putExtra("IS_COMING_FROM_LOGIN", true)
                intent.putExtra("reditrectionValue", reditrectionValue)
                intent.putExtra("redirectionType", redirectionType)
                startActivity(intent)
                finish()


            }
        }
    }

    private fun openLink(link:String,typev:String){
        // Substring test anywhere in the link: "clip.mp4?t=1" gives "Video", while "page.html"
        // gives "NotVideo".
        val checkVideo = link.contains(".mp4")
        val ic =
            if(checkVideo){
                "Video"
            } else{
                "NotVideo"
            }

        val currentUser = firebaseAuth.currentUser
        if (currentUser != null) {
            try {
                checkIsInstitution()
            } catch (e : Exception){
                e.printStackTrace()
            } finally {
                Handler().postDelayed({
                    val intent = Intent(this, WebViewRedirect::class.java)

                    intent.putExtra("URL_TO_OPEN",link)
                    intent.putExtra("VIDEO_OR_NOT", ic)
                    intent.putExtra("LINK_ACTUAL_TYPE",typev)
                    startActivity(intent)
                    finish()
                }, 200)
            }
        }
    }

    /**
     * Setting IS_DEEPLINK before auth makes later launches without a "type" payload skip the
     * billing check and go through updateUI or SubscriptionActivity.
     */
    private fun signInWithFirebase(institutionID: String =""){
        // INSTITUTION LOGIN
        SharedPrefs.writeBoolean(this,"IS_DEEPLINK",true)
        val currentUser = firebaseAuth.currentUser

        if(currentUser == null){
            // Passing the activity scopes the listener to this activity's lifecycle.
            firebaseAuth.signInAnonymously().addOnCompleteListener(this) { task ->
                if (task.isSuccessful) {
                    val user = firebaseAuth.currentUser
                    val uid = user!!.uid
                    // The token may still be missing here because initFCM runs in parallel; "" is
                    // stored then.
                    val userDetail = UserDetail(fcmToken ?: "", uid, null, institutionID)
                    val toNewChangedUser = User(userDetail)
                    userViewModel.addUserToFirebase(toNewChangedUser)
                    // Saving the institution id makes later checkIsInstitution calls ask the view
                    // model about it instead of going straight to the dashboard.
                    SharedPrefs.setSharedPreferenceString(this, "Institutional_id", institutionID)
                    updateUI0(user, "", "")
                } else {
                    // A failed sign-in reaches updateUI0 with null, which only clears check, so no
                    // screen is started.
                    updateUI0(null, "", "")
                }
            }
        } else{
            // An existing user keeps the saved institution id; the institutionID argument is not
            // stored on this path.
            checkIsInstitution()
        }
    }
    /**
     * Three outcomes: a non-empty saved id is checked through the view model, while a null or
     * empty id goes straight to DashboardActivity with empty redirection extras.
     */
    private fun checkIsInstitution(){
        val instiId = SharedPrefs.getSharedPreferenceString(applicationContext,"Institutional_id","")
        if (instiId != null){
            if (instiId != ""){
                // Observed with this activity as lifecycle owner, so each emission while it is
                // active starts a screen and finishes this one.
                instCheckViewModel.isInstitutionCheck(instiId).observe(this, Observer { data ->
                    Log.e("Checklo","ISVAL"+instiId)
                    // String.toBoolean is true only for "true", ignoring case, so any other value,
                    // for example "1", sends the user to InstitutionCheckinActivity.
                    val instiCheck = data.getString("check_value").toBoolean()
                    if (instiCheck){
                        Log.e("Checklo","ISVAL IF")
                        val intent = Intent(this, DashboardActivity::class.java)
                        intent.putExtra("IS_COMING_FROM_LOGIN", true)
                        intent.putExtra("reditrectionValue", "")
                        intent.putExtra("redirectionType", "")
                        startActivity(intent)


                        finish()
                    } else{
                        Log.e("Checklo","ISVAL ELSE"+instiId)
                        val intent = Intent(this, InstitutionCheckinActivity::class.java)
                        intent.putExtra("IS_COMING_FROM_LOGIN", true)
                        intent.putExtra("reditrectionValue", "")
                        intent.putExtra("redirectionType", "")
                        startActivity(intent)
                        finish()
                    }
                })
            } else{
                Log.e("Checklo","ISVALNOt"+instiId)
                val intent = Intent(this, DashboardActivity::class.java)
                intent.putExtra("IS_COMING_FROM_LOGIN", true)
                intent.putExtra("reditrectionValue", "")
                intent.putExtra("redirectionType", "")
                startActivity(intent)
                finish()
            }

        } else{
            Log.e("Checklo","ISVALNOt"+instiId)
            val intent = Intent(this, DashboardActivity::class.java)
            intent.putExtra("IS_COMING_FROM_LOGIN", true)
            intent.putExtra("reditrectionValue", "")
            intent.putExtra("redirectionType", "")
            startActivity(intent)
            finish()
        }


    }

    override fun onPause() {
        super.onPause()
        // Re-arms the one-shot guard so updateUI can navigate again when the activity comes back.
        check = true
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {

    }

    /**
     * Starts true so the first updateUI or updateUI0 call after creation is allowed through.
     */
    var check = true
    /**
     * A payload with "type" shows the loading layout and dialog and dispatches; one without it
     * falls back to stored state.
     */
    private fun initDeepLinkSignIn(data : JSONObject) {

        val currentUser = firebaseAuth.currentUser
        if(data.has("type")) {
            // Switches from the splash layout to the loading layout before the non-cancellable
            // dialog is shown.
            findViewById<RelativeLayout>(com.fentarex.app.R.id.llyShowSp).visibility = View.VISIBLE
            findViewById<LinearLayout>(com.fentarex.app.R.id.llySplashm).visibility = View.GONE
            val iosDialog = IOSDialog.Builder(this)
                    .setCancelable(false)
                .build()
            iosDialog.show()
            // Both spellings of the casts and quiz routes map to the same handlers; an unknown
            // type matches the empty else, so no navigation happens and the dialog stays up.
            when(data.getString("type")) {
                "copeAudioLink" -> {
                    val link = data.getString("link")
                    val typev = data.getString("type")
                    openLink2(link, typev)
                }
                "analyticsLink" -> {
                    val instId = data.getString("instID")
                    val uid = data.getString("analyticsUid")
                    openLink3(instId, uid)
                }
                "copeQuizLearnMore" -> {
                    val link = data.getString("link")
                    val typev = data.getString("type")
                    openLink(link, typev)
                }
                "copeTalkLink" -> {
                    val link = data.getString("link")
                    val typev = data.getString("type")
                    openLink(link, typev)
                }
                "copCasts" -> {
                    val link = data.getString("link")
                    val typev = data.getString("type")
                    openLink2(link, typev)
                }
                "link" -> {
                    val link = data.getString("link")
                    val typev = data.getString("type")
                    openLink(link, typev)
                }
                "user" -> {
                    val institutionUid = data.getString("institutionUID")
                    // A "user" link signs in with the institution from the payload, or only checks
                    // the institution if someone is already signed in.
                    signInWithFirebase(institutionUid)
                }
                "iCommit" -> {
                    val uid = data.getString("commitUid")
                    val about = data.getString("isInstCommit")
                    openPledgeLink(uid, about)
                }
                "copeCasts" -> {
                    val link = data.getString("link")
                    val typev = data.getString("type")
                    openLink2(link, typev)
                }
                "copQuizLearnMore" -> {
                    val link = data.getString("link")
                    val typev = data.getString("type")
                    openLink(link, typev)
                }
                else -> {
                }
            }
        }
        else {
            if(!data.has("type")) {


                // The flag written by signInWithFirebase marks users who came in by deep link;
                // they skip the billing check.
                if (SharedPrefs.readBoolean(applicationContext,"IS_DEEPLINK",false)) {
                    if(currentUser != null) {

                        updateUI(currentUser, "", "")
                    }
                    else {

                        startActivity(Intent(this, SubscriptionActivity::class.java))
                        finish()
                    }

                }
                else {
                    // Users who never came in by deep link must pass the subscription check before
                    // any screen is chosen.
                    isUserHasSubscription()

                }
            }
        }

    }

    /**
     * Same pattern as the other openers: institution check first, then after 200 ms
     * WebViewICommitActivity with the pledge id and the institution flag.
     */
    private fun openPledgeLink(pledgeUid:String,instPledge:String){
        val currentUser = firebaseAuth.currentUser
        if (currentUser != null) {
            try {
                checkIsInstitution()
            } catch (e : Exception){

            } finally {
                Handler().postDelayed({
                    val intent = Intent(this, WebViewICommitActivity::class.java)
                    intent.putExtra("INSTPLEDGE",instPledge)
                    intent.putExtra("PLEDGE_UID",pledgeUid)
                    startActivity(intent)
                    finish()
                }, 200)
            }
        }
    }

    private fun isUserHasSubscription() {

        // enablePendingPurchases is set before build because the billing library requires it for
        // the client to be created.
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases()
            .setListener(this)
            .build()
        billingClient!!.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                Log.e("Cia","12")
                // queryPurchases returns the locally cached purchases synchronously; its list, not
                // the history list, decides whether a subscription exists.
                val purchasesResult: Purchase.PurchasesResult = billingClient!!.queryPurchases(BillingClient.SkuType.SUBS)
                billingClient!!.queryPurchaseHistoryAsync(
                    BillingClient.SkuType.SUBS
                ) { billingResult, list ->
                    Log.d("billingprocess", "purchasesResult.getPurchasesList():" + purchasesResult.purchasesList)
                     Log.e("Cia","123")
                    // Both conditions must hold: an OK history response and a non-empty cached
                    // subscription list; otherwise the user is treated as unsubscribed.
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK
                        && !purchasesResult.purchasesList!!.isEmpty()) {
                            val currentUser = firebaseAuth.currentUser
                            if(currentUser != null) {

                                updateUI(currentUser,"","")
                            }
                            else {
                                // A subscriber with no Firebase user is signed in anonymously and
                                // linked to this fixed institution id, which is saved as
                                // "Institutional_id".
                                signInWithFirebase("-La8wkUEqIF4P3LDXVXZ")
                            }
                            Log.e("Cia","2")
                    } else {
                            // Without an active subscription any Firebase session is ended before
                            // SubscriptionActivity opens, so a later launch starts signed out.
                            if (firebaseAuth.currentUser != null) {
                                FirebaseAuth.getInstance().signOut()
                            }
                            startActivity(Intent(this@SplashActivity, SubscriptionActivity::class.java))
                            finish()
                            Log.e("Cia","3")
                    }
                }


            }

            // Only logged; nothing reconnects here, so if setup never finishes, this path starts
            // no screen.
            override fun onBillingServiceDisconnected() {
                Log.d("billingprocess", "onBillingServiceDisconnected")
            }
        })
    }

    /**
     * Wipes the app's data: on API 19 and above through ActivityManager.clearApplicationUserData,
     * below that by running "pm clear" for this package.
     */
    private fun clearAppData() {
        try {
            // clearApplicationUserData exists only from KitKat onward, hence the shell command for
            // older versions.
            if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT) {
                (getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).clearApplicationUserData()
            } else {
                val packageName = applicationContext.packageName
                val runtime = Runtime.getRuntime()
                runtime.exec("pm clear $packageName")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
