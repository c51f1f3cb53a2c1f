package tv.belsario.ui;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.ui.config.UiConfigManager;
import tv.belsario.ui.presentations.cards.factory.UiCardsFactory;
import tv.belsario.ui.stack.UiStackManager;
import tv.belsario.ui.workflows.UiWorkflowManager;

/**
 * Access point of the UI layer: the layouts config set by the app (defaults until then), the card
 * factory and workflow manager built from it, and the card stack. All are created on first use.
 */
public final class BelsarioUi {

    private static LayoutsConfig sLayoutsConfig = new LayoutsConfig();
    private static UiCardsFactory sLayoutsFactory;
    private static UiWorkflowManager sWorkflowManager;
    private static UiStackManager sStackManager;

    private BelsarioUi() {
    }

    public static synchronized LayoutsConfig getLayoutsConfig() {
        return sLayoutsConfig;
    }

    /**
     * Replaces the layouts config; the UI config answers from it at once, and the card factory and
     * workflow manager are rebuilt from it on their next use.
     */
    public static synchronized void updateConfig(LayoutsConfig config) {
        sLayoutsConfig = config;
        sLayoutsFactory = null;
        sWorkflowManager = null;
        UiConfigManager.onLayoutsConfigChanged();
    }

    public static synchronized UiCardsFactory getLayoutsFactory() {
        if (null == sLayoutsFactory) {
            sLayoutsFactory = new UiCardsFactory(sLayoutsConfig);
            sLayoutsFactory.setConfigManager(UiConfigManager.getInstance());
        }
        return sLayoutsFactory;
    }

    public static synchronized UiWorkflowManager getWorkflowManager() {
        if (null == sWorkflowManager) {
            sWorkflowManager = new UiWorkflowManager(sLayoutsConfig);
        }
        return sWorkflowManager;
    }

    public static synchronized UiStackManager getStackManager() {
        if (null == sStackManager) {
            sStackManager = new UiStackManager();
        }
        return sStackManager;
    }
}
