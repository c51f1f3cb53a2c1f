package tv.belsario.model.types.devices;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.model.types.services.ServiceInstance;
import tv.belsario.utils.Logger;

/**
 * <code>AllowedDeviceFilter</code> matches discovered services and devices
 * against regex based device filters.
 */
public class AllowedDeviceFilter {

    /**
     * Matching uses String.matches, so a filter must match the whole text. "Roku" does not match
     * "Roku Ultra", but "Roku.*" does.
     */
    private static final String LOG_TAG = "AllowedDeviceFilter";

    /**
     * Only these keys are checked. Any other key in a filter map is skipped and counts as a match.
     */
    private static final String MANUFACTURER = "manufacturer";
    private static final String FRIENDLY_NAME = "friendlyName";
    private static final String MODEL_NAME = "modelName";
    private static final String MODEL_NUMBER = "modelNumber";
    private static final String INTERNAL_IP = "internalIP";
    private static final String IS_ON_LOCAL_NETWORK = "isOnLocalNetwork";
    private static final String HAS_IPV6 = "hasIPv6";

    /**
     * Check if device filters of given type exists. If so, check if the discovered
     * service matches at least one of the filters. Else, use given default filters
     *
     * @param serviceInstance Discovered service to check filters for
     * @param type Device type derived from discovered service
     * @param inferDeviceFilters Default filters for the device type
     *
     * @return true if service matches all device type filters
     */
    public static boolean isServiceOfDeviceType(@NonNull ServiceInstance serviceInstance, @NonNull DeviceType type, @NonNull Map<String, String> inferDeviceFilters) {
        // Filter precedence: configured mutually exclusive filters first, then configured filters,
        // then the given defaults. Config is used only when the type's config name is in the
        // allowed device set.
        Logger.v(LOG_TAG, "isServiceOfDeviceType " + type + " with default inferDeviceFilters " + inferDeviceFilters);

        // Get infer device filters
        // 1. Get configured infer device filters first
        // 2. If config does not have these filters, use the given default filters
        try {
            Set<String> allowedDeviceSet = ConfigManager.getInstance().getAllowedDeviceSet();
            if (null != allowedDeviceSet && allowedDeviceSet.contains(type.mConfigName)) {
                ScreenDeviceConfig screenDeviceConfig = type.getDeviceConfig();
                if (null != screenDeviceConfig) {
                    // If mutually exclusive filters are configured
                    // match them
                    if (null != screenDeviceConfig.mMutuallyExclusiveFilters
                            && screenDeviceConfig.mMutuallyExclusiveFilters.size() > 0) {
                        Logger.v(LOG_TAG, "Use config inferDeviceFilters " + screenDeviceConfig.mMutuallyExclusiveFilters);
                        // Returns here, so mFilters and the default filters are never consulted
                        // when mutually exclusive filters exist.
                        return doesServiceMatchMutuallyExclusiveFilters(serviceInstance, screenDeviceConfig.mMutuallyExclusiveFilters);
                    }

                    // If no mutually exclusive filters are available
                    // use the filters provided in the config if available
                    if (null != screenDeviceConfig.mFilters && screenDeviceConfig.mFilters.size() > 0) {
                        Logger.v(LOG_TAG, "Use config inferDeviceFilters " + screenDeviceConfig.mFilters);
                        // A null or empty configured filter map leaves the given defaults in
                        // place.
                        inferDeviceFilters = screenDeviceConfig.mFilters;
                    }
                }
            }
        } catch (Exception e) {
            // On an exception the check still runs with whatever inferDeviceFilters holds at that
            // point, normally the given defaults.
            Logger.w(LOG_TAG, "EXCEPTION in fetching allowedDeviceSet/screenDeviceConfig from config");
        }

        return doesServiceMatchFilters(serviceInstance, inferDeviceFilters);
    }

    /**
     * Checks if provided service matches any one of given mutually exclusive filters
     *
     * @param serviceInstance      Service to be checked
     * @param mutuallyExclusiveFilters Mutually exclusive filters to match
     * @return true if service matches any one of given mutually exclusive filters
     */
    public static boolean doesServiceMatchMutuallyExclusiveFilters(@NonNull ServiceInstance serviceInstance, ArrayList<ArrayList<ConcurrentHashMap<String, String>>> mutuallyExclusiveFilters) {
        // Any-of across groups: an empty outer list returns false, and an empty group matches
        // every service.
        for (ArrayList<ConcurrentHashMap<String, String>> inferDeviceFilters : mutuallyExclusiveFilters) {
            boolean deviceMatches = doesServiceMatchFilters(serviceInstance, inferDeviceFilters);
            if (deviceMatches) {
                return true;
            }
        }

        return false;
    }

