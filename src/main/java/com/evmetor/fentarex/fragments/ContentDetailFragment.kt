/*
 * Shows one content item passed in through the fragment arguments and reports how long it stayed
 * open. newInstance packs the item and two flags into arguments. onCreate stores the start time.
 * onActivityCreated gets both view models, fills the views through setupViews and sets the
 * dashboard header. onDestroy measures the elapsed milliseconds and passes them with the item to
 * the pop-times view model. The item is also written to the static
 * DashboardActivity.selectedContent, which other screens can read.
 */
package com.evmetor.fentarex.fragments

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.evmetor.fentarex.R
import com.evmetor.fentarex.activities.DashboardActivity
import com.evmetor.fentarex.activities.WebviewActivity
import com.evmetor.fentarex.model.ChannelContent
import com.evmetor.fentarex.viewmodel.ContentDetailViewModel
import com.evmetor.fentarex.viewmodel.PopTimesContentsViewModel
import kotlinx.android.synthetic.main.fragment_content_detail.*
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.math.abs

public class ContentDetailFragment : Fragment() {

    companion object {

        const val CONTENT = "CONTENT"
        const val IS_FROM_SAVED = "IS_FROM_SAVED"
        const val IS_FROM_TOP_CONTENT = "IS_FROM_TOP_CONTENT"

        /**
         * Putting the values in arguments means they are restored with the fragment after
         * recreation. Both flags default to false.
         */
        fun newInstance(
            content: ChannelContent, isFromSaved: Boolean = false, isFromTopContent: Boolean = false
        ): ContentDetailFragment {
            return ContentDetailFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(CONTENT, content)
                    putBoolean(IS_FROM_SAVED, isFromSaved)
                    putBoolean(IS_FROM_TOP_CONTENT, isFromTopContent)
                }
            }
        }
    }

    private lateinit var contentDetailViewModel: ContentDetailViewModel
    private lateinit var popTimesViewModel: PopTimesContentsViewModel
    private var pref: SharedPreferences? = null
    private var startTime = 0L

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_content_detail, container, false)
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        contentDetailViewModel = ViewModelProvider(this).get(ContentDetailViewModel::class.java)
        popTimesViewModel = ViewModelProvider(this).get(PopTimesContentsViewModel::class.java)
        setupViews()
        // The fragment must be built through newInstance: with null arguments the !! throws. A
        // missing key reads as false. The saved flag is checked first, but either flag gives the
        // same header with the back label.
        if (arguments?.getBoolean(IS_FROM_SAVED)!!) {
            (activity as DashboardActivity).toggleHeader(false, getString(R.string.back))
        } else if (arguments?.getBoolean(IS_FROM_TOP_CONTENT)!!) {
            (activity as DashboardActivity).toggleHeader(false, getString(R.string.back))
        } else {
            (activity as DashboardActivity).toggleHeader(false)
        }
    }

    private fun setupViews() {
        var selectedContent = arguments?.getParcelable<ChannelContent>(CONTENT)
        DashboardActivity.selectedContent = selectedContent
        val content = arguments?.getParcelable<ChannelContent>(CONTENT)
        // With no content argument the views keep their layout values and the button gets no
        // listener.
        content?.let {
            titleTV.text = it.title
            descTV.text = it.description
            activity?.let { fragmentActivity ->
                Glide.with(fragmentActivity).load(it.image).into(contendDetailIV)
            }
            // The pattern uses the device's default locale and time zone.
            val sdf = SimpleDateFormat("MMMM dd, yyyy")
            // The timestamp is taken as seconds and scaled to milliseconds, so 86400 becomes
            // 86,400,000 ms, one day after the epoch. abs turns a negative value positive.
            val netDate = Date(abs((it.timestamp * 1000).toLong()))
            val date = sdf.format(netDate)
            dateTV.text = date
            // The click opens the item's url in WebviewActivity. It throws if the url is null at
            // click time or the fragment is detached.
            readArticleButton.setOnClickListener { _ ->
                val intent = Intent(activity!!, WebviewActivity::class.java)
                intent.putExtra("URL_TO_OPEN", it.url!!)
                startActivity(intent)
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Remember when the content was opened; onDestroy reports the time spent on it.
        pref = activity!!.getSharedPreferences("pref", Context.MODE_PRIVATE)
        // commit writes synchronously. The key is shared by every instance, so onDestroy reads this
        // instance's own start time from startTime.
        startTime = System.currentTimeMillis()
        pref!!.edit().putLong("poparticles", startTime).commit()
    }

    /**
     * The elapsed time runs from onCreate to now. For example, a start at 10,000 ms and an end at
     * 25,500 ms give 15,500 ms. The seconds value, 15.5, is only logged, and the milliseconds are
     * passed on as a Double.
     */
    override fun onDestroy() {
        super.onDestroy()
        val timeStarted = startTime
        val timeDiff = System.currentTimeMillis() - timeStarted
        Log.e("vafffgggggggwe==", timeDiff.toString())
        val finl = timeDiff / 1000.0
        Log.e("efewgfewtgwetgwtg4wegt", finl.toString())
        // Setting the static again here makes the call below use this fragment's item, even if
        // another instance changed it in the meantime.
        DashboardActivity.selectedContent = arguments?.getParcelable(CONTENT)
        // Only items with a url are reported. The !! below then holds, because the static was set
        // just above from the same argument.
        if (arguments?.getParcelable<ChannelContent>(CONTENT)?.url != null)
            popTimesViewModel.getAllChannels(
                DashboardActivity.selectedContent!!.url!!,
                DashboardActivity.selectedContent!!, timeDiff.toDouble(), "YOUR_API_KEY"
            )
    }
}
