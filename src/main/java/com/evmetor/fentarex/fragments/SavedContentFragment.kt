/*
 * Lists the user's saved articles and lets them open each one. setupViews reads the list from
 * CommonFunctions.getAllSavedContent and inflates one item_saved_list row per entry into
 * savedContentLayout. Tapping a row replaces this screen with ContentDetailFragment for that item.
 * A back-press callback restarts DashboardActivity in a new, cleared task instead of popping the
 * back stack.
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

import com.bumptech.glide.Glide
import com.evmetor.fentarex.R
import com.evmetor.fentarex.activities.DashboardActivity
import com.evmetor.fentarex.model.ChannelContent
import com.evmetor.fentarex.util.CommonFunctions

class SavedContentFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        // Enabled from creation. FLAG_ACTIVITY_NEW_TASK with CLEAR_TASK discards the current task,
        // so back leads to a fresh dashboard rather than the previous fragment.
        val callback=object: OnBackPressedCallback(true){
            override fun handleOnBackPressed() {

                Log.e("Check","hello")
                val first = Intent(context, DashboardActivity::class.java)
                first.putExtra("IS_COMING_FROM_LOGIN", false)
                first.putExtra("reditrectionValue", "")
                first.putExtra("redirectionType", "")
                first.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(first)

            }
        }
        // Registered with the fragment as lifecycle owner, so the callback only intercepts back
        // while this fragment is at least started.
        requireActivity().onBackPressedDispatcher.addCallback(this, callback)
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_saved_content, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs before toggleHeader; the row list does not depend on the header state.
        setupViews()
        (activity as DashboardActivity).toggleHeader()
        activity?.findViewById<LinearLayout>(R.id.horizontalMenuLayout)?.visibility = View.GONE

    }

    private fun setupViews() {
        val list: ArrayList<ChannelContent> = CommonFunctions.getAllSavedContent(context!!)
        // The layout's existing children are cleared only when there is something to show, so an
        // empty list keeps whatever the layout declares.
        if (list.isNotEmpty()) {
            requireView().findViewById<LinearLayout>(com.fentarex.app.R.id.savedContentLayout).removeAllViews()
        }
        for (item in list) {
            // Inflated without a parent; addView below attaches each row.
            val viewItem = layoutInflater.inflate(R.layout.item_saved_list, null)

            val title = viewItem.findViewById<TextView>(com.fentarex.app.R.id.channelNameTV)
            val heading = viewItem.findViewById<TextView>(com.fentarex.app.R.id.headingTV)
            val icon= viewItem.findViewById<ImageView>(com.fentarex.app.R.id.iconIV)
            title.text = item.channelName
            heading.text = item.title
            // Rows whose type is null or empty keep the text from the item layout.
            if (item.type != null && !item.type.equals(""))
                viewItem.findViewById<TextView>(com.fentarex.app.R.id.txContentType).text =
                    item.type


            Glide.with(context!!).load(item.image).into(icon)
            // Each listener captures its own item, so a tap opens the matching saved entry.
            viewItem.setOnClickListener {
                (activity as DashboardActivity).replaceFragment(
                    ContentDetailFragment.newInstance(item, true),
                    ContentDetailFragment::class.java.name
                )

            }
            // Rows are appended in the order getAllSavedContent returns them.
            requireView().findViewById<LinearLayout>(com.fentarex.app.R.id.savedContentLayout).addView(viewItem)

        }

    }

    companion object {
        fun newInstance(): SavedContentFragment {
            return SavedContentFragment()
        }
    }
}
