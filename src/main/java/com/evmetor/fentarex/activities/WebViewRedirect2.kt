/*
 * Shows the result of one sentiment survey. onCreate reads the institution and survey ids from the
 * launch intent, and setUpViews then starts two independent one-shot Firebase Realtime Database
 * reads. One read fills the question's text, tag, date and learn-more link; the other tallies the
 * list of responses into five rounded percentages, and each falls back to the globalSurvey tree
 * when the institution path has no data. The learn-more link and its type are kept in companion
 * vars that the click handler in setUpEvents reads to open WebViewRedirect. The share icon builds
 * a Branch short link and hands it to the system share sheet.
 */
package com.evmetor.fentarex.activities

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.evmetor.fentarex.R
import io.branch.indexing.BranchUniversalObject
import io.branch.referral.util.ContentMetadata
import io.branch.referral.util.LinkProperties
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.android.synthetic.main.activity_web_view_redirect2.*
import org.json.JSONObject

class WebViewRedirect2 : AppCompatActivity(){

    var instId=""
    var anaylyticsId=""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val extras = intent.extras
        // If the activity was started with no extras, the safe call yields null and toString()
        // turns it into the text "null", which then goes into the database paths. A missing key
        // instead gives the empty default.
        instId = extras?.getString(WebViewRedirect2.INST_ID, "").toString()
        val extras2 = intent.extras
        anaylyticsId = extras2?.getString(WebViewRedirect2.ANALYTICS_ID, "").toString()
        // The synthetic view properties used in setUpViews and setUpEvents find their views in
        // this content, so this call must come before those two methods run.
        setContentView(R.layout.activity_web_view_redirect2)

