/*
 * Starts home flows on Android by sending the cast flow into the SDK's UI workflow. startFlow
 * first requires an active SDK and an Activity in the options. handleCastFlow then proceeds only
 * when no screen device is connected or connecting. It sets the workflow's starting state, may pin
 * automatic selection to the cached device matching the requested HomeDevice, and opens the cast
 * entry point. Every rejected call logs and returns without throwing.
 */
package tv.belsario.homeos

import android.app.Activity
import tv.belsario.api.BelsarioContext
import tv.belsario.homeos.discovery.HomeDevice
import tv.belsario.homeos.flows.HomeFlowOptions
import tv.belsario.homeos.flows.HomeFlowState
import tv.belsario.homeos.flows.HomeFlowType
import tv.belsario.homeos.flows.HomeFlows
import tv.belsario.model.discovery.manager.DeviceCache
import tv.belsario.model.session.device.CurrentDeviceModel
import tv.belsario.model.session.device.CurrentDeviceModelFactory
import tv.belsario.model.types.devices.DeviceInstance
import tv.belsario.ui.BelsarioUi
import tv.belsario.ui.workflows.common.automaticDeviceSelection.AutomaticDeviceSelectionState
import tv.belsario.utils.Logger

class HomeFlowsAndroidImpl : HomeFlows() {

    companion object {
        private const val LOG_TAG = "HomeFlowsAndroidImpl"
    }

    override fun startFlow(type: HomeFlowType, state: HomeFlowState, options: HomeFlowOptions) {

        if (!BelsarioContext.getInstance().isSDKActive) {
            Logger.i(LOG_TAG, "startFlow invoked while SDK was inactive")
            return
        }

        // A null or non-Activity context gives null here and ends the call after an error log.
        val activity = options.context as? Activity
        if (activity == null) {
            Logger.e(LOG_TAG, "VZBSDK: startFlow - must have valid Activity context")
            return
        }

        when (type) {
            HomeFlowType.CAST -> handleCastFlow(activity, state, options)
        }
    }

    private fun handleCastFlow(activity: Activity, startingState: HomeFlowState, options: HomeFlowOptions) {
        val currentModel = CurrentDeviceModelFactory.getInstance()
        // Refuses to start while a screen device is connected or a selected device is still
        // connecting; either case only logs an error.
        if (currentModel.connectedScreenDevice == null && !currentModel.isSelectedDeviceConnecting) {
            val ui = BelsarioUi.getWorkflowManager()
            val entryPointManager = ui.entryPointManager
            val uiWorkflowState = entryPointManager.workflowState
            uiWorkflowState.setStartingState(startingState)

            if (startingState == HomeFlowState.SELECT_DEVICE) {
                // Only for SELECT_DEVICE: if options.device is null or has no match among the
                // allowed cached devices, the selection policy and the model state are left
                // unchanged.
                val deviceInstance = homeDeviceToDeviceInstance(options.device)
                if (deviceInstance != null) {
                    uiWorkflowState.automaticDeviceSelectionState.setPolicy(
                            AutomaticDeviceSelectionState.AutomaticDeviceSelectionPolicy.SpecificDeviceInstance, false)
                    uiWorkflowState.automaticDeviceSelectionState.setPolicyDeviceInstance(deviceInstance)
                    // Once the policy points at the chosen instance, the current model is reset to
                    // DISCONNECTED with no device.
                    CurrentDeviceModelFactory.getInstance().setStateAndDevice(CurrentDeviceModel.DeviceState.DISCONNECTED, null)
                }
            }
            entryPointManager.castIcon(activity)
        } else {
            Logger.e(LOG_TAG, "VZBSDK: selectDevice - device is already selected.")
        }
    }

    private fun homeDeviceToDeviceInstance(homeDevice: HomeDevice?): DeviceInstance? {
        if (homeDevice == null) {
            return null
        }

        // Matches on the unique device ID and returns the first match, or null if none matches.
        return DeviceCache.getInstance().allowedDeviceList.find { deviceInstance ->
            deviceInstance.mBelsarioUniqueDeviceID == homeDevice.deviceId
        }
    }
}
