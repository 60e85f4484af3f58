/*
 * Declares a click callback that receives an Int position argument.
 */
package com.evmetor.fentarex.interfaces

interface PopAnayliticsClickListener {
    fun clickListener(position: Int)

}
