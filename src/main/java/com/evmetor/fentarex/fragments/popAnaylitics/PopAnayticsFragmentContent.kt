/*
 * Shows one survey question from a pager as a page, either with five answer choices or, once
 * answered, as the share of responses per choice in percent. The item comes from the arguments
 * bundle. Its question_type picks the backend: "global" items go to GlobalServay_view_model, and
 * every other type goes to CopeAnayticsViewModel with the stored institution id. When an answer is
 * stored, the entry in the list shared with the pager's adapter is replaced by an answered copy,
 * the click listener is told the position, and the results panel is drawn. onCreateView must bind
 * the views before onActivityCreated reads preferences, creates the view models and fills the
 * screen. The share button renders the card to a PNG, uploads it, builds a short link and offers
 * the image through a share chooser.
 */
package com.evmetor.fentarex.fragments.popAnaylitics

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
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
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.fentarex.app.R
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.evmetor.fentarex.activities.DashboardActivity
import com.evmetor.fentarex.activities.WebViewRedirect
import com.evmetor.fentarex.activities.WebviewActivity
import com.evmetor.fentarex.adapter.CopeAnayliticsAdapter
import com.evmetor.fentarex.interfaces.PopAnayliticsClickListener
import com.evmetor.fentarex.model.PopAnayliticsSentimentData
import com.evmetor.fentarex.model.SentimentTempData
import com.evmetor.fentarex.model.User
import com.evmetor.fentarex.util.SharedPrefs
import com.evmetor.fentarex.viewmodel.CopeAnayticsViewModel
import com.evmetor.fentarex.viewmodel.GlobalServay_view_model
import com.evmetor.fentarex.viewmodel.UserViewModel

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

class PopAnayticsFragmentContent : Fragment() {
    /**
     * Set only by the share click handler, to the item read from the arguments.
     */
    private var content: PopAnayliticsSentimentData? = null
    private lateinit var institutionSementicsViewModel: CopeAnayticsViewModel
    private lateinit var globalServayViewModel: GlobalServay_view_model
    private lateinit var question_layout: LinearLayout
    private lateinit var rel_answer_layout: RelativeLayout
    private lateinit var tv_text_date: TextView
    private lateinit var tv_text_tag: TextView
    private lateinit var tv_text_learnmore: TextView
    private lateinit var answerIV_sentiment: ImageView
    private lateinit var card_view_data_pop1: CardView
    private lateinit var clickListener: PopAnayliticsClickListener
    /**
     * The list object handed over by newInstance or taken from the pager's adapter. The answer
     * handlers replace an entry inside it, so the holder of that same list sees the change.
     */
    private lateinit var channelContentList: ArrayList<PopAnayliticsSentimentData>
    var channelContent: PopAnayliticsSentimentData? = null
    /**
     * The notNull delegate throws IllegalStateException if this is read before
     * populateDataOnScreen sets it. It indexes channelContentList in both answer handlers.
     */
    private var selectedPosition by Delegates.notNull<Int>()
    private lateinit var pref: SharedPreferences
    /**
     * An image URL read from the "side_bar" preference in onActivityCreated, with "" when absent.
     * For non-global items it takes precedence over the institution image and the logo.
     */
    private var photo: String? = ""
    private var sentimentList: List<SentimentTempData>? = null
    private var loginUser: User? = null
    private lateinit var userViewModel: UserViewModel
    private var popAnaylics_full_screen: String? = null

    /** A fragment the system recreated has only its arguments: it takes the list and the listener from its pager's adapter. */
    private fun takeListFromPager() {
        // The cast chain needs the fragment's root view to be a direct child of a ViewPager whose
        // adapter is a CopeAnayliticsAdapter; anything else throws ClassCastException. The guard
        // keeps a list already set by newInstance, so only a recreated instance reaches into the
        // adapter.
        if (!::channelContentList.isInitialized) ((requireView().parent as ViewPager).adapter as CopeAnayliticsAdapter).let { channelContentList = it.channelContent; clickListener = it.clickListener }
    }

