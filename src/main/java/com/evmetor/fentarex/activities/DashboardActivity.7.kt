package com.evmetor.fentarex.activities

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.evmetor.fentarex.R
import com.evmetor.fentarex.fragments.ChannelContentFragment
import com.evmetor.fentarex.fragments.CopeMediaFragment
import com.evmetor.fentarex.fragments.ExploreFragment
import com.evmetor.fentarex.fragments.PopAudioFragmentNew
import com.evmetor.fentarex.fragments.TopContentPagerFragment
import com.evmetor.fentarex.fragments.copeTalks.CopeTalksFragment
import com.evmetor.fentarex.model.Channel

/**
 * Builds the horizontal menu from one of two lists. For the selected entry it sets the header and
 * swaps in the matching fragment. Both builders write into the same horizontalMenuLayout, so
 * whichever ran last owns the row.
 */
class DashboardActivity : AppCompatActivity() {


    /**
     * Chooses how the selected entry is routed. When true, every entry except CopeTalks and
     * Explore opens TopContentPagerFragment under the top content title. When false, the header is
     * taken from the channel's own name, image and sponsorship.
     */
    private var isTopContent: Boolean = true
    /**
     * Stays -1 until an in-range entry is selected, then holds that entry's index. A position
     * outside the list leaves it unchanged.
     */
    private var menuPosition: Int = -1
    private var channelsList: ArrayList<Channel> = ArrayList()
    /**
     * Must be assigned before topContentListMethod runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var topContentDataList: ArrayList<Channel>

    /**
     * Rebuilds the whole menu on every call, highlighting the entry at position and showing its
     * fragment. With an empty list, or a position outside 0 until size, the row is cleared and
     * refilled with nothing highlighted, and the current fragment stays.
     */
    fun topContentListMethod(position: Int) {
        // Cleared first so a rebuild does not append a second copy of every entry.
        findViewById<LinearLayout>(com.fentarex.app.R.id.horizontalMenuLayout).removeAllViews()
        notificationVisibility()

        for (i in 0 until topContentDataList.size) {
            val view = layoutInflater.inflate(R.layout.item_horizontal_menu, null)
            view.findViewById<TextView>(com.fentarex.app.R.id.horizontalMenuTV).text = topContentDataList[i].name
            if (i == position) {
                view.findViewById<TextView>(com.fentarex.app.R.id.horizontalMenuTV).setTextColor(
                    ContextCompat.getColor(
                        this@DashboardActivity,
                        R.color.black
                    )
                )
                view.findViewById<FrameLayout>(com.fentarex.app.R.id.highlighterLayout).visibility = View.VISIBLE

                if (isTopContent) {
                    // Matched against the string resource text, while Explore below is matched
                    // against a fixed literal.
                    if (topContentDataList[i].name.equals(getString(R.string.CopeTalks))) {
                        menuPosition = position
                        setUpHeader(
                            getString(R.string.CopeTalks),
                            getString(R.string.CopeTalks),
                            null,
                            "1",
                            null
                        )
                        CopeTalksFragment.newInstance()
                            .also { replaceFragment(it, CopeTalksFragment::class.java.name, true) }
                    } else {
                        // A literal, unlike the resource-based names, so any other spelling of
                        // this name falls through to TopContentPagerFragment.
                        if (topContentDataList[i].name.equals("Explore")) {
                            menuPosition = position
                            setUpHeader(
                                getString(R.string.top_content_title),
                                null,
                                null,
                                "0",
                                null
                            )
                            ExploreFragment.newInstance().also {
                                replaceFragment(
                                    it,
                                    ExploreFragment::class.java.name,
                                    true
                                )
                            }
                        } else {
                            menuPosition = position
                            setUpHeader(
                                getString(R.string.top_content_title),
                                null,
                                null,
                                "0",
                                null
                            )
                            TopContentPagerFragment.newInstance(topContentDataList[i]).also {
                                replaceFragment(
                                    it,
                                    TopContentPagerFragment::class.java.name,
                                    true
                                )
                            }
                        }
                    }
                } else {
                    // Set before the header is built, so every branch below records the selection,
                    // including CopeTalks, which does not set it again.
                    menuPosition = position
                    // Empty when the channel has no sponsorship or no sponsor image
                    val sponsorImage = try {
                        if (topContentDataList[i].sponsorship!!.image != "") {
                            topContentDataList[i].sponsorship!!.image.toString()
                        } else {
                            ""
                        }
                    } catch (e: Exception) {
                        ""
                    }
                    // Header from the channel itself. The CopeTalks and Explore branches below
                    // call setUpHeader again and replace it.
                    setUpHeader(
                        topContentDataList[i].name,
                        topContentDataList[i].image,
                        topContentDataList[i].sponsorship?.name,
                        "1",
                        sponsorImage
                    )
                    // Checked before CopeTalks and Explore, so a channel whose name equals the
                    // CopeCasts text always opens CopeMediaFragment.
                    if (topContentDataList[i].name.equals(getString(R.string.CopeCasts))) {
                        CopeMediaFragment.newInstance("CopeMedia").also {
                            replaceFragment(
                                it,
                                CopeMediaFragment::class.java.name,
                                true
                            )
                        }
                    } else {
                        if (topContentDataList[i].name.equals(getString(R.string.CopeTalks))) {
                            setUpHeader(
                                getString(R.string.CopeTalks),
                                getString(R.string.CopeTalks),
                                null,
                                "1",
                                null
                            )
                            CopeTalksFragment.newInstance()
                                .also {
                                    replaceFragment(
                                        it,
                                        CopeTalksFragment::class.java.name,
                                        true
                                    )
                                }
                        } else {
                            if (topContentDataList[i].name.equals("Explore")) {
                                menuPosition = position
                                setUpHeader(
                                    getString(R.string.top_content_title),
                                    null,
                                    null,
                                    "0",
                                    null
                                )
                                ExploreFragment.newInstance().also {
                                    replaceFragment(
                                        it,
                                        ExploreFragment::class.java.name,
                                        true
                                    )
                                }
                            } else {
                                ChannelContentFragment.newInstance(topContentDataList[i]).also {
                                    replaceFragment(
                                        it,
                                        ChannelContentFragment::class.java.name,
                                        true
                                    )
                                }
                            }
                        }
                    }
                }

            } else {
                view.findViewById<TextView>(com.fentarex.app.R.id.horizontalMenuTV).setTextColor(
                    ContextCompat.getColor(
                        this@DashboardActivity,
                        R.color.grey
                    )
                )
                view.findViewById<FrameLayout>(com.fentarex.app.R.id.highlighterLayout).visibility = View.INVISIBLE
            }

            // The listener captures this entry's index. A click re-runs the whole method with it,
            // so the row is redrawn and the fragment replaced even when the clicked entry was
            // already selected.
            view.setOnClickListener {
                topContentListMethod(i)
            }
            findViewById<LinearLayout>(com.fentarex.app.R.id.horizontalMenuLayout).addView(view)
        }
    }

