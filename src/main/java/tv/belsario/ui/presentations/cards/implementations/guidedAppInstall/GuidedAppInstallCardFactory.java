package tv.belsario.ui.presentations.cards.implementations.guidedAppInstall;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.ui.presentations.cards.base.BaseCardView;
import tv.belsario.ui.presentations.cards.factory.BaseCardsFactory;

/**
 * Creates the guided app install card, which only exists as an overlay.
 */
public class GuidedAppInstallCardFactory extends BaseCardsFactory {

    public GuidedAppInstallCardFactory(LayoutsConfig config) {
        super(config);
    }

    @Override
    public BaseCardView create(String identifier) {
        return new GuidedAppInstallCardOverlayFragment();
    }
}
