/*
 * Shows a list of ChannelContentPopTimes as rows. Each row loads the item's image with Glide, puts
 * its title in the description text, and passes taps to the fragment's showData. The channel name
 * arrives later: the view model returns an observable for the item's channel, and the row's name
 * text is filled in when that observable emits. Each holder keeps a callback that removes the
 * observer from its previous bind, so a recycled row does not receive a name meant for the item it
 * showed before.
 */
package com.evmetor.fentarex.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.evmetor.fentarex.R
import com.evmetor.fentarex.fragments.CopeTimesFragment
import com.evmetor.fentarex.model.ChannelContentPopTimes
import com.evmetor.fentarex.viewmodel.PopTimesContentsViewModel

class RVTopContentAdapterPopTimes(private val context: Context,
                                  var topContentList: ArrayList<ChannelContentPopTimes>,
                                  private var popTimeModel: PopTimesContentsViewModel,
                                  private var viewLifeCycle: LifecycleOwner,
                                  private var popTimesFragment: CopeTimesFragment)
    : RecyclerView.Adapter<RVTopContentAdapterPopTimes.MyViewHolder>() {


    /**
     * Caches the row's views. clearName removes the observer registered by the last bind, and is
     * null when no observer is attached.
     */
    class MyViewHolder(itemView: View ) : RecyclerView.ViewHolder(itemView)  {
        var tv_title =  itemView.findViewById<View>(R.id.tv_title) as TextView
        var tv_name =  itemView.findViewById<View>(R.id.tv_name) as TextView
        var tv_description =  itemView.findViewById<View>(R.id.tv_description) as TextView
        var iv_articles_images = itemView.findViewById<View>(R.id.iv_articles_images) as AppCompatImageView
        var linear_click = itemView.findViewById<View>(R.id.linear_click) as LinearLayout
        var clearName: (() -> Unit)? = null
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder  {
        // Passing a null parent means the layout_* attributes on the layout's root element are not
        // applied.
        val inflater: View = LayoutInflater.from(context).inflate(R.layout.rvtopcontent_adapterpoptimes, null)
        return MyViewHolder(inflater)
    }

    override fun getItemCount(): Int {
        return topContentList.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        Glide.with(context).load(topContentList[position].image).into(holder.iv_articles_images)
        holder.tv_description.text = topContentList[position].title

        // The tap handler uses the position given to this bind and sends that item to the
        // fragment.
        holder.linear_click.setOnClickListener {
            popTimesFragment.showData(topContentList[position])
        }

        // The old observer has to be detached before a new one is attached, or earlier lookups
        // would keep writing names into this reused row.
        holder.clearName?.invoke()
        holder.clearName = null

        try {
            // Show the channel's name once it has been looked up
            val nameData = popTimeModel.getSingleChannelNameMethod(topContentList[position].channel!!)
            // Shows only the first entry of the emitted list. An empty list throws, the exception
            // is caught, and the text stays unchanged.
            val nameObserver = Observer<Any?> { list ->
                    val channelName = list as ArrayList<String>
                    try {
                        holder.tv_name.text = channelName[0].toString()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            // The observation is tied to viewLifeCycle, so it also stops when that owner is
            // destroyed.
            nameData.observe(viewLifeCycle, nameObserver)
            holder.clearName = { nameData.removeObserver(nameObserver) }
        } catch (e:Exception){
            e.printStackTrace()

        }


    }


}
