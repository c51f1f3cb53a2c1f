/*
 * Chooses which device-selection card to build from CurrentVideoModel's requested video and the
 * layout config. Without a requested video it builds a cast-button card, in overlay or full form
 * according to the cast-icon layout. With a requested video it builds a smart-play card, in
 * interstitial or overlay form according to the smart-play layout.
 */
package tv.belsario.ui.presentations.cards.implementations.deviceSelection;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.core.VideoInfo;
import tv.belsario.model.session.video.CurrentVideoModel;
import tv.belsario.ui.presentations.cards.base.BaseCardView;
import tv.belsario.ui.presentations.cards.base.BaseFragment;
import tv.belsario.ui.presentations.cards.factory.BaseCardsFactory;
import tv.belsario.utils.Logger;

/**
 * Factory to create the device selection card based upon the requested video and layout config.
 */
public class DeviceSelectionCardFactory extends BaseCardsFactory {
    // ****************************************************************
    // Constructor(s) / Initializers
    // ****************************************************************

    public DeviceSelectionCardFactory(LayoutsConfig uiConfig) {
        // create() reads its layout choices through the inherited mUiConfigManager.
        super(uiConfig);
    }

    // ****************************************************************
    // Interface - BaseCardsFactory
    // ****************************************************************

    @Override
    public BaseCardView create(String identifier) {
        String LOG_TAG = "DeviceSelectionCard";

        CurrentVideoModel currentVideoModel = CurrentVideoModel.getInstance();
        VideoInfo requestedVideo = currentVideoModel.getRequestedVideo();
        // With no requested video, any cast-icon layout other than OVERLAY gives the full
        // cast-button fragment.
        if (null == requestedVideo) {
            if (mUiConfigManager.getCardCastIconLayout() == LayoutsConfig.CardLayout.OVERLAY) {
                Logger.i(LOG_TAG, "CastButtonDeviceSelectionCardOverlayFragment");
                return new CastButtonDeviceSelectionCardOverlayFragment();
            }
            Logger.i(LOG_TAG, "CastButtonDeviceSelectionCardFragment");
            return new CastButtonDeviceSelectionCardFragment();
        } else {
            BaseFragment fragment;
            // Any smart-play layout other than INTERSTITIAL gives the overlay variant.
            if (mUiConfigManager.getCardSmartPlayLayout() == LayoutsConfig.CardLayout.INTERSTITIAL) {
                Logger.i(LOG_TAG, "SmartPlayDeviceSelectionCardFragment");
                fragment = new SmartPlayDeviceSelectionCardFragment();
            } else {
                Logger.i(LOG_TAG, "SmartPlayDeviceSelectionCardOverlayFragment");
                fragment = new SmartPlayDeviceSelectionCardOverlayFragment();
            }
            // This cast throws ClassCastException at runtime if the chosen fragment does not
            // implement BaseCardView.
            return (BaseCardView) fragment;
        }
    }
}