    /**
     * Same flow as topContentListMethod but over channelsList, with extra routing for FlowCasts.
     * Without an argument the first channel is selected.
     */
    fun setUpHorizontalMenu(position: Int = 0) {
        findViewById<LinearLayout>(com.fentarex.app.R.id.horizontalMenuLayout).removeAllViews()
        notificationVisibility()

        // channelsList starts empty, so until it is filled this call only clears the row.
        for (i in 0 until channelsList.size) {
            val view = layoutInflater.inflate(R.layout.item_horizontal_menu, null)
            view.findViewById<TextView>(com.fentarex.app.R.id.horizontalMenuTV).text = channelsList[i].name
            if (i == position) {
                view.findViewById<TextView>(com.fentarex.app.R.id.horizontalMenuTV).setTextColor(
                    ContextCompat.getColor(
                        this@DashboardActivity,
                        R.color.black
                    )
                )
                view.findViewById<FrameLayout>(com.fentarex.app.R.id.highlighterLayout).visibility = View.VISIBLE

                if (isTopContent) {
                    if (channelsList[i].name.equals(getString(R.string.CopeTalks))) {
                        menuPosition = position
                        setUpHeader(
                            getString(R.string.CopeTalks),
                            getString(R.string.CopeTalks),
                            null,
                            "1",
                            null
                        )
                        CopeTalksFragment.newInstance()
                            .also { replaceFragment(it, CopeTalksFragment::class.java.name, true) }
                    } else {
                        if (channelsList[i].name.equals("Explore")) {
                            menuPosition = position
                            setUpHeader(
                                getString(R.string.top_content_title),
                                null,
                                null,
                                "0",
                                null
                            )
                            ExploreFragment.newInstance().also {
                                replaceFragment(
                                    it,
                                    ExploreFragment::class.java.name,
                                    true
                                )
                            }
                        } else {
                            menuPosition = position
                            setUpHeader(
                                getString(R.string.top_content_title),
                                null,
                                null,
                                "0",
                                null
                            )
                            TopContentPagerFragment.newInstance(channelsList[i]).also {
                                replaceFragment(
                                    it,
                                    TopContentPagerFragment::class.java.name,
                                    true
                                )
                            }
                        }
                    }
                } else {
                    // Set before the header is built, so the CopeTalks and FlowCasts branches
                    // below keep this selection without setting it themselves.
                    menuPosition = position
                    // Empty when the channel has no sponsorship or no sponsor image
                    val sponsorImage = try {
                        if (channelsList[i].sponsorship!!.image != "") {
                            channelsList[i].sponsorship!!.image.toString()
                        } else {
                            ""
                        }
                    } catch (e: Exception) {
                        ""
                    }
                    // Header from the channel itself. The CopeTalks, FlowCasts and Explore
                    // branches below call setUpHeader again and replace it.
                    setUpHeader(
                        channelsList[i].name,
                        channelsList[i].image,
                        channelsList[i].sponsorship?.name,
                        "1",
                        sponsorImage
                    )
                    // Checked first, so a channel whose name equals the CopeCasts text opens
                    // CopeMediaFragment whatever else it matches.
                    if (channelsList[i].name.equals(getString(R.string.CopeCasts))) {
                        CopeMediaFragment.newInstance("CopeMedia").also {
                            replaceFragment(
                                it,
                                CopeMediaFragment::class.java.name,
                                true
                            )
                        }
                    } else {
                        if (channelsList[i].name.equals(getString(R.string.CopeTalks))) {
                            setUpHeader(
                                getString(R.string.CopeTalks),
                                getString(R.string.CopeTalks),
                                null,
                                "1",
                                null
                            )
                            CopeTalksFragment.newInstance()
                                .also {
                                    replaceFragment(
                                        it,
                                        CopeTalksFragment::class.java.name,
                                        true
                                    )
                                }
                        } else {
                            // Matched before Explore, so this channel opens PopAudioFragmentNew
                            // with "PopAudio" and gets a header with an empty sponsor image rather
                            // than null.
                            if (channelsList[i].name.equals(getString(R.string.FlowCasts))) {
                                setUpHeader(
                                    getString(R.string.FlowCasts),
                                    getString(R.string.FlowCasts),
                                    null,
                                    "1",
                                    ""
                                )
                                PopAudioFragmentNew.newInstance("PopAudio")
                                    .also {
                                        replaceFragment(
                                            it,
                                            PopAudioFragmentNew::class.java.name,
                                            true
                                        )
                                    }
                            } else {


                                if (channelsList[i].name.equals("Explore")) {
                                    menuPosition = position
                                    setUpHeader(
                                        getString(R.string.top_content_title),
                                        null,
                                        null,
                                        "0",
                                        null
                                    )
                                    ExploreFragment.newInstance().also {
                                        replaceFragment(
                                            it,
                                            ExploreFragment::class.java.name,
                                            true
                                        )
                                    }
                                } else {
                                    if (channelsList[i].name.equals(getString(R.string.FlowCasts))) {
                                        menuPosition = position
                                        setUpHeader(
                                            getString(R.string.FlowCasts),
                                            getString(R.string.FlowCasts),
                                            null,
                                            "1",
                                            null)
                                        PopAudioFragmentNew.newInstance("CopCasts")
                                            .also {
                                                replaceFragment(
                                                    it,
                                                    PopAudioFragmentNew::class.java.name,
                                                    true
                                                )
                                            }
                                    } else {
                                        ChannelContentFragment.newInstance(channelsList[i]).also {
                                            replaceFragment(
                                                it,
                                                ChannelContentFragment::class.java.name,
                                                true
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                view.findViewById<TextView>(com.fentarex.app.R.id.horizontalMenuTV).setTextColor(
                    ContextCompat.getColor(
                        this@DashboardActivity,
                        R.color.grey
                    )
                )
                view.findViewById<FrameLayout>(com.fentarex.app.R.id.highlighterLayout).visibility = View.INVISIBLE
            }

            // Re-runs setUpHorizontalMenu rather than topContentListMethod, so after a click the
            // row is still built from channelsList.
            view.setOnClickListener {
                setUpHorizontalMenu(i)
            }
            findViewById<LinearLayout>(com.fentarex.app.R.id.horizontalMenuLayout).addView(view)
        }
    }

}
