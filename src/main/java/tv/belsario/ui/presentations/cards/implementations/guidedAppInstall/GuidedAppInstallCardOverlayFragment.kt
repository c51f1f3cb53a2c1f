/*
 * Shows an overlay card that guides the user through installing an app on a device. On creation it
 * logs a card-shown metric. Once the view exists it inflates the card layout and fills it with
 * values from UiConfigManager, keyed by the config name of the controller's appInstallDevice type.
 * Those values are a remote image URL, loaded behind a loading spinner, and a list of
 * instructions. A single OK button tells the controller the user confirmed and then closes the
 * card. When the controller or device is null, an empty config name is used for both lookups.
 */
package tv.belsario.ui.presentations.cards.implementations.guidedAppInstall

import android.os.Bundle
import android.graphics.Bitmap
import android.view.View

import tv.belsario.R
import tv.belsario.metrics.MetricsAdapter
import tv.belsario.metrics.MetricsEvent
import tv.belsario.model.types.devices.DeviceInstance
import tv.belsario.ui.config.UiConfigManager
import tv.belsario.ui.presentations.cards.base.overlay.OverlayFragment
import tv.belsario.ui.presentations.views.ActionControlsView
import tv.belsario.ui.presentations.views.GuidedInstructionsView
import tv.belsario.ui.presentations.views.BelsarioImageView
import tv.belsario.ui.presentations.views.BelsarioLoadingSpinner
import tv.belsario.utils.ICommandCallback
import tv.belsario.utils.BelsarioError

class GuidedAppInstallCardOverlayFragment : OverlayFragment<GuidedAppInstallCardContract.Controller>(),
    GuidedAppInstallCardContract.View
{

    companion object {
        private const val LOG_TAG = "GuidedInstallCardFragment"
    }

    override fun getCardName(): String = "GUIDED_APP_INSTALL_OVERLAY_CARD"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This runs on every fragment creation, recreation included, so the metric can be logged
        // more than once per card. Both numeric values are fixed at 0.
        MetricsAdapter.logStage(MetricsEvent.GUIDED_APP_INSTALL_CARD_SHOWN, 0L, 0L)
    }

    override fun onViewCreated(parentView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(parentView, savedInstanceState)

        // The layout has to be set before the findViewById lookups below, which expect its views
        // to be present under parentView.
        setContentView(R.layout.vzb_fragment_guided_app_install)

        // This local copy is read once for setup. A null controller gives a null device and empty
        // config names.
        val cardController = cardController
        val appInstallDevice = cardController?.appInstallDevice

        // loading spinner
        val loadingContainer = parentView.findViewById<BelsarioLoadingSpinner>(R.id.vzb_guided_app_install_spinner)

        // image
        val remoteImageView = parentView.findViewById<BelsarioImageView>(R.id.vzb_guided_app_install_remote_image_view)
        val remoteImageUrl = getRemoteImageUrl(appInstallDevice)
        loadImage(loadingContainer, remoteImageView, remoteImageUrl)

        // instructions
        val instructions = parentView.findViewById<GuidedInstructionsView>(R.id.vzb_guided_app_install_guided_instructions_view)
        updateInstructions(appInstallDevice, instructions)

        // action controls
        val actionControls =
            parentView.findViewById<ActionControlsView>(R.id.vzb_guided_app_install_action_controls_view)
        actionControls.setLayoutOption(0)
        val okButton = actionControls.confirmActionButton
        val uiConfigManager = UiConfigManager.getInstance()
        okButton.text = uiConfigManager.cardGuidedAppInstallConfirmActionLabel
        // The controller is read again at click time rather than captured, so a controller set
        // after setup is still notified. It is notified before the card closes with the reason
        // string.
        okButton.setOnClickListener {
            this@GuidedAppInstallCardOverlayFragment.cardController?.userDidTapOkButton()
            closeCard("USER_TAPPED_ON_OK")
        }
    }

    // The config name falls back to an empty string when the device or its type is null, and the
    // config manager returns a URL for whatever key it gets.
    private fun getRemoteImageUrl(deviceInstance: DeviceInstance?) : String {
        val uiConfigManager = UiConfigManager.getInstance()

        return uiConfigManager.getCardGuidedAppInstallRemoteConfigUrl(
            deviceInstance?.deviceType?.mConfigName ?: ""
        )
    }

    private fun loadImage(loadingContainer: BelsarioLoadingSpinner,
                          remoteImage: BelsarioImageView, url: String)
    {
        // Swap the spinner for the image once loading finishes
        remoteImage.setImageUrl(url, object : ICommandCallback<Bitmap> {
            // The spinner is hidden and the image shown on success even if the bitmap is null. In
            // that case the image view is visible but empty.
            override fun onSuccess(response: Bitmap?) {
                remoteImage.setImageBitmap(response)
                loadingContainer.visibility = View.GONE
                remoteImage.visibility = View.VISIBLE
            }

            // On failure only the spinner is hidden. The image view keeps whatever visibility the
            // layout gave it.
            override fun onFailure(error: BelsarioError?) {
                loadingContainer.visibility = View.GONE
            }
        })
    }

    // The instructions are looked up with the same empty-string fallback key as the image URL, so
    // both stay consistent for a missing device.
    private fun updateInstructions(deviceInstance: DeviceInstance?, guidedInstructionsView: GuidedInstructionsView) {
        // Setup the instructions for the app install card
        val uiConfigManager = UiConfigManager.getInstance()
        // The device is also passed to the view together with the list, so the view can tailor its
        // display to it.
        val instructionList =
            uiConfigManager
                .getCardGuidedAppInstallInstructions(
                    deviceInstance?.deviceType?.mConfigName ?: ""
            )

        // Update the instructions on the UI
        guidedInstructionsView.updateUI(deviceInstance, instructionList)
    }

}
