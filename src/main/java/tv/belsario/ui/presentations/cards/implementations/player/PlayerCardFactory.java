package tv.belsario.ui.presentations.cards.implementations.player;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.ui.presentations.cards.base.BaseCardView;
import tv.belsario.ui.presentations.cards.factory.BaseCardsFactory;
import tv.belsario.utils.Logger;

/**
 * Creates the player card. A CLASSIC card type gives the classic card; otherwise the UI config
 * layout "full_portrait_image_interstitial" gives the V3 card (body layout sized to the image)
 * and any other layout the V2 card.
 */
public class PlayerCardFactory extends BaseCardsFactory {

    private static final String LOG_TAG = "PlayerCardFactory";

    public PlayerCardFactory(LayoutsConfig config) {
        super(config);
    }

    @Override
    public BaseCardView create(String identifier) {
        if (LayoutsConfig.CardType.CLASSIC == mUiLayoutConfig.getPlayerCardType()) {
            Logger.i(LOG_TAG, "PlayerCardFragment");
            return new PlayerCardFragment();
        }
        if ("full_portrait_image_interstitial".equalsIgnoreCase(mUiConfigManager.getCardPlayerLayout())) {
            Logger.i(LOG_TAG, "PlayerCardFragmentV3");
            return new PlayerCardFragmentV3();
        }
        Logger.i(LOG_TAG, "PlayerCardFragmentV2");
        return new PlayerCardFragmentV2();
    }
}
