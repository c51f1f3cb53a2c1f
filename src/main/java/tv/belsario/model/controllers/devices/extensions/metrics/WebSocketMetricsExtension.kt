/*
 * Bridges web-socket connection failures on a device controller into the metrics system. On
 * construction it registers itself as the listener when the controller implements
 * WebSocketMetricsSubscriber, and each failure callback is then logged as a generic failure tagged
 * with that controller's device instance.
 */
package tv.belsario.model.controllers.devices.extensions.metrics

import tv.belsario.metrics.MetricsAdapter
import tv.belsario.metrics.MetricsEvent
import tv.belsario.metrics.MetricsProperties
import tv.belsario.model.controllers.devices.base.DeviceController
import tv.belsario.model.controllers.devices.base.WebSocketMetricsSubscriber
import tv.belsario.model.controllers.devices.extensions.DeviceClientExtension
import tv.belsario.model.controllers.services.common.wsprocessor.WebSocketMetricsListener

class WebSocketMetricsExtension(deviceClientExtension: DeviceController, val deviceClient: DeviceController) : DeviceClientExtension(deviceClientExtension), WebSocketMetricsListener {
    init {
        if (deviceClient is WebSocketMetricsSubscriber) {
            deviceClient.setListener(this)
        }
    }

    override fun onWebSocketConnectionFailure(properties: MetricsProperties) {
        // The device instance is read when the failure arrives, not captured at construction.
        MetricsAdapter.logFailure(MetricsEvent.GENERIC_FAILURE, properties, deviceClient.mDeviceInstance)
    }
}
