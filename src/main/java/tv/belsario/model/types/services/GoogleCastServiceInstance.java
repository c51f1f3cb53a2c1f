/*
 * Wraps a Google Cast media route as a ServiceInstance of type GOOGLECAST. The route constructor
 * pulls the CastDevice out of the route's extras and copies its id, address, names and port into
 * the shared base fields, which the comparison key, device-type inference and long text form then
 * read. Device-type inference first consults the active configuration and, when Vizio SmartCast
 * devices are allowed, runs a set of property filters over this instance to reject Cast services
 * of such TVs; otherwise the model name decides between SONY_ANDROID_TV and CHROMECAST. JSON
 * restore keeps the base fields and clears the Cast-specific ones.
 */
package tv.belsario.model.types.services;

import android.text.TextUtils;

import androidx.annotation.VisibleForTesting;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.config.api.ConfigDBException;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.model.types.devices.AllowedDeviceFilter;
import tv.belsario.model.types.devices.DeviceType;
import tv.belsario.utils.JSONReader;
import tv.belsario.utils.Logger;

public class GoogleCastServiceInstance extends ServiceInstance {

	// ----------------------------------------------------------------------
	// Constants
	// ----------------------------------------------------------------------

	public static final String LOG_TAG = GoogleCastServiceInstance.class.getSimpleName();

	/**
	 * Dotted key paths into the configuration JSON, read through JSONReader by inferDeviceType and
	 * isGooglecastServiceOfVizioSmartcastDevice.
	 */
	private static final String CONFIG_ABS_KEYPATH_data_items0_discoveryModule_scanners_googleCast_shouldFilterGooglecastOfVizioSmartcast = "data.items.discoveryModule.scanners.googleCast.shouldFilterGooglecastOfVizioSmartcast";
	private static final String CONFIG_ABS_KEYPATH_data_items0_discoveryModule_scanners_googleCast_vizioSmartcastFilters = "data.items.discoveryModule.scanners.googleCast.vizioSmartcastFilters";

	// ----------------------------------------------------------------------
	// Public Members
	// ----------------------------------------------------------------------

	public MediaRouter.RouteInfo mRouteInfo;
	/**
	 * Null when built with the no-argument constructor, after restore from JSON, or when the
	 * route's extras hold no CastDevice; getComparisonKey and toLongString check for null before
	 * use.
	 */
	public CastDevice mCastDevice;
	/**
	 * Stays zero until a CastDevice supplies its service port.
	 */
	public int mServicePort;

	// ----------------------------------------------------------------------
	// Constructor
	// ----------------------------------------------------------------------

	public GoogleCastServiceInstance() {

	    super();

	    // Members
        mRouteInfo = null;
        mCastDevice = null;
        mServicePort = 0;

        // Default Service Type - set to GoogleCast
        mServiceType = ServiceType.GOOGLECAST;

    }

	public GoogleCastServiceInstance(MediaRouter.RouteInfo ri) {

		super();

		// Members
		mRouteInfo = ri;
		// CastDevice.getFromBundle returns null when the extras carry no Cast device; in that case
		// the block below is skipped and the base fields keep their defaults.
		mCastDevice = CastDevice.getFromBundle(mRouteInfo.getExtras());

		// Default Service Type - set to GoogleCast
		mServiceType = ServiceType.GOOGLECAST;

		// Both mBelsarioUniqueID and mDeviceID are taken from the same Cast device id.
		if (null != mCastDevice) {
			// Set the BelsarioUniqueID
			mBelsarioUniqueID = mCastDevice.getDeviceId();

			String hostAddress = mCastDevice.getInetAddress().getHostAddress();
			Logger.i(LOG_TAG, "hostAddress " + hostAddress);
			Logger.i(LOG_TAG, "isOnLocalNetwork " + mCastDevice.isOnLocalNetwork());
			Logger.i(LOG_TAG, "hasIPv4Address " + mCastDevice.hasIPv4Address());
			Logger.i(LOG_TAG, "hasIPv6Address " + mCastDevice.hasIPv6Address());
			mInternalIP = (TextUtils.isEmpty(hostAddress)) ? "0.0.0.0" : hostAddress;
			mDeviceMapId = mInternalIP;
			mIsOnLocalNetwork = mCastDevice.isOnLocalNetwork();
			mHasIPv6 = mCastDevice.hasIPv6Address();

			// Set ServiceUniqueID
			mDeviceID = mCastDevice.getDeviceId();

			// Set device description
			mDeviceVersion = mCastDevice.getDeviceVersion();
			mFriendlyName = mCastDevice.getFriendlyName();
			mModelName = mCastDevice.getModelName();

			// Set service description
			mServicePort = mCastDevice.getServicePort();
		}

	}

	// ----------------------------------------------------------------------
	// Public APIs
	// ----------------------------------------------------------------------

	public void update(GoogleCastServiceInstance googleCastService) {
		// Base fields are copied first, then the three Cast fields; the route and device
		// references are shared with the source, not cloned.
		super.update(googleCastService);
		mRouteInfo = googleCastService.mRouteInfo;
		mCastDevice = googleCastService.mCastDevice;
		mServicePort = googleCastService.mServicePort;
	}

