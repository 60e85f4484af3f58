/*
 * Draws an image view clipped to a rounded rectangle. Each constructor creates the path, and each
 * draw adds a rectangle the size of the view, with corner radius 20, to that path before the
 * superclass draws the image inside the clip.
 */
package com.evmetor.fentarex.util

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class RoundRectCornerImageView : AppCompatImageView {
    constructor(context: Context?) : super(context!!) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(
        context!!, attrs
    ) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(
        context!!, attrs, defStyle
    ) {
        init()
    }

    private fun init() {
        path = Path()
    }

    override fun onDraw(canvas: Canvas) {
        rect = RectF(
            0F, 0F, width.toFloat(), height
                .toFloat()
        )
        path!!.addRoundRect(
            rect!!, radius, radius,
            Path.Direction.CW
        )
        // Clipping has to happen before super.onDraw, so that the image the superclass draws shows
        // only inside the rounded shape.
        canvas.clipPath(path!!)
        super.onDraw(canvas)
    }

    private var path: Path? = null
    private val radius = 20f
    private var rect: RectF? = null
}
