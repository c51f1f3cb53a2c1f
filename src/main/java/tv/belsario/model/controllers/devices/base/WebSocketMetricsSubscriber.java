package tv.belsario.model.controllers.devices.base;

import androidx.annotation.NonNull;

import tv.belsario.model.controllers.services.common.wsprocessor.WebSocketMetricsListener;

/**
 * A controller whose WebSocket connections report failures to a metrics listener.
 */
public interface WebSocketMetricsSubscriber {

    void setListener(@NonNull WebSocketMetricsListener listener);
}
