package tv.belsario.ui.presentations.cards.implementations.pairing;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.ui.presentations.cards.base.BaseCardView;
import tv.belsario.ui.presentations.cards.factory.BaseCardsFactory;
import tv.belsario.utils.Logger;

/**
 * Creates the pairing card. A CLASSIC card type gives the classic card; otherwise the UI config
 * layout "variable" gives the free-length card and any other layout ("fixed") the styleable one.
 */
public class PairingCardFactory extends BaseCardsFactory {

    private static final String LOG_TAG = "PairingCardFactory";

    public PairingCardFactory(LayoutsConfig config) {
        super(config);
    }

    @Override
    public BaseCardView create(String identifier) {
        if (LayoutsConfig.CardType.CLASSIC == mUiLayoutConfig.getPairingCardType()) {
            Logger.i(LOG_TAG, "ClassicPairingCardFragment");
            return new ClassicPairingCardFragment();
        }
        if ("variable".equalsIgnoreCase(mUiConfigManager.getPairingCardLayout())) {
            Logger.i(LOG_TAG, "VariablePairingCardFragment");
            return new VariablePairingCardFragment();
        }
        Logger.i(LOG_TAG, "StyleablePairingCardFragment");
        return new StyleablePairingCardFragment();
    }
}
