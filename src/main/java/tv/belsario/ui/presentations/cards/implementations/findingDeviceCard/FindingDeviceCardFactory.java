package tv.belsario.ui.presentations.cards.implementations.findingDeviceCard;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.ui.presentations.cards.base.BaseCardView;
import tv.belsario.ui.presentations.cards.factory.BaseCardsFactory;

/**
 * Creates the finding device card, which only exists as an overlay.
 */
public class FindingDeviceCardFactory extends BaseCardsFactory {

    public FindingDeviceCardFactory(LayoutsConfig config) {
        super(config);
    }

    @Override
    public BaseCardView create(String identifier) {
        return new FindingDeviceCardOverlayFragment();
    }
}
