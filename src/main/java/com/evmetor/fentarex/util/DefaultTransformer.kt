package com.evmetor.fentarex.util

import android.view.View
import androidx.viewpager.widget.ViewPager

class DefaultTransformer : ViewPager.PageTransformer {
    override fun transformPage(view: View, position: Float) {
        view.apply {
            // Alpha falls linearly with distance from the centre: position 0.5 or -0.5 gives 0.5,
            // and pages beyond one page away are hidden.
            val alphaValue = when {
                position >= 0f && position <= 1f -> 1 - position
                position > -1f && position < 0f -> position + 1
                else -> 0f
            }
            alpha = alphaValue
            // Counteract the default slide transition
            translationX = width * -position
            //set Y position to swipe in from top
            translationY = height * position
        }
    }//transformPage
}
