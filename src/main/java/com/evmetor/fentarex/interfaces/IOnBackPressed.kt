/*
 * Declares a back-press callback whose implementers return a Boolean result.
 */
package com.evmetor.fentarex.interfaces

interface IOnBackPressed {
    fun onBackPressed(): Boolean
}
