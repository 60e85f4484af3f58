/*
 * Shows a channel's contents in a swipeable pager, ordered by timestamp except for CharacterBlast.
 * newInstance stores the channel in the arguments, onCreateView reads it into channel and inflates
 * the layout, and onActivityCreated observes the view model's content list before asking it to
 * load. Each emitted list produces a fresh adapter, so the channel field must be set before any
 * emission.
 */
package com.evmetor.fentarex.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.evmetor.fentarex.R
import com.evmetor.fentarex.activities.DashboardActivity
import com.evmetor.fentarex.adapter.ContentsPageAdapter
import com.evmetor.fentarex.model.Channel
import com.evmetor.fentarex.viewmodel.ChannelContentViewModel

class TopContentPagerFragment : Fragment() {

    /**
     * Set in onCreateView; the observer's name check depends on it.
     */
    lateinit var channel: Channel


    companion object {

        const val CHANNEL = "CHANNEL"


        fun newInstance(channel: Channel): TopContentPagerFragment {

            val fragment = TopContentPagerFragment()
            val bundle = Bundle()
            bundle.putParcelable(CHANNEL, channel)

            fragment.arguments = bundle
            return fragment
        }
    }

    private lateinit var viewModel: ChannelContentViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        retainInstance = true
        // Requires a Channel under CHANNEL in the arguments; otherwise the !! throws.
        channel = arguments?.getParcelable(CHANNEL)!!
        return inflater.inflate(R.layout.fragment_top_content_pager, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        viewModel = ViewModelProvider(this).get(ChannelContentViewModel::class.java)
        viewModel.channelContents.observe(viewLifecycleOwner, Observer {

            // Every channel except CharacterBlast is shown ordered by timestamp
            if (channel.name != "CharacterBlast") {
                // sortedBy returns a new list in ascending timestamp order; it is stable, so items
                // with equal timestamps keep their incoming order.
                requireView().findViewById<ViewPager>(com.fentarex.app.R.id.viewPager).adapter = ContentsPageAdapter(
                    childFragmentManager,
                    it.sortedBy { it.timestamp }, channel
                )
            } else {

                // CharacterBlast pages appear exactly in the order the view model delivered.
                requireView().findViewById<ViewPager>(com.fentarex.app.R.id.viewPager).adapter = ContentsPageAdapter(
                    childFragmentManager,
                    it, channel
                )
            }
        })

        // Reads the channel from the arguments again: the id may be null and is passed on as is,
        // while the name must be present because of the !!.
        viewModel.getAllContent(
            arguments?.getParcelable<Channel>(CHANNEL)?.id,
            arguments?.getParcelable<Channel>(CHANNEL)?.name!!,
            context
        )

        (activity as DashboardActivity).toggleHeader()
    }

}