        try {


            // Passing true enables the callback at once, so a back press is handled here instead
            // of by the default behaviour and only finishes this activity.
            val callback = object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    Log.e("Check","hello")
                    finish()

                }
            }
            // Tying the callback to this activity as lifecycle owner means the dispatcher drops it
            // when the activity is destroyed.
            onBackPressedDispatcher.addCallback(this, callback)


        }catch (e: Exception){

        }


        // setUpViews needs instId and anaylyticsId, which were read from the intent above, because
        // it builds every database path from them.
        setUpViews()
        setUpEvents()
    }

    private fun setUpEvents(){

        backTV.setOnClickListener {
            finish()
        }

        iv_share_pop_l.setOnClickListener {
            // The fixed arguments become the "type" metadata, the Branch identifier and feature,
            // and the topic word inside the share text.
            shareDeepLinkData2("analyticsLink","PopAnalytics","survey result")
        }
        tv_text_learnmore_q_l.setOnClickListener {

            // An audio link is marked only by the learnMoreType value matching one of two string
            // resources. Any other type, including the placeholder, takes the video/non-video
            // branch.
            if (URL_TYPE == getString(R.string.PopAudio) || URL_TYPE == getString(R.string.PopAudio2)) {
                val intent2 = Intent(applicationContext, WebViewRedirect::class.java)
                intent2.putExtra("URL_TO_OPEN", URL_TO_OPENI)
                intent2.putExtra("AUDIO", "Audio")
                startActivity(intent2)
            } else {

                // This is a plain substring test, so ".mp4" anywhere in the URL, even inside a
                // query string, counts as video.
                val videoOrNot = if(URL_TO_OPENI.contains(".mp4"))
                    "Video"
                else
                    "NotVideo"



                val intent2 = Intent(applicationContext, WebViewRedirect::class.java)
                intent2.putExtra("URL_TO_OPEN", URL_TO_OPENI)
                intent2.putExtra("VIDEO_OR_NOT", videoOrNot)
                startActivity(intent2)
            }
        }

    }



    private fun setUpViews(){

        iv_share_pop_l.visibility = View.VISIBLE
        URL_TYPE = "URL_TYPE"

        // Both reads below use the app's default database instance. Their callbacks only update
        // views and companion vars, with nothing returned to onCreate.
        val database = Firebase.database
        val jsonData = JSONObject()
        // These counters are locals captured by the response listeners below. Only one of the two
        // response branches runs per call, so each tally starts from zero.
        var strongly_agree_count = 0
        var agree_count = 0
        var natural_count = 0
        var disagree_count = 0

        var strongly_disagree_count = 0

        var jsonLiveData = MutableLiveData<JSONObject>()


        var myRef = database.getReference(
            "institutions/" + instId + "/sentiment/" + anaylyticsId + "/"
        )
        // A single-value listener reads the node once. Later changes in the database do not
        // refresh the screen.
        myRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {

                // When the institution path holds nothing, the same fields are looked up under
                // globalSurvey instead, and the first path is not retried.
                if(dataSnapshot.exists()) {

                    Log.e("Checklprt", dataSnapshot.toString())

                    // Only the five known child keys are used and any other child is ignored. A
                    // field with no matching child keeps whatever the layout set, so the
                    // learn-more, tag and date views stay as laid out unless their keys exist.
                    for (m in dataSnapshot.children) {

                        if (m.key.toString() == "text") {

                            tv_text_value_pop11_l.text = m.value.toString()

                        }

                        if (m.key.toString() == "learnMore") {

                            tv_text_learnmore_q_l.visibility = android.view.View.VISIBLE
                            // This goes into the companion var that the learn-more click handler
                            // reads, not into a field of this instance.
                            URL_TO_OPENI = m.value.toString()
                        }

                        if (m.key.toString() == "learnMoreType") {

                            URL_TYPE = m.value.toString()
                        }

                        if (m.key.toString() == "tag") {

                            tv_text_tag_q_l.visibility = android.view.View.VISIBLE
                            tv_text_tag_q_l.text = m.value.toString()
                        }

                        if (m.key.toString() == "timestamp") {


                            val date = m.value.toString()



                            // The stored value is read as seconds and must parse as a number;
                            // formatDate scales it to milliseconds.
                            val d = formatDate(date.toDouble())


                            tv_text_date_l.visibility = android.view.View.VISIBLE
                            tv_text_date_l.text = d

                        }
                    }
                }
                else{

                    var myRef1 = database.getReference(
                        "globalSurvey/" + anaylyticsId + "/"
                    )

                    // This nested read starts only after the institution read found nothing, so
                    // the fallback takes two round trips.
                    myRef1.addListenerForSingleValueEvent(object : ValueEventListener {
                        override fun onDataChange(dataSnapshotw: DataSnapshot) {

                            if(dataSnapshotw.exists()) {

                                Log.e("Checklprt", dataSnapshot.toString())

                                for (m in dataSnapshotw.children) {

                                    if (m.key.toString() == "text") {

                                        tv_text_value_pop11_l.text = m.value.toString()

                                    }

                                    if (m.key.toString() == "learnMore") {

                                        tv_text_learnmore_q_l.visibility = android.view.View.VISIBLE
                                        URL_TO_OPENI = m.value.toString()
                                    }

                                    if (m.key.toString() == "learnMoreType") {

                                        URL_TYPE = m.value.toString()
                                    }

                                    if (m.key.toString() == "tag") {

                                        tv_text_tag_q_l.visibility = android.view.View.VISIBLE
                                        tv_text_tag_q_l.text = m.value.toString()
                                    }

                                    if (m.key.toString() == "timestamp") {


                                        val date = m.value.toString()

                                        val d = formatDate(date.toDouble())


                                        tv_text_date_l.visibility = android.view.View.VISIBLE
                                        tv_text_date_l.text = d

                                    }
                                }

                            }
                        }

                        // A failed or denied read is only logged, and the views keep their layout
                        // defaults.
                        override fun onCancelled(error: DatabaseError) {
                            Log.w("AM", "Failed to read value.", error.toException())
                        }
                    })
                }

            }

            override fun onCancelled(error: DatabaseError) {
                // Failed to read value
                Log.w("AM", "Failed to read value.", error.toException())
            }
        })


        // This read runs independently of the metadata read above and may finish before or after
        // it.
        var myRef2 = database.getReference(
            "institutions/" + instId + "/sentiment/" + anaylyticsId + "/responses/"
        )

        myRef2.addListenerForSingleValueEvent(object :
            ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {

                if(dataSnapshot.exists()) {
                    val key = dataSnapshot.key

                    Log.e("ffqwf",key!!)

                    // Each child is one answer string. Values other than the five listed match no
                    // branch and are left out of the counts and the total.
                    for(m in dataSnapshot.children){

                        val question = m.getValue(String::class.java)



                        Log.e("fqfqwff",question!!)

                        if(question.toString() == "stronglyDisagree"){

                            strongly_disagree_count = strongly_disagree_count+1

                        }
                        else if(question.toString() == "disagree"){

                            disagree_count = disagree_count+1



                        }
                        else if(question.toString() == "neutral"){

                            natural_count = natural_count+1

                        }
                        else if(question.toString() == "agree"){

                            agree_count = agree_count+1

                        }
                        else if(question.toString() == "stronglyAgree"){

                            strongly_agree_count = strongly_agree_count+1

                        }



                    }


                    // The total counts only recognised answers. For example, 2 "agree" plus 1
                    // "disagree" gives 3, and an unknown value adds nothing.
                    val total_count = strongly_disagree_count + disagree_count + natural_count + agree_count + strongly_agree_count




                    //Percentage

                    val strongly_disagree_count_percentage = Math.round(100* strongly_disagree_count.toDouble() /total_count.toDouble())
                    // Each share is rounded on its own, so the five figures need not add up to
                    // 100. With 1 answer in each of three categories, each shows 33%, for 99 in
                    // all. When no answer is recognised the total is 0, 0.0/0.0 is NaN, and
                    // Math.round(NaN) gives 0, so every view shows "0%".
                    val disagree_count_percentage = Math.round(100* disagree_count.toDouble() /total_count.toDouble())
                    val natural_count_percentage = Math.round(100* natural_count.toDouble() /total_count.toDouble())
                    val agree_count_percentage = Math.round(100* agree_count.toDouble() /total_count.toDouble())
                    val strongly_agree_count_percentage = Math.round(100* strongly_agree_count.toDouble() /total_count.toDouble())


                    try {


                        tv_strongly_disagree_pop_l.text = strongly_disagree_count_percentage.toString()+"%"
                        tv_disagree_pop_l.text = disagree_count_percentage.toString()+"%"
                        tv_natural_pop_l.text = natural_count_percentage.toString() + "%"
                        tv_agree_pop_l.text = agree_count_percentage.toString() + "%"
                        tv_strolgly_agree_pop_l.text = strongly_agree_count_percentage.toString() + "%"
                    }
                    catch (e: Exception){

                    }

                }
                else{

                    // The fallback tally uses the same counters and the same rounding as the
                    // branch above, only reading from globalSurvey.
                    var myRef1 = database.getReference(
                        "globalSurvey/" + anaylyticsId + "/responses/"
                    )

                    myRef1.addListenerForSingleValueEvent(object :
                        ValueEventListener {
                        override fun onDataChange(dataSnapshot: DataSnapshot) {

                            if(dataSnapshot.exists()) {
                                val key = dataSnapshot.key

                                Log.e("ffqwf", key!!)

                                for (m in dataSnapshot.children) {

                                    val question = m.getValue(String::class.java)



                                    Log.e("fqfqwff", question!!)

                                    if (question.toString() == "stronglyDisagree") {

                                        strongly_disagree_count = strongly_disagree_count + 1

                                    } else if (question.toString() == "disagree") {

                                        disagree_count = disagree_count + 1


                                    } else if (question.toString() == "neutral") {

                                        natural_count = natural_count + 1

                                    } else if (question.toString() == "agree") {

                                        agree_count = agree_count + 1

                                    } else if (question.toString() == "stronglyAgree") {

                                        strongly_agree_count = strongly_agree_count + 1

                                    }


                                }


                                val total_count =
                                    strongly_disagree_count + disagree_count + natural_count + agree_count + strongly_agree_count


                                //Percentage

                                val strongly_disagree_count_percentage = Math.round(
                                    100 * strongly_disagree_count.toDouble() / total_count.toDouble())
                                val disagree_count_percentage = Math.round(100 * disagree_count.toDouble() / total_count.toDouble())
                                val natural_count_percentage = Math.round(100 * natural_count.toDouble() / total_count.toDouble())
                                val agree_count_percentage = Math.round(100 * agree_count.toDouble() / total_count.toDouble())
                                val strongly_agree_count_percentage = Math.round(
                                    100 * strongly_agree_count.toDouble() / total_count.toDouble())

                                try {


                                    tv_strongly_disagree_pop_l.text =strongly_disagree_count_percentage.toString() + "%"
                                    tv_disagree_pop_l.text =disagree_count_percentage.toString() + "%"
                                    tv_natural_pop_l.text =natural_count_percentage.toString() + "%"
                                    tv_agree_pop_l.text =agree_count_percentage.toString() + "%"
                                    tv_strolgly_agree_pop_l.text =
                                        strongly_agree_count_percentage.toString() + "%"

                                }catch (e: Exception){

                                }

                            }
                        }

                        // As with the metadata read, a failure here only logs, and the percentage
                        // views keep their layout text.
                        override fun onCancelled(error: DatabaseError) {
                            Log.w("AM", "Failed to read value.", error.toException())
                        }
                    })

                }


                jsonLiveData.value = jsonData
            }

            override fun onCancelled(error: DatabaseError) {
                // Failed to read value
                Log.w("AM", "Failed to read value.", error.toException())
            }
        })





    }


    /**
     * Takes a time in seconds and formats it as day, abbreviated month and four-digit year. The
     * pattern uses the device's default locale and time zone.
     */
    fun formatDate(timeStamp: Double): String {



        val simpleDateFormat = SimpleDateFormat("dd MMM yyyy")

        // Multiplying by 1000 turns seconds into milliseconds, so 1.5 becomes 1500. Math.abs makes
        // a negative input such as -2.0 count as 2000 ms after the epoch.
        return simpleDateFormat.format(Date(Math.abs((timeStamp * 1000).toLong())))
    }

    /**
     * Builds a Branch content object whose custom metadata carries the LINK companion value, the
     * given type and both ids. It then asks Branch for a short URL and shares it.
     */
    private fun shareDeepLinkData2(type: String, identifier: String, topic: String) {

        val buo = BranchUniversalObject()
            .setCanonicalIdentifier(identifier)
            .setTitle(identifier)
            .setContentDescription("Check out\u00A0the latest #inclusion " + topic + " from MentalFlow:")
            .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
            .setLocalIndexMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
            .setContentMetadata(
                ContentMetadata().addCustomMetadata(
                    "link",
                    LINK
                )
                    .addCustomMetadata("type", type)
                    .addCustomMetadata("instID", instId)
                    .addCustomMetadata("analyticsUid", anaylyticsId)
            )

        // The identifier doubles as the link's feature, while campaign and stage are fixed for
        // every share from this screen.
        val lp = LinkProperties()
            .setFeature(identifier)
            .setCampaign("content_sharing")
            .setStage("new user")

        // URL generation is asynchronous. If Branch reports an error, the callback does nothing,
        // so no share sheet appears.
        buo.generateShortUrl(
            applicationContext,
            lp
        ) { url, error ->
            if (error == null) {
                shareData(
                    url,
                    "Check out\u00A0the latest #inclusion " + topic + " from MentalFlow:"
                )
            }
        }

    }


    /**
     * The share text is sharetype followed directly by url, with no separator added here, so the
     * caller's prefix must supply any spacing it needs.
     */
    fun shareData(url: String, sharetype: String){

        val sharingIntent = Intent()
        sharingIntent.action = Intent.ACTION_SEND
        sharingIntent.putExtra(Intent.EXTRA_TEXT, sharetype + url)
        sharingIntent.type = "text/plain"

        // A chooser with a null title lets the system use its default title and asks the user each
        // time instead of reusing a default app.
        startActivity(Intent.createChooser(sharingIntent, null))


    }

    companion object{
        /**
         * These companion vars outlive any one activity instance. A learnMore value from an
         * earlier screen stays until a later snapshot overwrites it, while learnMoreType is reset
         * each time the views are set up. Until then they hold their placeholder text.
         */
        var URL_TO_OPENI = "URL_TO_OPENI"
        var URL_TYPE = "URL_TYPE"
        /**
         * LINK is sent as the "link" custom metadata on every Branch share from this screen.
         */
        var LINK = "LINK"
        /**
         * Callers must put the ids in the launch intent under these two keys, since onCreate reads
         * them with exactly these names.
         */
        const val INST_ID = "INST_ID"
        const val ANALYTICS_ID = "ANALYTICS_ID"
    }
}
