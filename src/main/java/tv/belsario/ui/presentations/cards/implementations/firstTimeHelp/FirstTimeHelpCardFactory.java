package tv.belsario.ui.presentations.cards.implementations.firstTimeHelp;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.ui.presentations.cards.base.BaseCardView;
import tv.belsario.ui.presentations.cards.factory.BaseCardsFactory;

/**
 * Creates the first time help card: classic or styleable, as the layout config's card type says.
 */
public class FirstTimeHelpCardFactory extends BaseCardsFactory {

    public FirstTimeHelpCardFactory(LayoutsConfig config) {
        super(config);
    }

    @Override
    public BaseCardView create(String identifier) {
        if (LayoutsConfig.CardType.CLASSIC == mUiLayoutConfig.getFirstTimeHelpCardType()) {
            return new ClassicFirstTimeHelpCardFragment();
        }
        return new StyleableFirstTimeHelpCardFragment();
    }
}
