/*
 * Shows the content of one channel, which is passed in as a Parcelable argument. Once the activity
 * exists, the fragment asks ChannelContentViewModel to load content for the channel's id and name.
 * It then observes two LiveData lists: channelContents fills the main list, and channelContents2
 * supplies a random pick of up to four trending items. Both lists inflate one row per item, flag
 * items newer than a day, load images with Glide and open ContentDetailFragment on tap. Pressing
 * back relaunches DashboardActivity in a cleared task instead of popping this fragment.
 */
package com.evmetor.fentarex.fragments

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.evmetor.fentarex.R
import com.evmetor.fentarex.activities.DashboardActivity
import com.evmetor.fentarex.model.Channel
import com.evmetor.fentarex.model.ChannelContent
import com.evmetor.fentarex.viewmodel.ChannelContentViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Random
import java.util.concurrent.TimeUnit

class ChannelContentFragment : Fragment() {

    private lateinit var channelContentViewModel: ChannelContentViewModel
    companion object {
        const val CHANNEL = "CHANNEL"

        /**
         * The Channel is stored under CHANNEL and read back in onActivityCreated and in every row
         * click handler, which all apply !! to its name, so the argument must be present and carry
         * a non-null name.
         */
        fun newInstance(channel: Channel): ChannelContentFragment {
            val channelContentFragment =  ChannelContentFragment()
            val bundle =  Bundle()
            bundle.putParcelable(CHANNEL, channel)
            channelContentFragment.arguments =  bundle
            return channelContentFragment
        }
    }
    /**
     * One day in milliseconds: 1000 * 60 * 60 * 24 = 86,400,000, which inLastDay subtracts from
     * the current time.
     */
    var DAY: Long = (1000 * 60 * 60 * 24)
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The callback is bound to viewLifecycleOwner, so it is removed when this fragment's view
        // is destroyed, and it is created enabled so it takes over the back press.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    Log.e("Check","hello")
                    val intent = Intent(context,DashboardActivity::class.java)
                    intent.putExtra("IS_COMING_FROM_LOGIN", false)
                    intent.putExtra("reditrectionValue", "")
                    intent.putExtra("redirectionType", "")
                    // CLEAR_TASK together with NEW_TASK empties the current task, so the new
                    // DashboardActivity becomes its root.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    startActivity(intent)
                }
            }
        )
        retainInstance = true


        return inflater.inflate(R.layout.channel_content_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        channelContentViewModel =
            ViewModelProvider(this).get(ChannelContentViewModel::class.java)

        // The same argument is parsed again for the id and the name; the results arrive later
        // through the two LiveData fields observed below.
        channelContentViewModel.getAllContent(
            arguments?.getParcelable<Channel>(CHANNEL)?.id,
            arguments?.getParcelable<Channel>(CHANNEL)?.name!!,
            context
        )

        channelContentViewModel.channelContents.observe(viewLifecycleOwner, androidx.lifecycle.Observer {
            // Empty emissions are ignored, so rows from an earlier non-empty list stay on screen.
            if(it.size > 0)
                addContentToView(it)
        })

        channelContentViewModel.channelContents2.observe(viewLifecycleOwner, androidx.lifecycle.Observer {
            if(it.size > 0)
                addTrendingToLayout(it)
        })


        (activity as DashboardActivity).toggleHeader()
        requireView().findViewById<TextView>(R.id.articlesTV).text = arguments?.getParcelable<Channel>(CHANNEL)?.name!!.toUpperCase()


    }

    // Picks up to four distinct random items, ordered by timestamp
    private fun addTrendingToLayout(channels: List<ChannelContent>) {

        var random: Random =  Random()
        var randomChannels = ArrayList<ChannelContent>()

        // With four or more items, the loop keeps drawing random indices until four different
        // items are held, so 10 items yield exactly 4 picks.
        if(channels.size >= 4 ) {

            while (randomChannels.size < 4) {
                var x = random.nextInt(channels.size)

                if(!randomChannels.contains(channels.get(x)))
                randomChannels.add(channels.get(x))
            }
        }
        else {
            // With fewer than four items, it makes exactly channels.size draws and drops repeats,
            // so 3 items drawn as indices 0, 0, 2 give only 2 picks.
            for (i in 0..channels.size-1) {
                var x = random.nextInt(channels.size)

                if(!randomChannels.contains(channels.get(x)))
                    randomChannels.add(channels.get(x))
            }

        }
        // Sorts in ascending order of timestamp, so the oldest pick is shown first.
        if(randomChannels.size >1)
        randomChannels.sortBy { it.timestamp }
        addRandomToView(randomChannels)
    }

    private fun addRandomToView(randomList: ArrayList<ChannelContent>) {
        // Existing rows are removed first, so each new emission replaces the list instead of
        // adding to it.
        requireView().findViewById<LinearLayout>(R.id.trendingLayout).removeAllViewsInLayout()
        for (channelContent in randomList) {
            var trendingView = layoutInflater.inflate(R.layout.item_content_trending, null)
            trendingView.findViewById<TextView>(R.id.trendingTitleTV).setText(channelContent.title)
            trendingView.findViewById<TextView>(R.id.trendingDescTV).setText(channelContent.description)

            // Timestamps are treated as seconds, with any sign removed by abs before the one-day
            // check.
            if(inLastDay(Math.abs(channelContent.timestamp.toLong()))){
                trendingView.findViewById<TextView>(R.id.trendingNeworNot).setVisibility(View.VISIBLE)
            }else{
                trendingView.findViewById<TextView>(R.id.trendingNeworNot).setVisibility(View.GONE)
            }

            activity?.let {
                Glide.with(it)
                    .load(channelContent.image)
                    .into(trendingView.findViewById<ImageView>(R.id.trendingImageView))
            }
            var dateFormat = SimpleDateFormat("MM/dd/yyyy")
            // Seconds are multiplied by 1000 to get milliseconds for Date, so 1,700,000,000
            // becomes 1,700,000,000,000 ms, formatted in the default time zone.
            trendingView.findViewById<TextView>(R.id.trendingDateTV).text = dateFormat.format(Date(Math.abs((channelContent.timestamp * 1000).toLong())))
            trendingView.setOnClickListener {
                var activity = activity as DashboardActivity
                // The upper-cased channel name is written into the item itself before it is handed
                // to the detail fragment.
                channelContent.channelName = arguments?.getParcelable<Channel>(CHANNEL)?.name!!.toUpperCase()
                activity.replaceFragment(ContentDetailFragment.newInstance(channelContent), ContentDetailFragment::class.java.name )
            }
            requireView().findViewById<LinearLayout>(R.id.trendingLayout).addView(trendingView)
        }
    }

    private fun addContentToView(channelContents: List<ChannelContent>) {
        // Unlike the trending list, every item is shown here, in the order it was received.
        requireView().findViewById<LinearLayout>(R.id.contentsLayout).removeAllViewsInLayout()
        for (channelContent in channelContents) {
            var trendingView = layoutInflater.inflate(R.layout.item_content, null)
            trendingView.findViewById<TextView>(R.id.titleTV).setText(channelContent.title)
            trendingView.findViewById<TextView>(R.id.descTV).setText(channelContent.description)
            if(inLastDay(Math.abs(channelContent.timestamp.toLong()))){
                trendingView.findViewById<TextView>(R.id.trendingNeworNot1).setVisibility(View.VISIBLE)
            }else{
                trendingView.findViewById<TextView>(R.id.trendingNeworNot1).setVisibility(View.GONE)
            }
            activity?.let {
                Glide.with(it)
                    .load(channelContent.image)
                    .into(trendingView.findViewById<ImageView>(R.id.imageView))
            }
            var dateFormat = SimpleDateFormat("MM/dd/yyyy")
            trendingView.findViewById<TextView>(R.id.dateTV).text = dateFormat.format(Date(Math.abs((channelContent.timestamp * 1000).toLong())))
            trendingView.setOnClickListener {
                var activity = activity as DashboardActivity
                channelContent.channelName = arguments?.getParcelable<Channel>(CHANNEL)?.name!!.toUpperCase()
                activity.replaceFragment(ContentDetailFragment.newInstance(channelContent), ContentDetailFragment::class.java.name )
            }
            requireView().findViewById<LinearLayout>(R.id.contentsLayout).addView(trendingView)
        }
    }

    // Timestamp is in seconds; true if it falls within the last DAY milliseconds
    private fun inLastDay(toLong: Long): Boolean {
        // The cutoff is now minus DAY, converted to seconds: at now = 1,000,086,400,000 ms the
        // cutoff is 1,000,000,000 s, so 1,000,000,001 gives true, while a timestamp equal to the
        // cutoff gives false.
        return (toLong > TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - DAY))
    }
}
