/*
 * Stacks a header view over a device list, both full width. Each child gets its own style: a style
 * resource is resolved from this view's attributes and applied by wrapping the context in a theme.
 * Both children are created in the constructor and exposed as public properties, and callers fill
 * them with titles and devices.
 */
package tv.belsario.ui.presentations.views

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.LinearLayoutCompat

import tv.belsario.R
import tv.belsario.ui.helpers.StyleResHelper

class MultiDeviceSmartInstallView : SpacedLinearLayout {

    //region Variables
    var headerStackView: HeaderStackView? = null
    var deviceListView: DeviceListView? = null
    //endregion

    //region LifeCycle
    @JvmOverloads
    constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.vzb_multiDeviceSmartInstallViewStyle,
    ) : super(context, attrs, defStyleAttr) {
        orientation = VERTICAL

        // Call order sets the visual order, so the header ends up above the list.
        addHeaderStackView(attrs, defStyleAttr)
        addDeviceListView(attrs, defStyleAttr)
    }
    //endregion

    //region List View
    private fun addHeaderStackView(attrs: AttributeSet?, defStyleAttr: Int) {
        val styleResource: Int = StyleResHelper.getStyleResource(
            R.styleable.VZBMultiDeviceSmartInstallView_vzb_headerStackViewStyle,
            context,
            attrs,
            R.styleable.VZBMultiDeviceSmartInstallView,
            defStyleAttr
        )

        // The child is built with null attributes and a zero default style, so its styling comes
        // only from this theme wrapper.
        val context = ContextThemeWrapper(context, styleResource)
        headerStackView = HeaderStackView(context, null, 0).apply {
            setLayoutOption(1)
        }
        addView(headerStackView, LinearLayoutCompat.LayoutParams(
            LinearLayoutCompat.LayoutParams.MATCH_PARENT,
            LinearLayoutCompat.LayoutParams.WRAP_CONTENT)
        )
    }

    private fun addDeviceListView(attrs: AttributeSet?, defStyleAttr: Int) {
        val styleResource: Int = StyleResHelper.getStyleResource(
            R.styleable.VZBMultiDeviceSmartInstallView_vzb_deviceListViewStyle,
            context,
            attrs,
            R.styleable.VZBMultiDeviceSmartInstallView,
            defStyleAttr
        )

        val context = ContextThemeWrapper(context, styleResource)
        // The list is configured before it is added: the phone option is off and touches from the
        // parent are intercepted.
        deviceListView = DeviceListView(context, null, 0).apply {
            setShowPhoneAsOption(false)
            setMaxNumberOfVisibleRow(6.5F)
            interceptParentTouchEvents(true)
        }
        // Like the header, the list fills the width and wraps its content height.
        addView(deviceListView, LinearLayoutCompat.LayoutParams(
            LinearLayoutCompat.LayoutParams.MATCH_PARENT,
            LinearLayoutCompat.LayoutParams.WRAP_CONTENT)
        )
    }
    //endregion
}
