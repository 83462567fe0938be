/*
 * A vertical index of letters. setLetters supplies the list, and onDraw splits the view's height
 * into one equal cell per letter, centring each letter in its cell. onTouchEvent maps a touch's y
 * to a cell and tells the listener when the touched cell changes. Touching does not move the
 * highlight: only selectPosition does, so a listener that wants the touched letter highlighted
 * must call it. The setters invalidate the view and return it, so calls can be chained.
 */
package com.zennedor.fhouse.custom

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View

/**
 * A vertical letter index: the letters share the height equally, the selected one is drawn in
 * the select colour, and touching or sliding over a letter reports it with its index.
 */
class LetterView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Receives the touched letter and its index in the letters.
     */
    interface OnTouchingLetterChangedListener {
        fun onTouchingLetterChanged(s: String?, position: Int)
    }

    private var letters: List<String> = ArrayList()
    /**
     * The index drawn in the select colour and bold; -1 draws none.
     */
    private var selected = -1
    /**
     * The index last reported in the current gesture. It is reset to -1 on any action other than
     * down or move, so the next touch reports again, even on the same letter.
     */
    private var touched = -1
    private var bgColor = Color.TRANSPARENT
    private var textColor = Color.parseColor("#333333")
    private var selectTextColor = Color.parseColor("#34BE71")
    /**
     * The one paint both measures and draws; onDraw changes its colour and bold for each letter.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f, resources.displayMetrics)
    }
    private var listener: OnTouchingLetterChangedListener? = null

    fun setBgColor(color: Int): LetterView {
        bgColor = color
        invalidate()
        return this
    }

    fun setSelectTextColor(color: Int): LetterView {
        selectTextColor = color
        invalidate()
        return this
    }

    fun setTextColor(color: Int): LetterView {
        textColor = color
        invalidate()
        return this
    }

    /** The size in sp. */
    fun setTextSize(size: Float): LetterView {
        paint.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, resources.displayMetrics)
        invalidate()
        return this
    }

    /**
     * The view keeps this list itself, so a later change to it shows only at the next redraw.
     */
    fun setLetters(letters: ArrayList<String>): LetterView {
        this.letters = letters
        invalidate()
        return this
    }

    /** Highlights the letter at position; an index outside the letters highlights none. */
    fun selectPosition(position: Int) {
        if (selected == position) return
        selected = position
        invalidate()
    }

    fun setOnTouchingLetterChangedListener(listener: OnTouchingLetterChangedListener?) {
        this.listener = listener
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawColor(bgColor)
        if (letters.isEmpty()) return
        // For example, a height of 900 with 9 letters gives cells of 100.
        val cell = height.toFloat() / letters.size
        // The ascent is negative, so this centres the text vertically. With ascent -12, descent 3
        // and cell 100, the baseline is (100 - 3 + 12) / 2 = 54.5.
        val baseline = (cell - paint.descent() - paint.ascent()) / 2
        for (i in letters.indices) {
            paint.color = if (i == selected) selectTextColor else textColor
            paint.isFakeBoldText = i == selected
            val x = (width - paint.measureText(letters[i])) / 2
            canvas.drawText(letters[i], x, cell * i + baseline, paint)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Not consuming the down means no further events of the gesture arrive, and a zero height
        // would divide by zero.
        if (letters.isEmpty() || height == 0) return false
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                // With height 900 and 9 letters, y = 150 gives 1.5, which truncates to 1. A y a
                // little above the top, such as -50, truncates to 0; a y below the bottom gives an
                // index past the end, and the range check drops it.
                val index = (event.y / height * letters.size).toInt()
                // Reports only a change, so a slide within one letter reports it once.
                if (index != touched && index in letters.indices) {
                    touched = index
                    listener?.onTouchingLetterChanged(letters[index], index)
                }
            }
            else -> touched = -1
        }
        // Consuming every event keeps the move events of the gesture coming.
        return true
    }
}
