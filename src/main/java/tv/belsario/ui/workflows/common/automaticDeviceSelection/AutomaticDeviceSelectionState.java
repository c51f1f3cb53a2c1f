/*
 * Holds the automatic device selection policy, its target device and the wait-for-discovery flag,
 * and from these picks a device out of DeviceCache's allowed list. Callers set the policy with
 * setPolicy and the target with setPolicyDeviceInstance or setPolicyDeviceType, then call
 * doAutomaticDeviceSelection and read getAutomaticallySelectedDeviceInstance. The selected device
 * changes only when selection reruns or clearPolicy resets every instance field.
 */
package tv.belsario.ui.workflows.common.automaticDeviceSelection;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.session.device.CurrentDeviceModel;
import tv.belsario.model.session.device.CurrentDeviceModelFactory;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.model.types.devices.DeviceType;
import tv.belsario.utils.Logger;

public class AutomaticDeviceSelectionState {

  private static final String LOG_TAG = AutomaticDeviceSelectionState.class.getSimpleName();


  public enum AutomaticDeviceSelectionPolicy {
    None,
    SpecificDeviceInstance,
    SpecificDeviceAttributes,
    SingleDeviceInstance, // If there is only one device
    FirstDeviceInstance
  }

  // automatic device selection policy
  @NonNull
  private AutomaticDeviceSelectionPolicy policy = AutomaticDeviceSelectionPolicy.None;
  /**
   * Not used by the selection logic here; it is stored only for callers that decide whether to
   * wait for discovery.
   */
  private boolean shouldWaitMinDiscoveryTimeForPolicy = false;

  @Nullable
  private DeviceInstance policyDeviceInstance = null;

  @Nullable
  private DeviceInstance automaticallySelectedDeviceInstance = null;

  public AutomaticDeviceSelectionState() {
  }

  @NonNull
  public AutomaticDeviceSelectionPolicy policy() {
    return policy;
  }

  public boolean shouldWaitMinDiscoveryTimeForPolicy() {
    return shouldWaitMinDiscoveryTimeForPolicy;
  }

  @Nullable
  public DeviceInstance policyDeviceInstance() {
    return policyDeviceInstance;
  }

  public void clearPolicy() {
    policy = AutomaticDeviceSelectionPolicy.None;
    shouldWaitMinDiscoveryTimeForPolicy = false;
    policyDeviceInstance = null;
    automaticallySelectedDeviceInstance = null;
  }

  /**
   * Leaves the target device and the previous result as they are, so an old selection stays until
   * selection reruns or clearPolicy runs.
   */
  public void setPolicy(@NonNull AutomaticDeviceSelectionPolicy preference, boolean shouldWaitMinDiscoveryTimeForPolicy) {
    this.policy = preference;
    this.shouldWaitMinDiscoveryTimeForPolicy = shouldWaitMinDiscoveryTimeForPolicy;
  }

  public void setPolicyDeviceInstance(@Nullable DeviceInstance deviceInstance) {
    this.policyDeviceInstance = deviceInstance;
  }

  public void setPolicyDeviceType(@NonNull String deviceType, @NonNull String deviceFriendlyName) {
    // Created before the empty-type check, so an empty type throws it away and keeps the earlier
    // policy device.
    DeviceInstance deviceInstance = new DeviceInstance();

    if (TextUtils.isEmpty(deviceType)) {
      return;
    }
    DeviceType deviceTypeEnum = DeviceType.getDeviceType(deviceType);
    deviceInstance.setDeviceType(deviceTypeEnum);

    // An empty friendly name leaves the instance's default name untouched.
    if (!TextUtils.isEmpty(deviceFriendlyName)) {
      deviceInstance.mFriendlyName = deviceFriendlyName;
    }
    // Mark the policy device instance as on
    deviceInstance.setOn();

    setPolicyDeviceInstance(deviceInstance);
  }

