/*
 * Shows one commitment question, identified by the pledge UID passed in the launching intent,
 * together with the answer percentages collected for it, and lets the user share it or open its
 * learn-more link. onCreate reads the extras, then calls setUpViews, which starts four one-shot
 * Realtime Database reads, and setUpEvents, which wires the buttons. The question text,
 * description, date and learn-more URL can come from any institution's iCommit node or from the
 * admin one; both fill the same views, so the callback that arrives last decides what is shown.
 * The learn-more URL passes through WebViewRedirect2.URL_TO_OPENI, which the read callbacks write
 * and the learn-more click reads. Sharing goes through an asynchronously built Branch short link
 * and then a system share chooser.
 */
package com.evmetor.fentarex.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import com.bumptech.glide.Glide
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.evmetor.fentarex.R
import com.evmetor.fentarex.model.PledgeData
import io.branch.indexing.BranchUniversalObject
import io.branch.referral.BranchError
import io.branch.referral.util.ContentMetadata
import io.branch.referral.util.LinkProperties
import java.text.SimpleDateFormat
import java.util.Date
import org.json.JSONObject

class WebViewICommitActivity : AppCompatActivity() {
    /**
     * Pledge UID from the launching intent; it is built into every database path and into the
     * share link's metadata, so it must be set before setUpViews runs.
     */
    var pledgeUid: String = ""
    /**
     * Value of the INSTPLEDGE extra, only forwarded as the isInstCommit metadata of the share
     * link.
     */
    var instPledge: String = ""
    companion object{

        var URL_TO_OPENI = "URL_TO_OPENI"
        var URL_TYPE = "URL_TYPE"
        /**
         * Extra keys the launching intent must use for the pledge UID and the institution flag
         * read in onCreate.
         */
        const val PLEDGE_UID="PLEDGE_UID"
        const val INSTPLEDGE="INSTPLEDGE"

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view_icommit)
        // getString falls back to an empty string for a missing key, but when the intent carries
        // no extras at all the nullable result's toString yields the text "null", which then ends
        // up in every database path.
        pledgeUid = intent.extras?.getString(WebViewICommitActivity.PLEDGE_UID,"").toString()
        instPledge = intent.extras?.getString(WebViewICommitActivity.INSTPLEDGE,"").toString()
        try {
            // Back presses simply close the screen; any exception while registering the callback
            // is swallowed so the screen still opens.
            onBackPressedDispatcher.addCallback(this,
                object : OnBackPressedCallback(true) {
                    override fun handleOnBackPressed() {
                        Log.e("Check","hello")
                        finish()
                    }
                })

        }catch (e:Exception){

        }

