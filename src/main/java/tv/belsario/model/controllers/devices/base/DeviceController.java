/*
 * Supplies default controller behaviour and builds the sync channel configuration a device
 * connects over. getSyncChannelConfig first asks the configuration for this device type's cloud
 * channel config, falls back to a default when it is missing or invalid, then passes it to
 * SyncChannelConfigFactory with a provider of device and app data. connectToSync hands that config
 * to the sync client together with the alias from getChannelAlias, and disconnectFromSync closes
 * it. App launching is left to subclasses, except that a reconnect is reported as an immediate
 * success.
 */
package tv.belsario.model.controllers.devices.base;

import androidx.annotation.NonNull;

import java.util.HashMap;

import tv.belsario.config.api.ConfigHelper;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.config.api.SyncChannelConfig;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.channel.factory.SyncChannelConfigFactory;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class DeviceController extends AbstractDeviceController {

    private final String LOG_TAG = getClass().getSimpleName();

    protected final ConfigManager configManager;

    public DeviceController(DeviceInstance deviceInstance) {
        super(deviceInstance);
        // The default constructor binds the ConfigManager singleton; the second constructor
        // accepts any instance, which getAppID then uses.
        configManager = ConfigManager.getInstance();
    }

    public DeviceController(DeviceInstance deviceInstance, ConfigManager configManager) {
        super(deviceInstance);
        this.configManager = configManager;
    }

    @Override
    public void isAnyAppRunning(ICommandCallback<Boolean> commandCallback) {
        // Routing here means a subclass that overrides only isAppRunning answers both queries.
        isAppRunning(commandCallback);
    }

    @Override
    public void isAppRunning(ICommandCallback<Boolean> commandCallback) {
        // this is an abstract method, derived classes are expected to implement it
        commandCallback.onFailure(BelsarioError.newError("ABSTRACT_METHOD_NOT_IMPLEMENTED"));
    }

    public boolean launchApp(HashMap<String, String> launchParams, boolean reconnect, IAppConnectionController.IAppConnectionCallback callback) {
        Logger.v(LOG_TAG, "launchApp()");

        // If reconnecting, we assume app is running already
        if (reconnect) {
            callback.onConnectionSuccess();
            return true;
        }

        // this is an abstract method. derived classes are expected to implement it
        return false;
    }

    public void unLaunchApp(String reason) {
        Logger.v(LOG_TAG, "unLaunchApp()");

        // this is an abstract method, derived classes are expected to implement it
    }

    public void connectToSync(SyncChannelConfig channel, boolean isReconnect, IChannelProvider.IChannelStatusCallback statusCallback) {
        Logger.v(LOG_TAG, "connectFromSync() " + channel);
        mSyncVideoClient.connect(channel, getChannelAlias(), isReconnect, statusCallback);
    }

    public void disconnectFromSync() {
        Logger.v(LOG_TAG, "disconnectFromSync()");
        mSyncVideoClient.disconnect();
    }

    public SyncChannelConfig getSyncChannelConfig() {
        return getSyncChannelConfig(getAppID());
    }

    public SyncChannelConfig getSyncChannelConfig(String appId) {
        SyncChannelConfig channelConfig = getSyncChannelCloudConfig();
        // A null result from the cloud lookup, including after an exception there, and an invalid
        // config both lead to the default, so enrichment always receives a config.
        if (channelConfig == null || !channelConfig.isValid())
            channelConfig = getDefaultSyncChannelConfig();
        channelConfig = getEnrichedSyncChannelConfig(channelConfig, appId);
        return channelConfig;
    }

    private SyncChannelConfig getSyncChannelCloudConfig() {

        SyncChannelConfig channelConfig = null;

        try {
            // Reads the ConfigManager singleton, not the configManager field; any exception, such
            // as a missing screen config, is logged and turns into a null result.
            channelConfig = ConfigManager.getInstance().getScreenDeviceConfig(mDeviceInstance.getDeviceType().mConfigName).getSyncChannelConfig();
        } catch (Exception e) {
            Logger.e(LOG_TAG, "Failed to enrich the channel id" + e.getMessage());
        }

        return channelConfig;
    }

    private SyncChannelConfig getEnrichedSyncChannelConfig(SyncChannelConfig channelConfig, String appId) {

        // The anonymous provider captures appId and defers building the data map to
        // getSyncChannelConfigData, so a subclass overriding that method changes what the factory
        // receives.
        channelConfig = new SyncChannelConfigFactory().getEnrichedSyncChannelConfig(channelConfig, new SyncChannelConfigFactory.ChannelConfigDataProvider() {

            @NonNull
            @Override
            public HashMap<String, String> getData() {
                return getSyncChannelConfigData(appId);
            }
        });

        return channelConfig;
    }

    protected SyncChannelConfig getDefaultSyncChannelConfig() {
        return SyncChannelConfigFactory.createPubnubChannelConfig("ext_ip:int_ip");
    }

    protected HashMap<String, String> getSyncChannelConfigData(String appId) {
        HashMap<String, String> channelConfigData = new HashMap<>();

        try {
            // Entries are added in order inside one try, so an exception stops at the failing
            // entry: if getRealIP throws, the map comes back empty; if only the external IP lookup
            // throws, every earlier key is kept.
            channelConfigData.put("int_ip", mDeviceInstance.getRealIP());
            channelConfigData.put("serial_number", mDeviceInstance.mSerialNumber);
            channelConfigData.put("friendly_name", mDeviceInstance.mFriendlyName);
            channelConfigData.put("device_id", mDeviceInstance.mBelsarioUniqueDeviceID);
            channelConfigData.put("app_id", appId);
            channelConfigData.put("<ws_base_url>", mDeviceInstance.serviceURLWithoutScheme);
            channelConfigData.put("device_type", mDeviceInstance.getDeviceType().toString());
            channelConfigData.put("ext_ip", ConfigManager.getInstance().getExternalIPV4Address());
        } catch (Exception e) {
            Logger.e(LOG_TAG, "Failed to provide enrichment data, " + e.getMessage());
        }

        return channelConfigData;
    }

    public String getAppID() {
        String appId = "";
        try {
            ScreenDeviceConfig screenDeviceConfig = configManager.getScreenDeviceConfig(mDeviceInstance.getDeviceType().mConfigName);
            // The device type's target app id wins only when non-null and non-empty; otherwise the
            // global app id is used, and an exception leaves the empty default.
            if (null != screenDeviceConfig && null != screenDeviceConfig.mTargetAppId && !screenDeviceConfig.mTargetAppId.isEmpty())
                appId = screenDeviceConfig.mTargetAppId;
            else
                appId = configManager.getAppID();
        } catch (Exception e) {
            Logger.e(LOG_TAG, "Error getting AppId: " + e.getLocalizedMessage());
        }
        return appId;
    }

    /**
     * Creates an alias for the sync channel
     *
     * @return String
     */
    public String getChannelAlias() {

        String aliasTypeName;

        // For a device named "Living Room" that is not a receiver with applets, the alias is "APP
        // Channel [Living Room]"; a receiver with applets and a different app id gives
        // "RECEIVER_WITH_APPLETS Channel [Living Room]".
        if (ConfigHelper.Companion.isTargetAppReceiverWithApplets(mDeviceInstance.getDeviceType().mConfigName)) {
            // Alias type depends on the target app id
            aliasTypeName = getAppID().equals("vzb0000000") ? "VGA" : "RECEIVER_WITH_APPLETS";
            aliasTypeName = String.format(aliasTypeName + " Channel [%s]", mDeviceInstance.mFriendlyName);
        } else {
            aliasTypeName = String.format("APP Channel [%s]", mDeviceInstance.mFriendlyName);
        }

        return aliasTypeName;
    }
}
