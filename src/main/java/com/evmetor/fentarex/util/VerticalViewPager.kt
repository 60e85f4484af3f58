package com.evmetor.fentarex.util

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class VerticalViewPager @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null) :
    ViewPager(context!!, attrs) {

    init {
        // The majority of the magic happens here
        setPageTransformer(false, DefaultTransformer())
    }

    // Swaps the X and Y coordinates so vertical swipes are handled as horizontal ones
    private fun swapTouchEvent(event: MotionEvent): MotionEvent {
        val width = width.toFloat()
        val height = height.toFloat()
        // Each coordinate is scaled to the other axis's size: on a 1080x1920 view, y=480 becomes
        // x=480/1920*1080=270.
        event.setLocation(event.y / height * width, event.x / width * height)
        return event
    }


    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        val intercepted = super.onInterceptTouchEvent(swapTouchEvent(event))
        // A second swap restores the original coordinates, because the mapping is its own inverse.
        swapTouchEvent(event)
        // Return untouched event cause it may trigger clicks and child gestures
        return intercepted
    }

    /**
     * This event is not swapped back after handling.
     */
    override fun onTouchEvent(ev: MotionEvent) = super.onTouchEvent(swapTouchEvent(ev))
}
