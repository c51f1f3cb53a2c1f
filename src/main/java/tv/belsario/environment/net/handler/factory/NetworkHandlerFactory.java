package tv.belsario.environment.net.handler.factory;

import android.content.Context;

import tv.belsario.environment.net.handler.implementations.reachability.LocalReachabilityIpProvider;

/**
 * Holds what the network handlers need: the application context and the provider of the
 * screen's IP address for local reachability checks.
 */
public class NetworkHandlerFactory {

    private static Context sApplicationContext;
    private static LocalReachabilityIpProvider sLocalReachabilityIpProvider;

    public static void setApplicationContext(Context context) {
        sApplicationContext = context;
    }

    public static Context getApplicationContext() {
        return sApplicationContext;
    }

    public static void setLocalReachabilityIPProvider(LocalReachabilityIpProvider provider) {
        sLocalReachabilityIpProvider = provider;
    }

    public static LocalReachabilityIpProvider getLocalReachabilityIPProvider() {
        return sLocalReachabilityIpProvider;
    }
}
