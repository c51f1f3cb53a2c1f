/*
 * Builds a vertical list of numbered instruction rows from a JSON object with consecutive numeric
 * keys. Spacing read from the style at construction becomes the top margin of every row after the
 * first. When a DeviceInstance is given, each text passes through UiConfigTextEnricher. Calling
 * updateInstructions again appends rows without removing existing ones.
 */
package tv.belsario.ui.presentations.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.LinearLayoutCompat
import org.json.JSONObject
import tv.belsario.R
import tv.belsario.model.types.devices.DeviceInstance
import tv.belsario.ui.config.source.UiConfigTextEnricher

class NumberedInstructionsView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = R.attr.vzb_overlayNumberedInstructionsViewStyle
) : LinearLayoutCompat(context, attributeSet, defStyleAttr) {

    companion object {
        const val LOG_TAG = "NumberedInstructionsView"
    }

    private var spaceBetweenInstructions = 0

    /**
     * Created lazily, so it is only built the first time a DeviceInstance is supplied.
     */
    private val uiConfigTextEnricher by lazy { UiConfigTextEnricher(context) }

    init {
        orientation = LinearLayoutCompat.VERTICAL
        gravity = Gravity.CENTER_VERTICAL
        val typedArray = context.theme.obtainStyledAttributes(
            attributeSet,
            R.styleable.VZBOverlayNumberedInstructionsView,
            defStyleAttr, 0
        )
        // Falls back to the vzb_spacing_between_instructions dimension when neither the attributes
        // nor the style set the spacing.
        spaceBetweenInstructions = typedArray.getDimensionPixelOffset(
            R.styleable.VZBOverlayNumberedInstructionsView_vzb_spacingBetweenInstructions,
            resources.getDimensionPixelOffset(R.dimen.vzb_spacing_between_instructions)
        )
        typedArray.recycle()
    }

    // Adds instructions keyed "1", "2", ... until the next key is missing or empty
    fun updateInstructions(key: Int = 1, instructionsObject: JSONObject, deviceInstance: DeviceInstance?) {
        var instruction = instructionsObject.optString(key.toString())
        if (instruction.isNotEmpty()) {
            deviceInstance?.let {
                instruction = uiConfigTextEnricher.enrichText(instruction, it)
            }
            addInstructionView(key.toString(), instruction, key != 1)
            // Recurses once per row. For keys "1", "2" and "4", only two rows are added, with the
            // margin on the second, because "3" is missing.
            updateInstructions(key + 1, instructionsObject, deviceInstance)
        }
    }

    private fun addInstructionView(instructionNumber: String, instruction: String, shouldAddMargin: Boolean) {
        val instructionView = NumberedInstructionView(context)
        addView(instructionView)
        if (shouldAddMargin) {
            // Read only after addView, which gives the child default layout params of this
            // layout's type.
            val layoutParams = instructionView.layoutParams as LayoutParams
            layoutParams.topMargin = spaceBetweenInstructions
        }
        instructionView.updateContent(instructionNumber, instruction)

    }

}
