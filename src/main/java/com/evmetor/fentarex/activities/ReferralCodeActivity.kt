/*
 * Lets a user enter a referral code, looks it up among the children of the "institutions" node in
 * Firebase Realtime Database, and on a match signs in anonymously and stores a user record tied to
 * that institution. A submit tap shows a blocking dialog and calls checkData. Its single read
 * dismisses the dialog and either shows an error toast or calls signInWithFirebase. The messaging
 * token requested in onCreate is read later, when the user record is built. The check field lets
 * updateUI0 open the next screen once, until onPause resets it.
 */
package com.evmetor.fentarex.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider

import com.gmail.samehadar.iosdialog.IOSDialog
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.ktx.Firebase
import com.evmetor.fentarex.R
import com.evmetor.fentarex.model.User
import com.evmetor.fentarex.model.UserDetail
import com.evmetor.fentarex.util.SharedPrefs
import com.evmetor.fentarex.viewmodel.UserViewModel
import kotlinx.android.synthetic.main.activity_referral_code.*

import java.util.Random

class ReferralCodeActivity : AppCompatActivity() {
    var TAG = "ReferralCodeActivity"
    /**
     * Holds the twenty background drawables filled by addImage; only addImage reads it, to pick
     * images.
     */
    var array_image:ArrayList<Int> = arrayListOf<Int>()
    private lateinit var auth: FirebaseAuth
    lateinit var dialog0: IOSDialog
    /**
     * Context for the SharedPrefs calls; it refers to this activity itself.
     */
    var mActivity: Activity = this@ReferralCodeActivity
    /**
     * Filled asynchronously by initFCM and null until that task succeeds; signInWithFirebase
     * stores a null token as an empty string.
     */
    private var fcmToken: String? = null
    /**
     * Gate for updateUI0: true allows one navigation, which sets it false, and onPause sets it
     * back to true.
     */
    var check: Boolean = true
    var firsTime:Boolean = false


