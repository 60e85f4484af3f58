/*
 * Sells a single monthly subscription through the Play Billing client, then signs the buyer in
 * anonymously with Firebase, stores a user record through UserViewModel and moves on to
 * MentalFlowMoodActivity. A tap on buttonS or txAlreadyPurchased runs setupBillingClient, then
 * loadAllSKUs, then launchBillingFlow, and the result comes back through onPurchasesUpdated. From
 * there, handlePurchase or handleAlreadyPurchase calls signInWithFirebase, which calls updateUI. A
 * Branch deep link read in onStart can skip the billing path and sign the user in straight away
 * with the institution id from the link. The steps share two fields: fcmToken, which initFCM fills
 * asynchronously and which goes into every UserDetail, and check, which stops the purchase sheet
 * from opening more than once.
 */
package com.evmetor.fentarex.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.telephony.TelephonyManager
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.gmail.samehadar.iosdialog.IOSDialog
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.iid.FirebaseInstanceId
import com.evmetor.fentarex.R
import com.evmetor.fentarex.model.User
import com.evmetor.fentarex.model.UserDetail
import com.evmetor.fentarex.util.CommonFunctions
import com.evmetor.fentarex.util.SharedPrefs
import com.evmetor.fentarex.viewmodel.UserViewModel

import io.branch.referral.Branch

import kotlinx.android.synthetic.main.activity_subscription.*

import org.json.JSONObject

/**
 * Implements PurchasesUpdatedListener because setupBillingClient registers this activity with
 * setListener(this), so every purchase result arrives in onPurchasesUpdated.
 */
class SubscriptionActivity : AppCompatActivity(), PurchasesUpdatedListener {
    val TAG = "SubscriptionActivity"
    private lateinit var userViewModel: UserViewModel
    private lateinit var auth: FirebaseAuth
    /**
     * Stays null until the instance-id task started by initFCM succeeds; a failed task leaves the
     * earlier value in place.
     */
    private var fcmToken: String? = null

