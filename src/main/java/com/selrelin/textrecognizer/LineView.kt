/*
 * Draws a red rectangle with a four-pixel stroke along the edges of the view. The size and
 * position of the view, which come from the caller's layout params, decide what it outlines.
 */
package com.selrelin.textrecognizer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View

/**
 * A frame drawn over one text block of the picture.
 */
class LineView(context: Context) : View(context) {
    private val paint = Paint().apply {
        style = Paint.Style.STROKE
        strokeWidth = 4f
        color = Color.RED
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
    }
}
