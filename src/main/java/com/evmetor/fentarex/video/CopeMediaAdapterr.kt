/*
 * Supplies a fragment-state pager adapter whose page count equals the size of the given
 * CopeMediaContent list. Only the current page's fragment is brought to the resumed state.
 */
package com.evmetor.fentarex.video

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.evmetor.fentarex.model.CopeMediaContent

public class CopeMediaAdapterr(val fm: FragmentManager, val channelContent: List<CopeMediaContent>) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getItem(position: Int): Fragment {
        TODO("Not yet implemented")
    }

    //total number of panels
    override fun getCount() = channelContent.size
}
