/*
 * Wraps the caller's connection callback and logs a failure metric before passing on each failure
 * or disconnection; success and progress pass straight through. The metric tells an attempt that
 * failed to connect (CONNECTION_FAILURE) from one lost later (DISCONNECTION). It records the
 * error's code and message against this extension's device instance.
 */
package tv.belsario.model.controllers.devices.extensions.metrics;

import java.util.HashMap;

import tv.belsario.metrics.MetricsAdapter;
import tv.belsario.metrics.MetricsEvent;
import tv.belsario.metrics.MetricsProperties;
import tv.belsario.model.controllers.devices.base.DeviceController;
import tv.belsario.model.controllers.devices.base.IAppConnectionController;
import tv.belsario.model.controllers.devices.extensions.DeviceClientExtension;
import tv.belsario.utils.BelsarioError;

/**
 * Outermost device extension: logs a GENERIC_FAILURE for this device with the error the caller of
 * launchAndConnect gets, when the connection fails or is lost. The stages of the attempt are
 * logged by the connection extension inside.
 */
public class MetricsExtension extends DeviceClientExtension {

    public MetricsExtension(DeviceController deviceClient) {
        super(deviceClient);
    }

    @Override
    public void launchAndConnect(HashMap<String, String> launchParams, boolean reconnect,
                                 final IAppConnectionController.IAppConnectionCallback callback) {
        super.launchAndConnect(launchParams, reconnect, new IAppConnectionController.IAppConnectionCallback() {
            @Override
            public void onConnectionSuccess() {
                callback.onConnectionSuccess();
            }

            @Override
            public void onConnectionFailure(BelsarioError error) {
                // Logged before the caller is told, so the metric is recorded even if the caller's
                // handler throws.
                logFailure("CONNECTION_FAILURE", error);
                callback.onConnectionFailure(error);
            }

            @Override
            public void onDisconnection(BelsarioError error) {
                logFailure("DISCONNECTION", error);
                callback.onDisconnection(error);
            }

            @Override
            public void onProgressUpdate(int step, String message, int total) {
                callback.onProgressUpdate(step, message, total);
            }
        });
    }

    private void logFailure(String value, BelsarioError error) {
        MetricsProperties properties = new MetricsProperties();
        properties.put(MetricsProperties.Key.FAILURE_VALUE, value);
        // A null error is logged as NONE instead of throwing; otherwise code and message are
        // joined by a colon, e.g. COMMAND_FAILED with "App launch not supported" gives
        // "COMMAND_FAILED:App launch not supported".
        properties.put(MetricsProperties.Key.FAILURE_REASON, null != error ? error.getError() + ":" + error.getMessage() : "NONE");
        MetricsAdapter.logFailure(MetricsEvent.GENERIC_FAILURE, properties, getDeviceInstance());
    }
}
