package tv.belsario.ui.presentations.cards.implementations.manualAppInstall;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.ui.presentations.cards.base.BaseCardView;
import tv.belsario.ui.presentations.cards.factory.BaseCardsFactory;

/**
 * Creates the manual app install card; it has a single layout.
 */
public class ManualAppInstallCardFactory extends BaseCardsFactory {

    public ManualAppInstallCardFactory(LayoutsConfig config) {
        super(config);
    }

    @Override
    public BaseCardView create(String identifier) {
        return new ManualAppInstallCardFragment();
    }
}
