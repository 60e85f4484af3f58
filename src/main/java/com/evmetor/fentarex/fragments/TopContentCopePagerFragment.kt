/*
 * Shows a channel's cope media contents in a swipeable pager. newInstance stores the channel in
 * the arguments, onCreateView reads it back into channel and inflates the layout, and
 * onActivityCreated gets the view model, observes its content list and installs a new pager
 * adapter on each change. The channel must already be set by the time the observer runs, since
 * every adapter receives it.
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
import com.evmetor.fentarex.adapter.ContentsCopeMediaPagerAdapter
import com.evmetor.fentarex.model.Channel
import com.evmetor.fentarex.viewmodel.CopeContentModel

class TopContentCopePagerFragment : Fragment() {

    /**
     * Filled in onCreateView from the arguments; reading it before then throws because it is
     * lateinit.
     */
    lateinit var channel: Channel

    companion object {

        const val CHANNEL = "CHANNEL"

        fun newInstance(channel: Channel): TopContentCopePagerFragment {

            val fragment = TopContentCopePagerFragment()
            val bundle = Bundle()
            bundle.putParcelable(CHANNEL, channel)

            fragment.arguments = bundle
            return fragment
        }
    }

    private lateinit var viewModel: CopeContentModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        retainInstance = true
        // Requires arguments holding a Channel under CHANNEL, as newInstance writes them;
        // otherwise the !! throws.
        channel = arguments?.getParcelable(CHANNEL)!!
        return inflater.inflate(R.layout.fragment_top_content_pager, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        viewModel = ViewModelProvider(this).get(CopeContentModel::class.java)
        viewModel.copMediaContents.observe(viewLifecycleOwner, Observer {
            // Each emitted list replaces the adapter, so pages are rebuilt from scratch;
            // childFragmentManager nests the page fragments under this fragment.
            requireView().findViewById<ViewPager>(com.fentarex.app.R.id.viewPager).adapter =
                ContentsCopeMediaPagerAdapter(childFragmentManager, it, channel)
        })
        // Requests the load only after the observer is registered; results come back through it.
        viewModel.getAllContent()

        (activity as DashboardActivity).toggleHeader()
    }

}
