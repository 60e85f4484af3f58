/*
 * Shows one question item (an "iCommit" item, or a survey or poll) on a ViewPager page and lets
 * the user answer it or share a picture of it. The pager builds each page through newInstance,
 * which puts the item and its position in the arguments. onCreateView binds the views, then
 * onActivityCreated reads the stored photo, creates the view models and calls
 * populateDataOnScreen, which picks the images and, from checkValue, either the question layout or
 * the results layout. An answer goes from a bottom-sheet dialog to setSementicsMode (surveys and
 * polls) or setGlobalMode (iCommit items); each stores it through a view model, marks the shared
 * list entry answered, notifies the listener and draws percentages with
 * showResultAfterSentimentDialog. Sharing captures the card as a PNG, uploads it to Firebase
 * Storage, builds a Branch short link and opens a share chooser, all inside MyAsynckTask11.
 */
package com.evmetor.fentarex.fragments

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.fentarex.app.R
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.evmetor.fentarex.activities.WebViewRedirect
import com.evmetor.fentarex.activities.WebviewActivity
import com.evmetor.fentarex.adapter.PopPledgeAdapter
import com.evmetor.fentarex.interfaces.PopPledgeClickListener
import com.evmetor.fentarex.model.PopPledgeParcData
import com.evmetor.fentarex.model.User
import com.evmetor.fentarex.util.SharedPrefs
import com.evmetor.fentarex.viewmodel.UserViewModel
import com.evmetor.diversityapp.viewmodel.GlobalPopPledgeModel
import com.evmetor.diversityapp.viewmodel.InstitutionPopPledgeModel

import io.branch.indexing.BranchUniversalObject
import io.branch.referral.util.ContentMetadata
import io.branch.referral.util.LinkProperties

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID

import kotlin.math.abs
import kotlin.properties.Delegates

import org.json.JSONObject

/**
 * Holds views bound in onCreateView, view models created in setUpEvents and the item list shared
 * with the pager's adapter. populateDataOnScreen must run after both, because it reads these
 * lateinit views and view models.
 */
class PledgeFragmentContent : Fragment() {
    /**
     * Set by the user LiveData observer in setUpEvents, so it stays uninitialized until the first
     * emission arrives.
     */
    private lateinit var loginUser: User
    private lateinit var userViewModel: UserViewModel
    private lateinit var pref: SharedPreferences
    private lateinit var tv_text_date: TextView
    private lateinit var tv_text_answeer: TextView
    private lateinit var tv_text_description: TextView
    private lateinit var institutionSementicsViewModel: InstitutionPopPledgeModel
    private lateinit var answerIV_sentiment_pop: ImageView
    private lateinit var question_layout: LinearLayout
    private var sentimentList: List<PopPledgeParcData>? = null
    private lateinit var globalServayViewModel: GlobalPopPledgeModel
    private lateinit var rel_answer_layout: RelativeLayout
    private lateinit var clickListener: PopPledgeClickListener
    /**
     * Delegates.notNull throws IllegalStateException if this is read before populateDataOnScreen
     * sets it from the POSITION argument. setSementicsMode and setGlobalMode use it to index
     * channelContentList.
     */
    private var selectedPosition by Delegates.notNull<Int>()

    /**
     * When the fragment comes from newInstance, this is the caller's own ArrayList object, so
     * replacing an entry here changes the list the caller holds. After recreation,
     * takeListFromPager fills it.
     */
    private lateinit var channelContentList: ArrayList<PopPledgeParcData>
    private var content: PopPledgeParcData? = null
    var channelContent: PopPledgeParcData? = null
    private lateinit var  tv_text_learnmore_q: TextView
    private lateinit var  tv_text_learnmore: TextView
    private var popPledge_full_screen: String? = null
    /**
     * Read from the "side_bar" preference. When it is null or empty, survey and poll items fall
     * back to the institution image or the bundled logo.
     */
    private var photo: String? = ""

