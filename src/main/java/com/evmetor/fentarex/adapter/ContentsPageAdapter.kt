/*
 * Pages through channel content items, creating one detail fragment per item labelled with the
 * channel's name. The page count tracks the size of the content list.
 */
package com.evmetor.fentarex.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.evmetor.fentarex.fragments.TopContentDetailFragment
import com.evmetor.fentarex.model.Channel
import com.evmetor.fentarex.model.ChannelContent

class ContentsPageAdapter(val fm: FragmentManager,val channelContent : List<ChannelContent>, val channel: Channel) : FragmentStatePagerAdapter(fm,BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
{
    override fun getItem(position: Int): Fragment
    {
        // channel.name must be non-null, or the !! throws NullPointerException as soon as any page
        // is created.
        return TopContentDetailFragment.newInstance(channel.name!!,channelContent[position])
    }

    override fun getCount(): Int
    {
        // An empty content list gives a pager with no pages.
        return channelContent.size
    }


}
