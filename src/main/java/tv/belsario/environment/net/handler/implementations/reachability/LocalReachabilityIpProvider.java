package tv.belsario.environment.net.handler.implementations.reachability;

import androidx.annotation.Nullable;

/**
 * Gives the internal IP address of the screen whose reachability on the local network is checked.
 */
public interface LocalReachabilityIpProvider {

    /**
     * @return the screen's internal IP address, or null when no screen is known
     */
    @Nullable
    String getInternalIp();
}
