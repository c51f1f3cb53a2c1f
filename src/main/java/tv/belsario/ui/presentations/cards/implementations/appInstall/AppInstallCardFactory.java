package tv.belsario.ui.presentations.cards.implementations.appInstall;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.ui.presentations.cards.base.BaseCardView;
import tv.belsario.ui.presentations.cards.factory.BaseCardsFactory;
import tv.belsario.utils.Logger;

/**
 * Creates the app install card. A CLASSIC card type gives the classic card; otherwise the UI
 * config layout "interstitial_v2" gives the V2 card and any other layout the styleable one.
 */
public class AppInstallCardFactory extends BaseCardsFactory {

    private static final String LOG_TAG = "AppInstallCardFactory";

    public AppInstallCardFactory(LayoutsConfig config) {
        super(config);
    }

    @Override
    public BaseCardView create(String identifier) {
        if (LayoutsConfig.CardType.CLASSIC == mUiLayoutConfig.getAppInstallCardType()) {
            Logger.i(LOG_TAG, "ClassicAppInstallCardFragment");
            return new ClassicAppInstallCardFragment();
        }
        if ("interstitial_v2".equalsIgnoreCase(mUiConfigManager.getCardAppInstallLayout())) {
            Logger.i(LOG_TAG, "StyleableAppInstallCardFragmentV2");
            return new StyleableAppInstallCardFragmentV2();
        }
        Logger.i(LOG_TAG, "StyleableAppInstallCardFragment");
        return new StyleableAppInstallCardFragment();
    }
}