    /**
     * Keys of the arguments bundle, which is the only state of a page that survives recreation by
     * the system.
     */
    companion object {
        const val CHANNEL_NAME = "CHANNEL_NAME"
        const val CHANNEL_CONTENT = "CHANNEL_CONTENT"
        const val POSITION = "position"

        @JvmStatic
        fun newInstance(
            channelName: String,
            channelContent: PopAnayliticsSentimentData,
            channelContentList: ArrayList<PopAnayliticsSentimentData>,
            position: Int,
            clickListener: PopAnayliticsClickListener,
            popAnaylics_full_screen: String
        ): PopAnayticsFragmentContent {
            val fragment = PopAnayticsFragmentContent()
            // channelContentList, clickListener and popAnaylics_full_screen are set here and are
            // not in the arguments bundle. An instance the system recreates with the plain
            // constructor has them unset until an answer is stored, which takes the list and the
            // listener from its pager's adapter.
            fragment.channelContentList = channelContentList
            fragment.clickListener = clickListener
            fragment.popAnaylics_full_screen = popAnaylics_full_screen
            // The bundle holds the channel name, the item, which must be Parcelable, and its index
            // in the list.
            val args = Bundle()
            args.putString(CHANNEL_NAME, channelName)
            args.putParcelable(CHANNEL_CONTENT, channelContent)
            args.putInt(POSITION, position)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * This runs after onCreateView, so the lateinit views are bound. photo is read before
     * populateDataOnScreen because the image choice depends on it. setUpEvents comes first because
     * populateDataOnScreen observes the view models it creates. The cast on the next line throws
     * ClassCastException if the host activity is not a DashboardActivity.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        pref = activity!!.getSharedPreferences("pref", Context.MODE_PRIVATE)
        photo = pref.getString("side_bar", "")
        setUpEvents()
        populateDataOnScreen()
        (activity as DashboardActivity).hideMenu()
    }

    private fun setUpEvents() {
        // ViewModelProvider(this) scopes each view model to this fragment, so every page has its
        // own instances, kept across configuration changes of that page.
        userViewModel = ViewModelProvider(this).get(UserViewModel::class.java)
        institutionSementicsViewModel =
            ViewModelProvider(this).get(CopeAnayticsViewModel::class.java)
        globalServayViewModel = ViewModelProvider(this).get(GlobalServay_view_model::class.java)
        // Bound to the view lifecycle, so updates of the user stop when this page's view is
        // destroyed.
        userViewModel.getUser().observe(viewLifecycleOwner, Observer { user -> loginUser = user })
    }

    /**
     * Chooses one of four layouts from two flags on the item: question_type "global" or not, and
     * checkValue "true" (answered) or not. Answered items show the results panel and request
     * percentages. Unanswered items show the question and wire the five answer rows to
     * setSementicsMode or setGlobalMode.
     */
    private fun populateDataOnScreen() {
        // A missing position key yields 0, the first entry of the list.
        selectedPosition = arguments!!.getInt(POSITION, 0)
        if (arguments != null) {
            val content =
                requireArguments().getParcelable<PopAnayliticsSentimentData>(CHANNEL_CONTENT)
            if (content != null) {
                // The institution id is read once here and captured by the answer and result calls
                // below; with no stored value it is "".
                val instID = SharedPrefs.getSharedPreferenceString(
                    activity as Context,
                    "Institutional_id",
                    ""
                )
                // Tapping share hides the icon, then either starts the share task or asks for
                // storage permissions. Both paths show the icon again after 1.5 seconds, through
                // setLinkData or the Handler below.
                requireView().findViewById<ImageView>(R.id.iv_share).setOnClickListener {
                    card_view_data_pop1 = requireView().findViewById(R.id.card_view_data)
                    this@PopAnayticsFragmentContent.content = content
                    requireView().findViewById<ImageView>(R.id.iv_share).visibility = View.GONE
                    // Both storage permissions must already be granted for the share to start from
                    // this tap.
                    if (ContextCompat.checkSelfPermission(
                            requireActivity(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                            requireActivity(),
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        setLinkData(content, requireContext())
                    } else {
                        // Asks with request code 111 through showPermissions. Below API 23 no
                        // runtime request is made.
                        showPermissions()
                        Handler().postDelayed({
                            view?.findViewById<ImageView>(R.id.iv_share)?.visibility =
                                View.VISIBLE
                        }, 1500L)
                    }
                }
                // For a non-global item with a non-empty photo, the photo is loaded here and
                // loaded again by the else branch below into the same view.
                if (content.question_type != "global") {
                    if (photo != "" && photo != null) {
                        Glide.with(requireActivity()).load(photo!!).into(answerIV_sentiment)
                    }
                }
                // Image choice: a global item shows the institution image when isInstutionChanel
                // is true, else the bundled logo. A non-global item shows photo when non-empty and
                // otherwise falls back the same way.
                if (content.question_type == "global") {
                    if (content.isInstutionChanel) {
                        Glide.with(this).load(content.institutionImage).into(answerIV_sentiment)
                    } else {
                        answerIV_sentiment.setImageResource(com.evmetor.fentarex.R.drawable.ic_cop_logo)
                    }
                } else {
                    if (photo != "" && photo != null) {
                        Glide.with(requireActivity()).load(photo!!).into(answerIV_sentiment)
                    } else {
                        if (content.isInstutionChanel) {
                            Glide.with(this).load(content.institutionImage)
                                .into(answerIV_sentiment)
                        } else {
                            answerIV_sentiment.setImageResource(com.evmetor.fentarex.R.drawable.ic_cop_logo)
                        }
                    }
                }
                // Non-global item. checkValue is compared as the text "true", and a null
                // checkValue throws NullPointerException through !!.
                if (content.question_type != "global") {
                    if (content.checkValue!! == "true") {
                        question_layout.visibility = View.GONE
                        rel_answer_layout.visibility = View.VISIBLE
                        val dataData = formatDate(content!!.timestamp!!)
                        val learnMore = content!!.learnMore
                        // This branch shows the link for learnMore longer than 2 characters, while
                        // the other branches and showResultAfterSentimentDialog need more than 8.
                        // A 5-character value is shown here, then hidden again when the
                        // percentages arrive and showResultAfterSentimentDialog runs.
                        if (learnMore!!.length > 2) {
                            requireView().findViewById<TextView>(R.id.tv_text_learnmore_q).visibility = View.VISIBLE
                            requireView().findViewById<TextView>(R.id.tv_text_learnmore_q)
                                    .setOnClickListener {
                                        val LINK_ACTUAL_TYPE = content.learnMoreType
                                        // Here only the PopAudio2 type counts as audio, opening
                                        // WebViewRedirect with the AUDIO extra. Every other type
                                        // opens WebviewActivity with only the URL, unlike the
                                        // other branches, which always open WebViewRedirect.
                                        if (LINK_ACTUAL_TYPE == getString(com.evmetor.fentarex.R.string.PopAudio2)
                                        ) {
                                            val intent =
                                                Intent(context, WebViewRedirect::class.java)
                                            intent.putExtra(
                                                "URL_TO_OPEN",
                                                content.learnMore
                                            )
                                            intent.putExtra("AUDIO", "Audio")
                                            startActivity(intent)
                                        } else {
                                            val intent =
                                                Intent(context, WebviewActivity::class.java)
                                            intent.putExtra(
                                                "URL_TO_OPEN",
                                                content.learnMore
                                            )
                                            startActivity(intent)
                                        }
                                    }
                        } else {
                            // A learnMore of 2 characters or fewer hides both link views.
                            tv_text_learnmore!!.visibility = View.INVISIBLE
                            requireView().findViewById<TextView>(R.id.tv_text_learnmore_q)
                                    .visibility = View.INVISIBLE
                        }
                        val tag = content!!.tag
                        // A tag of length 0 or 1 hides both tag views. The text is still set
                        // below.
                        if (tag == null || tag.length <= 1) {
                            tv_text_tag!!.visibility = View.INVISIBLE
                            requireView().findViewById<TextView>(R.id.tv_text_tag_q).visibility =
                                    View.INVISIBLE
                        }
                        // A 1-character tag such as "x" is written here while its views stay
                        // hidden. showResultAfterSentimentDialog later shows tv_text_tag_q for it,
                        // because it only needs length 1 or more.
                        tv_text_tag.text = content.tag
                        tv_text_date.text = dataData
                        // The percentages are scoped to the stored institution id and the item's
                        // keyValue.
                        val jsonObjectMutableLiveData: LiveData<JSONObject> =
                            institutionSementicsViewModel.getInstitutionResponsePercentages(
                                instID,
                                content.keyValue
                            )
                        // This is observed on this fragment's view lifecycle, so results arrive
                        // only while this fragment's view exists.
                        jsonObjectMutableLiveData.observe(
                            viewLifecycleOwner
                        ) { jsonObject ->
                            Log.e("fafvsafvavaesfvasevcsev", jsonObject.toString())
                            // The tag is passed as it is, possibly null, where the other result
                            // calls apply !!. Null is handled by the tag check in
                            // showResultAfterSentimentDialog.
                            showResultAfterSentimentDialog(
                                jsonObject!!,
                                content.text!!,
                                question_layout,
                                rel_answer_layout,
                                content.timestamp!!,
                                content.question_type!!,
                                content.tag,
                                content.learnMore!!,
                                content.learnMoreType!!,
                                answerIV_sentiment
                            )
                        }
                    } else {
                        // Unanswered non-global item: the question panel is shown and the five
                        // rows store an answer through setSementicsMode.
                        question_layout.visibility = View.VISIBLE
                        rel_answer_layout.visibility = View.GONE
                        val tag1 = content.tag
                        if (tag1 == null || tag1.length <= 1) {
                            tv_text_tag!!.visibility = View.INVISIBLE
                            requireView().findViewById<TextView>(R.id.tv_text_tag_q).visibility =
                                    View.INVISIBLE
                        }
                        tv_text_tag!!.text = content.tag!!
                        val learnMore = content!!.learnMore
                        // The threshold is more than 8 characters: an 8-character value hides the
                        // link, and a 9-character one shows it.
                        if (learnMore!!.length > 8) {
                            tv_text_learnmore!!.visibility = View.VISIBLE
                            tv_text_learnmore!!.setOnClickListener {
                                // Any learnMore containing ".mp4" anywhere, including in a query
                                // string, is passed on as "Video".
                                var VIDEO_OR_NOT = "NotVideo"
                                if (content.learnMore.toString().contains(".mp4")) {
                                    VIDEO_OR_NOT = "Video"
                                } else {
                                    VIDEO_OR_NOT = "NotVideo"
                                }
                                // Both audio types open WebViewRedirect with AUDIO set and
                                // VIDEO_OR_NOT forced to "Audio". Other types send the .mp4-based
                                // value. LINK_ACTUAL_TYPE is sent in both cases.
                                if (content.learnMoreType == getString(com.evmetor.fentarex.R.string.PopAudio2) || content.learnMoreType == getString(
                                        com.evmetor.fentarex.R.string.PopAudio
                                    )
                                ) {
                                    val intent =
                                        Intent(context, WebViewRedirect::class.java)
                                    intent.putExtra(
                                        "URL_TO_OPEN",
                                        content.learnMore
                                    )
                                    intent.putExtra("AUDIO", "Audio")
                                    intent.putExtra("VIDEO_OR_NOT", "Audio")
                                    intent.putExtra(
                                        "LINK_ACTUAL_TYPE",
                                        content.learnMoreType
                                    )
                                    startActivity(intent)
                                } else {
                                    val intent =
                                        Intent(context, WebViewRedirect::class.java)
                                    intent.putExtra(
                                        "URL_TO_OPEN",
                                        content.learnMore
                                    )
                                    intent.putExtra(
                                        "VIDEO_OR_NOT",
                                        VIDEO_OR_NOT
                                    )
                                    intent.putExtra(
                                        "LINK_ACTUAL_TYPE",
                                        content.learnMoreType
                                    )
                                    startActivity(intent)
                                }
                            }
                        } else {
                            tv_text_learnmore!!.visibility = View.INVISIBLE
                            requireView().findViewById<TextView>(R.id.tv_text_learnmore_q)
                                    .visibility = View.INVISIBLE
                        }
                        // The unanswered layout writes its date into tv_text_date_global, not
                        // tv_text_date.
                        val dataData = formatDate(content!!.timestamp!!)
                        requireView().findViewById<TextView>(R.id.tv_text_date_global).text =
                            dataData
                        requireView().findViewById<TextView>(R.id.tv_text_value).text = content.text
                        // Each row sends a fixed answer string: "stronglyDisagree", "disagree",
                        // "neutral", "agree" or "stronglyAgree". The result JSON read later uses
                        // different count keys, such as "natural_count".
                        requireView().findViewById<LinearLayout>(R.id.strongly_disagree_cope)
                            .setOnClickListener {

                                setSementicsMode(
                                    content,
                                    "stronglyDisagree",
                                    question_layout,
                                    rel_answer_layout,
                                    answerIV_sentiment,
                                    requireActivity()
                                )
                            }
                        requireView().findViewById<LinearLayout>(R.id.disagree_cope)
                            .setOnClickListener {

                                setSementicsMode(
                                    content,
                                    "disagree",
                                    question_layout,
                                    rel_answer_layout,
                                    answerIV_sentiment,
                                    requireActivity()
                                )
                            }
                        requireView().findViewById<LinearLayout>(R.id.ll_natural_cope)
                            .setOnClickListener {

                                setSementicsMode(
                                    content,
                                    "neutral",
                                    question_layout,
                                    rel_answer_layout,
                                    answerIV_sentiment,
                                    requireActivity()
                                )
                            }
                        requireView().findViewById<LinearLayout>(R.id.ll_agree_cope)
                            .setOnClickListener {

                                setSementicsMode(
                                    content,
                                    "agree",
                                    question_layout,
                                    rel_answer_layout,
                                    answerIV_sentiment,
                                    requireActivity()
                                )
                            }
                        requireView().findViewById<LinearLayout>(R.id.ll_strongly_agree_cope)
                            .setOnClickListener {
                                setSementicsMode(
                                    content,
                                    "stronglyAgree",
                                    question_layout,
                                    rel_answer_layout,
                                    answerIV_sentiment,
                                    requireActivity()
                                )


                            }
                    }
                } else {
                    // Answered global item. It takes the same steps as the non-global answered
                    // branch, but percentages come from the global view model and the tag goes to
                    // tv_text_tag_q.
                    if (content.checkValue!! == "true") {
                        question_layout.visibility = View.GONE
                        rel_answer_layout.visibility = View.VISIBLE
                        val dataData = formatDate(content!!.timestamp!!)
                        tv_text_date.text = dataData
                        val tag1 = content!!.tag
                        if (tag1 == null || tag1.length <= 1) {
                            tv_text_tag!!.visibility = View.INVISIBLE
                            requireView().findViewById<TextView>(R.id.tv_text_tag_q).visibility =
                                    View.INVISIBLE
                        }
                        // A null tag throws NullPointerException through !!, even though the check
                        // above tests for null.
                        requireView().findViewById<TextView>(R.id.tv_text_tag_q).text =
                            content!!.tag!!
                        val learnMore = content!!.learnMore
                        if (learnMore!!.length > 8) {
                            tv_text_learnmore!!.visibility = View.VISIBLE
                            tv_text_learnmore!!.setOnClickListener {
                                var VIDEO_OR_NOT = "NotVideo"
                                if (content.learnMore.toString().contains(".mp4")) {
                                    VIDEO_OR_NOT = "Video"
                                } else {
                                    VIDEO_OR_NOT = "NotVideo"
                                }
                                if (content.learnMoreType == getString(com.evmetor.fentarex.R.string.PopAudio2) || content.learnMoreType == getString(
                                        com.evmetor.fentarex.R.string.PopAudio
                                    )
                                ) {
                                    val intent =
                                        Intent(context, WebViewRedirect::class.java)
                                    intent.putExtra(
                                        "URL_TO_OPEN",
                                        content.learnMore
                                    )
                                    intent.putExtra("AUDIO", "Audio")
                                    intent.putExtra("VIDEO_OR_NOT", "Audio")
                                    intent.putExtra(
                                        "LINK_ACTUAL_TYPE",
                                        content.learnMoreType
                                    )
                                    startActivity(intent)
                                } else {
                                    val intent =
                                        Intent(context, WebViewRedirect::class.java)
                                    intent.putExtra(
                                        "URL_TO_OPEN",
                                        content.learnMore
                                    )
                                    intent.putExtra(
                                        "VIDEO_OR_NOT",
                                        VIDEO_OR_NOT
                                    )
                                    intent.putExtra(
                                        "LINK_ACTUAL_TYPE",
                                        content.learnMoreType
                                    )
                                    startActivity(intent)
                                }
                            }
                        } else {
                            tv_text_learnmore!!.visibility = View.INVISIBLE
                            requireView().findViewById<TextView>(R.id.tv_text_learnmore_q)
                                    .visibility = View.INVISIBLE
                        }
                        // Global percentages are keyed by keyValue alone, with no institution id.
                        val jsonObjectMutableLiveData: LiveData<JSONObject> =
                            globalServayViewModel.getInstitutionResponsePercentages(
                                content.keyValue
                            )
                        // As with the non-global observer, results are delivered only while this
                        // page's view exists.
                        jsonObjectMutableLiveData.observe(
                            viewLifecycleOwner
                        ) { jsonObject ->
                            showResultAfterSentimentDialog(
                                jsonObject!!,
                                content.text!!,
                                question_layout,
                                rel_answer_layout,
                                content.timestamp!!,
                                content.question_type!!,
                                content.tag!!,
                                content.learnMore!!,
                                content.learnMoreType!!,
                                answerIV_sentiment
                            )
                        }
                    } else {
                        // Unanswered global item: the question panel is shown and the five rows
                        // store an answer through setGlobalMode.
                        question_layout.visibility = View.VISIBLE
                        rel_answer_layout.visibility = View.GONE
                        val dataData = formatDate(content!!.timestamp!!)
                        val tag1 = content!!.tag
                        if (tag1 == null || tag1.length <= 1) {
                            tv_text_tag!!.visibility = View.INVISIBLE
                            requireView().findViewById<TextView>(R.id.tv_text_tag_q).visibility =
                                    View.INVISIBLE
                        }
                        tv_text_tag!!.text = content!!.tag!!
                        val learnMore = content!!.learnMore
                        if (learnMore!!.length > 8) {
                            tv_text_learnmore!!.visibility = View.VISIBLE
                            tv_text_learnmore!!.setOnClickListener {
                                var VIDEO_OR_NOT = "NotVideo"
                                if (content.learnMore.toString().contains(".mp4")) {
                                    VIDEO_OR_NOT = "Video"
                                } else {
                                    VIDEO_OR_NOT = "NotVideo"
                                }
                                if (content.learnMoreType == getString(com.evmetor.fentarex.R.string.PopAudio2) || content.learnMoreType == getString(
                                        com.evmetor.fentarex.R.string.PopAudio
                                    )
                                ) {
                                    val intent =
                                        Intent(context, WebViewRedirect::class.java)
                                    intent.putExtra(
                                        "URL_TO_OPEN",
                                        content.learnMore
                                    )
                                    intent.putExtra("AUDIO", "Audio")
                                    intent.putExtra("VIDEO_OR_NOT", "Audio")
                                    intent.putExtra(
                                        "LINK_ACTUAL_TYPE",
                                        content.learnMoreType
                                    )
                                    startActivity(intent)
                                } else {
                                    val intent =
                                        Intent(context, WebViewRedirect::class.java)
                                    intent.putExtra(
                                        "URL_TO_OPEN",
                                        content.learnMore
                                    )
                                    intent.putExtra(
                                        "VIDEO_OR_NOT",
                                        VIDEO_OR_NOT
                                    )
                                    intent.putExtra(
                                        "LINK_ACTUAL_TYPE",
                                        content.learnMoreType
                                    )
                                    startActivity(intent)
                                }
                            }
                        } else {
                            tv_text_learnmore!!.visibility = View.INVISIBLE
                            requireView().findViewById<TextView>(R.id.tv_text_learnmore_q)
                                    .visibility = View.INVISIBLE
                        }
                        requireView().findViewById<TextView>(R.id.tv_text_date_global).text =
                            dataData
                        question_layout.visibility = View.VISIBLE
                        rel_answer_layout.visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.tv_text_value).text = content.text
                        // The answer strings match those of the non-global rows. Only the handler
                        // differs.
                        requireView().findViewById<LinearLayout>(R.id.strongly_disagree_cope)
                            .setOnClickListener {
                                setGlobalMode(
                                    content,
                                    "stronglyDisagree",
                                    question_layout, rel_answer_layout, answerIV_sentiment,
                                    requireActivity()
                                )

                            }
                        requireView().findViewById<LinearLayout>(R.id.disagree_cope)
                            .setOnClickListener {
                                setGlobalMode(
                                    content,
                                    "disagree",
                                    question_layout, rel_answer_layout, answerIV_sentiment,
                                    requireActivity()
                                )
                            }
                        requireView().findViewById<LinearLayout>(R.id.ll_natural_cope)
                            .setOnClickListener {
                                setGlobalMode(
                                    content,
                                    "neutral", question_layout, rel_answer_layout, answerIV_sentiment,
                                    requireActivity()
                                )

                            }
                        requireView().findViewById<LinearLayout>(R.id.ll_agree_cope)
                            .setOnClickListener {
                                setGlobalMode(
                                    content,
                                    "agree", question_layout, rel_answer_layout, answerIV_sentiment,
                                    requireActivity()
                                )
                            }
                        requireView().findViewById<LinearLayout>(R.id.ll_strongly_agree_cope)
                            .setOnClickListener {
                                setGlobalMode(
                                    content,
                                    "stronglyAgree",
                                    question_layout, rel_answer_layout, answerIV_sentiment,
                                    requireActivity()
                                )
                            }
                    }
                }
            }
        }
    }

    /**
     * Stores one answer for a non-global item, scoped to the stored institution id. When the
     * returned LiveData emits a non-null value, it marks the list entry at selectedPosition as
     * answered, notifies clickListener and draws the results from the emitted JSON. The activity
     * parameter supplies the context for reading the institution id.
     */
    fun setSementicsMode(
        sentmentData: PopAnayliticsSentimentData,
        answer: String,
        question_layout: LinearLayout,
        rel_answer_layout: RelativeLayout,
        answerIV_sentiment: ImageView,
        activity: FragmentActivity
    ) {

        val instID = SharedPrefs.getSharedPreferenceString(
            activity as Context,
            "Institutional_id",
            ""
        )
       // The view model returns LiveData that carries the percentage JSON once the answer is
       // stored.
       var  jsonObjectMutableLiveData =
            institutionSementicsViewModel.addUserToFirebase(
                sentmentData,
                answer,
                instID
            )
        // The observer is bound to this fragment's view lifecycle, so it is removed when the
        // view is gone. A null value is ignored and nothing on screen changes.
        jsonObjectMutableLiveData.observe(
           viewLifecycleOwner
        ) {
            if (it != null) {
                Log.e("tttototo","ttotototo")
                // Must run before channelContentList or clickListener is used, because a recreated
                // fragment has neither until its adapter supplies them.
                takeListFromPager()
                // A fresh item is filled from the list entry with checkValue forced to "true", so
                // a page rebuilt from this list opens on its results. Fields not copied here keep
                // the defaults of the no-argument constructor.
                val data = PopAnayliticsSentimentData()
                val channelData = channelContentList[selectedPosition]
                data.text = channelData.text
                data.timestamp = channelData.timestamp
                data.responses = channelData.responses
                data.keyValue = channelData.keyValue
                data.checkValue = "true"
                data.tag = channelData.tag
                data.learnMore = channelData.learnMore
                data.learnMoreType = channelData.learnMoreType
                data.question_type = channelData.question_type
                // Removing the entry and inserting the copy at the same index keeps the size and
                // order. For a list of 3 with selectedPosition 1, the copy ends up at index 1 and
                // the other two entries keep their indexes.
                channelContentList.remove(channelData)
                channelContentList.add(selectedPosition, data)
                // The listener gets only the index; the changed entry is already in the shared
                // list.
                clickListener.clickListener(selectedPosition)
                // The panel text comes from sentmentData, the item from the arguments, rather than
                // from the copy just built.
                showResultAfterSentimentDialog(
                    it!!,
                    sentmentData.text!!,
                    question_layout,
                    rel_answer_layout,
                    sentmentData.timestamp!!
                    ,
                    sentmentData.question_type!!,
                    sentmentData.tag!!,
                    sentmentData.learnMore!!,
                    sentmentData.learnMoreType!!,
                    answerIV_sentiment
                )
            }
        }
    }

    /**
     * Fills the results panel: the date, the tag and learn-more views, then the five percentages
     * computed from the counts in jsonObject. It ends with the question panel gone and the results
     * panel shown. question is written as text, and answerIV_sentiment and questionType are
     * received without being read.
     */
    private fun showResultAfterSentimentDialog(
        jsonObject: JSONObject,
        question: String?,
        question_layout: LinearLayout,
        rel_answer_layout: RelativeLayout,
        timeStamp: Double,
        questionType: String?,
        tag: String?,
        learnMore: String?,
        learnMoreType: String?,
        answerIV_sentiment: ImageView
    ) {
        // This uses the same seconds-to-date conversion and pattern as formatDate.
        val dateofMillis = Date(abs((timeStamp * 1000).toLong()))
        // The pattern is formatted in the device's default locale and time zone, as
        // SimpleDateFormat does without arguments.
        val formatter = SimpleDateFormat("dd MMM yyyy")
        val dateText = formatter.format(dateofMillis)
        tv_text_date.text = dateText

        // A tag of length 1 or more shows tv_text_tag_q. Null or empty hides both tag views, and
        // the text is set in either case.
        if (tag != null && tag.length >= 1) {
            requireView().findViewById<TextView>(R.id.tv_text_tag_q).visibility = View.VISIBLE
        } else {
            tv_text_tag!!.visibility = View.INVISIBLE
            requireView().findViewById<TextView>(R.id.tv_text_tag_q).visibility = View.INVISIBLE
        }
        requireView().findViewById<TextView>(R.id.tv_text_tag_q).text = tag

        // Same rule as populateDataOnScreen: more than 8 characters shows the link, and a null
        // learnMore throws through !!.
        if (learnMore!!.length > 8) {
            requireView().findViewById<TextView>(R.id.tv_text_learnmore_q).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_text_learnmore_q).setOnClickListener {
                var VIDEO_OR_NOT = "NotVideo"
                if (learnMore.toString().contains(".mp4")) {
                    VIDEO_OR_NOT = "Video"
                } else {
                    VIDEO_OR_NOT = "NotVideo"
                }
                if (learnMoreType == getString(com.evmetor.fentarex.R.string.PopAudio2) || learnMoreType == getString(com.evmetor.fentarex.R.string.PopAudio)) {
                    val intent = Intent(context, WebViewRedirect::class.java)
                    intent.putExtra("URL_TO_OPEN", learnMore)
                    intent.putExtra("AUDIO", "Audio")
                    intent.putExtra("VIDEO_OR_NOT", "Audio")
                    intent.putExtra("LINK_ACTUAL_TYPE", learnMoreType)
                    startActivity(intent)
                } else {
                    val intent = Intent(context, WebViewRedirect::class.java)
                    intent.putExtra("URL_TO_OPEN", learnMore)
                    intent.putExtra("VIDEO_OR_NOT", VIDEO_OR_NOT)
                    intent.putExtra("LINK_ACTUAL_TYPE", learnMoreType)
                    startActivity(intent)
                }
            }
        } else {
            tv_text_learnmore.visibility = View.INVISIBLE
            requireView().findViewById<TextView>(R.id.tv_text_learnmore_q).visibility = View.INVISIBLE
        }

        // The panels are swapped before the counts are parsed, so a parse failure below still
        // leaves the results panel visible.
        question_layout.visibility = View.GONE
        rel_answer_layout.visibility = View.VISIBLE
        // Each count is a JSON string parsed to Int. A missing key throws JSONException and a
        // non-integer string throws NumberFormatException. Both happen outside the try below.
        val stronglyDisagreeCount = jsonObject.getString("strongly_disagree_count").toInt()
        val disAgreeCount = jsonObject.getString("disagree_count").toInt()
        val naturalCount = jsonObject.getString("natural_count").toInt()
        val agreeCount = jsonObject.getString("agree_count").toInt()
        val stronglyAgreeCount = jsonObject.getString("strongly_agree_count").toInt()
        // Example: counts 1, 1, 1, 1 and 2 give a total of 6.
        val totalCount = stronglyDisagreeCount + disAgreeCount + naturalCount + agreeCount + stronglyAgreeCount
        // With total 6, the counts 1, 1, 1, 1, 2 round to 17, 17, 17, 17 and 33, which adds up to
        // 101, so the shown values need not total 100. If all counts are 0, each division is
        // 0.0/0, which is NaN, and Math.round(NaN) is 0, so every label reads 0%.
        val stronglyDis = Math.round(stronglyDisagreeCount * 100.0 / totalCount)
        val disagreePer = Math.round(disAgreeCount * 100.0 / totalCount)
        val naturalPer = Math.round(naturalCount * 100.0 / totalCount)
        val agreePer = Math.round(agreeCount * 100.0 / totalCount)
        val stronglyAgreePer = Math.round(stronglyAgreeCount * 100.0 / totalCount)
        // Only the text updates are guarded, and any exception there is dropped, leaving the
        // remaining labels unchanged.
        try {
            requireView().findViewById<TextView>(R.id.tv_text_value_cope).text = question.toString()
            requireView().findViewById<TextView>(R.id.tv_strongly_disagree).text = "$stronglyDis%"
            requireView().findViewById<TextView>(R.id.tv_disagree).text = "$disagreePer%"
            requireView().findViewById<TextView>(R.id.tv_natural).text = "$naturalPer%"
            requireView().findViewById<TextView>(R.id.tv_agree).text = "$agreePer%"
            requireView().findViewById<TextView>(R.id.tv_strolgly_agree).text = "$stronglyAgreePer%"
        } catch (e: Exception) {
        }
    }


    /**
     * Inflates the page and binds the views that later methods use through lateinit fields.
     * Reading them before this runs throws UninitializedPropertyAccessException. The learn-more
     * link starts out invisible.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(com.evmetor.fentarex.R.layout.pop_anaytics_content, container, false)
        question_layout = view.findViewById(com.evmetor.fentarex.R.id.question_layout)
        rel_answer_layout = view.findViewById(com.evmetor.fentarex.R.id.rel_answer_layout)
        answerIV_sentiment = view.findViewById(com.evmetor.fentarex.R.id.answerIV_sentiment)
        tv_text_date = view.findViewById(com.evmetor.fentarex.R.id.tv_text_date)
        tv_text_learnmore = view.findViewById(com.evmetor.fentarex.R.id.tv_text_learnmore)
        tv_text_tag = view.findViewById(com.evmetor.fentarex.R.id.tv_text_tag)
        tv_text_learnmore.paintFlags = tv_text_learnmore.paintFlags
        tv_text_learnmore.visibility = View.INVISIBLE
        return view
    }

    /**
     * The global counterpart of setSementicsMode. It stores the answer without an institution id,
     * marks the list entry answered the same way and draws the results. The activity parameter is
     * accepted but not read here.
     */
    fun setGlobalMode(
        sentmentData: PopAnayliticsSentimentData,
        answer: String,
        question_layout: LinearLayout,
        rel_answer_layout: RelativeLayout,
        answerIV_sentiment: ImageView,
        activity: FragmentActivity
    ) {
        // The returned LiveData emits the global percentage JSON once the answer is stored; null
        // emissions are ignored.
        val jsonObjectMutableLiveData = globalServayViewModel.addUserToFirebase(sentmentData, answer)
        jsonObjectMutableLiveData.observe(viewLifecycleOwner) {
            if (it != null) {
                Log.e("tttototo","ttotototo")
                takeListFromPager()
                val data = PopAnayliticsSentimentData()
                val channelData = channelContentList[selectedPosition]
                data.text = channelData.text
                data.timestamp = channelData.timestamp
                data.responses = channelData.responses
                data.keyValue = channelData.keyValue
                data.checkValue = "true"
                data.question_type = channelData.question_type
                data.tag = channelData.tag
                data.learnMore = channelData.learnMore
                data.learnMoreType = channelData.learnMoreType
                channelContentList.remove(channelData)
                channelContentList.add(selectedPosition, data)
                clickListener.clickListener(selectedPosition)
                // The result fields come from the copy, that is from the list entry, and only the
                // question text comes from sentmentData.
                showResultAfterSentimentDialog(
                    it!!,
                    sentmentData.text!!, question_layout, rel_answer_layout, data.timestamp!!, data.question_type!!, data.tag!!,
                    data.learnMore!!, data.learnMoreType!!, answerIV_sentiment
                )
            }
        }
    }

    /**
     * Captures a card view to a PNG, uploads it to Firebase Storage, builds a Branch short link
     * whose metadata holds the download URL, then shares the image with that link. All the work
     * happens in onPostExecute on the main thread.
     */
    class MyAsynckTask11 : AsyncTask<Void, Void, Void> {
        var storage: FirebaseStorage? = null
        var storageReference: StorageReference? = null
        private lateinit var linear_layout: CardView
        private lateinit var context: Context
        private lateinit var shareUrl1: String
        private lateinit var content: PopAnayliticsSentimentData
        private lateinit var bitmap: Bitmap

        /**
         * The no-argument constructor leaves the lateinit fields unset, so onPostExecute would
         * throw UninitializedPropertyAccessException. setLinkData uses the four-argument form.
         */
        constructor() : super()

        constructor(
            card_view_data11: CardView,
            context: Context,
            shareUrl1: String,
            content: PopAnayliticsSentimentData
        ) : this() {
            linear_layout = card_view_data11
            this.context = context
            this.shareUrl1 = shareUrl1
            this.content = content
        }

        // The work is done in onPostExecute on the main thread.
        protected override fun doInBackground(vararg params: Void?): Void? {
            return null
        }

        /**
         * Runs on the main thread after the empty background step. That thread is required,
         * because drawing the view into a bitmap touches the view.
         */
        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
            storage = FirebaseStorage.getInstance()
            storageReference = storage!!.reference
            // saveBitMap1 returns once the local file is written, before the upload finishes, so
            // these logs report only the local save.
            val file: File? = saveBitMap1(context, linear_layout, shareUrl1, storageReference!!)
            if (file != null) {
                Log.i("TAG", "Drawing saved to the gallery!")
            } else {
                Log.i("TAG", "Oops! Image could not be saved.")
            }
        }

        /**
         * Writes the view's bitmap to a new PNG in a folder on external storage, then uploads that
         * file and chains the link and share steps in upload callbacks. It returns null only when
         * the local write fails. Otherwise it returns the file whether or not the upload later
         * succeeds. The shareUrl1 parameter is not read here.
         */
        fun saveBitMap1(
            context: Context,
            drawView: View,
            shareUrl1: String,
            storageReference: StorageReference
        ): File? {
            // mkdirs creates any missing parent folders. Its result is not checked, so a failed
            // create shows up as an IOException on createNewFile.
            val file = File(Environment.getExternalStorageDirectory().toString() + "/Copify")
            if (!file.exists()) {
                file.mkdirs()
            }
            // The file name is the current time in milliseconds, so two saves within the same
            // millisecond would name the same file.
            val pictureFile = File(file.path + File.separator + System.currentTimeMillis() + ".png")
            // The bitmap is kept in a field because shareImage compresses and inserts it again
            // after the upload.
            bitmap = getBitmapFromView(drawView)
            var uri: Uri? = null
            try {
                // Any IOException while creating or writing the file leaves uri null, and the
                // method returns null without uploading. The finally block closes the stream even
                // when compress or flush fails.
                pictureFile.createNewFile()
                val oStream = FileOutputStream(pictureFile)
                try {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, oStream)
                    oStream.flush()
                } finally {
                    oStream.close()
                }
                uri = Uri.fromFile(File(pictureFile.absolutePath))
            } catch (e: IOException) {
                e.printStackTrace()
                Log.i("TAG", "There was an issue saving the image.")
            }
            if (uri == null) {
                return null
            }
            // Each upload gets a random UUID name under "CopAnalytics/", so uploads never replace
            // one another.
            val storageRef = storageReference.child("CopAnalytics/")
            val imageRef = storageRef.child(UUID.randomUUID().toString() + ".PNG")
            // The chain is upload, then download URL, then short link, then share. Each step
            // starts only when the one before it succeeded. A failure at any step ends the chain,
            // with only the upload failure logged.
            imageRef.putFile(uri!!).addOnCompleteListener(OnCompleteListener { task ->
                if (task.isSuccessful) {
                    imageRef.downloadUrl.addOnCompleteListener(OnCompleteListener { task ->
                        if (!task.isSuccessful) {
                            return@OnCompleteListener
                        }
                        // The download URL is stored in the link's "link" metadata, next to the
                        // stored institution id and the item's keyValue.
                        val uriLink = task.result as Uri
                        val instID = SharedPrefs.getSharedPreferenceString(
                            context,
                            "Institutional_id",
                            ""
                        )
                        // keyValue becomes the canonical identifier, and a null keyValue throws
                        // NullPointerException inside the upload callback.
                        val buo = BranchUniversalObject()
                            .setCanonicalIdentifier(content.keyValue!!)
                            .setTitle("CopAnalytics")
                            .setContentDescription("Check out\u00a0the latest #inclusion survey result from MentalFlow:")
                            .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                            .setLocalIndexMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                        val lp = LinkProperties()
                            .setFeature("pop_anayltics")
                            .setCampaign("content_sharing")
                            .setStage("new user")
                        // generateShortUrl reports through the callback. Only a result without an
                        // error leads on to scanGallery, and an error ends the share with nothing
                        // shown.
                        buo.setContentMetadata(
                            ContentMetadata().addCustomMetadata("link", uriLink.toString())
                                .addCustomMetadata("type", "analyticsLink")
                                .addCustomMetadata("instID", instID).addCustomMetadata("analyticsUid", content.keyValue!!)
                        ).generateShortUrl(
                            context, lp
                        ) { url, error ->
                            if (error == null) {
                                scanGallery(context, pictureFile.getAbsolutePath(), url)
                            }
                        }
                        Log.e("Checkli", "success" + uriLink)
                    })
                } else {
                    Log.e("Checkli", "unsuccess")
                }
            })

            // The local file is returned at once, while the upload callbacks may still be pending.
            return pictureFile
        }