    /**
     * The order matters. photo must be read before populateDataOnScreen picks images, and
     * setUpEvents must create the view models before populateDataOnScreen subscribes to their
     * results.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        pref = requireActivity().getSharedPreferences("pref", Context.MODE_PRIVATE)
        photo = pref.getString("side_bar", "")

        setUpEvents()
        populateDataOnScreen()
    }

    private fun setUpEvents() {
        // All three view models are obtained with this fragment as the owner, so each pager page
        // gets its own instances.
        userViewModel = ViewModelProvider(this).get(UserViewModel::class.java)
        institutionSementicsViewModel =
            ViewModelProvider(this).get(InstitutionPopPledgeModel::class.java)
        globalServayViewModel = ViewModelProvider(this).get(GlobalPopPledgeModel::class.java)
        // The observer is tied to viewLifecycleOwner, so updates stop once this fragment's view is
        // destroyed.
        userViewModel.user.observe(viewLifecycleOwner, { user ->
            loginUser = user
        })
    }

    private fun populateDataOnScreen() {
        // requireArguments throws if no Bundle was set. A Bundle without POSITION gives position
        // 0.
        selectedPosition = requireArguments().getInt(POSITION, 0)
        arguments?.let {
            // If the CHANNEL_CONTENT parcelable is missing, nothing below runs and the page keeps
            // its inflated defaults.
            it.getParcelable<PopPledgeParcData>(CHANNEL_CONTENT)?.let { sentimentData ->
                val instituteProfileId = SharedPrefs.getSharedPreferenceString(activity, "Institutional_id", "")
                // The share click captures the card, so card_view_data_pop1 must be set before
                // setLinkData reads that lateinit field.
                requireView().findViewById<ImageView>(R.id.iv_share_popledge).setOnClickListener {
                    card_view_data_pop1 = requireView().findViewById<CardView>(R.id.card_view_data_popPledge)
                    content = sentimentData
                    // The icon stays hidden while the card is captured. setLinkData shows it again
                    // after 1500 ms, and the permission branch below shows it at once.
                    requireView().findViewById<ImageView>(R.id.iv_share_popledge).visibility = View.GONE
                    // Both storage permissions must already be granted. If either is missing, they
                    // are requested and the icon is shown again so the user can tap share once
                    // access is given.
                    if (ContextCompat.checkSelfPermission(
                            requireActivity(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ) == PackageManager.PERMISSION_GRANTED &&

                        ContextCompat.checkSelfPermission(
                            requireActivity(),
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        setLinkData(sentimentData, requireContext())
                    } else {
                        showPermissions()
                        requireView().findViewById<ImageView>(R.id.iv_share_popledge).visibility = View.VISIBLE
                    }
                }
                // String?.equals returns false for a null question_type, so items with no type
                // take the survey or poll branch, the same as the null-to-empty check further
                // down.
                if (sentimentData.question_type.equals("iCommit")){
                    // Institution iCommit items show the stored photo in both images; other
                    // iCommit items show the bundled logo in both.
                    if(sentimentData.isInstutionChanel){
                        Glide.with(this)
                            .load(photo!!)
                            .centerInside()
                            .into(requireView().findViewById<ImageView>(R.id.resultImage))
                        Glide.with(this)
                            .load(photo!!)
                            .centerInside()
                            .into(requireView().findViewById<ImageView>(R.id.questionImage))

                    }else{
                        requireView().findViewById<ImageView>(R.id.resultImage).setImageResource( com.evmetor.fentarex.R.drawable.ic_cop_logo)
                        requireView().findViewById<ImageView>(R.id.questionImage).setImageResource( com.evmetor.fentarex.R.drawable.ic_cop_logo)

                    }

                } else {
                    //Survey or poll
                    if (photo.isNullOrEmpty()){
                        if (sentimentData.isInstutionChanel){
                            Glide.with(this)
                                .load(sentimentData?.institutionImage)
                                .fitCenter()
                                .into(requireView().findViewById<ImageView>(R.id.resultImage))

                            Glide.with(this)
                                .load(sentimentData?.institutionImage)
                                .fitCenter()
                                .into(requireView().findViewById<ImageView>(R.id.questionImage))

                        }else{
                            requireView().findViewById<ImageView>(R.id.resultImage).setImageResource( com.evmetor.fentarex.R.drawable.ic_cop_logo)
                            requireView().findViewById<ImageView>(R.id.questionImage).setImageResource( com.evmetor.fentarex.R.drawable.ic_cop_logo)

                        }


                    } else {
                        // Glide.with(requireActivity()) ties these loads to the activity's
                        // lifecycle, while the loads above use the fragment's.
                        Glide.with(requireActivity())
                            .load(photo)
                            .fitCenter()
                            .into(requireView().findViewById<ImageView>(R.id.questionImage))


                        Glide.with(requireActivity())
                            .load(photo)
                            .fitCenter()
                            .into(requireView().findViewById<ImageView>(R.id.resultImage))


                    }

                }

                // checkValue!! throws if the item has none. Only the exact string "true" counts as
                // answered; any other value shows the question layout.
                val checkValue = sentimentData.checkValue!!
                // A null question_type is read as "", so it takes the survey or poll branch.
                if ((sentimentData.question_type ?: "") != "iCommit"){
                    if (checkValue=="true"){
                        question_layout.visibility = View.GONE
                        rel_answer_layout.visibility = View.VISIBLE
                        val sd =   formatDate(sentimentData.timestamp!!)
                        // learnMore?.length!! throws when learnMore is null. Here any link longer
                        // than 2 characters is shown. The result observer below then calls
                        // showResultAfterSentimentDialog, which requires more than 8 characters.
                        // For example, a 5-character learnMore is shown here and hidden again once
                        // the percentages arrive.
                        if (sentimentData.learnMore?.length!! > 2){
                            tv_text_learnmore_q.visibility = View.VISIBLE
                            tv_text_learnmore_q.setOnClickListener {
                                var linkType = "NotVideo"
                                // Any learnMore that contains ".mp4" anywhere, not only at the
                                // end, is flagged "Video" for WebViewRedirect.
                                if (sentimentData.learnMore.toString().contains(".mp4")){
                                    linkType = "Video"
                                }
                                // WebViewRedirect receives the URL, the Video/NotVideo flag and
                                // the question type. The same three extras are built in the other
                                // branches and in showResultAfterSentimentDialog.
                                val intent =  Intent(context, WebViewRedirect::class.java)
                                intent.putExtra("URL_TO_OPEN",sentimentData.learnMore)
                                intent.putExtra("VIDEO_OR_NOT",linkType)
                                intent.putExtra("LINK_ACTUAL_TYPE",sentimentData.question_type)
                                startActivity(intent)
                            }
                        }else{
                            tv_text_learnmore_q.visibility = View.INVISIBLE
                            tv_text_learnmore.visibility = View.INVISIBLE
                        }
                        tv_text_date.text= sd
                        tv_text_answeer.text= sentimentData.questionText
                        tv_text_description.text= sentimentData.answerDescription
                        // The percentages come back as LiveData for this institution id and the
                        // item's keyValue. Every emission redraws the results.
                        val jsoObj1 =   institutionSementicsViewModel.getInstitutionResponsePercentages(instituteProfileId, sentimentData.keyValue)
                        // This observer is tied to the fragment view's lifecycle, so it is
                        // removed when this fragment's view is gone.
                        jsoObj1.observe(viewLifecycleOwner){
                            Log.e("fafvsafvavaesfvasevcsev", it.toString())
                            // showResultAfterSentimentDialog sets the date, texts and learn-more
                            // link again, so the values set just above are rewritten with the same
                            // data. Its !! arguments throw if the item lacks any of them.
                            showResultAfterSentimentDialog(it, sentimentData.questionText!!,sentimentData.answerDescription!!,question_layout,rel_answer_layout,sentimentData.timestamp!!,sentimentData.learnMore!!,sentimentData.question_type ?: "")
                        }
                    }   else {
                        question_layout.visibility = View.VISIBLE
                        rel_answer_layout.visibility = View.GONE

                        // Unanswered items need a learnMore longer than 8 characters to show
                        // tx_learnmore_qq, which is the same view held in tv_text_learnmore.
                        if (sentimentData.learnMore?.length!! > 8){
                            requireView().findViewById<TextView>(R.id.tx_learnmore_qq).visibility = View.VISIBLE
                            requireView().findViewById<TextView>(R.id.tx_learnmore_qq).setOnClickListener {
                                var linkType = "NotVideo"
                                if (sentimentData.learnMore.toString().contains(".mp4")){
                                    linkType = "Video"
                                }
                                val intent =  Intent(context, WebViewRedirect::class.java)
                                intent.putExtra("URL_TO_OPEN",sentimentData.learnMore)
                                intent.putExtra("VIDEO_OR_NOT",linkType)
                                intent.putExtra("LINK_ACTUAL_TYPE",sentimentData.question_type)
                                startActivity(intent)
                            }
                        }else{
                            requireView().findViewById<TextView>(R.id.tx_learnmore_qq).visibility = View.INVISIBLE
                            requireView().findViewById<TextView>(R.id.tx_learnmore_q).visibility = View.INVISIBLE
                        }
                        val sd =   formatDate(sentimentData.timestamp!!)

                        requireView().findViewById<TextView>(R.id.txDateq).text= sd
                        requireView().findViewById<TextView>(R.id.tv_text_value_pop12q).text= sentimentData.questionText
                        requireView().findViewById<TextView>(R.id.tv_text_value_pop12_desc_q).text= sentimentData.answerDescription
                        // All three buttons open the same dialog without an answer. The answer is
                        // picked inside the dialog, whose own options call setSementicsMode.
                        requireView().findViewById<LinearLayout>(R.id.llyYesq).setOnClickListener {
                            showpopPledgeDialog(sentimentData.questionText!!, sentimentData.answerDescription!!, sentimentData,"")
                        }
                        requireView().findViewById<LinearLayout>(R.id.llyNoq).setOnClickListener {
                            showpopPledgeDialog(sentimentData.questionText!!, sentimentData.answerDescription!!, sentimentData,"")
                        }
                        requireView().findViewById<LinearLayout>(R.id.llyNotSureq).setOnClickListener {
                            showpopPledgeDialog(sentimentData.questionText!!, sentimentData.answerDescription!!, sentimentData,"")
                        }
                    }
                } else {
                    // Logic for i Commitment
                        if (checkValue=="true"){
                            question_layout.visibility = View.GONE
                            rel_answer_layout.visibility = View.VISIBLE
                            val sd =   formatDate(sentimentData.timestamp!!)
                            tv_text_date.text= sd
                            tv_text_answeer.text= sentimentData.questionText
                            tv_text_description.text= sentimentData.answerDescription
                            if (sentimentData.learnMore?.length!! > 8){
                                tv_text_learnmore_q.visibility = View.VISIBLE
                                // This listener opens WebviewActivity with only the URL. Once
                                // percentages arrive, showResultAfterSentimentDialog replaces it
                                // with a WebViewRedirect listener.
                                tv_text_learnmore_q.setOnClickListener {
                                    val intent =  Intent(context, WebviewActivity::class.java)
                                    intent.putExtra("URL_TO_OPEN",sentimentData.learnMore)
                                    startActivity(intent)
                                }
                            }else{
                                tv_text_learnmore_q.visibility = View.INVISIBLE
                                tv_text_learnmore_q.visibility = View.INVISIBLE
                            }
                            // Results for iCommit items are looked up by keyValue alone.
                            val jsoObj1 =   globalServayViewModel.getInstitutionResponsePercentages(sentimentData.keyValue)
                            jsoObj1.observe(viewLifecycleOwner){
                                // question_layout_pledge is the same view that onCreateView bound
                                // to question_layout, so this hides that same layout.
                                val qq_layout = requireView().findViewById<LinearLayout>(R.id.question_layout_pledge)

                                // question_type!! cannot fail here, because this branch is only
                                // reached when question_type is "iCommit". it!! throws if the
                                // LiveData emits null.
                                showResultAfterSentimentDialog(it!!, sentimentData.questionText!!,sentimentData.answerDescription!!,qq_layout,rel_answer_layout,sentimentData.timestamp!!,sentimentData.learnMore!!,sentimentData.question_type!!)
                            }
                        }else{
                            question_layout.visibility = View.VISIBLE
                            rel_answer_layout.visibility = View.GONE
                            val sd =   formatDate(sentimentData.timestamp!!)
                            requireView().findViewById<TextView>(R.id.txDateq).text= sd
                            requireView().findViewById<TextView>(R.id.tv_text_value_pop12q).text= sentimentData.questionText
                            requireView().findViewById<TextView>(R.id.tv_text_value_pop12_desc_q).text= sentimentData.answerDescription
                            // Same rule as the survey branch: learnMore must be longer than 8
                            // characters, and a null learnMore throws.
                            if (sentimentData.learnMore?.length!! > 8){
                                requireView().findViewById<TextView>(R.id.tx_learnmore_qq).visibility = View.VISIBLE
                                requireView().findViewById<TextView>(R.id.tx_learnmore_qq).setOnClickListener {
                                    var linkType = "NotVideo"
                                    if (sentimentData.learnMore.toString().contains(".mp4")){
                                        linkType = "Video"
                                    }
                                    val intent =  Intent(context, WebViewRedirect::class.java)
                                    intent.putExtra("URL_TO_OPEN",sentimentData.learnMore)
                                    intent.putExtra("VIDEO_OR_NOT",linkType)
                                    intent.putExtra("LINK_ACTUAL_TYPE",sentimentData.question_type)
                                    startActivity(intent)
                                }
                            }else{
                                requireView().findViewById<TextView>(R.id.tx_learnmore_qq).visibility = View.INVISIBLE
                                tv_text_learnmore_q.visibility = View.INVISIBLE
                            }
                            question_layout.visibility = View.VISIBLE
                            rel_answer_layout.visibility = View.GONE
                            // showpopPledgeDialog2 sends the chosen answer to setGlobalMode rather
                            // than setSementicsMode.
                            requireView().findViewById<LinearLayout>(R.id.llyYesq).setOnClickListener {
                                showpopPledgeDialog2(sentimentData.questionText!!, sentimentData.answerDescription!!, sentimentData,"")
                            }
                            requireView().findViewById<LinearLayout>(R.id.llyNoq).setOnClickListener {
                                showpopPledgeDialog2(sentimentData.questionText!!, sentimentData.answerDescription!!, sentimentData,"")
                            }
                            requireView().findViewById<LinearLayout>(R.id.llyNotSureq).setOnClickListener {
                                showpopPledgeDialog2(sentimentData.questionText!!, sentimentData.answerDescription!!, sentimentData,"")
                            }

                        }
                }
            }
        }
    }

    /**
     * Stores a survey or poll answer for the institution saved under "Institutional_id". When the
     * returned LiveData emits a non-null result, it marks the list entry answered, notifies the
     * listener and draws the percentages.
     */
    fun setSementicsMode(
        sentmentData: PopPledgeParcData,
        answer: String,
        question_layout: LinearLayout,
        rel_answer_layout: RelativeLayout,
        answerIV_sentiment_pop: ImageView,
        activity: FragmentActivity
    ) {
        val instituteProfileId =
            SharedPrefs.getSharedPreferenceString(activity, "Institutional_id", "")
        // addUserToFirebasePopPledge returns LiveData observed with viewLifecycleOwner. If the
        // view is destroyed before the result arrives, the callback does not run and the list
        // stays as it was.
        institutionSementicsViewModel.addUserToFirebasePopPledge(
            sentmentData,
            instituteProfileId,
            answer
        ).observe(
            viewLifecycleOwner,
            {
                // A null emission is ignored, so the page stays on the question layout.
                it?.let { sentimentHashMap ->
                    Log.e("tttototo", "ttotototo")
                    // Must run before channelContentList is read, because a recreated fragment has
                    // no list until the pager's adapter supplies it.
                    takeListFromPager()
                    // The copy takes only the fields set below from the entry at selectedPosition
                    // and forces checkValue to "true". Fields not set here keep whatever a fresh
                    // PopPledgeParcData holds.
                    val sentimnentparcData1 = PopPledgeParcData()
                    // get throws IndexOutOfBoundsException if selectedPosition is outside the
                    // list.
                    val arrayListObject =  channelContentList.get(selectedPosition)
                    sentimnentparcData1.questionText = arrayListObject.questionText
                    sentimnentparcData1.timestamp = arrayListObject.timestamp
                    sentimnentparcData1.responses = arrayListObject.responses
                    sentimnentparcData1.keyValue = arrayListObject.keyValue
                    sentimnentparcData1.checkValue = "true"
                    sentimnentparcData1.answerDescription =
                        arrayListObject.answerDescription
                    sentimnentparcData1.learnMore = arrayListObject.learnMore
                    sentimnentparcData1.question_type = arrayListObject.question_type
                    // remove drops the first element equal to arrayListObject, and add puts the
                    // copy back at selectedPosition, so the list keeps its size. For example, with
                    // five entries and position 2, entry 2 is replaced and the others keep their
                    // indexes.
                    channelContentList.remove(arrayListObject)
                    channelContentList.add(selectedPosition,sentimnentparcData1)
                    // The listener receives only the position of the entry that is now answered.
                    clickListener.clickListener(selectedPosition)
                    // The texts shown come from the sentmentData argument, not from the list
                    // entry.
                    showResultAfterSentimentDialog(
                        sentimentHashMap,
                        sentmentData.questionText!!,
                        sentmentData.answerDescription!!,
                        question_layout,
                        rel_answer_layout,
                        sentmentData.timestamp!!,
                        sentmentData.learnMore!!,
                        sentmentData.question_type!!
                    )
                }
            })
    }