        // setUpViews uses pledgeUid, so both extras are read before it is called.
        setUpViews()
        setUpEvents()
    }

    /**
     * Wires the three click targets; none of them waits for the data reads, so a learn-more tap
     * sends whatever URL WebViewRedirect2.URL_TO_OPENI holds at that moment.
     */
    private fun setUpEvents() {
        findViewById<TextView>(R.id.backTVa).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.iv_share_popledge1).setOnClickListener {
            // The same label becomes the link's feature, canonical id, title and custom type
            // metadata.
            shareDeepLinkData2("iCommit","iCommit", "iCommit result")

        }
        findViewById<TextView>(R.id.tx_learnmore_q1).setOnClickListener {

            // A URL containing ".mp4" anywhere, for example one ending in "clip.mp4", is flagged
            // "Video" so WebViewRedirect gets that hint through VIDEO_OR_NOT; every other URL is
            // "NotVideo".
            val checkVideoOrNot=if (WebViewRedirect2.URL_TO_OPENI.contains(".mp4")) {
                "Video"
            }else{
                "NotVideo"
            }
            val intent = Intent(applicationContext, WebViewRedirect::class.java)
            intent.putExtra("URL_TO_OPEN", WebViewRedirect2.URL_TO_OPENI)
            intent.putExtra("VIDEO_OR_NOT", checkVideoOrNot)
            intent.putExtra("LINK_ACTUAL_TYPE", WebViewRedirect2.URL_TYPE)
            startActivity(intent)
        }

    }

    /**
     * Starts four independent single-value reads and returns at once; all UI updates happen later
     * in their callbacks, in whatever order the server answers.
     */
    fun setUpViews(){


        val firebaseDatabase =
            Firebase.database
        val firebaseDatabaseReference7 = firebaseDatabase.getReference("institutions/")
        // Lists every institution key, then issues a separate read of that institution's iCommit
        // entry for this pledge, since the pledge may sit under any one of them.
        firebaseDatabaseReference7.addListenerForSingleValueEvent(object :
            ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (snapshot in dataSnapshot.children) {

                        val firebaseDatabaseReference77 = firebaseDatabase.getReference("institutions/"+snapshot.key+"/iCommit/${pledgeUid}")
                        firebaseDatabaseReference77.addListenerForSingleValueEvent(
                            object : ValueEventListener {
                                override fun onDataChange(dataSnapshot: DataSnapshot) {
                                    if (dataSnapshot.exists()){
                                        Log.e("Checklprt111==", "JJJKK" + dataSnapshot.key)
                                        // Each pass deserializes the whole pledge node rather than
                                        // the child, so the views receive the same values once per
                                        // child.
                                        for (snapshot1 in dataSnapshot.children) {

                                            // getValue maps the node's fields onto PledgeData; the
                                            // !! here and on learnMore and timestamp throws if the
                                            // node cannot be mapped or either field is absent.
                                            val question = dataSnapshot.getValue(PledgeData::class.java)!!

                                            findViewById<TextView>(R.id.tv_text_value_pop121).text = question.questionText
                                            findViewById<TextView>(R.id.tv_text_value_pop121_desc).text = question.answerDescription
                                            findViewById<TextView>(R.id.tx_learnmore_q1).visibility= View.VISIBLE
                                            // Stored globally so the learn-more click handler can
                                            // forward it.
                                            WebViewRedirect2.URL_TO_OPENI = question.learnMore!!
                                            val timedata = question.timestamp!!
                                            val finalTimestamp = formatDate(timedata)


                                            findViewById<TextView>(R.id.txDate111).visibility = View.VISIBLE
                                            if (finalTimestamp != null) {
                                                findViewById<TextView>(R.id.txDate111)
                                                    .text = finalTimestamp
                                            }
                                            try {
                                                // The institution variant shows an image URL kept in
                                                // the "pref" shared preferences under "side_bar"; an
                                                // exception during the load is caught and only
                                                // printed.
                                                val profileResult =
                                                    applicationContext!!.getSharedPreferences("pref",Context.MODE_PRIVATE).getString("side_bar", "")!!
                                                Glide.with(applicationContext).load(profileResult).into(
                                                    findViewById<ImageView?>(
                                                        R.id.resultImageqq
                                                    )
                                                )
                                            }catch (e:Exception){
                                                e.printStackTrace()
                                            }


                                        }
                                    }
                                }


                                override fun onCancelled(databaseError: DatabaseError) {
                                    Log.w("AM", "Failed to read value.", databaseError.toException())
                                }
                            })
                    }

                }
            }

            override fun onCancelled(databaseError: DatabaseError) {}
        })

        // Admin-owned copy of the pledge; it writes the same views as the institution read, so if
        // both exist the later callback's values stay on screen.
        val firebaseDatabaseReference12 = firebaseDatabase.getReference("admin/iCommit/" + pledgeUid + "/")
        firebaseDatabaseReference12.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                if (dataSnapshot.exists()) {
                        Log.e("Checklprt", dataSnapshot.toString())
                        val question = dataSnapshot.getValue(PledgeData::class.java)!!

                            Log.e("Checklprt111==", "JJJKK+++"+question.questionText)
                        findViewById<TextView>(R.id.tv_text_value_pop121).text = question.questionText
                        findViewById<TextView>(R.id.tv_text_value_pop121_desc).text = question.answerDescription
                        findViewById<TextView>(R.id.tx_learnmore_q1).visibility= View.VISIBLE
                        WebViewRedirect2.URL_TO_OPENI = question.learnMore!!
                        val timedata = question.timestamp!!
                        val finalTimestamp = formatDate(timedata)


                        findViewById<TextView>(R.id.txDate111).visibility = View.VISIBLE
                        if (finalTimestamp != null) {
                            findViewById<TextView>(R.id.txDate111)
                                .text = finalTimestamp
                        }
                    // Admin pledges show the bundled admin drawable instead of the stored profile
                    // image.
                    Glide.with(applicationContext).load(R.drawable.cope_admin_noti).into(
                        findViewById<ImageView?>(
                            R.id.resultImageqq
                        )
                    )

                }
            }

            override fun onCancelled(error: DatabaseError) {
                Log.w("AM", "Failed to read value.", error.toException())
            }
        })
        // Answer tallies shared by the institution and admin response listeners
        var yesCount = 0
        // Captured by the closures below; Firebase delivers these callbacks on the main thread, so
        // increments run one after another, and each callback recomputes the percentages from the
        // running totals of every response counted so far, not just its own node's.
        var noCount = 0
        var notSureCount = 0
        val firebaseDatabaseSteaksReference1 = firebaseDatabase.getReference("institutions/")

        // Second pass over all institutions, this time reading the responses child of the pledge
        // under each.
        firebaseDatabaseSteaksReference1.addListenerForSingleValueEvent(object  : ValueEventListener{
            override fun onDataChange(snapshot: DataSnapshot) {
                if (snapshot.exists()){
                    for (steaks in snapshot.children){

                            Log.e("ffqwfss", "1" + steaks.key)
                            val firebaseDatabaseSteaksReference = firebaseDatabase.getReference("institutions/"+steaks.key+"/iCommit/"+pledgeUid)
                            firebaseDatabaseSteaksReference.child("responses").addListenerForSingleValueEvent(
                                object : ValueEventListener {
                                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                                        if (dataSnapshot.exists()) {
                                            for (teened in dataSnapshot.children) {
                                                val key = teened.key!!
                                                Log.e("ffqwfss", key)
                                                // Each response is an integer code: 1 counts as yes,
                                                // 0 as no, 2 as not sure; any other number is
                                                // skipped and left out of the total, and a null or
                                                // non-integer value throws at the !!.
                                                val answerResult = teened.getValue(Int::class.java)!!
                                                if (answerResult == 1) {
                                                    yesCount++
                                                } else if (answerResult == 0) {
                                                    noCount++
                                                } else if (answerResult == 2) {
                                                    notSureCount++
                                                }
                                            }
                                            // Each percent is a share of all counted answers,
                                            // rounded to a whole number but kept as a Double: yes
                                            // 2, no 1, not sure 0 gives 200/3.0 = 66.67, rounded
                                            // to 67 and shown as "67.0%", and no as "33.0%". The
                                            // rounded parts need not sum to 100 (1/1/1 gives 33.0%
                                            // each), and if nothing was counted 0/0.0 is NaN,
                                            // which Math.round turns into 0.
                                            val allCount: Int = yesCount + noCount + notSureCount
                                            val yesAmbitions: Double =
                                                Math.round(yesCount * 100 / allCount.toDouble()).toDouble()
                                            val noAmbitions: Double =
                                                Math.round(noCount * 100 / allCount.toDouble()).toDouble()
                                            val notSureAmbitions: Double =
                                                Math.round(notSureCount * 100 / allCount.toDouble()).toDouble()

                                            try {
                                                findViewById<TextView>(R.id.txYesr1).text =
                                                    yesAmbitions.toString() + "%"

                                                findViewById<TextView>(R.id.txNor1).text =
                                                    noAmbitions.toString() + "%"

                                                findViewById<TextView>(R.id.txNotSurer1).text =
                                                    notSureAmbitions.toString() + "%"

                                            } catch (e: Exception) {

                                            }


                                        }
                                    }


                                    override fun onCancelled(databaseError: DatabaseError) {}
                                })



                    }
                }
            }

            override fun onCancelled(error: DatabaseError) {
                Log.w(
                    "AM",
                    "Failed to read value.",
                    error.toException()
                )
            }
        })




        // Admin responses feed the same counters, so once all callbacks have run the displayed
        // percentages combine admin and institution answers.
        val myRef32 = firebaseDatabase.getReference("admin/iCommit/" + pledgeUid + "/responses/")
        myRef32.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                Log.e("ffqwfqqa", "1")
                if (dataSnapshot.exists()) {
                    for (steaksin1 in dataSnapshot.children) {
                        val keyyds = steaksin1.key
                        if (keyyds != null) {
                            Log.e("ffqwfqqa", keyyds)
                        }
                        // Same code mapping as the institution tally: 1 yes, 0 no, 2 not sure,
                        // other values ignored, and a null or non-integer value throws.
                        val useranswer = steaksin1.getValue(Int::class.java)!!
                        if (useranswer == 1) {
                            yesCount++
                        } else if (useranswer == 0) {
                            noCount++
                        } else if (useranswer == 2) {
                            notSureCount++
                        }
                    }

                    val allCount: Int = yesCount + noCount + notSureCount
                    val yesAmbitions: Double = Math.round(yesCount * 100 / allCount.toDouble()).toDouble()
                    val noAmbitions: Double = Math.round(noCount * 100 / allCount.toDouble()).toDouble()
                    val notSureAmbitions: Double =
                        Math.round(notSureCount * 100 / allCount.toDouble()).toDouble()


                    try {

                        findViewById<TextView>(R.id.txYesr1).text = yesAmbitions.toString()+"%"

                        findViewById<TextView>(R.id.txNor1).text = noAmbitions.toString()+"%"

                        findViewById<TextView>(R.id.txNotSurer1).text =
                            notSureAmbitions.toString()+"%"


                    } catch (e: java.lang.Exception) {
                    }
                }
            }

            override fun onCancelled(databaseError: DatabaseError) {
                // Failed to read value
                Log.w(
                    "AM",
                    "Failed to read value.",
                    databaseError.toException()
                )
            }
        })





    }

    /**
     * Treats the timestamp as seconds since the epoch: multiplying by 1000 gives milliseconds,
     * toLong drops the fraction, and abs turns a negative value positive. The pattern prints an
     * unpadded day, the short month name and a four-digit year in the device's default locale and
     * time zone.
     */
    fun formatDate(timeStamp: Double):String {
        val sdf = SimpleDateFormat("d MMM yyyy")
        val netDate = Date(Math.abs((timeStamp*1000).toLong()))
        return sdf.format(netDate)
    }
    private fun shareDeepLinkData2(
        fragmentSpiritname: String,
        type: String,
        desc: String,
    ) {
        // Builds a publicly indexed Branch content object whose metadata carries the link from
        // WebViewRedirect2.LINK, the type label, the pledge UID and the institution flag, so an
        // opened link can identify this pledge.
        val buo = BranchUniversalObject()
            .setCanonicalIdentifier(type)
            .setTitle(type)
            .setContentDescription("Check out\u00a0the latest #inclusion $desc from MentalFlow:")
            .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
            .setLocalIndexMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
            .setContentMetadata(
                ContentMetadata()
                    .addCustomMetadata(
                        "link",
                        WebViewRedirect2.LINK
                    )
                    .addCustomMetadata("type", fragmentSpiritname)
                    .addCustomMetadata("commitUid", pledgeUid)
                    .addCustomMetadata("isInstCommit", instPledge)
            )
        val lp: LinkProperties = LinkProperties()
            .setFeature(type)
            .setCampaign("content_sharing")
            .setStage("new user")
        // Link creation is asynchronous; the short URL is shared only on success, and on a
        // BranchError nothing is shown to the user.
        buo.generateShortUrl(
            applicationContext, lp
        ) { url:String?, error:BranchError? ->
            if (error == null) {
                shareData(
                    url!!,
                    "Check out\u00a0the latest #inclusion $desc from MentalFlow:"
                )
            }
        }
    }

    /**
     * Sends plain text through the system chooser with no title; the message is the prefix
     * followed directly by the URL with no separator, so the prefix's trailing colon is what sets
     * them apart.
     */
    fun shareData(url: String, sharetype: String) {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_TEXT, "$sharetype$url")

        intent.type = "text/plain"
        startActivity(Intent.createChooser(intent, null))
    }
}
