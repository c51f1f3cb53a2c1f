package tv.belsario.ui.presentations.cards.factory;

import androidx.annotation.Nullable;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.ui.config.UiConfigManager;
import tv.belsario.ui.presentations.cards.base.BaseCardView;

/**
 * Builds card views. Subclasses are created by reflection through their public
 * (LayoutsConfig) constructor and pick the card class from the layout and UI configs.
 */
public abstract class BaseCardsFactory {

    protected final LayoutsConfig mUiLayoutConfig;

    protected UiConfigManager mUiConfigManager;

    public BaseCardsFactory(LayoutsConfig config) {
        mUiLayoutConfig = config;
    }

    public void setConfigManager(UiConfigManager configManager) {
        mUiConfigManager = configManager;
    }

    /**
     * @param identifier name of the card contract's View interface
     * @return a new card, or null if none can be built
     */
    @Nullable
    public abstract BaseCardView create(String identifier);
}
