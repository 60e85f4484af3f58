/*
 * Feeds a pager of sentiment analytics pages. Each page fragment receives its own item, the whole
 * list, its index, the shared click listener and the full-screen string, so every page reports to
 * the same listener and uses the same display mode.
 */
package com.evmetor.fentarex.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.evmetor.fentarex.fragments.popAnaylitics.PopAnayticsFragmentContent
import com.evmetor.fentarex.interfaces.PopAnayliticsClickListener
import com.evmetor.fentarex.model.PopAnayliticsSentimentData

import java.util.ArrayList

/**
 * Only the page on screen is resumed under BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT. Pages that leave
 * the screen can be destroyed and rebuilt through getItem.
 */
class CopeAnayliticsAdapter(val fm: FragmentManager, val channelContent: ArrayList<PopAnayliticsSentimentData>,var clickListener :PopAnayliticsClickListener, var popAnaylics_full_screen: String) : FragmentStatePagerAdapter(
    fm , FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getItem(position: Int): Fragment {
        // A new fragment is created on every call, so nothing is reused between calls for the same
        // position.
        return PopAnayticsFragmentContent.newInstance("PopMedia",
        channelContent[position],channelContent,position,clickListener,popAnaylics_full_screen )
    }

    override fun getCount(): Int
    {
        return channelContent.size
    }
}
