/*
 * Builds a swipeable pager with one detail fragment per media content item. Each page is made from
 * the list element at its position, and the page count follows the list size, so an empty list
 * shows no pages.
 */
package com.evmetor.fentarex.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.evmetor.fentarex.fragments.TopConentCopeMediaFragment
import com.evmetor.fentarex.model.Channel
import com.evmetor.fentarex.model.CopeMediaContent

/**
 * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page reaches the resumed state.
 * Off-screen pages stay started, and the state adapter may destroy them and save their state.
 */
class ContentsCopeMediaPagerAdapter(val fm: FragmentManager, val channelContent : List<CopeMediaContent>, val channel: Channel) : FragmentStatePagerAdapter(fm,BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
{
    override fun getItem(position: Int): Fragment
    {
        // Every page gets the same fixed label, so pages differ only by their content item.
        return TopConentCopeMediaFragment.newInstance("CopeMeida",channelContent[position])
    }
    override fun getCount(): Int
    {
        return channelContent.size
    }
}