    /**
     * Draws the answered state from a JSONObject that holds the "yes", "no" and "not_sure" counts
     * as strings. It sets the date, texts and learn-more link, then shows each count as a rounded
     * percentage of the total.
     */
    private fun showResultAfterSentimentDialog(
        jsonObject: JSONObject,
        question: String,
        description: String,
        question_layout: LinearLayout,
        rel_answer_layout: RelativeLayout,
        timeStamp: Double,
        learnMore: String,
        questionType: String
    ) {
        val sd =   formatDate(timeStamp)
        tv_text_date.text= sd
        tv_text_answeer.text= question
        tv_text_description.text= description
        // A learnMore longer than 8 characters shows the link. Setting its click listener replaces
        // any listener set earlier on tv_text_learnmore_q.
        if (learnMore.length > 8){
            tv_text_learnmore_q.visibility = View.VISIBLE
            tv_text_learnmore_q.setOnClickListener {
                var linkType = "NotVideo"
                if (learnMore.contains(".mp4")){
                    linkType = "Video"
                }
                val intent =  Intent(context, WebViewRedirect::class.java)
                intent.putExtra("URL_TO_OPEN",learnMore)
                intent.putExtra("VIDEO_OR_NOT",linkType)
                intent.putExtra("LINK_ACTUAL_TYPE",questionType)
                startActivity(intent)
            }
        }else{
            tv_text_learnmore_q.visibility = View.INVISIBLE
            tv_text_learnmore.visibility = View.INVISIBLE
        }
        // The layouts switch before the counts are parsed, so the results layout is already
        // visible if parsing throws.
        question_layout.visibility = View.GONE
        rel_answer_layout.visibility = View.VISIBLE
        // fails_count1 holds the "yes" count, success_count1 the "no" count and success_count2 the
        // "not_sure" count. getString and parseInt run outside the try below, so a missing key or
        // a non-integer value throws here.
        val fails_count1 = Integer.parseInt(jsonObject.getString("yes"));
        val success_count1 = Integer.parseInt(jsonObject.getString("no"));
        val success_count2 = Integer.parseInt(jsonObject.getString("not_sure"));

        // Example: yes 3, no 1 and not_sure 0 give a total of 4.0 and rounded percentages of 75,
        // 25 and 0.
        val total =
            (fails_count1 + success_count1 + success_count2).toDouble()
        // With a total of zero, each division is 0.0/0.0, which is NaN. Math.round(NaN) returns 0,
        // so every label reads "0.0%".
        var itemValue = fails_count1.toDouble() * 100 / total
        // Math.round returns a Long. Each percentage is rounded on its own, so they need not add
        // up to 100: counts of 1, 1 and 1 give 33, 33 and 33.
        val per1R = Math.round(itemValue)
        itemValue = success_count1.toDouble() * 100 / total
        val per2R = Math.round(itemValue)
        itemValue = success_count2.toDouble() * 100 / total
        val per3R = Math.round(itemValue)
        try {
            tv_text_answeer.text = question.toString()
            tv_text_description.setText(description)
            // Converting the rounded Long to Double always prints one decimal, so 75 is shown as
            // "75.0%".
            requireView().findViewById<TextView>(R.id.txYesr).text = per1R.toDouble().toString() + "%"
            requireView().findViewById<TextView>(R.id.txNor).text = per2R.toDouble().toString() + "%"
            requireView().findViewById<TextView>(R.id.txNotSurer).text = per3R.toDouble().toString() + "%"

        } catch (ex: java.lang.Exception) {

        }
    }

