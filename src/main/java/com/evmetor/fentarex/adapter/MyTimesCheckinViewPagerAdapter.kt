/*
 * Shows check-in figures as pager pages, each inflated from my_copes_times_adapter with the
 * entry's value as text, a ProgressView in the chosen colour and a fixed Checkins label. An entry
 * whose checkValue is exactly "all" draws a full bar. Any other entry shows the ratio of the
 * list's first value to its second. Pages are added to the container when instantiated and removed
 * when destroyed, and the page view itself serves as the key object.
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
 * Adapter used to display copes times session data.
 */
class MyTimesCheckinViewPagerAdapter(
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

    /**
     * Builds one page and attaches it itself. The returned view is the key that isViewFromObject
     * and destroyItem later receive.
     */
    override fun instantiateItem(collection: ViewGroup, position: Int): Any {
        val inflater = LayoutInflater.from(context)
        // Inflating with no parent leaves attachment to collection.addView below.
        val layout = inflater.inflate(R.layout.my_copes_times_adapter, null)as ViewGroup
        val valueCheckString = oneDayList[position].minutesValueString.toString()
        layout.findViewById<TextView>(com.fentarex.app.R.id.percentageTV_adapter).text = valueCheckString
        // The comparison is case-sensitive, so only the exact text "all" takes the full-bar
        // branch.
        if(oneDayList[position].checkValue.equals("all",ignoreCase = false))
        {
            // A progress of 1.0f draws the bar completely filled.
            layout.findViewById<ProgressView>(com.fentarex.app.R.id.progressView_value).setProgress(1.0f)
            layout.findViewById<ProgressView>(com.fentarex.app.R.id.progressView_value).setProgressColor(Color.parseColor(selectedColor))
        }
        else
        {

            /** Calculated value of percentage **/
            try {
                // The ratio always uses entries 0 and 1, whatever position is being bound; for
                // example "15" and "60" give 0.25. A null or non-numeric value, or a list shorter
                // than two, throws and is swallowed here, which leaves the progress unset. A zero
                // divisor does not throw for floats and yields Infinity or NaN.
                val tempPercentage = ((oneDayList[0].minutesValueString!!.toFloat() / oneDayList[1].minutesValueString!!.toFloat()))
                layout.findViewById<ProgressView>(com.fentarex.app.R.id.progressView_value).setProgress(tempPercentage)
            }catch (e:Exception)
            {
            }
            Log.e("Checkk",oneDayList.size.toString())
            // The colour is applied even when the ratio failed. selectedColor must be a colour
            // string that Color.parseColor accepts, or this throws IllegalArgumentException.
            layout.findViewById<ProgressView>(com.fentarex.app.R.id.progressView_value).setProgressColor(Color.parseColor(selectedColor))
        }
        layout.findViewById<TextView>(com.fentarex.app.R.id.textView611).setTextColor(Color.parseColor(selectedColor))
        layout.findViewById<TextView>(com.fentarex.app.R.id.textView611).text = "Checkins"
        collection.addView(layout)
        return layout
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // The identity check holds because instantiateItem returns the very view it added to the
        // container.
        return view === obj
    }
}
