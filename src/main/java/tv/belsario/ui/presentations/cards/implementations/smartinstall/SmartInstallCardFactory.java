package tv.belsario.ui.presentations.cards.implementations.smartinstall;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.ui.presentations.cards.base.BaseCardView;
import tv.belsario.ui.presentations.cards.factory.BaseCardsFactory;

/**
 * Creates the smart install overlay: the multi-device list when the flow shows all devices
 * without the app, otherwise the single-device card.
 */
public class SmartInstallCardFactory extends BaseCardsFactory {

    public SmartInstallCardFactory(LayoutsConfig config) {
        super(config);
    }

    @Override
    public BaseCardView create(String identifier) {
        if (mUiConfigManager.getFlowSmartInstallShowAllUninstalled()) {
            return new MultiDeviceSmartInstallCardOverlayFragment();
        }
        return new SmartInstallOverlayFragment();
    }
}
