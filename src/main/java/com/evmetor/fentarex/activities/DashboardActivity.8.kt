package com.evmetor.fentarex.activities

import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout

import com.bumptech.glide.Glide
import com.evmetor.fentarex.R
import com.evmetor.fentarex.fragments.ChannelContentFragment
import com.evmetor.fentarex.fragments.CopeMediaFragment
import com.evmetor.fentarex.fragments.PopAudioFragmentNew
import com.evmetor.fentarex.fragments.copeTalks.CopeTalksFragment
import com.evmetor.fentarex.model.Channel
import com.evmetor.fentarex.model.Sponsorship

// This part of DashboardActivity handles the top header setup, the drawer open and close
// helpers, and the channel menu entries.
// Members used here and declared elsewhere in the class:
//   fun setTopContent(isTopContent: Boolean)
//   fun setUpHorizontalMenu(position: Int)
//   fun replaceFragment(fragment: Fragment, tag: String, shouldClearStack: Boolean)
class DashboardActivity : AppCompatActivity() {

    /**
     * Rebuilds the top header on every call. textValues "0" gives the home layout (app logo,
     * search, notification badge); any other value, including null, gives the titled layout. Steps
     * run in order and later blocks override earlier ones, so the sponsor block at the end has the
     * final say.
     */
    private fun setUpHeader(heading: String?, image: String?, sponsor: String?, textValues: String?, sponserImage: String? = "") {
        findViewById<TextView>(com.fentarex.app.R.id.menuHeadingTV).text = heading
        // Reset shared views first so state left by the previous heading does not carry over.
        findViewById<ImageView>(com.fentarex.app.R.id.iv_for_top_content).visibility = GONE
        findViewById<FrameLayout>(com.fentarex.app.R.id.frame_notifications).visibility = View.VISIBLE
        findViewById<ImageView>(com.fentarex.app.R.id.shareMyProgress).visibility = GONE
        if (textValues == "0") {
            // A new LayoutParams replaces whatever headingc had, so only WRAP_CONTENT and the
            // margins set here remain.
            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            params.setMargins(0, 0, 0, 0)
            findViewById<LinearLayout>(com.fentarex.app.R.id.headingc).layoutParams = params
            findViewById<TextView>(com.fentarex.app.R.id.menuHeadingTV).visibility = View.GONE
            findViewById<LinearLayout>(com.fentarex.app.R.id.headingc).visibility = View.GONE
            findViewById<FrameLayout>(com.fentarex.app.R.id.frame_layout_icons).visibility = View.GONE
            findViewById<ImageView>(com.fentarex.app.R.id.iv_for_top_content_applogo).visibility = View.VISIBLE
            try {
                // An empty or non-numeric badge text throws NumberFormatException; the catch
                // leaves rel_noti_data as it was. A count of 0 or below uses INVISIBLE, so the
                // badge keeps its space.
                if (findViewById<TextView>(com.fentarex.app.R.id.tv_notification_value).text.toString().toInt() > 0) {
                    findViewById<RelativeLayout>(com.fentarex.app.R.id.rel_noti_data).visibility = View.VISIBLE
                } else {
                    findViewById<RelativeLayout>(com.fentarex.app.R.id.rel_noti_data).visibility = View.INVISIBLE
                }
            } catch (e: Exception) {
            }
            findViewById<ImageView>(com.fentarex.app.R.id.searchIV).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(com.fentarex.app.R.id.headingc).visibility = View.VISIBLE
            findViewById<FrameLayout>(com.fentarex.app.R.id.frame_layout_icons).visibility = View.VISIBLE
            findViewById<ImageView>(com.fentarex.app.R.id.iv_for_top_content_applogo).visibility = GONE
            findViewById<TextView>(com.fentarex.app.R.id.menuHeadingTV).visibility = View.VISIBLE
            findViewById<TextView>(com.fentarex.app.R.id.menuHeadingTV).text = heading
            // The titled layout drops the badge with GONE, unlike the home layout, which uses
            // INVISIBLE.
            findViewById<RelativeLayout>(com.fentarex.app.R.id.rel_noti_data).setVisibility(View.GONE)
            if (heading == getString(R.string.cope_score)) {
                findViewById<LinearLayout>(com.fentarex.app.R.id.horizontalMenuLayout).visibility = View.GONE
            }
            // Only these four headings get a 60 px right margin on headingc and a hidden search
            // icon; every other heading gets zero margin and a visible search icon. A null heading
            // matches none of them.
            if ((heading != getString(R.string.cop_times)
                            && heading != getString(R.string.cope_score) && heading != "Settings") && heading != getString(R.string.your_saved_content)) {
                val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                params.setMargins(0, 0, 0, 0)
                findViewById<LinearLayout>(com.fentarex.app.R.id.headingc).layoutParams = params
                findViewById<FrameLayout>(com.fentarex.app.R.id.frame_layout_icons).visibility = View.GONE
                findViewById<ImageView>(com.fentarex.app.R.id.searchIV).visibility = View.VISIBLE
            } else {
                val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                params.setMargins(0, 0, 60, 0)
                findViewById<LinearLayout>(com.fentarex.app.R.id.headingc).layoutParams = params
                findViewById<FrameLayout>(com.fentarex.app.R.id.frame_layout_icons).visibility = View.GONE
                findViewById<ImageView>(com.fentarex.app.R.id.searchIV).visibility = GONE
            }
        }
        // Only null or empty is checked here. For the built-in headings the image value is never
        // loaded and a bundled drawable is used, so callers can pass any non-empty string, as the
        // click listener does with the heading itself.
        if (!image.isNullOrEmpty()) {
            findViewById<ImageView>(com.fentarex.app.R.id.menuIconIV).visibility = View.VISIBLE
            if (heading == getString(R.string.CopeCasts)) {
                findViewById<ImageView>(com.fentarex.app.R.id.menuIconIV).setImageResource(R.drawable.copemedia_icon)
                findViewById<ImageView>(com.fentarex.app.R.id.iv_for_top_content).visibility = GONE
                findViewById<FrameLayout>(com.fentarex.app.R.id.frame_layout_icons).visibility = View.VISIBLE
            } else if (heading == getString(R.string.CopeTalks)) {
                findViewById<ImageView>(com.fentarex.app.R.id.menuIconIV).setImageResource(R.drawable.ic_copetalks)
                findViewById<ImageView>(com.fentarex.app.R.id.iv_for_top_content).visibility = GONE
                findViewById<FrameLayout>(com.fentarex.app.R.id.frame_layout_icons).visibility = View.VISIBLE
            } else if (heading == getString(R.string.FlowCasts)) {
                findViewById<ImageView>(com.fentarex.app.R.id.menuIconIV).setImageResource(R.drawable.audio)
                findViewById<FrameLayout>(com.fentarex.app.R.id.frame_layout_icons).visibility = View.VISIBLE
            } else if (heading == "PopAnalytics") {
                findViewById<TextView>(com.fentarex.app.R.id.menuHeadingTV).visibility = View.GONE
                findViewById<ImageView>(com.fentarex.app.R.id.iv_for_top_content).visibility = View.VISIBLE
                findViewById<FrameLayout>(com.fentarex.app.R.id.frame_notifications).visibility = View.GONE
                // Sizes are raw pixels, not dp. Changing the existing params in place does not
                // relayout the view, hence requestLayout.
                findViewById<ImageView>(com.fentarex.app.R.id.iv_for_top_content).layoutParams.height = 100
                findViewById<ImageView>(com.fentarex.app.R.id.iv_for_top_content).layoutParams.width = 480
                findViewById<ImageView>(com.fentarex.app.R.id.iv_for_top_content).requestLayout()
                findViewById<ImageView>(com.fentarex.app.R.id.iv_for_top_content).setBackgroundResource(R.drawable.true_view_ic)
                findViewById<LinearLayout>(com.fentarex.app.R.id.horizontalMenuLayout).visibility = View.GONE
                findViewById<FrameLayout>(com.fentarex.app.R.id.frame_layout_icons).visibility = View.GONE
                findViewById<LinearLayout>(com.fentarex.app.R.id.headingc).visibility = View.GONE
                findViewById<FrameLayout>(com.fentarex.app.R.id.frame_layout_icons).visibility = View.VISIBLE
            } else if (heading == "iCommit") {
                findViewById<TextView>(com.fentarex.app.R.id.menuHeadingTV).visibility = View.GONE
                findViewById<ImageView>(com.fentarex.app.R.id.iv_for_top_content).visibility = View.VISIBLE
                findViewById<FrameLayout>(com.fentarex.app.R.id.frame_notifications).visibility = View.GONE
                findViewById<ImageView>(com.fentarex.app.R.id.iv_for_top_content).layoutParams.height = 90
                findViewById<ImageView>(com.fentarex.app.R.id.iv_for_top_content).layoutParams.width = 320
                findViewById<ImageView>(com.fentarex.app.R.id.iv_for_top_content).requestLayout()
                findViewById<ImageView>(com.fentarex.app.R.id.iv_for_top_content).setBackgroundResource(R.drawable.i_commit_title)
                findViewById<LinearLayout>(com.fentarex.app.R.id.horizontalMenuLayout).visibility = View.GONE
                findViewById<FrameLayout>(com.fentarex.app.R.id.frame_layout_icons).visibility = View.GONE
                findViewById<LinearLayout>(com.fentarex.app.R.id.headingc).visibility = View.GONE
                findViewById<FrameLayout>(com.fentarex.app.R.id.frame_layout_icons).visibility = View.VISIBLE
            } else {
                findViewById<FrameLayout>(com.fentarex.app.R.id.frame_layout_icons).visibility = View.VISIBLE
                Glide.with(this@DashboardActivity)
                        .load(image)
                        .into(findViewById<ImageView>(com.fentarex.app.R.id.menuIconIV))
                findViewById<ImageView>(com.fentarex.app.R.id.iv_for_top_content).visibility = GONE
            }
        } else {
            findViewById<ImageView>(com.fentarex.app.R.id.menuIconIV).visibility = GONE
        }

        // These heading checks run whether or not image was empty, so CopeCasts, CopeTalks,
        // PopAnalytics and iCommit always get their fixed icon or title art.
        if (heading == getString(R.string.CopeCasts))
        {
            findViewById<FrameLayout>(com.fentarex.app.R.id.frame_layout_icons).visibility = View.VISIBLE
            findViewById<LinearLayout>(com.fentarex.app.R.id.headingc).visibility = View.VISIBLE
            findViewById<ImageView>(com.fentarex.app.R.id.menuIconIV).setImageResource(R.drawable.copemedia_icon)
            findViewById<ImageView>(com.fentarex.app.R.id.menuIconIV).visibility = View.VISIBLE
            findViewById<ImageView>(com.fentarex.app.R.id.iv_for_top_content).visibility = GONE
        }

        if (heading == getString(R.string.CopeTalks))
        {
            findViewById<FrameLayout>(com.fentarex.app.R.id.frame_layout_icons).visibility = View.VISIBLE
            findViewById<LinearLayout>(com.fentarex.app.R.id.headingc).visibility = View.VISIBLE
            findViewById<ImageView>(com.fentarex.app.R.id.menuIconIV).visibility = View.VISIBLE
            findViewById<ImageView>(com.fentarex.app.R.id.menuIconIV).setImageResource(R.drawable.ic_copetalks)
            findViewById<ImageView>(com.fentarex.app.R.id.iv_for_top_content).visibility = GONE
        }

        if (heading == "PopAnalytics")
        {
            findViewById<TextView>(com.fentarex.app.R.id.menuHeadingTV).visibility = View.GONE
            findViewById<ImageView>(com.fentarex.app.R.id.iv_for_top_content).visibility = View.VISIBLE
            findViewById<FrameLayout>(com.fentarex.app.R.id.frame_notifications).visibility = View.GONE
            findViewById<ImageView>(com.fentarex.app.R.id.iv_for_top_content).layoutParams.height = 100
            findViewById<ImageView>(com.fentarex.app.R.id.iv_for_top_content).layoutParams.width = 480
            findViewById<ImageView>(com.fentarex.app.R.id.iv_for_top_content).requestLayout()
            findViewById<ImageView>(com.fentarex.app.R.id.iv_for_top_content).setBackgroundResource(R.drawable.true_view_ic)

            findViewById<FrameLayout>(com.fentarex.app.R.id.frame_layout_icons).visibility = View.GONE
            findViewById<LinearLayout>(com.fentarex.app.R.id.headingc).visibility = View.GONE
        }

        if (heading == "iCommit") {
            findViewById<TextView>(com.fentarex.app.R.id.menuHeadingTV).visibility = View.GONE
            findViewById<ImageView>(com.fentarex.app.R.id.iv_for_top_content).visibility = View.VISIBLE
            findViewById<FrameLayout>(com.fentarex.app.R.id.frame_notifications).visibility = View.GONE
            findViewById<ImageView>(com.fentarex.app.R.id.iv_for_top_content).layoutParams.height = 90
            findViewById<ImageView>(com.fentarex.app.R.id.iv_for_top_content).layoutParams.width = 320
            findViewById<ImageView>(com.fentarex.app.R.id.iv_for_top_content).requestLayout()
            findViewById<ImageView>(com.fentarex.app.R.id.iv_for_top_content).setBackgroundResource(R.drawable.i_commit_title)

            findViewById<FrameLayout>(com.fentarex.app.R.id.frame_layout_icons).visibility = View.GONE
            findViewById<LinearLayout>(com.fentarex.app.R.id.headingc).visibility = View.GONE
        }

        // Runs last, so the frame_layout_icons and headingc visibility it sets is what remains
        // once this call returns, whatever the heading blocks above chose.
        if (!sponsor.isNullOrEmpty()) {
            findViewById<TextView>(com.fentarex.app.R.id.menuSponsoredTV).visibility = View.VISIBLE
            findViewById<TextView>(com.fentarex.app.R.id.menuSponsoredTV).text = "Sponsored by " + "" + sponsor


            // Only an exact "" takes the no-icon path; a null sponserImage goes to the Glide
            // branch.
            if (sponserImage == "") {
                findViewById<FrameLayout>(com.fentarex.app.R.id.frame_layout_icons).visibility = View.VISIBLE
                findViewById<LinearLayout>(com.fentarex.app.R.id.headingc).visibility = View.VISIBLE
                findViewById<ImageView>(com.fentarex.app.R.id.iconIV_sponsered_top).visibility = View.GONE
                findViewById<ImageView>(com.fentarex.app.R.id.iv_for_top_content).visibility = View.GONE
            } else {
                findViewById<FrameLayout>(com.fentarex.app.R.id.frame_layout_icons).visibility = View.VISIBLE
                findViewById<LinearLayout>(com.fentarex.app.R.id.headingc).visibility = View.VISIBLE
                findViewById<ImageView>(com.fentarex.app.R.id.iconIV_sponsered_top).visibility = View.VISIBLE
                Glide.with(this@DashboardActivity)
                        .load(sponserImage)
                        .into(findViewById<ImageView>(com.fentarex.app.R.id.iconIV_sponsered_top))
                findViewById<ImageView>(com.fentarex.app.R.id.iv_for_top_content).visibility = GONE
            }

        } else {
            findViewById<FrameLayout>(com.fentarex.app.R.id.frame_layout_icons).visibility = View.VISIBLE
            findViewById<LinearLayout>(com.fentarex.app.R.id.headingc).visibility = View.VISIBLE
            findViewById<TextView>(com.fentarex.app.R.id.menuSponsoredTV).visibility = View.GONE
            findViewById<ImageView>(com.fentarex.app.R.id.iconIV_sponsered_top).visibility = View.GONE

        }
    }

