/*
 * Shows one CopeMedia item as a top-content card, with a button that switches the dashboard back
 * to its horizontal menu. newInstance stores a channel name and the CopeMediaContent in the
 * arguments. onActivityCreated fills the card from the CHANNEL_CONTENT parcel, wires the button,
 * then resets the header.
 */
package com.evmetor.fentarex.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.fentarex.app.R
import com.evmetor.fentarex.activities.DashboardActivity
import com.evmetor.fentarex.model.CopeMediaContent

import kotlin.jvm.JvmStatic

class TopConentCopeMediaFragment : Fragment() {
    /**
     * Set from the arguments in populateDataOnScreen; stays null when no CHANNEL_CONTENT parcel is
     * present.
     */
    var channelContent: CopeMediaContent? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Layouts and strings come from com.evmetor.fentarex.R, while view IDs come from the
        // imported com.fentarex.app.R.
        return inflater.inflate(com.evmetor.fentarex.R.layout.fragment_top_content_cope_media, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        populateDataOnScreen()
        setUpEvents()
        (activity as DashboardActivity).toggleHeader()

    }

    private fun setUpEvents() {
        // Clearing isTopContent before setUpHorizontalMenu lets the dashboard rebuild the menu at
        // its current menuPosition in its non-top-content state.
        requireView().findViewById<Button>(R.id.exploreMoreBtn).setOnClickListener {
            (activity as DashboardActivity).isTopContent = false
            (activity as DashboardActivity).setUpHorizontalMenu((activity as DashboardActivity).menuPosition)
        }

    }

    private fun populateDataOnScreen() {
        // With no arguments or no content, the views keep their layout defaults, but the button
        // listener is still attached.
        arguments?.let { data ->
            val content: CopeMediaContent? = data.getParcelable(CHANNEL_CONTENT)
            if (content != null) {
                channelContent = content

                requireView().findViewById<TextView>(R.id.channelNameTV).text = content.tag
                // The title is a fixed label, not a field of the content.
                requireView().findViewById<TextView>(R.id.titleTV).text = "CopeMedia"
                requireView().findViewById<TextView>(R.id.descTV).text = content.message
                activity?.let {
                    Glide.with(it).load(content.source)
                        .into(requireView().findViewById<ImageView>(R.id.contentIV))
                }
                // The label appends the CopeMedia string resource to "Explore More ".
                requireView().findViewById<Button>(R.id.exploreMoreBtn).text =
                    "Explore More ${activity!!.getString(com.evmetor.fentarex.R.string.CopeMedia)}"
            }
        }
    }

    companion object {
        const val CHANNEL_NAME = "CHANNEL_NAME"
        const val CHANNEL_CONTENT = "CHANNEL_CONTENT"

        /**
         * Lets Java callers invoke newInstance as a static method on the class.
         */
        @JvmStatic
        fun newInstance(channelName: String, channelContent: CopeMediaContent):TopConentCopeMediaFragment {
            val fragment = TopConentCopeMediaFragment()
            val args = Bundle()
            args.putString(CHANNEL_NAME, channelName)
            args.putParcelable(CHANNEL_CONTENT, channelContent)
            fragment.arguments = args
            return fragment
        }
    }
}