    /** A fragment the system recreated has only its arguments: it takes the list and the listener from its pager's adapter. */
    private fun takeListFromPager() {
        // Runs only while the list is uninitialized. The fragment's view must sit directly in a
        // ViewPager whose adapter is a PopPledgeAdapter; otherwise the casts throw
        // ClassCastException.
        if (!::channelContentList.isInitialized) ((requireView().parent as ViewPager).adapter as PopPledgeAdapter).let { channelContentList = it.channelContent; clickListener = it.clickListener }
    }

    companion object {
        @JvmStatic
        fun newInstance(channelName: String, channelContent: PopPledgeParcData, channelContentList: ArrayList<PopPledgeParcData>, position: Int, clickListener: PopPledgeClickListener, popPledge_full_screen: String) =
            PledgeFragmentContent().apply {
                // Only the arguments Bundle is restored if the system recreates the fragment. The
                // list, the listener and the flag are plain fields set here; a recreated fragment
                // takes the list and the listener from its pager's adapter when an answer is stored.
                this.channelContentList = channelContentList
                this.clickListener = clickListener
                this.popPledge_full_screen = popPledge_full_screen
                // populateDataOnScreen reads the item and the position back from this Bundle under
                // CHANNEL_CONTENT and POSITION.
                arguments = Bundle().apply {
                    putString(CHANNEL_NAME, channelName)
                    putParcelable(CHANNEL_CONTENT, channelContent)
                    putInt(POSITION, position)
                }
            }

        const val POSITION = "position"
        const val CHANNEL_NAME = "CHANNEL_NAME"
        const val CHANNEL_CONTENT = "CHANNEL_CONTENT"
    }