        /**
         * The bitmap has the view's current size, so the view must already be laid out:
         * Bitmap.createBitmap throws IllegalArgumentException for a width or height of 0.
         */
        private fun getBitmapFromView(view: View): Bitmap {
            val returnedBitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(returnedBitmap)
            val bgDrawable = view.background
            // The view's background is painted first, and a white fill stands in when there is
            // none, so areas the view leaves transparent come out white.
            if (bgDrawable != null) bgDrawable.draw(canvas) else canvas.drawColor(Color.WHITE)
            view.draw(canvas)
            return returnedBitmap
        }

        /**
         * The share chooser is opened first. The media scan of the saved PNG follows, and any
         * exception it throws is printed and ignored.
         */
        private fun scanGallery(cntx: Context, path: String, shareUrl1: String) {
            shareImage(shareUrl1)
            try {
                MediaScannerConnection.scanFile(cntx, arrayOf(path), null) { path, uri -> }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Inserts the captured bitmap into the media store under the title "Title" plus a counter,
         * then opens a chooser to send it with the short link in the text. context is the activity
         * passed in setLinkData, so the chooser starts without a new-task flag.
         */
        fun shareImage(
            shareUrl1: String
        ) {
            // The counter comes from the "title_name_value" preference plus one. A stored 4 gives
            // the title "Title5".
            val titleValue = SharedPrefs.getSharedPreferenceInt(
                context,
                "title_name_value",
                0
            ) + 1
            val share = Intent(Intent.ACTION_SEND)
            share.type = "image/jpeg"
            val bytes = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
            // If insertImage returns null, the method returns before the counter is saved or
            // anything is shared, so the same title is used on the next try.
            val path =
                MediaStore.Images.Media.insertImage(context.contentResolver, bitmap, "Title$titleValue", null) ?: return
            SharedPrefs.setSharedPreferenceInt(
                context,
                "title_name_value",
                titleValue
            )
            // insertImage returns the new entry's content URI as a string, which is parsed and
            // attached as EXTRA_STREAM.
            val imageUri = Uri.parse(path)
            share.putExtra(Intent.EXTRA_STREAM, imageUri)
            share.putExtra(
                Intent.EXTRA_TEXT,
                "Another survey of interest from #MentalFlow Analytics $shareUrl1"
            )
            // Intent.createChooser makes the user pick a target each time instead of using a
            // default app.
            context.startActivity(Intent.createChooser(share, "Select"))
        }
    }

    /**
     * Treats timeStamp as seconds. It multiplies by 1000, truncates to whole milliseconds and
     * takes the absolute value, so 1.2345 becomes 1234 ms and a negative timestamp is formatted as
     * its positive value. The result follows the "dd MMM yyyy" pattern.
     */
    fun formatDate(timeStamp: Double): String {
        val dateofMillis = Date(abs((timeStamp * 1000).toLong()))
        val formatter = SimpleDateFormat("dd MMM yyyy")
        return formatter.format(dateofMillis)
    }

    /**
     * Asks for both storage permissions with request code 123. Below API 23, where these
     * permissions are granted at install, it does nothing.
     */
    private fun requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.requestPermissions(
                arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ), 123
            )
        }
    }

    /**
     * card_view_data_pop1 must be assigned before this call. The share click handler does that
     * just before calling here. An empty share URL is passed on. The share icon comes back after
     * 1.5 seconds, whatever the task's outcome.
     */
    fun setLinkData(content: PopAnayliticsSentimentData, mContext: Context) {
        val myAsynckTask11 = MyAsynckTask11(
            card_view_data_pop1, requireActivity(),
            "",
            content
        )
        myAsynckTask11.execute()
        Handler().postDelayed({
            view?.findViewById<ImageView>(R.id.iv_share)?.visibility = View.VISIBLE
        }, 1500)
    }


    /**
     * Used by the share click handler when either storage permission is missing.
     */
    fun showPermissions() {
        requestPermission11()
    }

    /**
     * Asks for both storage permissions with request code 111, and only on API 23 and above.
     */
    private fun requestPermission11() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.requestPermissions(
                arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ), 111
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
    }

}