    /**
     * A new client is built and connected on each tap of buttonS or txAlreadyPurchased.
     */
    private var billingClient0: BillingClient? = null
    val skuList = ArrayList<String>()
    var product: String? = null
    var skuDetails: SkuDetails? = null
    /**
     * When true, the next matching product detail may open the billing sheet. It is set to false
     * once the sheet launches and back to true only on a cancel or an unhandled error code.
     */
    var check = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscription)
        // Starts the token request early so the token has time to arrive before any sign-in reads
        // fcmToken; nothing here waits for it.
        initFCM()
        auth = FirebaseAuth.getInstance()
        userViewModel = ViewModelProvider(this).get(UserViewModel::class.java)


        setUpclicks()
        setUpViews()
    }

    private fun setUpViews() {
        val tmr = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

        // simCountryIso is the lowercase two-letter country code of the SIM. For "in" the text
        // becomes try_14_1 + " " + rs + "440" + try_14_2; for any other code, including an empty
        // one, it uses try_14_us instead.
        if (tmr.simCountryIso == "in")
            txSubscription.text = getString(R.string.try_14_1) + " " +  getString(R.string.rs) + "440" + getString(R.string.try_14_2)
        else
            txSubscription.text = getString(R.string.try_14_1) + " " + getString(R.string.try_14_us) + getString(R.string.try_14_2)


    }

    private fun initFCM() {
        FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener(OnCompleteListener { task ->
            if (!task.isSuccessful) {
                return@OnCompleteListener
            }

            //Get new Instance ID token
            fcmToken = task.result?.token
        })
    }

    private fun setUpclicks() {
        privacyTVS.setOnClickListener {
            CommonFunctions.launchChromeTab(this, "https://www.app.example/privacy")
        }

        termsTVS.setOnClickListener {
            CommonFunctions.launchChromeTab(this, "https://www.app.example/terms")

        }
        contactTVS.setOnClickListener {
            CommonFunctions.launchChromeTab(this, "https://www.app.example/contact")

        }

        // Both taps take the same path. Play then decides whether this is a new purchase or
        // ITEM_ALREADY_OWNED, which onPurchasesUpdated treats as a restore.
        buttonS.setOnClickListener {
            setupBillingClient()
        }
        txAlreadyPurchased.setOnClickListener {
            setupBillingClient()
        }
        // Finishing here means Back from the referral screen does not come back to this offer.
        llCoupon.setOnClickListener {

            val i = Intent(this, ReferralCodeActivity::class.java)
            startActivity(i)
            finish()
        }


    }


    /**
     * Signs in anonymously, builds a UserDetail from fcmToken, the new uid and the given
     * institution, and saves it before updateUI navigates. When the task is not successful,
     * nothing runs and the screen stays as the caller left it.
     */
    private fun signInWithFirebase(institutionID: String = "") {
        auth = FirebaseAuth.getInstance()
        auth.signInAnonymously()
            .addOnCompleteListener(this) { task ->
                if (task.isSuccessful) {
                    Log.e("Check", "2")
                    val user = auth.currentUser
                    val userDetail =
                        UserDetail(
                            fcmToken!!,
                            user!!.uid,
                            institution = institutionID
                        )

                    userViewModel.addUserToFirebase(User(userDetail))

                    updateUI(user, "", "")


                }
            }
    }

    /**
     * Acts only on a non-null user. It asks the view model to load that user, then opens
     * MentalFlowMoodActivity and finishes this activity.
     */
    private fun updateUI(currentUser: FirebaseUser?, reditrectionValue: String, redirectionType: String) {

        if (currentUser != null) {
            userViewModel.getUser(currentUser.uid)
            val i = Intent(this, MentalFlowMoodActivity::class.java)

            startActivity(i)
            finish()
        }
    }


    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()

    }


    /**
     * Starts a Branch session with the launching intent's data URI. The callback receives either
     * the referring params or null with an error.
     */
    override fun onStart() {
        super.onStart()
        Log.e("gfrfggggggggggggg==", "fff")


        // Branch init
        Branch.getInstance().initSession(
            { referringParams, error ->
                if (referringParams == null) {
                    Log.e("Check", "wwgkuork")
                    Log.e("Error", error.toString())
                } else {
                    Log.e("rgggtgtgtgtgtgtg==", "88888")
                    Log.e("Check", "wwork")

                    initDeepLinkSignIn(referringParams)
                }


            }, this.intent.data, this
        )
    }

    /**
     * Continues only when the params carry "type" and nobody is signed in. It hides the offer
     * behind llyShow and a non-cancelable dialog, and only a "user" type goes on to sign in with
     * the institutionUID from the link.
     */
    private fun initDeepLinkSignIn(referringParams: JSONObject) {
        var currentuser = auth.currentUser

        if (referringParams.has("type") && currentuser == null) {

            llyShow.visibility = View.VISIBLE
            llySubscription.visibility = View.GONE
            val dialog = IOSDialog.Builder(this)
                .setCancelable(false).build()
            dialog.show()
            if (referringParams.getString("type") == "user") {
                val institutionUid = referringParams.getString("institutionUID")
                signInWithFirebaseDeeplink(institutionUid)

            }
        }
    }

    /**
     * Sets IS_DEEPLINK before sign-in, so the flag is written even if sign-in fails. A token that
     * has not arrived yet is stored as an empty string. On failure, updateUI(null) does nothing.
     */
    private fun signInWithFirebaseDeeplink(institutionID: String = "") {
        SharedPrefs.writeBoolean(this, "IS_DEEPLINK", true)
        auth.signInAnonymously()
            .addOnCompleteListener(this) { task ->
                if (task.isSuccessful) {
                    Log.e("Check", "2")
                    val user = auth.currentUser
                    val userDetail =
                        UserDetail(
                            fcmToken ?: "",
                            user!!.uid,
                            institution = institutionID
                        )

                    userViewModel.addUserToFirebase(User(userDetail))
                    SharedPrefs.setSharedPreferenceString(this, "Institutional_id", institutionID)

                    updateUI(user, "", "")

                } else {
                    updateUI(null, "", "")

                }
            }
    }

    /**
     * Gives product and skuList the single subscription id, then connects. The purchase sheet
     * opens only after the connection reports OK.
     */
    private fun setupBillingClient() {

        Log.e("Billing", "0")

        product = "com.fentarex.app_montly_subscription_release_acxfqwasds123"
        skuList.add("com.fentarex.app_montly_subscription_release_acxfqwasds123")
        billingClient0 = BillingClient.newBuilder(this)
            .enablePendingPurchases()
            .setListener(this)
            .build()
        // The connection is asynchronous. A non-OK setup result or a disconnect only logs, so the
        // tap has no visible effect.
        billingClient0!!.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // The billing client is ready. You can query purchases here.
                    loadAllSKUs()
                    Log.e("Billing", "Success")
                }

            }

            override fun onBillingServiceDisconnected() {
                Log.e("Billing", "disconnect")
            }
        })

    }

    /**
     * Written as an expression-bodied if/else. It queries subscription details for skuList and
     * launches the billing flow for the item whose sku equals product, once while check is true.
     */
    private fun loadAllSKUs() = if (billingClient0!!.isReady) {
        val params = SkuDetailsParams
            .newBuilder()
            .setSkusList(skuList)
            .setType(BillingClient.SkuType.SUBS)
            .build()
        billingClient0!!.querySkuDetailsAsync(
            params
        ) { billingResult: BillingResult,
            skuDetailsList: MutableList<SkuDetails>? ->

            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                if (skuDetailsList!!.isNotEmpty()) {
                    Log.e("Billing", "Query Processing")
                    for (skuListItem in skuDetailsList) {
                        if (skuListItem.sku.equals(product)) {
                            val purchasesResult = billingClient0!!.queryPurchases(BillingClient.SkuType.SUBS)
                            purchasesResult.getPurchasesList()
                            val flowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(skuListItem)
                                .build()
                            // Launch the purchase flow only once until it is cancelled or fails
                            if (check) {
                                billingClient0!!.launchBillingFlow(this, flowParams)
                                check = false
                            }
                        }
                    }
                }
            }
        }


    } else {
        Log.e("Billing", "Billing client not ready")

    }

    /**
     * Examples: on USER_CANCELED check goes back to true, so the next tap reopens the sheet. On OK
     * with a list, each purchase calls handlePurchase, and so signs in once per item. On
     * ITEM_ALREADY_OWNED, check stays false. On OK with a null list or any other code, check is
     * reset and the result is only logged.
     */
    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?
    ) {
        val responseCode = billingResult.responseCode
        when {
            responseCode == BillingClient.BillingResponseCode.USER_CANCELED -> {
                check = true

                // Handle an error caused by a user cancelling the purchase flow.
            }
            responseCode == BillingClient.BillingResponseCode.OK && purchases != null -> {
                Log.e("Billing", " Buying")

                for (purchase in purchases) {
                    handlePurchase(purchase)
                }
            }
            responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                handleAlreadyPurchase()
                Log.e("Billing", "Alerady bought")
                return
            }
            else -> {
                Log.e("Billling", "" + responseCode)

                check = true
                return;
                // Handle any other error codes.
            }
        }
    }

    lateinit var dialog0: IOSDialog

    /**
     * Swaps the offer for the loading pane, shows a blocking dialog and signs in with a fixed
     * institution id. The dialog is left open because updateUI finishes the activity.
     */
    private fun handlePurchase(purchase: Purchase) {
        Log.e("Billing", "handle purchse")
        llyShow.visibility = View.VISIBLE
        llySubscription.visibility = View.GONE
        IOSDialog.Builder(this)
            .setCancelable(false).build()
            .show()

        initFCM()
        // signInWithFirebase reads fcmToken with !!, so it relies on the token requested in
        // onCreate having arrived. The initFCM call just above completes asynchronously.
        signInWithFirebase("-La8wkUEqIF4P3LDXVXZ")
    }


    /**
     * Follows the same steps as handlePurchase, but has no Purchase to read.
     */
    private fun handleAlreadyPurchase() {
        llyShow.visibility = View.VISIBLE
        llySubscription.visibility = View.GONE
        IOSDialog.Builder(this)
            .setCancelable(false).build()
            .show()

        initFCM()
        signInWithFirebase("-La8wkUEqIF4P3LDXVXZ")
    }

    /**
     * finishAffinity also closes the activities below this one in the task, so Back leaves the app
     * instead of returning to an earlier screen.
     */
    override fun onBackPressed() {
        finishAffinity()
        super.onBackPressed()
    }
}