    /**
     * Open drawer
     */
    fun openDrawer(gravity: Int = Gravity.START) {
        // DrawerLayout throws IllegalArgumentException when no drawer has the given gravity; the
        // default is START.
        findViewById<DrawerLayout>(com.fentarex.app.R.id.drawerLayout).openDrawer(gravity)
    }

    /**
     * Close drawer
     */
    fun closeDrawer(gravity: Int = Gravity.START) {
        // Same gravity rule as openDrawer.
        findViewById<DrawerLayout>(com.fentarex.app.R.id.drawerLayout).closeDrawer(gravity)
    }


    /**
     * Add a channel to layout
     *
     * @param channel that needs to be added
     * @param pos position used to set up the horizontal menu when the channel is clicked
     */
    private fun addChannelToLayout(channel: Channel, pos: Int) {
        // Inflated with a null parent, so layout attributes on the item's root are not applied;
        // addView at the end attaches it with the container's default params.
        val inflator: LayoutInflater = layoutInflater
        var v: View? = inflator.inflate(R.layout.item_menu_channel, null)
        if (v != null) {
            if (channel.name.equals(getString(R.string.CopeCasts))) {
                v!!.findViewById<ImageView>(com.fentarex.app.R.id.iconIV).setImageResource(R.drawable.copemedia_icon)
            } else if (channel.name.equals(getString(R.string.CopeTalks))) {
                v!!.findViewById<ImageView>(com.fentarex.app.R.id.iconIV).setImageResource(R.drawable.ic_copetalks)
            } else if (channel.name.equals(getString(R.string.FlowCasts))) {
                // The FlowCasts entry also changes the header's menuIconIV as soon as the entry is
                // added, not only when it is clicked.
                findViewById<ImageView>(com.fentarex.app.R.id.menuIconIV).setImageResource(R.drawable.audio)
                findViewById<ImageView>(com.fentarex.app.R.id.menuIconIV).visibility = View.VISIBLE
                v!!.findViewById<ImageView>(com.fentarex.app.R.id.iconIV).setImageResource(R.drawable.audio)
            } else {
                // Channels that are not built in must have a non-null image; the !! throws
                // otherwise.
                Log.e("fefewrfrwe", channel.image!!)
                Glide.with(applicationContext).load(channel.image).into(v.findViewById<ImageView>(com.fentarex.app.R.id.iconIV))
            }
            val heading = v.findViewById(com.fentarex.app.R.id.headingTV) as TextView
            heading.text = channel.name

            // Any image longer than 5 characters is loaded over the icon set above, built-in
            // channels included. For example, "a.png" (5 characters) is skipped and "ab.png" is
            // loaded.
            if (channel.image != null && channel.image!!.length > 5) {
                Glide.with(applicationContext).load(channel.image).into(v.findViewById<ImageView>(com.fentarex.app.R.id.iconIV))
            }
            //Check for sponsorship
            val sponsorship: Sponsorship? = channel.sponsorship
            // With a sponsorship both the text and the icon are shown, and its image is passed to
            // Glide without checking it.
            if (sponsorship != null) {
                val tv = v.findViewById(com.fentarex.app.R.id.sponsoredTV) as TextView
                tv.text = "Sponsored by " + "" + sponsorship.name
                val ivSponsor = v!!.findViewById<ImageView>(com.fentarex.app.R.id.iconIV_sponsered)
                ivSponsor.visibility = View.VISIBLE
                Glide.with(applicationContext).load(sponsorship.image).into(ivSponsor)
            } else {
                v.findViewById<TextView>(com.fentarex.app.R.id.sponsoredTV).visibility = View.GONE
                v.findViewById<ImageView>(com.fentarex.app.R.id.iconIV_sponsered).visibility = View.GONE
            }

            //Program the click listener
            v.setOnClickListener {
                // The click requires a non-null channel name.
                Log.e("Quit", channel.name!!)
                // Shown before setUpHeader runs, so setUpHeader can still hide it for the headings
                // that need it gone.
                findViewById<LinearLayout>(com.fentarex.app.R.id.horizontalMenuLayout).visibility = View.VISIBLE
                setTopContent(false)
                // Stays "" when there is no sponsorship or its image is "", which makes
                // setUpHeader skip the sponsor icon.
                var sponImage = ""
                closeDrawer()
                // pos is captured when the entry is created, so it must match the entry's place in
                // the menu at that time.
                setUpHorizontalMenu(pos)

                // A null sponsorship throws at the !!; the catch keeps sponImage as "".
                try {
                    if (channel.sponsorship!!.image != "")
                        sponImage = channel.sponsorship!!.image.toString()
                } catch (e: Exception) {
                }
                // Header set from the channel first. The built-in channels below call setUpHeader
                // again with their own heading and a null sponsor, which replaces this header and
                // removes the sponsor line.
                setUpHeader(channel.name, channel.image, channel.sponsorship?.name, "1", sponImage)


                if (channel.name == getString(R.string.CopeCasts)) {
                    replaceFragment(CopeMediaFragment.newInstance("CopCasts"), CopeMediaFragment::class.java.name, true)
                } else if (channel.name == getString(R.string.CopeTalks)) {

                    setUpHeader(getString(R.string.CopeTalks), getString(R.string.CopeTalks), null, "1")
                    replaceFragment(CopeTalksFragment.newInstance(), CopeTalksFragment::class.java.name, true)
                } else if (channel.name == getString(R.string.FlowCasts)) {

                    setUpHeader(getString(R.string.FlowCasts), getString(R.string.FlowCasts), null, "1")
                    replaceFragment(PopAudioFragmentNew.newInstance("PopAudio"), PopAudioFragmentNew::class.java.name, true)
                } else {
                    replaceFragment(ChannelContentFragment.newInstance(channel), ChannelContentFragment::class.java.name, true)
                }
            }
            //Add channel to layout
            findViewById<LinearLayout>(com.fentarex.app.R.id.channelsLayout).addView(v)

        }
    }

}
