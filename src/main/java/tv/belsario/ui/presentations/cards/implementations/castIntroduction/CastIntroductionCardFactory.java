/*
 * Builds the cast introduction card without reading the identifier or either config.
 */
package tv.belsario.ui.presentations.cards.implementations.castIntroduction;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.ui.presentations.cards.base.BaseCardView;
import tv.belsario.ui.presentations.cards.factory.BaseCardsFactory;

/**
 * Creates the cast introduction card, which only exists as an overlay.
 */
public class CastIntroductionCardFactory extends BaseCardsFactory {

    public CastIntroductionCardFactory(LayoutsConfig config) {
        super(config);
    }

    @Override
    public BaseCardView create(String identifier) {
        // A new fragment on each call, so every push gets its own instance.
        return new CastIntroductionCardOverlayFragment();
    }
}