	@Override
	protected String getComparisonKey() {
		String key = super.getComparisonKey();

		// Make sure the cast device is same
		String routeInfo = null == mCastDevice ? "" : mCastDevice.toString();

		// Adding the CastDevice text makes instances with equal base fields but different Cast
		// devices compare unequal; with no device the key is the base key plus one space, so "K"
		// becomes "K ".
		return String.format("%s %s", key, routeInfo);
	}

	@Override
	public DeviceType inferDeviceType() {
        try {

            // The Vizio check runs only when the allowed-device set names VIZIO_SMARTCAST; a null
            // set skips it.
            Set<String> allowedDevices = ConfigManager.getInstance().getAllowedDeviceSet();
            if ((null != allowedDevices) && allowedDevices.contains(DeviceType.VIZIO_SMARTCAST.mConfigName)) {
                // The flag is read with true as the fallback argument, so the check stays on
                // unless configuration turns it off.
                boolean shouldFilterGooglecastOfVizioSmartcast = JSONReader.getBoolean(ConfigManager.getInstance().getJson(), CONFIG_ABS_KEYPATH_data_items0_discoveryModule_scanners_googleCast_shouldFilterGooglecastOfVizioSmartcast, true);
                if (shouldFilterGooglecastOfVizioSmartcast && isGooglecastServiceOfVizioSmartcastDevice()) {
                    // Check if there is 'Vizio SmartCast' among allowed devices. If there, then we also check for this
                    // 'Googlecast of vizio smartcast not to be chromecast'
                    return DeviceType.BAD_DEVICE;
                }

            }
        } catch (ConfigDBException e) {
            // With configuration unavailable the Vizio check is skipped and classification
            // continues with the model name.
            Logger.e(LOG_TAG, "Config is not active");
			Logger.wtf();
        }

        // Case-insensitive substring test: a model name containing "Bravia" in any case yields
        // SONY_ANDROID_TV, anything else CHROMECAST.
        if (mModelName.toLowerCase().contains("bravia")) {
			return DeviceType.SONY_ANDROID_TV;
		} else {
			return DeviceType.CHROMECAST;
		}
	}

	/**
	 * Builds a one-entry default filter list on modelName and passes it as the fallback when
	 * reading the configured array, so configured filters replace the default; the list is then
	 * deserialized and matched against this instance. The default pattern wants an uppercase
	 * letter, two digits, optional lowercase letters or digits, a hyphen, then an uppercase letter
	 * and a digit, so "M55-F1" matches and "m55-F1" does not. A JSONException while building the
	 * list yields false.
	 */
	@VisibleForTesting
	public Boolean isGooglecastServiceOfVizioSmartcastDevice() {
		try {
			JSONObject defaultModelNameFilter = new JSONObject();
			defaultModelNameFilter.put("property", "modelName");
			defaultModelNameFilter.put("matcher", "^[A-Z][0-9][0-9]([a-z]|[0-9])*?-[A-Z][0-9]$");

			JSONArray defaultVizioSmartcastFilters = new JSONArray();
			defaultVizioSmartcastFilters.put(defaultModelNameFilter);

			JSONArray vizioSmartcastFilters = JSONReader.getJSONArray(ConfigManager.getInstance().getJson(), CONFIG_ABS_KEYPATH_data_items0_discoveryModule_scanners_googleCast_vizioSmartcastFilters, defaultVizioSmartcastFilters);
			return AllowedDeviceFilter.doesServiceMatchFilters(this, ScreenDeviceConfig.deserializeFilters(vizioSmartcastFilters));
		} catch (JSONException e) {
			Logger.e(LOG_TAG, "JSON array while checking googlecast of vizio smartcast");
			Logger.wtf();
			return false;
		}
	}

	@Override
	protected void fromJSONObject(JSONObject jsonServiceInstance) {
		super.fromJSONObject(jsonServiceInstance);

		try {
			// The route and Cast device are live objects not held in JSON, so after the base
			// fields are read they are cleared and the port reset to zero.
			mRouteInfo = null;
			mCastDevice = null;
			mServicePort = 0;

		} catch (Exception e) {
			Logger.w(LOG_TAG, "Could not convert JSON to SSDPInstance");
		}
	}

	@Override
	public String toLongString() {

		// Appends the Cast device, IP and port under the base text, closed by a dashed line; a
		// missing device prints as empty.
		String background = super.toLongString();

		StringBuilder sb = new StringBuilder();
		sb.append(background).append("\n");
		sb.append("[CastDevice     ]").append(" ").append(null == mCastDevice ? "" : mCastDevice.toString()).append("\n");
		sb.append("[IP Address     ]").append(" ").append(mInternalIP).append("\n");
		sb.append("[Service Port   ]").append(" ").append(mServicePort).append("\n");
		sb.append("-----------------");

		return sb.toString();
	}
}
