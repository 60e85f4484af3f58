/*
 * Declares a single click callback that takes no arguments.
 */
package com.evmetor.fentarex.interfaces

interface CopeMediaClickListner {
    fun clickListener()
}