    /**
     * Checks if provided service matches all given filters
     *
     * @param serviceInstance Service to be checked
     * @param inferDeviceFilters Filters to match
     * @return true if service matches all given filters
     */
    private static boolean doesServiceMatchFilters(@NonNull ServiceInstance serviceInstance, ArrayList<ConcurrentHashMap<String, String>> inferDeviceFilters) {
        // All-of across maps: an empty list returns true.
        for (Map<String, String> inferDeviceFilter : inferDeviceFilters) {
            boolean deviceMatches = doesServiceMatchFilters(serviceInstance, inferDeviceFilter);
            if (!deviceMatches)
                return false;
        }

        return true;
    }

    /**
     * Checks if provided discovered service matches all given filters
     *
     * @param serviceInstance Discovered service to be checked
     * @param deviceFilterMap    Filters to match against discovered service
     * @return true if discovered device matches all given filters
     */
    public static boolean doesServiceMatchFilters(@NonNull ServiceInstance serviceInstance, @NonNull Map<String, String> deviceFilterMap) {
        // All-of across entries: an empty map returns true.
        for (Map.Entry<String, String> deviceFilter : deviceFilterMap.entrySet()) {
            final String key = deviceFilter.getKey();
            final String val = deviceFilter.getValue();

            // An exception while checking one entry is logged and the loop moves on, so that entry
            // does not reject the service. Examples are an invalid regex or a null boolean field.
            try {
                switch (key) {
                    case MANUFACTURER:
                        if (!isMatching(serviceInstance.mManufacturer, val)) return false;
                        break;
                    case FRIENDLY_NAME:
                        if (!isMatching(serviceInstance.mFriendlyName, val)) return false;
                        break;
                    case MODEL_NAME:
                        if (!isMatching(serviceInstance.mModelName, val)) return false;
                        break;
                    case MODEL_NUMBER:
                        if (!isMatching(serviceInstance.mModelNumber, val)) return false;
                        break;
                    case INTERNAL_IP:
                        if (!isMatching(serviceInstance.mInternalIP, val)) return false;
                        break;
                    case IS_ON_LOCAL_NETWORK:
                        // Boolean fields are matched as their text, so a filter of "true" or
                        // "false" is expected.
                        if (!isMatching(serviceInstance.mIsOnLocalNetwork.toString(), val))
                            return false;
                        break;
                    case HAS_IPV6:
                        if (!isMatching(serviceInstance.mHasIPv6.toString(), val)) return false;
                        break;
                }
            } catch (Exception e) {
                Logger.e(LOG_TAG, "EXCEPTION while checking service filter");
            }
        }
        return true;
    }

    /**
     * Check if given device is allowed or not against list of allowed devices
     *
     * @param allowedDeviceFilters   List of allowed device filters
     * @param deviceInstance Device to check against filters
     *
     * @return <code>boolean</code> true if deviceInstance is allowed
     */
    public static boolean isAllowed(@NonNull Map<String, String> allowedDeviceFilters, @NonNull DeviceInstance deviceInstance) {
        // A null map allows every device. Only the friendly name, model name and model number keys
        // are checked here; other keys are skipped.
        if (null != allowedDeviceFilters) {
            for (Map.Entry<String, String> allowedDeviceFilter : allowedDeviceFilters.entrySet()) {
                String key = allowedDeviceFilter.getKey();
                String val = allowedDeviceFilter.getValue();

                try {
                    switch (key) {
                        case FRIENDLY_NAME:
                            // If the field is null or the regex is invalid, the exception is
                            // caught and the entry is skipped rather than rejecting the device.
                            if (!deviceInstance.mFriendlyName.matches(val)) return false;
                            break;
                        case MODEL_NAME:
                            if (!deviceInstance.mModelName.matches(val)) return false;
                            break;
                        case MODEL_NUMBER:
                            if (!deviceInstance.mModelNumber.matches(val)) return false;
                            break;
                    }
                } catch (Exception e) {
                    Logger.e(LOG_TAG, "Error checking device filter");
                }
            }
        }

        return true;
    }

    @VisibleForTesting
    public static boolean isMatching(@NonNull String text, @NonNull String filter) {
        // Unlike the exception paths, a null text returns false, which rejects the service in
        // doesServiceMatchFilters.
        if (null != text && null != filter) {
            return text.matches(filter);
        } else {
            Logger.w(LOG_TAG, "FOUND NULL text or matcher while matching regex");
            return false;
        }
    }

}
