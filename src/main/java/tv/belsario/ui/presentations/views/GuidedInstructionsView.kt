/*
 * Builds a vertical stack with a title label above a numbered instructions view. The gap between
 * them comes from a style attribute, with a dimension resource as the fallback. updateUI sets the
 * title from config text enriched for the given device, which may be null, and hands the
 * instructions JSON and the device to the instructions view.
 */
package tv.belsario.ui.presentations.views

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet

import androidx.appcompat.widget.LinearLayoutCompat

import org.json.JSONObject

import tv.belsario.R
import tv.belsario.model.types.devices.DeviceInstance
import tv.belsario.ui.config.UiConfigManager
import tv.belsario.ui.config.source.UiConfigTextEnricher

class GuidedInstructionsView : LinearLayoutCompat {

    //region Variables
    private lateinit var titleTextView: BelsarioTextView
    private lateinit var numberedInstructionsView: NumberedInstructionsView
    //endregion

    //region Lifecycle
    constructor(context: Context) : this(context, null)
    /**
     * Supplies the default style attribute when only attributes are given.
     */
    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, R.attr.vzb_overlayGuidedInstructionsViewStyle)
    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) :
            super(context, attributeSet, defStyleAttr) {
        orientation = VERTICAL

        val typedArray: TypedArray = context.theme.obtainStyledAttributes(
            attributeSet,
            R.styleable.VZBOverlayGuidedInstructionsView,
            defStyleAttr,
            0)

        // Get the space to be used between title label and
        // Numbered Instruction View
        val defaultSpace: Int = resources.getDimensionPixelOffset(R.dimen.vzb_title_to_numbered_instructions_space)
        // The styled attribute wins; the dimension resource is used only when the attribute is
        // absent.
        val spaceBetweenTitleAndInstructions: Int = typedArray.getDimensionPixelOffset(
            R.styleable.VZBOverlayGuidedInstructionsView_vzb_titleToNumberedInstructionSpace, defaultSpace
        )
        // The typed array is recycled once the value is read and before the child views are built.
        typedArray.recycle()

        // Inflate Views
        // Title
        titleTextView = BelsarioTextView(context, attributeSet, R.attr.vzb_overlayTitleLabelStyle)
        // Added before the margin is set: addView assigns default LinearLayoutCompat layout params
        // to a child that has none, which the cast below depends on.
        addView(titleTextView)
        (titleTextView.getLayoutParams() as LayoutParams).apply {
            bottomMargin = spaceBetweenTitleAndInstructions
        }

        // Numbered Instructions
        numberedInstructionsView = NumberedInstructionsView(context, attributeSet)
        // Added second, so it sits below the title. It receives the same attribute set as this
        // view.
        addView(numberedInstructionsView)
    }
    //endregion

    //region Update UI
    fun updateUI(deviceInstance: DeviceInstance?, instructionsObject: JSONObject) {
        // Set Title
        titleTextView.text = getTitle(deviceInstance)

        // Set Numbered Instructions, leaving the first parameter at its default
        numberedInstructionsView.updateInstructions(
            instructionsObject = instructionsObject,
            deviceInstance = deviceInstance
        )
    }

    private fun getTitle(deviceInstance: DeviceInstance?): String {
        val uiConfigManager = UiConfigManager.getInstance()
        // A new enricher is made on each call from this view's context, and the device is passed
        // through even when it is null.
        val textEnricher = UiConfigTextEnricher(context)
        return textEnricher.enrichText(
            uiConfigManager.cardGuidedAppInstallTitle,
            deviceInstance
        )
    }
    //endregion
}