  public void doAutomaticDeviceSelection() {

    // None clears the result without reading the cache, so the caller has to look at the allowed
    // devices itself.
    if (policy == AutomaticDeviceSelectionPolicy.None) {
      Logger.v(LOG_TAG, "Policy is none");
      automaticallySelectedDeviceInstance = null;
      Logger.v(LOG_TAG, "AutoselectedDevice = " + automaticallySelectedDeviceInstance);
      return;
    }


    // Fetched once per call; each policy branch scans this list in its given order.
    List<DeviceInstance> deviceInstances =
        DeviceCache.getInstance().getAllowedDeviceList();

    // Policy = Device Instance
    if (policy == AutomaticDeviceSelectionPolicy.SpecificDeviceInstance) {

      Logger.v(LOG_TAG, "Policy is specificDeviceInstance = " + policyDeviceInstance);

      // Reset first so that a missing target or no match leaves null.
      automaticallySelectedDeviceInstance = null;
      if (null != policyDeviceInstance) {
        for (DeviceInstance deviceInstance : deviceInstances) {
          if (deviceInstance.equals(policyDeviceInstance)) {
            automaticallySelectedDeviceInstance = deviceInstance;
            Logger.v(LOG_TAG, "AutoselectedDevice = " + automaticallySelectedDeviceInstance.toShortString());
            // Only this branch also resets the current device model, to DISCONNECTED with no
            // device, before returning.
            CurrentDeviceModelFactory.getInstance().setStateAndDevice(CurrentDeviceModel.DeviceState.DISCONNECTED, null);
            return;
          }
        }
      }


    } else if (policy == AutomaticDeviceSelectionPolicy.SpecificDeviceAttributes) {

      // Policy = Device Attributes
      Logger.v(LOG_TAG, "Policy is specificDeviceAttributes = " + policyDeviceInstance);

      automaticallySelectedDeviceInstance = null;
      if (null != policyDeviceInstance) {
        for (DeviceInstance deviceInstance : deviceInstances) {
          // A match needs the same device type and a friendly name equal ignoring case, unless the
          // policy name is "UNKNOWN", which matches any name. For example, a policy of that type
          // named "UNKNOWN" selects the first allowed device of that type in list order.
          if (deviceInstance.getDeviceType().equals(policyDeviceInstance.getDeviceType()) && (deviceInstance.mFriendlyName.equalsIgnoreCase(policyDeviceInstance.mFriendlyName) || policyDeviceInstance.mFriendlyName.equalsIgnoreCase("UNKNOWN"))) {
            automaticallySelectedDeviceInstance = deviceInstance;
            Logger.v(LOG_TAG, "AutoselectedDevice = " + automaticallySelectedDeviceInstance.toShortString());
            return;
          }
        }
      }
    } else if (policy == AutomaticDeviceSelectionPolicy.SingleDeviceInstance) {

      // Policy = Single Device Instance
      Logger.v(LOG_TAG, "Policy is singleDeviceAttributes");

      automaticallySelectedDeviceInstance = null;

      // Selects only when exactly one device is allowed; with zero or two allowed devices the
      // result stays null.
      if (deviceInstances.size() == 1) {
        automaticallySelectedDeviceInstance = deviceInstances.get(0);
      }
      Logger.v(LOG_TAG, "AutoselectedDevice = " + automaticallySelectedDeviceInstance);
      return;
    } else if (policy == AutomaticDeviceSelectionPolicy.FirstDeviceInstance) {

      // Policy = First Device Instance
      automaticallySelectedDeviceInstance = null;
      // Takes index 0, so which device wins depends on DeviceCache's list order.
      if(deviceInstances.size() > 0){
        automaticallySelectedDeviceInstance = deviceInstances.get(0);
      }
      Logger.v(LOG_TAG, "AutoselectedDevice = " + automaticallySelectedDeviceInstance);
      return;
    }
  }

  @Nullable
  public DeviceInstance getAutomaticallySelectedDeviceInstance() {
    return automaticallySelectedDeviceInstance;
  }

}
