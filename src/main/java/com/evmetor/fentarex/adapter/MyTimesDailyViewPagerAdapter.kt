/*
 * Shows daily minutes as pager pages in the same layout used for check-ins. The progress depends
 * on checkValue: "global" and "all" fill the bar, "my" shows the first entry's value divided by
 * the second's, and any other value leaves both progress and progress colour unset. The label
 * colour is set for every page, but its text comes from the layout.
 */
package com.evmetor.fentarex.adapter

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter

import com.evmetor.fentarex.R
import com.evmetor.fentarex.model.ShowMinutesData
import com.progress.progressview.ProgressView

import java.util.ArrayList

/**
 * Adapter used to display my copes times session data.
 */
class MyTimesDailyViewPagerAdapter(
    var context: Context,
    var oneDayList: ArrayList<ShowMinutesData>,
    var selectedColor: String
) : PagerAdapter() {

    override fun getCount(): Int {
        return oneDayList.size
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun instantiateItem(collection: ViewGroup, position: Int): Any {
        val inflater = LayoutInflater.from(context)
        val layout = inflater.inflate(R.layout.my_copes_times_adapter, null) as ViewGroup
        // The value text is taken from the entry at this position, while the "my" ratio below
        // always reads entries 0 and 1.
        val valueCheckString = oneDayList[position].minutesValueString.toString()
        layout.findViewById<TextView>(com.fentarex.app.R.id.percentageTV_adapter).text = valueCheckString
        Log.e("value22",oneDayList[position].toString())
        // This runs before the branches, so every page gets the label colour whatever its
        // checkValue.
        layout.findViewById<TextView>(com.fentarex.app.R.id.textView611).setTextColor(Color.parseColor(selectedColor))
        /** Setting 100% progress to progressView for day = global**/
        if(oneDayList[position].checkValue.equals("global",ignoreCase = false))
        {
            // The "global" test is a separate if, not part of the chain below. A "global" entry
            // still goes through the "all" and "my" tests, fails both, and nothing more is
            // applied.
            layout.findViewById<ProgressView>(com.fentarex.app.R.id.progressView_value).setProgress(1.0f)
            layout.findViewById<ProgressView>(com.fentarex.app.R.id.progressView_value).setProgressColor(Color.parseColor(selectedColor))
        }
        /** Setting 100% progress to progressView for day = all**/
        if(oneDayList[position].checkValue.equals("all",ignoreCase = false))
        {
            // The matching is case-sensitive, so values such as "All" or "MY" fall through every
            // branch.
            layout.findViewById<ProgressView>(com.fentarex.app.R.id.progressView_value).setProgress(1.0f)
            layout.findViewById<ProgressView>(com.fentarex.app.R.id.progressView_value).setProgressColor(Color.parseColor(selectedColor))
        }
        /** Setting progress value which is calculated dynamically for day = my**/
        else if (oneDayList[position].checkValue.equals("my",ignoreCase = false))
        {
            // Starting from "0" means a failed division leaves the bar empty. For example, entries
            // "45" and "90" give "0.5" and a half-filled bar. A null or non-numeric value, or a
            // list with fewer than two entries, throws and is caught, leaving "0". A zero divisor
            // yields Infinity or NaN instead of throwing.
            var tempPercentage ="0"
            try {
                tempPercentage =
                ((oneDayList[0].minutesValueString!!.toFloat()/oneDayList[1].minutesValueString!!.toFloat())).toString()
            }catch (e:Exception){}
            Log.e("Checkjlk","JHH"+ tempPercentage.toFloat())
            // The ratio is parsed back from its string form, which always succeeds because it is
            // either "0" or a Float's own text.
            layout.findViewById<ProgressView>(com.fentarex.app.R.id.progressView_value).setProgress(tempPercentage.toFloat())
            layout.findViewById<ProgressView>(com.fentarex.app.R.id.progressView_value).setProgressColor(Color.parseColor(selectedColor))
        }
        // The page is attached before it is returned, as PagerAdapter expects of instantiateItem.
        collection.addView(layout)
        return layout
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj
    }
}
