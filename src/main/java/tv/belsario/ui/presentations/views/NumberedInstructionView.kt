/*
 * Lays out one instruction row: a number label and then an instruction label, side by side and
 * vertically centred. The gap after the number comes from a style attribute, with a dimension
 * resource as the fallback. updateContent replaces both texts.
 */
package tv.belsario.ui.presentations.views

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.Gravity

import androidx.appcompat.widget.LinearLayoutCompat

import tv.belsario.R

class NumberedInstructionView : LinearLayoutCompat {

    companion object {
        const val LOG_TAG: String = "NumberedInstructionView"
    }

    //region Variables
    private lateinit var numberTextView: BelsarioTextView
    private lateinit var instructionTextView: BelsarioTextView
    //endregion

    //region Lifecycle
    @JvmOverloads
    constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int =
        R.attr.vzb_overlayNumberedInstructionViewStyle) :
            super(context, attributeSet, defStyleAttr) {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL

        // The number view must be added first so it sits to the left, and its margin is set in the
        // same method.
        addNumberedView(attributeSet, defStyleAttr)
        addInstructionTextView(attributeSet)
    }
    //endregion

    //region UI
    private fun addNumberedView(attributeSet: AttributeSet?, defStyleAttr: Int) {
        // Inflate Views
        // Number
        numberTextView = BelsarioTextView(context, attributeSet, R.attr.vzb_numberedTextViewStyle)
        addView(numberTextView)

        // Read after addView, so the number view already has the layout params that the margin is
        // written to.
        val typedArray: TypedArray = context.theme.obtainStyledAttributes(attributeSet,
            R.styleable.VZBOverlayNumberedInstructionView, defStyleAttr, 0)
        val defaultSpace: Int = resources.getDimensionPixelOffset(R.dimen.vzb_number_to_instruction_space)
        val spaceBetweenNumberAndInstruction: Int = typedArray.getDimensionPixelOffset(
            R.styleable.VZBOverlayNumberedInstructionView_vzb_numberToInstructionSpace,
            defaultSpace)
        typedArray.recycle()
        (numberTextView.layoutParams as LayoutParams).rightMargin = spaceBetweenNumberAndInstruction
    }

    private fun addInstructionTextView(attributeSet: AttributeSet?) {
        // Gets the same attribute set as the row, with its own default style attribute.
        instructionTextView = BelsarioTextView(context, attributeSet, R.attr.vzb_instructionTextViewStyle)
        addView(instructionTextView)
    }
    //endregion

    //region setText
    fun updateContent(number: String, instruction: String) {
        // Both strings are shown as given, with no formatting or enrichment.
        numberTextView.text = number
        instructionTextView.text = instruction
    }
    //endregion
}
