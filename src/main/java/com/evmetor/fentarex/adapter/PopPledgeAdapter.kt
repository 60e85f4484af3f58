/*
 * Backs a pledge pager. Each page fragment gets its own pledge item, the whole list, its index,
 * the shared click listener and the full-screen mode string, all under a fixed page label.
 */
package com.evmetor.fentarex.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.evmetor.fentarex.fragments.PledgeFragmentContent
import com.evmetor.fentarex.interfaces.PopPledgeClickListener
import com.evmetor.fentarex.model.PopPledgeParcData

import java.util.ArrayList

/**
 * Only the visible page is resumed. Pages pushed off-screen can be destroyed with their state
 * saved and rebuilt later through getItem.
 */
class PopPledgeAdapter(val fm: FragmentManager, val channelContent: ArrayList<PopPledgeParcData>, var clickListener :PopPledgeClickListener, var popPledge_full_screen: String) : FragmentStatePagerAdapter(
    fm , FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getItem(position: Int): Fragment {
        return PledgeFragmentContent.newInstance("PopPledge",
            channelContent[position],channelContent,position,clickListener,popPledge_full_screen )
    }

    override fun getCount(): Int
    {
        // The count follows the list size, so an empty list shows no pages.
        return channelContent.size
    }
}
