/*
 * Builds a UiCardsFactory from a LayoutsConfig and asks it for cards by the class name of a card's
 * View interface. Each check requires a non-null card that implements that interface and is
 * exactly the fragment class the layout maps it to. The first test covers eleven interfaces under
 * the classic defaults. The second shows that the Futura defaults map the first-time help
 * interface to a different fragment.
 */
package tv.belsario.ui.presentations.cards.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.ui.presentations.cards.base.BaseCardView;
import tv.belsario.ui.presentations.cards.implementations.appInstall.AppInstallCardContract;
import tv.belsario.ui.presentations.cards.implementations.appInstall.ClassicAppInstallCardFragment;
import tv.belsario.ui.presentations.cards.implementations.castIntroduction.CastIntroductionCardContract;
import tv.belsario.ui.presentations.cards.implementations.castIntroduction.CastIntroductionCardOverlayFragment;
import tv.belsario.ui.presentations.cards.implementations.deviceCard.DeviceCardContract;
import tv.belsario.ui.presentations.cards.implementations.deviceCard.DeviceCardFragment;
import tv.belsario.ui.presentations.cards.implementations.findingDeviceCard.FindingDeviceCardContract;
import tv.belsario.ui.presentations.cards.implementations.findingDeviceCard.FindingDeviceCardOverlayFragment;
import tv.belsario.ui.presentations.cards.implementations.firstTimeHelp.ClassicFirstTimeHelpCardFragment;
import tv.belsario.ui.presentations.cards.implementations.firstTimeHelp.FirstTimeCardContract;
import tv.belsario.ui.presentations.cards.implementations.firstTimeHelp.StyleableFirstTimeHelpCardFragment;
import tv.belsario.ui.presentations.cards.implementations.guidedAppInstall.GuidedAppInstallCardContract;
import tv.belsario.ui.presentations.cards.implementations.guidedAppInstall.GuidedAppInstallCardOverlayFragment;
import tv.belsario.ui.presentations.cards.implementations.manualAppInstall.ManualAppInstallCardContract;
import tv.belsario.ui.presentations.cards.implementations.manualAppInstall.ManualAppInstallCardFragment;
import tv.belsario.ui.presentations.cards.implementations.pairing.ClassicPairingCardFragment;
import tv.belsario.ui.presentations.cards.implementations.pairing.PairingCardContract;
import tv.belsario.ui.presentations.cards.implementations.player.PlayerCardContract;
import tv.belsario.ui.presentations.cards.implementations.player.PlayerCardFragment;
import tv.belsario.ui.presentations.cards.implementations.switchVideo.ClassicSwitchVideoCardFragment;
import tv.belsario.ui.presentations.cards.implementations.switchVideo.SwitchVideoCardContract;
import tv.belsario.ui.presentations.cards.implementations.unextendedPlayer.UnextendedPlayerCardContract;
import tv.belsario.ui.presentations.cards.implementations.unextendedPlayer.UnextendedPlayerCardFragment;

/**
 * UiCardsFactory reaches each card factory by reflection; a factory it cannot build yields null.
 */
@RunWith(RobolectricTestRunner.class)
public class UiCardsFactoryTest {

    /**
     * Passes the interface's fully qualified name, because the factory takes a string. The null
     * check carries the name, so a failure says which card could not be built. The class
     * comparison is exact, so a subclass of the expected fragment would fail here even though it
     * passes the isInstance check.
     */
    private static void assertCard(UiCardsFactory factory, Class<?> view, Class<?> expected) {
        BaseCardView card = factory.create(view.getName());
        assertNotNull(view.getName(), card);
        assertTrue(view.isInstance(card));
        assertEquals(expected, card.getClass());
    }

    @Test
    public void classicLayoutBuildsEveryCardThroughItsFactory() {
        // The classic defaults are the only input. Each line below pairs a View interface with the
        // fragment those defaults must yield.
        UiCardsFactory factory = new UiCardsFactory(LayoutsConfig.getDefaultLayoutForBelsarioClassic());
        assertCard(factory, AppInstallCardContract.View.class, ClassicAppInstallCardFragment.class);
        assertCard(factory, CastIntroductionCardContract.View.class, CastIntroductionCardOverlayFragment.class);
        assertCard(factory, DeviceCardContract.View.class, DeviceCardFragment.class);
        assertCard(factory, FindingDeviceCardContract.View.class, FindingDeviceCardOverlayFragment.class);
        // First-time help is the card whose fragment differs under the Futura defaults in the next
        // test.
        assertCard(factory, FirstTimeCardContract.View.class, ClassicFirstTimeHelpCardFragment.class);
        assertCard(factory, GuidedAppInstallCardContract.View.class, GuidedAppInstallCardOverlayFragment.class);
        assertCard(factory, ManualAppInstallCardContract.View.class, ManualAppInstallCardFragment.class);
        assertCard(factory, PairingCardContract.View.class, ClassicPairingCardFragment.class);
        assertCard(factory, PlayerCardContract.View.class, PlayerCardFragment.class);
        assertCard(factory, SwitchVideoCardContract.View.class, ClassicSwitchVideoCardFragment.class);
        assertCard(factory, UnextendedPlayerCardContract.View.class, UnextendedPlayerCardFragment.class);
    }

    @Test
    public void futuraLayoutPicksTheStyleableFirstTimeHelpCard() {
        // Same constructor with the Futura defaults. Only the first-time help mapping is checked,
        // and it must give the styleable fragment.
        UiCardsFactory factory = new UiCardsFactory(LayoutsConfig.getDefaultLayoutForBelsarioFutura());
        assertCard(factory, FirstTimeCardContract.View.class, StyleableFirstTimeHelpCardFragment.class);
    }
}