    private lateinit var userViewModel: UserViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_referral_code)

        addImage()
        // Must exist before any sign-in callback calls addUserToFirebase or getUser.
        userViewModel = ViewModelProvider(this@ReferralCodeActivity).get(UserViewModel::class.java)
        auth = FirebaseAuth.getInstance()
        // Starts the token request early so it has time to finish before a code is matched.
        initFCM()

        // The non-cancelable dialog blocks input while the lookup runs, and every outcome of
        // checkData dismisses it.
        dialog0 = IOSDialog.Builder(this@ReferralCodeActivity)
            .setCancelable(false)
            .build()

        txSubmit.setOnClickListener {


            // A blank or whitespace-only entry, e.g. "   ", trims to empty and is rejected without
            // a database read.
            if (edCoupon.text.toString().trim().toString() == "")
            {
                showToast(getString(R.string.please_enter_the_code))

            }
            else
            {

                dialog0.show()

                val couponCheck =  edCoupon.text.toString().trim().toString()
                  checkData(couponCheck)
            }
        }

        imBack.setOnClickListener { finish() }

    }


    private fun addImage()
    {
        array_image.add(R.drawable.one)
        array_image.add(R.drawable.two)
        array_image.add(R.drawable.three)
        array_image.add(R.drawable.four)
        array_image.add(R.drawable.five)
        array_image.add(R.drawable.six)
        array_image.add(R.drawable.seven)
        array_image.add(R.drawable.eight)
        array_image.add(R.drawable.nine)
        array_image.add(R.drawable.ten)


        array_image.add(R.drawable.eleven)
        array_image.add(R.drawable.twelve)
        array_image.add(R.drawable.thirteeen)
        array_image.add(R.drawable.fourteen)
        array_image.add(R.drawable.fifteen)
        array_image.add(R.drawable.sixteen)
        array_image.add(R.drawable.seventeen)
        array_image.add(R.drawable.eighteen)
        array_image.add(R.drawable.ninteen)
        array_image.add(R.drawable.twenty)


        // Three independent draws from 0..19 for a list of 20, so the same image may appear in
        // more than one view.
        val rand = Random()
        val image0 = array_image[rand.nextInt(array_image.size)]
        val image1 = array_image[rand.nextInt(array_image.size)]
        val image2 = array_image[rand.nextInt(array_image.size)]
        imView1.setImageResource(image0)
        imView2.setImageResource(image1)
        imView3.setImageResource(image2)


        bgViewFlipperR.setInAnimation(this@ReferralCodeActivity,R.anim.fade_in)
        bgViewFlipperR.setOutAnimation(this@ReferralCodeActivity,R.anim.fade_out)
        // Each view stays for 4000 ms before the flipper fades to the next.
        bgViewFlipperR.setFlipInterval(4000)
        bgViewFlipperR.startFlipping()


    }


    /**
     * Reads the whole "institutions" node once and scans its children for one whose redeemCode
     * equals the trimmed entry. The first matching child's key becomes the institution id passed
     * to signInWithFirebase.
     */
    private fun checkData(couponCheck: String) {

        val database = Firebase.database
        val ref = database.getReference("institutions")

        ref.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {

                if (dataSnapshot.exists()) {

                    // These locals shadow the class field named check and only record the result
                    // of the scan.
                    var check = false
                    var idInstitutionCheck  :String = ""




                        run inner@{
                            dataSnapshot.getChildren().forEach {
                                // Reset for each child, so when no child matches the loop ends
                                // with check false and an empty id.
                                check = false
                                idInstitutionCheck = ""
                                // Children without a redeemCode are skipped.
                                if (it.child("redeemCode").exists()){ // user

                                    if (it.child("redeemCode").value as Any == couponCheck)
                                    {
                                        idInstitutionCheck = it.key.toString()

                                        check = true
                                        Log.e(TAG,"*****SUCCESSFULLY MATCHED KEYS****"+idInstitutionCheck)
                                        // Leaves the run block and stops the scan at the first
                                        // matching child, so later children with the same code are
                                        // never examined.
                                        return@inner
                                    }




                                }



                            }
                    }
                            if (check && idInstitutionCheck !="") {
                                dialog0.dismiss()

                                signInWithFirebase(idInstitutionCheck)


                            } else {
                                dialog0.dismiss()
                                showToast(getString(R.string.invalid_token))
                                return


                            }


                } else {
                    // A missing institutions node gets the same invalid-code toast as a code that
                    // matches nothing.
                    dialog0.dismiss()
                    showToast(getString(R.string.invalid_token))
                }
            }

            // A cancelled read still dismisses the dialog so the screen is not left blocked, and
            // it shows the database's own message.
            override fun onCancelled(databaseError: DatabaseError) {
                Log.w("AM", "Failed to read value.", databaseError.toException())
                dialog0.dismiss()
                showToast(databaseError.message)
            }
        })


    }

    /**
     * Back opens SubscriptionActivity rather than returning to the previous screen, while the
     * imBack button only finishes.
     */
    override fun onBackPressed() {
        startActivity(Intent(this@ReferralCodeActivity, SubscriptionActivity::class.java))
        finish()
    }

    //***************FIREBASE TOKEN**************
    private fun initFCM() {
        // A failed task returns early and leaves fcmToken null.
        FirebaseInstanceId.getInstance().instanceId
            .addOnCompleteListener { task ->
                if (!task.isSuccessful) {
                    return@addOnCompleteListener
                }
                fcmToken = task.result?.token
                Log.e("Checking","2")
            }
    }


    /**
     * Shows a long toast centered on screen; every error in this class goes through it.
     */
    fun showToast(message:String) {
        var toast = Toast.makeText(this@ReferralCodeActivity, message,
            Toast.LENGTH_LONG)
        toast.setGravity(Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL, 0, 0)
        toast.show();
    }

    fun signInWithFirebase(institutionID: String)
    {
        // The flag is written before the sign-in check, so it is set even when a user is already
        // signed in and nothing else happens.
        SharedPrefs.writeBoolean(mActivity,"IS_DEEPLINK",true)
        if(auth.currentUser == null)
        {
            auth.signInAnonymously()
                .addOnCompleteListener(this) { task ->
                    if (task.isSuccessful) {
                        val user = auth.currentUser!!


                        // Builds the record from the token, the anonymous uid and the institution
                        // id, with the third field left null.
                        val userDetail = UserDetail(fcmToken ?: "",user.uid,null,institutionID)
                        val user1 = User(userDetail)
                        userViewModel.addUserToFirebase(user1)
                        // Keeps the institution id locally as well as in the stored user record.
                        SharedPrefs.setSharedPreferenceString(mActivity, "Institutional_id", institutionID)
                        updateUI0(user,"","")

                    } else {
                        // With a null user, updateUI0 still clears check but starts nothing, so
                        // the user stays on this screen with the error toast.
                        updateUI0(null,"","")
                        showToast(task.exception?.localizedMessage ?: "Sign-in failed")
                    }

                }


        }


    }


    override fun onPause() {
        super.onPause()
        check = true
    }


    /**
     * Opens MentalFlowMoodActivity with the login flag and the two redirection strings, which this
     * class always passes as empty, then finishes this activity.
     */
    private fun updateUI0(currentUser: FirebaseUser?, reditrectionValue: String, redirectionType: String) {
        if (check){
            check = false
            if (currentUser != null) {
                // Asks the ViewModel to load the user's data before leaving; what it does with it
                // is handled there.
                userViewModel.getUser(currentUser.uid)
                Log.e("Checkvis",""+currentUser.uid)

                val intent = Intent(this@ReferralCodeActivity, MentalFlowMoodActivity::class.java)
                intent.putExtra("IS_COMING_FROM_LOGIN", true)
                intent.putExtra("reditrectionValue", reditrectionValue)
                intent.putExtra("redirectionType", redirectionType)
                startActivity(intent)
                finish()
            }
        }


    }







}
