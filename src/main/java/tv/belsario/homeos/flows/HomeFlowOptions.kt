package tv.belsario.homeos.flows

import android.content.Context
import tv.belsario.homeos.discovery.HomeDevice

/**
 * Arguments of a flow. context must be an Activity; device is the device to select, if any.
 */
class HomeFlowOptions @JvmOverloads constructor(
    val context: Context,
    val device: HomeDevice? = null
)
