/*
 * Builds the switch video card, ignoring the identifier and both configs.
 */
package tv.belsario.ui.presentations.cards.implementations.switchVideo;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.ui.presentations.cards.base.BaseCardView;
import tv.belsario.ui.presentations.cards.factory.BaseCardsFactory;

/**
 * Creates the switch video card; it has a single layout.
 */
public class SwitchVideoCardFactory extends BaseCardsFactory {

    public SwitchVideoCardFactory(LayoutsConfig config) {
        super(config);
    }

    @Override
    public BaseCardView create(String identifier) {
        // Always the classic fragment, whatever card types the layout config holds.
        return new ClassicSwitchVideoCardFragment();
    }
}
