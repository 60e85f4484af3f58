/*
 * Shows one content item's title, description, image and a channel label, all taken from the
 * arguments written by newInstance. onActivityCreated fills the views, then wires the clicks.
 * populateDataOnScreen stores the parsed content in channelContent, which the layout's tap handler
 * reads when tapped. The channel name is compared with the CopeCasts string resource at several
 * steps. For that name, the label shows the content's own channelName and tapping does nothing.
 * For any other name, the label shows the passed name and tapping opens ContentDetailFragment. The
 * explore button hands control back to the activity's horizontal menu.
 */
package com.evmetor.fentarex.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.fentarex.app.R
import com.evmetor.fentarex.activities.DashboardActivity
import com.evmetor.fentarex.model.ChannelContent

class TopContentDetailFragment : Fragment() {

    companion object {

        const val CHANNEL_NAME = "CHANNEL_NAME"
        const val CHANNEL_CONTENT = "CHANNEL_CONTENT"

        @JvmStatic
        fun newInstance(channelName: String, channelContent: ChannelContent) = TopContentDetailFragment().apply {
            arguments = Bundle().apply {
                putString(CHANNEL_NAME, channelName)
                putParcelable(CHANNEL_CONTENT,channelContent)
            }
        }
    }

    /**
     * Stays null until populateDataOnScreen finds content in the arguments; while null, tapping
     * the layout has no effect.
     */
    var channelContent : ChannelContent? = null


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

    return inflater.inflate(com.evmetor.fentarex.R.layout.fragment_top_content_detail, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        populateDataOnScreen()
        setUpEvents()

        (activity as DashboardActivity).toggleHeader()
    }

    private fun setUpEvents() {

        requireView().findViewById<LinearLayout>(R.id.topContentDetailParentLayout).setOnClickListener {
            if(channelContent != null){
                // CopeCasts items never open a detail screen from here.
                if(arguments?.getString(CHANNEL_NAME) != getString(com.evmetor.fentarex.R.string.CopeCasts)){
                    val mainActivity = activity as DashboardActivity
                    // Writes the passed channel name into the same content instance held in
                    // channelContent, so the detail screen receives it.
                    channelContent?.channelName = arguments?.getString(CHANNEL_NAME)
                    // isFromTopContent = true tells the detail fragment it was opened from this
                    // screen.
                    val fragment = ContentDetailFragment.newInstance(channelContent!!, isFromTopContent = true)
                    mainActivity.replaceFragment(fragment,ContentDetailFragment::class.java.name)
                }
            }
        }

        // Clears the activity's top-content flag, then rebuilds the menu at the activity's current
        // menuPosition.
        requireView().findViewById<Button>(R.id.exploreMoreBtn).setOnClickListener {
            (activity as DashboardActivity).isTopContent = false
            (activity as DashboardActivity).setUpHorizontalMenu((activity as DashboardActivity)
                    .menuPosition)
        }
    }

    private fun populateDataOnScreen() {

        // Requires CHANNEL_NAME in the arguments, because of the !!; for non-CopeCasts channels
        // the label shows the passed name.
        if(arguments?.getString(CHANNEL_NAME)!! != getString(com.evmetor.fentarex.R.string.CopeCasts)){
            requireView().findViewById<TextView>(R.id.channelNameTV).text = arguments?.getString(CHANNEL_NAME)
        }

        // May be null, in which case title, description, button text and image are left as
        // inflated.
        val content = arguments?.getParcelable<ChannelContent>(CHANNEL_CONTENT)

        if(content != null){
            channelContent = content
            requireView().findViewById<TextView>(R.id.titleTV).text = content.title
            requireView().findViewById<TextView>(R.id.descTV).text = content.description

            if(arguments?.getString(CHANNEL_NAME)!! == getString(com.evmetor.fentarex.R.string.CopeCasts)){
                requireView().findViewById<TextView>(R.id.channelNameTV).text = content.channelName
                // Example: with the CopeCasts name, the button reads "Explore More " followed by
                // that name.
                requireView().findViewById<Button>(R.id.exploreMoreBtn).text = "Explore More ${arguments?.getString(CHANNEL_NAME)}"
            }else{
                // Reads the label back, which was set from the passed name above, so the button
                // text mirrors the label.
                requireView().findViewById<Button>(R.id.exploreMoreBtn).text =
                    "Explore More ${requireView().findViewById<TextView>(R.id.channelNameTV).text}"
            }

            // Skips the image load when the fragment has no activity.
            activity?.let {
                Glide.with(it).load(content.image)
                    .into(requireView().findViewById<ImageView>(R.id.contentIV))
            }
        }
    }


}
