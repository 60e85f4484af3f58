package com.evmetor.fentarex.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * The parent supplies layout params, and by default the caller attaches the view.
 */
fun ViewGroup.inflate(layoutRes: Int, attachToRoot: Boolean = false): View {
    return LayoutInflater.from(context).inflate(layoutRes,this,attachToRoot)
}