    /**
     * Binds every lateinit view field before onActivityCreated runs populateDataOnScreen.
     * tv_text_learnmore_q and tv_text_learnmore point at tx_learnmore_q and tx_learnmore_qq, which
     * the unanswered branches also look up by id.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(com.evmetor.fentarex.R.layout.fragment_pledge_content, container, false)
        question_layout = view.findViewById<LinearLayout>(com.evmetor.fentarex.R.id.question_layout_pledge)
        rel_answer_layout = view.findViewById<RelativeLayout>(com.evmetor.fentarex.R.id.rel_answer_layout_pledge)
        answerIV_sentiment_pop = view.findViewById<ImageView>(com.evmetor.fentarex.R.id.questionImage)
        tv_text_date = view.findViewById<TextView>(com.evmetor.fentarex.R.id.txDate)
        tv_text_answeer = view.findViewById<TextView>(com.evmetor.fentarex.R.id.tv_text_value_pop12)
        tv_text_description = view.findViewById<TextView>(com.evmetor.fentarex.R.id.tv_text_value_pop12_desc)
        tv_text_learnmore_q = view.findViewById<TextView>(com.evmetor.fentarex.R.id.tx_learnmore_q)
        tv_text_learnmore = view.findViewById<TextView>(com.evmetor.fentarex.R.id.tx_learnmore_qq)
        // tx_learnmore_qq starts invisible. Only the unanswered branches show it, and only when
        // learnMore is long enough.
        tv_text_learnmore.setVisibility(View.INVISIBLE)
        return view
    }

    /**
     * Stores an iCommit answer through globalServayViewModel without an institution id. On a
     * non-null result, it updates the shared list and draws the percentages in the same steps as
     * setSementicsMode.
     */
    fun setGlobalMode(
        sentmentData: PopPledgeParcData,
        answer: String,
        question_layout: LinearLayout,
        rel_answer_layout: RelativeLayout,
        answerIV_sentiment_pop: ImageView,
        activity: FragmentActivity
    ) {
        globalServayViewModel.addUserToFirebase(sentmentData, answer).observe(
            viewLifecycleOwner,
            {
                Log.e("efergegerf===", it.toString())
                it?.let { sentimentHashMap ->
                    Log.e("tttototo", "ttotototo")
                    // Must run before channelContentList is indexed, for the same reason as in
                    // setSementicsMode.
                    takeListFromPager()
                    val sentimnentparcData1 = PopPledgeParcData()
                    val arrayListObject =  channelContentList.get(selectedPosition)
                    sentimnentparcData1.answerDescription =
                        arrayListObject.answerDescription
                    sentimnentparcData1.questionText = arrayListObject.questionText
                    sentimnentparcData1.timestamp = arrayListObject.timestamp
                    sentimnentparcData1.responses = arrayListObject.responses
                    sentimnentparcData1.keyValue = arrayListObject.keyValue
                    sentimnentparcData1.checkValue = "true"
                    sentimnentparcData1.question_type = arrayListObject.question_type
                    sentimnentparcData1.learnMore = arrayListObject.learnMore
                    channelContentList.remove(arrayListObject)
                    channelContentList.add(selectedPosition,sentimnentparcData1)
                    clickListener.clickListener(selectedPosition)
                    // Unlike setSementicsMode, the timestamp, learnMore and question_type passed
                    // here come from the copied list entry, and their !! throws if that entry
                    // lacks them.
                    showResultAfterSentimentDialog(
                        sentimentHashMap,
                        sentmentData.questionText!!,
                        sentmentData.answerDescription!!,
                        question_layout,
                        rel_answer_layout,
                        sentimnentparcData1.timestamp!!,
                        sentimnentparcData1.learnMore!!,
                        sentimnentparcData1.question_type!!
                    )
                }
            })
    }

