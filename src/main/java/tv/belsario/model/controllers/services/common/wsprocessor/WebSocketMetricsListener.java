package tv.belsario.model.controllers.services.common.wsprocessor;

import tv.belsario.metrics.MetricsProperties;

/**
 * Told when a WebSocket to the device fails to connect; the properties hold FAILURE_VALUE and
 * FAILURE_REASON.
 */
public interface WebSocketMetricsListener {

    void onWebSocketConnectionFailure(MetricsProperties properties);
}
