/*
 * Declares two no-argument callbacks: a click handler and a close-screen handler.
 */
package com.evmetor.fentarex.interfaces

interface PopMediaFullClickListener {
    fun clickListener()
    fun closeScreen()
}
