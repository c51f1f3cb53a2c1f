/*
 * Returns, per DeviceType, a new ConcurrentHashMap from a service property name to a
 * case-insensitive regular expression; only FIRETV and XBOX_ONE have entries, and
 * SSDPServiceInstance passes the result to AllowedDeviceFilter.
 */
package tv.belsario.model.types.services;

import java.util.concurrent.ConcurrentHashMap;

import tv.belsario.model.types.devices.DeviceType;

public class DefaultDeviceFilters {

    private ConcurrentHashMap<String, String> getDefaultDeviceFiltersForFireTV(DeviceType deviceType) {
        ConcurrentHashMap<String, String> defaultFilters = new ConcurrentHashMap<String, String>();
        // (?i) plus the surrounding .* make this a case-insensitive search for "amazon" anywhere
        // in the value, so any manufacturer text containing it in any case matches.
        defaultFilters.put("manufacturer", "^(?i).*(amazon).*$");
        return defaultFilters;
    }

    private ConcurrentHashMap<String, String> getDefaultDeviceFiltersForXboxOne(DeviceType deviceType) {
        ConcurrentHashMap<String, String> defaultFilters = new ConcurrentHashMap<String, String>();
        defaultFilters.put("manufacturer", "^(?i).*(microsoft).*$");
        defaultFilters.put("modelName", "^(?i).*(xbox one).*$");
        return defaultFilters;
    }

    /**
     * Every call builds a new map, and types without built-in filters get an empty map rather than
     * null.
     */
    public ConcurrentHashMap<String, String> getDefaultDeviceFilters(DeviceType deviceType) {
        switch (deviceType) {
            case FIRETV:
                return getDefaultDeviceFiltersForFireTV(deviceType);
            case XBOX_ONE:
                return getDefaultDeviceFiltersForXboxOne(deviceType);
            default:
                return new ConcurrentHashMap<String, String>();
        }
    }
}
