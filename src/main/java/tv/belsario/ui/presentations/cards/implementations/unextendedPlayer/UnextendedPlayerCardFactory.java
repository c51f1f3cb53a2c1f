/*
 * Builds the unextended player card, ignoring the identifier and both configs.
 */
package tv.belsario.ui.presentations.cards.implementations.unextendedPlayer;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.ui.presentations.cards.base.BaseCardView;
import tv.belsario.ui.presentations.cards.factory.BaseCardsFactory;

/**
 * Creates the unextended player card.
 */
public class UnextendedPlayerCardFactory extends BaseCardsFactory {

    public UnextendedPlayerCardFactory(LayoutsConfig config) {
        super(config);
    }

    @Override
    public BaseCardView create(String identifier) {
        // A new fragment on each call, never null.
        return new UnextendedPlayerCardFragment();
    }
}
