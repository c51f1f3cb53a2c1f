/*
 * Builds card views from a class name. Known card contract view interfaces map to dedicated card
 * factories, and any other name is instantiated directly. For a mapped name, the matching factory
 * is created by reflection with this factory's layout config, given this factory's config manager,
 * and asked to create the same class name. For other names, the class is loaded and its public
 * no-argument constructor is called. Reflection failures are printed and logged and the caller
 * gets null, as it does for a null name.
 */
package tv.belsario.ui.presentations.cards.factory;

import androidx.annotation.Nullable;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.ui.presentations.cards.base.BaseCardView;
import tv.belsario.ui.presentations.cards.implementations.appInstall.AppInstallCardContract;
import tv.belsario.ui.presentations.cards.implementations.appInstall.AppInstallCardFactory;
import tv.belsario.ui.presentations.cards.implementations.castIntroduction.CastIntroductionCardContract;
import tv.belsario.ui.presentations.cards.implementations.castIntroduction.CastIntroductionCardFactory;
import tv.belsario.ui.presentations.cards.implementations.deviceCard.DeviceCardContract;
import tv.belsario.ui.presentations.cards.implementations.deviceCard.DeviceCardFactory;
import tv.belsario.ui.presentations.cards.implementations.deviceSelection.DeviceSelectionCardContract;
import tv.belsario.ui.presentations.cards.implementations.deviceSelection.DeviceSelectionCardFactory;
import tv.belsario.ui.presentations.cards.implementations.findingDeviceCard.FindingDeviceCardContract;
import tv.belsario.ui.presentations.cards.implementations.findingDeviceCard.FindingDeviceCardFactory;
import tv.belsario.ui.presentations.cards.implementations.firstTimeHelp.FirstTimeCardContract;
import tv.belsario.ui.presentations.cards.implementations.firstTimeHelp.FirstTimeHelpCardFactory;
import tv.belsario.ui.presentations.cards.implementations.guidedAppInstall.GuidedAppInstallCardContract;
import tv.belsario.ui.presentations.cards.implementations.guidedAppInstall.GuidedAppInstallCardFactory;
import tv.belsario.ui.presentations.cards.implementations.manualAppInstall.ManualAppInstallCardContract;
import tv.belsario.ui.presentations.cards.implementations.manualAppInstall.ManualAppInstallCardFactory;
import tv.belsario.ui.presentations.cards.implementations.pairing.PairingCardContract;
import tv.belsario.ui.presentations.cards.implementations.pairing.PairingCardFactory;
import tv.belsario.ui.presentations.cards.implementations.player.PlayerCardContract;
import tv.belsario.ui.presentations.cards.implementations.player.PlayerCardFactory;
import tv.belsario.ui.presentations.cards.implementations.smartinstall.SmartInstallCardContract;
import tv.belsario.ui.presentations.cards.implementations.smartinstall.SmartInstallCardFactory;
import tv.belsario.ui.presentations.cards.implementations.switchVideo.SwitchVideoCardContract;
import tv.belsario.ui.presentations.cards.implementations.switchVideo.SwitchVideoCardFactory;
import tv.belsario.ui.presentations.cards.implementations.unextendedPlayer.UnextendedPlayerCardContract;
import tv.belsario.ui.presentations.cards.implementations.unextendedPlayer.UnextendedPlayerCardFactory;
import tv.belsario.utils.Logger;

/**
 * Creates cards in the UI layer
 */
public class UiCardsFactory extends
        BaseCardsFactory {

    private static final String LOG_TAG = "UILayoutsFactory";

    /**
     * Keys and values are binary names from Class.getName, so nested View interfaces appear with a
     * dollar separator; the map is filled once in the static initializer and only read afterwards
     * in this class.
     */
    private static final Map<String, String> sFactoryMap;

    static {

        // Double-brace initialization: an anonymous HashMap subclass whose instance initializer
        // runs the puts.
        sFactoryMap = new HashMap<String, String>() {{
            put(CastIntroductionCardContract.View.class.getName(), CastIntroductionCardFactory.class.getName());
            put(SmartInstallCardContract.View.class.getName(), SmartInstallCardFactory.class.getName());
            put(GuidedAppInstallCardContract.View.class.getName(), GuidedAppInstallCardFactory.class.getName());
            put(FirstTimeCardContract.View.class.getName(), FirstTimeHelpCardFactory.class.getName());
            put(FindingDeviceCardContract.View.class.getName(), FindingDeviceCardFactory.class.getName());
            put(DeviceSelectionCardContract.View.class.getName(), DeviceSelectionCardFactory.class.getName());
            put(DeviceCardContract.View.class.getName(), DeviceCardFactory.class.getName());
            put(PairingCardContract.View.class.getName(), PairingCardFactory.class.getName());
            put(AppInstallCardContract.View.class.getName(), AppInstallCardFactory.class.getName());
            put(ManualAppInstallCardContract.View.class.getName(), ManualAppInstallCardFactory.class.getName());
            put(SwitchVideoCardContract.View.class.getName(), SwitchVideoCardFactory.class.getName());
            put(PlayerCardContract.View.class.getName(), PlayerCardFactory.class.getName());
            put(UnextendedPlayerCardContract.View.class.getName(), UnextendedPlayerCardFactory.class.getName());
        }};
    }

    public UiCardsFactory(LayoutsConfig config) {
        // The superclass keeps the config; mUiLayoutConfig and mUiConfigManager, used in create,
        // are inherited fields.
        super(config);

    }

    @Nullable
    @Override
    public BaseCardView create(String className) {

        // A null name is rejected before any lookup, since both the map check and Class.forName
        // need a real name.
        if (null == className) {
            Logger.w(LOG_TAG, "Trying to create layout with null class name");
            return null;
        }

        try {

            // Example: the name of PlayerCardContract.View maps to PlayerCardFactory, which is
            // built with mUiLayoutConfig, given mUiConfigManager, and asked to create that same
            // contract name; its result, null included, is returned unchanged.
            if (sFactoryMap.containsKey(className)) {
                // The factory class must declare an accessible constructor taking exactly a
                // LayoutsConfig; otherwise the reflective exception leads to the null return
                // below.
                BaseCardsFactory factory =
                        (BaseCardsFactory) Class.forName(sFactoryMap.get(className)).getDeclaredConstructor(LayoutsConfig.class).newInstance(mUiLayoutConfig);
                // Set before create so the sub-factory has the config manager while it builds the
                // card.
                factory.setConfigManager(mUiConfigManager);

                return factory.create(className);
            } else {
                // Fall back to a basic no arg constructor
                Class<?> layoutClass = Class.forName(className);
                // getConstructor finds only a public no-argument constructor, and the new instance
                // is then cast to BaseCardView.
                Constructor<?> layerConstructor =
                        layoutClass.getConstructor();
                return (BaseCardView) layerConstructor
                        .newInstance();
            }

        } catch (InstantiationException e) {
            // Each reflective failure is printed and falls through to the error log and null
            // return; InvocationTargetException wraps an exception thrown by the invoked
            // constructor itself.
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // Reached only after a caught exception, since every successful path returns inside the
        // try.
        Logger.e(LOG_TAG, "Error creating BaseCardView for class = " + className);
        return null;
    }
}