    /**
     * Treats the timestamp as seconds. It is multiplied by 1000 to get milliseconds, cut to a Long
     * and made non-negative by abs, so both 1.5 and -1.5 become 1500 ms. The "d MMM yyyy" pattern
     * uses the device's default locale and time zone.
     */
    fun formatDate(timeStamp:Double):String{
        val timestampMillis = abs((timeStamp * 1000).toLong())
        return SimpleDateFormat("d MMM yyyy").format(Date(timestampMillis))
    }

    private fun requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(
                arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                ),
                123)
        }
    }


   /**
    * Set by the share click just before setLinkData runs. Reading it earlier throws
    * UninitializedPropertyAccessException.
    */
   private lateinit var card_view_data_pop1: CardView

    /**
     * Starts the capture-and-share task with an empty share URL. The URL that ends up in the share
     * text comes from the Branch callback instead.
     */
    fun setLinkData(content: PopPledgeParcData,mContext : Context) {

        MyAsynckTask11(card_view_data_pop1,
            requireActivity(),"",content).execute()
        // The Handler posts to the calling thread's looper, which is the main thread here. view?.
        // makes the delayed call do nothing if the view is gone by then, and the 1500 ms delay
        // does not wait for the share to finish.
        Handler().postDelayed({
            view?.findViewById<ImageView>(R.id.iv_share_popledge)?.visibility = View.VISIBLE
        }, 1500)

    }

    /**
     * An AsyncTask whose doInBackground does nothing, so all the work runs in onPostExecute on the
     * main thread: the capture, the file write and the start of the asynchronous upload. Only the
     * four-argument constructor sets the fields that onPostExecute and shareImage read.
     */
    class MyAsynckTask11 : AsyncTask<Void, Void, Void> {
        private lateinit var linear_layout: CardView
        private lateinit var bitmap: Bitmap
        private lateinit var context: Context
        private lateinit var shareUrl1: String
        private var sentimentParcData: PopPledgeParcData? = null

        constructor() : super()

        constructor(
            linear_layout: CardView,
            context: Context,
            shareUrl1: String,
            sentimentParcData: PopPledgeParcData,
        ) : super() {
            this.linear_layout = linear_layout
            this.context = context
            this.shareUrl1 = shareUrl1
            this.sentimentParcData = sentimentParcData
        }


        /**
         * The storage instance and its root reference are set here, just before saveBitMap1 needs
         * the reference.
         */
        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
            storage = FirebaseStorage.getInstance()
            storageReference = storage!!.reference
            val uri: File? = saveBitMap1(context, linear_layout,shareUrl1,storageReference!!)
            if (uri != null) {
                Log.i("TAG", "Drawing saved to the gallery!")
            } else {
                Log.i("TAG", "Oops! Image could not be saved.")
            }
        }

        var storage: FirebaseStorage? = null
        var storageReference: StorageReference? = null
        /*
     Save Image to SDCard
     */
        fun saveBitMap1(context: Context, drawView: View, shareUrl1: String, storageReference: StorageReference): File? {
            // The PNG is written to a DiversityPop folder at the root of external storage, named
            // by the current time in milliseconds.
            val folder = File(Environment.getExternalStorageDirectory().toString() + "/DiversityPop")
            if (!folder.exists()) {
                folder.mkdirs()
            }
            val pictureFile = folder!!.path + File.separator + System.currentTimeMillis() + ".png"
            val pictureFile1 = File(pictureFile)
            // The captured bitmap is kept in the bitmap field because shareImage later inserts the
            // same bitmap into MediaStore.
            bitmap = getBitmapFromView(drawView)
            var outputFileUri: Uri? = null
            try {
                pictureFile1.createNewFile()
                // use closes the stream even if compress or flush throws. The quality value of 100
                // is ignored for PNG, which is lossless.
                FileOutputStream(pictureFile1).use { oStream ->
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, oStream)
                    oStream.flush()
                }
                val filePath = pictureFile1.absolutePath
                // This stays null if writing failed, and then nothing is uploaded.
                outputFileUri = Uri.fromFile(File(filePath))
            } catch (e: IOException) {
                e.printStackTrace()
                Log.i("TAG", "There was an issue saving the image.")
            }
            // Returns null only when writing the local file failed.
            if (outputFileUri == null) return null

            // A random UUID gives each upload its own object name under PopAnalytics/, separate
            // from the local timestamp name.
            val imgName = UUID.randomUUID().toString() + ".PNG"
            val reference =
                storageReference.child("PopAnalytics/").child(imgName)

            // putFile runs asynchronously, so the method returns pictureFile1 before the upload,
            // link and share steps finish. A non-null return only means the local file was
            // written.
            reference.putFile(outputFileUri!!).addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    reference.downloadUrl.addOnCompleteListener(
                        object : OnCompleteListener<Uri?> {
                            override fun onComplete(result: Task<Uri?>) {
                                // If the download URL lookup fails, the chain stops here and
                                // nothing is shared.
                                if (!result.isSuccessful) return
                                // link is the download URL of the uploaded PNG. It is carried in
                                // the Branch metadata under "link".
                                val link = result.result
                                val instituteProfileId =
                                    SharedPrefs.getSharedPreferenceString(
                                        context,
                                        "Institutional_id",
                                        ""
                                    )
                                // keyValue!! throws inside this callback if the item has no
                                // keyValue. The same keyValue becomes the canonical identifier and
                                // the "commitUid" metadata.
                                val branchUniversalObject = BranchUniversalObject()
                                    .setCanonicalIdentifier(sentimentParcData!!.keyValue!!)
                                        .setTitle("iCommit")
                                        .setContentDescription("Check out\u00a0the latest #inclusion iCommit result from MentalFlow:")
                                        .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                                        .setLocalIndexMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                                        .setContentMetadata(ContentMetadata()
                                            .addCustomMetadata("link", link.toString())
                                            .addCustomMetadata("type", "iCommit")
                                            .addCustomMetadata("commitUid", sentimentParcData!!.keyValue)
                                            .addCustomMetadata("isInstCommit", sentimentParcData!!.isInstutionChanel.toString())
                                        )
                                // Short-link generation is also asynchronous. Only a callback with
                                // no error goes on to share, and url is the short link placed in
                                // the share text.
                                branchUniversalObject.generateShortUrl(
                                    context,
                                    LinkProperties()
                                        .setFeature("i_commit")
                                        .setCampaign("content_sharing")
                                        .setStage("new user"))
                                { url, error ->
                                    if (error == null) {
                                        val path = pictureFile1.absolutePath
                                        // scanGallery opens the share chooser first, then asks the
                                        // media scanner to index the PNG at path.
                                        scanGallery(context, path,url)
                                    }
                                }

                                Log.e("Checkli", "success" + link)

                            }
                        })


                } else {
                    Log.e("Checkli", "unsuccess")
                }
            }



            return pictureFile1
        }

        //create bitmap from view and returns it
        private fun getBitmapFromView(view: View): Bitmap {
            // The bitmap has the view's current width and height. createBitmap throws
            // IllegalArgumentException if either is zero, as for a view that has not been laid out
            // yet.
            var returnedBitmap: Bitmap? =
                Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(returnedBitmap!!)
            val bgDrawable = view.background
            // The background is drawn first, or white if the view has none, so transparent areas
            // come out white rather than clear.
            if (bgDrawable != null) {
                bgDrawable.draw(canvas)
            } else {
                canvas.drawColor(Color.WHITE)
            }
            // view.draw paints the view and its children onto the canvas in their current state,
            // including any visibility changes made before the capture.
            view.draw(canvas)
            return returnedBitmap
        }

        /**
         * The scan callback is empty. Any exception from scanFile is only printed, after the
         * chooser has already been opened.
         */
        private fun scanGallery(cntx: Context, path: String, shareUrl1: String) {
            shareImage(shareUrl1)
            try {
                MediaScannerConnection.scanFile(
                    cntx, arrayOf(path), null
                ) { path, uri -> }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun shareImage(shareUrl1:String) {
            // The counter stored under "title_name_value" numbers the MediaStore titles. A stored
            // 4 gives "Title5", and 5 is saved only after insertImage returns a path.
            var intValue = SharedPrefs.getSharedPreferenceInt(context, "title_name_value", 0)
            intValue++
            val share = Intent(Intent.ACTION_SEND)
            share.type = "image/jpeg"
            val bytes = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
            // If insertImage returns null, shareImage returns without saving the counter or
            // opening the chooser, so the next attempt reuses the same number.
            val path = MediaStore.Images.Media.insertImage(
                context.contentResolver,
                bitmap,
                "Title$intValue",
                null
            ) ?: return
            SharedPrefs.setSharedPreferenceInt(context, "title_name_value", intValue)
            // The shared stream is the MediaStore URI returned by insertImage, not the PNG file
            // written in saveBitMap1.
            share.putExtra(Intent.EXTRA_STREAM, Uri.parse(path))
            share.putExtra(Intent.EXTRA_TEXT,"Check out the latest iCommit response from MentalFlow: $shareUrl1")

            // context is the activity that setLinkData passed in, so startActivity works here
            // without FLAG_ACTIVITY_NEW_TASK.
            context.startActivity(Intent.createChooser(share, "Select"))
        }

        /**
         * Returns at once, so onPostExecute follows right away on the main thread.
         */
        override fun doInBackground(vararg voids: Void): Void? {
            return null
        }
    }


    /**
     * Requests both storage permissions with request code 133. Below API 23 nothing is requested,
     * because those permissions are granted at install time.
     */
    fun showPermissions() {
        requestPermission11()
    }

    private fun requestPermission11() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(
                arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE),
                133)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String?>,
                                            grantResults: IntArray,
    ) {
    }

    /**
     * Callers pass the item's questionText as question_id and its answerDescription as
     * questionText. These fill the sheet's two text views.
     */
    private fun showpopPledgeDialog(question_id: String, questionText: String, sentmentData2: PopPledgeParcData, notificationId: String) {
        val v: View = layoutInflater.inflate(com.evmetor.fentarex.R.layout.popledge_dialog, null)
        val mBottomSheetDialog = BottomSheetDialog(
            requireContext()
        )
        mBottomSheetDialog.setOnCancelListener(DialogInterface.OnCancelListener { dialog -> mBottomSheetDialog.dismiss() })
        v.findViewById<TextView>(R.id.tv_text_value).text = question_id
        v.findViewById<TextView>(R.id.tv_selections_value).text = questionText

        // Each option dismisses the sheet and stores its code through setSementicsMode: "0" for
        // llyNO, "2" for llyNotSure and "1" for llyYes.
        v.findViewById<LinearLayout>(R.id.llyNO).setOnClickListener { view: View? ->
            mBottomSheetDialog.dismiss()
            val ansIV = requireView().findViewById<ImageView>(R.id.resultImage)
            setSementicsMode(
                    sentmentData2,
                    "0",
                    question_layout,
                    rel_answer_layout,
                    ansIV,
                    requireActivity()
            )

        }
        v.findViewById<LinearLayout>(R.id.llyNotSure).setOnClickListener { view: View? ->
            mBottomSheetDialog.dismiss()
            val ansIV = requireView().findViewById<ImageView>(R.id.resultImage)
            setSementicsMode(
                    sentmentData2,
                    "2",
                    question_layout,
                    rel_answer_layout,
                    ansIV,
                    requireActivity()
            )

        }
        v.findViewById<LinearLayout>(R.id.llyYes).setOnClickListener { view: View? ->
            mBottomSheetDialog.dismiss()
            val ansIV = requireView().findViewById<ImageView>(R.id.resultImage)
            setSementicsMode(
                    sentmentData2,
                    "1",
                    question_layout,
                    rel_answer_layout,
                    ansIV,
                    requireActivity()
            )

        }

        // The window background is made transparent, so only the inflated layout's own background
        // is drawn.
        mBottomSheetDialog.setContentView(v)
        val window: Window? = mBottomSheetDialog.getWindow()
        if (window != null) {
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        mBottomSheetDialog.show()
    }
    /**
     * Shows the same sheet with the same answer codes as showpopPledgeDialog, but each option
     * stores the answer through setGlobalMode.
     */
    private fun showpopPledgeDialog2(question_id: String, questionText: String, content:PopPledgeParcData, s: String) {

        val v: View = layoutInflater.inflate(com.evmetor.fentarex.R.layout.popledge_dialog, null)
        val mBottomSheetDialog = BottomSheetDialog(
                requireContext()
        )
        mBottomSheetDialog.setOnCancelListener(DialogInterface.OnCancelListener { dialog -> mBottomSheetDialog.dismiss() })
        v.findViewById<TextView>(R.id.tv_text_value).text = question_id
        v.findViewById<TextView>(R.id.tv_selections_value).text = questionText

        v.findViewById<LinearLayout>(R.id.llyNO).setOnClickListener { view: View? ->
            mBottomSheetDialog.dismiss()
            val ansIV = requireView().findViewById<ImageView>(R.id.resultImage)
            setGlobalMode(
                    content,
                    "0",
                    question_layout,
                    rel_answer_layout,
                    ansIV,
                    requireActivity()
            )

        }
        v.findViewById<LinearLayout>(R.id.llyNotSure).setOnClickListener { view: View? ->
            mBottomSheetDialog.dismiss()
            val ansIV = requireView().findViewById<ImageView>(R.id.resultImage)
            setGlobalMode(
                    content,
                    "2",
                    question_layout,
                    rel_answer_layout,
                    ansIV,
                    requireActivity()
            )

        }
        v.findViewById<LinearLayout>(R.id.llyYes).setOnClickListener { view: View? ->
            mBottomSheetDialog.dismiss()
            val ansIV = requireView().findViewById<ImageView>(R.id.resultImage)
            setGlobalMode(
                    content,
                    "1",
                    question_layout,
                    rel_answer_layout,
                    ansIV,
                    requireActivity()
            )

        }

        mBottomSheetDialog.setContentView(v)
        val window: Window? = mBottomSheetDialog.getWindow()
        if (window != null) {
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        mBottomSheetDialog.show()
    }

}
