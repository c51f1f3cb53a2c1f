/*
 * Shared base for the Smartcast commands. The constructor stores the config, the service and the
 * port without checking them. getControlURLBase reads the service directly and would throw on a
 * null service, so hasInvalidArgs is the check to run before building a URL.
 */
package tv.belsario.model.controllers.services.smartcast.commands;

import android.text.TextUtils;

import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.model.types.services.ServiceInstance;
import tv.belsario.utils.Command;

/**
 * Base of the Smartcast REST commands: holds the device config and service, and builds the
 * control URL base https://<device ip>:<port>.
 */
public abstract class SmartcastBaseCommand<T> extends Command<T> {

    protected final ScreenDeviceConfig screenDeviceConfig;
    protected final ServiceInstance serviceInstance;
    private final String mPort;

    public SmartcastBaseCommand(ScreenDeviceConfig screenDeviceConfig, ServiceInstance serviceInstance, String port) {
        this.screenDeviceConfig = screenDeviceConfig;
        this.serviceInstance = serviceInstance;
        mPort = port;
    }

    /**
     * True when the config or service is null, or when the service's internal IP or the port is
     * null or empty, since TextUtils.isEmpty treats both alike.
     */
    protected boolean hasInvalidArgs() {
        return null == screenDeviceConfig || null == serviceInstance
                || TextUtils.isEmpty(serviceInstance.mInternalIP) || TextUtils.isEmpty(mPort);
    }

    protected String getControlURLBase() {
        return "https://" + serviceInstance.getRealIP() + ":" + mPort;
    }
}
