/*
 * Shows one pop-times article and reports how long it stayed open. newInstance packs a
 * ChannelContentPopTimes and two flags into the arguments. onCreate stores a start time in the
 * "pref" shared preferences. onActivityCreated hides the dashboard menu and fills the views, then
 * mirrors the article into DashboardActivity.selectedContent as a ChannelContent. onDestroy reads
 * the stored start time and hands the elapsed milliseconds, with that same article, to
 * PopTimesContentsViewModel.getAllChannels. DashboardActivity's companion fields are shared state:
 * setupViews writes selectedContentPopTimes, and both lifecycle callbacks after it read that
 * field.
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
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.Glide
import com.evmetor.fentarex.R
import com.evmetor.fentarex.activities.DashboardActivity
import com.evmetor.fentarex.activities.DashboardActivity.Companion.selectedContent
import com.evmetor.fentarex.activities.DashboardActivity.Companion.selectedContentPopTimes
import com.evmetor.fentarex.activities.WebviewActivity
import com.evmetor.fentarex.model.ChannelContent
import com.evmetor.fentarex.model.ChannelContentPopTimes
import com.evmetor.fentarex.viewmodel.ContentDetailViewModel
import com.evmetor.fentarex.viewmodel.PopTimesContentsViewModel

import java.text.SimpleDateFormat
import java.util.Date

import kotlin.math.abs

class PopTimesContentDetailFragment : Fragment() {
    /**
     * Written in onCreate and read back in onDestroy, so the start time survives between the two
     * callbacks.
     */
    private var pref: SharedPreferences? = null
    private lateinit var contentDetailViewModel: ContentDetailViewModel

    /**
     * Used only in onDestroy, to send the time-spent report.
     */
    private lateinit var popTimesViewModel: PopTimesContentsViewModel
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_content_detail, container, false)

    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)


        (activity as DashboardActivity).toggleHeaderForPopTimes(
            false,
            getString(R.string.cop_times)
        )
        activity?.findViewById<LinearLayout>(R.id.horizontalMenuLayout)?.visibility = View.GONE
        // Scoped to this fragment, so each detail screen gets its own view model instances.
        popTimesViewModel = ViewModelProvider(this).get(PopTimesContentsViewModel::class.java)
        contentDetailViewModel = ViewModelProvider(this).get(ContentDetailViewModel::class.java)
        // Must come before the copy below, because setupViews is what assigns
        // selectedContentPopTimes from the arguments.
        setupViews()
        val content = ChannelContent()
        // Throws NullPointerException if the arguments had no CONTENT parcel or its timestamp is
        // null, since setupViews then leaves selectedContentPopTimes null.
        content.channelID = selectedContentPopTimes!!.channel
        content.url = selectedContentPopTimes!!.url
        content.image = selectedContentPopTimes!!.image
        content.title = selectedContentPopTimes!!.title
        content.timestamp = selectedContentPopTimes!!.timestamp!!
        selectedContent = content


    }


    private fun setupViews() {
        // Overwrites the shared field on every call, even with null when no CONTENT argument
        // exists.
        selectedContentPopTimes = arguments?.getParcelable(CONTENT)
        arguments?.let {
            val content: ChannelContentPopTimes? = it.getParcelable(CONTENT)
            if (content != null) {

                requireView().findViewById<TextView>(com.fentarex.app.R.id.titleTV).text = content.title
                // Pop-times articles carry no description, so that view is hidden rather than left
                // showing layout text.
                requireView().findViewById<TextView>(com.fentarex.app.R.id.descTV).visibility = View.GONE
                activity?.let {
                    Glide.with(it).load(content.image)
                        .into(requireView().findViewById<ImageView>(com.fentarex.app.R.id.contendDetailIV))
                }
                // Formats as full month name, unpadded day and four-digit year, in the device's
                // default locale and time zone.
                val sdf = SimpleDateFormat("MMMM d, yyyy")


                requireView().findViewById<TextView>(
                    com.fentarex.app.R.id.dateTV
                ).text = sdf.format(Date(abs((content.timestamp!! * 1000).toLong())))
                // content.url is checked only on click, so a null URL throws when the button is
                // pressed, not when the screen opens.
                requireView().findViewById<Button>(com.fentarex.app.R.id.readArticleButton).setOnClickListener{
                    val intent = Intent(activity!!, WebviewActivity::class.java)
                    intent.putExtra("URL_TO_OPEN", content.url!!)
                    startActivity(intent)
                }

            }

        }
    }

    companion object {
        const val CONTENT = "CONTENT"
        const val IS_FROM_TOP_CONTENT = "IS_FROM_TOP_CONTENT"
        const val IS_FROM_SAVED = "IS_FROM_SAVED"

        /**
         * Both flags default to false and are stored next to the article under the keys above.
         */
        fun newInstance(
            content: ChannelContentPopTimes,
            isFromSaved: Boolean = false,
            isFromTopContent: Boolean = false
        ): PopTimesContentDetailFragment {
            val fragment = PopTimesContentDetailFragment()
            val args = Bundle()
            args.putParcelable(CONTENT, content)
            args.putBoolean(IS_FROM_SAVED, isFromSaved)
            args.putBoolean(IS_FROM_TOP_CONTENT, isFromTopContent)
            fragment.arguments = args
            return fragment
        }
    }


    /**
     * Runs before onActivityCreated, so the start time is stamped before the article is shown.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        pref = activity!!.getSharedPreferences("pref", Context.MODE_PRIVATE)
        // commit writes synchronously, so the value is on disk before the screen appears.
        pref!!.edit().putLong("poparticles", System.currentTimeMillis()).commit()

    }

    override fun onDestroy() {
        super.onDestroy()

        // Falls back to 0 if nothing was stored, which would make the elapsed time equal to the
        // current epoch milliseconds.
        val endTime = pref!!.getLong("poparticles", 0)
        val currentTime = System.currentTimeMillis()
        // For example, a start of 10,000 and a current time of 25,500 give 15,500 ms.
        val result = currentTime - endTime
        Log.e("vafffgggggggwe==", "$result")
        Log.e("efewgfewtgwetgwtg4wegt", (result.toDouble() / 1000).toString())
        // Kept in milliseconds; the division by 1000 above only affects the log line.
        val timeSpent = result.toDouble()


        val content2 = ChannelContent()

        // These reads sit outside the try block, so a null selectedContentPopTimes throws here
        // instead of being caught.
        content2.channelID = selectedContentPopTimes!!.channel
        content2.url = selectedContentPopTimes!!.url
        content2.image = selectedContentPopTimes!!.image
        content2.title = selectedContentPopTimes!!.title
        content2.timestamp = selectedContentPopTimes!!.timestamp!!

        try {

            DashboardActivity.selectedContent = content2

            arguments?.let {
                val content: ChannelContentPopTimes? = it.getParcelable(CONTENT)
                if (content != null) {

                    // Passes the article's URL, the mirrored ChannelContent and the elapsed
                    // milliseconds; any exception thrown here is caught and only printed.
                    popTimesViewModel.getAllChannels(
                        selectedContent!!.url!!,
                        selectedContent!!,
                        timeSpent,
                        "YOUR_APP_ID"
                    )

                }
            }
        } catch (e: ClassCastException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }
}
