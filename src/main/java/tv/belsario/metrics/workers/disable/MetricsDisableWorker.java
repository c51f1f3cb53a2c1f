package tv.belsario.metrics.workers.disable;

/**
 * The process-wide switch that turns metrics off: while disableAllEvents is set, BelsarioMetrics
 * neither sends nor broadcasts any event.
 */
public class MetricsDisableWorker {

    public static volatile boolean disableAllEvents = false;
}
