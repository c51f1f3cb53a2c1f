package tv.belsario.utils.appstatemonitor;

/**
 * Told by AppStateMonitor when the host app enters the foreground or the background.
 */
public interface AppStateListener {

    void onForeground();

    void onBackground();
}
