/*
 * Keeps a stack of card views (Fragments) shown inside RemoteActivity. Each show method builds a
 * card through the layouts factory, attaches its controller, usually records a stat and pushes it.
 * If no RemoteActivity is registered, the push is queued and RemoteActivity is started from the
 * presenting activity. executePendingTransactions later replays the queue in order. Activities are
 * registered through setActivity and held only weakly; dismissing the last card finishes
 * RemoteActivity instead of popping it.
 */
package tv.belsario.ui.stack;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import androidx.annotation.AnimatorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import tv.belsario.R;
import tv.belsario.api.RemoteActivity;
import tv.belsario.api.BelsarioContext;
import tv.belsario.ui.BelsarioUi;
import tv.belsario.ui.presentations.cards.base.BaseCardView;
import tv.belsario.ui.presentations.cards.base.BaseCardViewController;
import tv.belsario.ui.presentations.cards.implementations.appInstall.AppInstallCardContract;
import tv.belsario.ui.presentations.cards.implementations.castIntroduction.CastIntroductionCardContract;
import tv.belsario.ui.presentations.cards.implementations.deviceCard.DeviceCardContract;
import tv.belsario.ui.presentations.cards.implementations.deviceSelection.DeviceSelectionCardContract;
import tv.belsario.ui.presentations.cards.implementations.findingDeviceCard.FindingDeviceCardContract;
import tv.belsario.ui.presentations.cards.implementations.firstTimeHelp.FirstTimeCardContract;
import tv.belsario.ui.presentations.cards.implementations.guidedAppInstall.GuidedAppInstallCardContract;
import tv.belsario.ui.presentations.cards.implementations.manualAppInstall.ManualAppInstallCardContract;
import tv.belsario.ui.presentations.cards.implementations.pairing.PairingCardContract;
import tv.belsario.ui.presentations.cards.implementations.player.PlayerCardContract;
import tv.belsario.ui.presentations.cards.implementations.smartinstall.SmartInstallCardContract;
import tv.belsario.ui.presentations.cards.implementations.switchVideo.SwitchVideoCardContract;
import tv.belsario.ui.presentations.cards.implementations.unextendedPlayer.UnextendedPlayerCardContract;
import tv.belsario.utils.Logger;

public final class UiStackManager {

    public final String LOG_TAG = UiStackManager.class.getSimpleName();

    /**
     * Owns the actual fragment stack; pushes through it need a live FragmentActivity, while peek,
     * size, pop and remove do not.
     */
    private final UiStackController cardController;
    private final CardStatManager cardStatManager;

    /**
     * Cards marked for dismissal wait here until pruneCardsMarkedForDismissal runs; duplicates are
     * not filtered.
     */
    private final List<BaseCardView> cardViewsPruneList;

    /**
     * FIFO of pushes that could not run yet, each holding the card and its resetStack flag; the
     * enter animation is not stored.
     */
    private final Queue<Pair<BaseCardView, Boolean>> queuedTransactions = new LinkedList<>();

    /**
     * Weak references, so this manager does not keep a finished activity alive; each getter
     * returns null once the referent is collected or cleared.
     */
    private WeakReference<FragmentActivity> remoteActivityWeakReference;
    private WeakReference<Activity> presentingActivityWeakReference;
    private WeakReference<Activity> hostActivityWeakReference;


    /**
     * logState runs before any activity is set, so toString prints "NULL" for the presenting
     * activity here.
     */
    public UiStackManager() {
        logState("Initializing UiStackManager");

        cardViewsPruneList = new ArrayList<>(6);

        cardController = new UiStackController();
        cardStatManager = new CardStatManager();
    }

    public CastIntroductionCardContract.View showCastIntroductionCard(CastIntroductionCardContract.Controller controller) {
        // Returns null with no stat logged when a card of the same type is already on top, so a
        // repeated call does not stack a duplicate.
        if (cardController.peek() instanceof CastIntroductionCardContract.View) {
            return null; // Cast Introduction Card is already displayed
        }

        cardStatManager.logCardShown(Card.CAST_INTRODUCTION);

        CastIntroductionCardContract.View view = (CastIntroductionCardContract.View) createView(CastIntroductionCardContract.View.class, controller);
        pushView(view);
        return view;
    }

    public SmartInstallCardContract.View showSmartInstallCard(SmartInstallCardContract.Controller controller) {
        // Unlike the cast introduction check, this guard tests size before peek.
        if (null != cardController && cardController.size() > 0 && cardController.peek() instanceof SmartInstallCardContract.View) {
            return null; // Smart Install Card is already displayed
        }

        cardStatManager.logCardShown(Card.SMART_INSTALL);

        SmartInstallCardContract.View view = (SmartInstallCardContract.View) createView(SmartInstallCardContract.View.class, controller);
        pushView(view);
        return view;
    }

    /**
     * No duplicate guard and no stat logging for the welcome card.
     */
    public FirstTimeCardContract.View showWelcomeCard(FirstTimeCardContract.Controller controller) {
        FirstTimeCardContract.View view = (FirstTimeCardContract.View) createView(FirstTimeCardContract.View.class, controller);
        pushView(view);
        return view;
    }

    public FindingDeviceCardContract.View showFindingDeviceCard(FindingDeviceCardContract.Controller controller) {
        if (null != cardController && cardController.size() > 0 && cardController.peek() instanceof FindingDeviceCardContract.View) {
            return null; // Finding device Card is already displayed
        }

        cardStatManager.logCardShown(Card.FINDING_DEVICE);

        FindingDeviceCardContract.View view = (FindingDeviceCardContract.View) createView(FindingDeviceCardContract.View.class, controller);
        pushView(view);
        return view;
    }

    public DeviceSelectionCardContract.View showDeviceSelectionCard(DeviceSelectionCardContract.Controller controller) {
        cardStatManager.logCardShown(Card.DEVICE_SELECTION);

        DeviceSelectionCardContract.View view = (DeviceSelectionCardContract.View) createView(DeviceSelectionCardContract.View.class, controller);
        pushView(view);
        return view;
    }

    public DeviceCardContract.View showDeviceCard(DeviceCardContract.Controller controller) {
        cardStatManager.logCardShown(Card.DEVICE_STATUS);

        DeviceCardContract.View view = (DeviceCardContract.View) createView(DeviceCardContract.View.class, controller);
        // resetStack true is handed to pushFragment, or stored with the queued push if
        // RemoteActivity is not up yet.
        pushView(view, true);
        return view;
    }

    public PairingCardContract.View showPairingCard(PairingCardContract.Controller controller) {

        cardStatManager.logCardShown(Card.PAIRING);

        PairingCardContract.View view = (PairingCardContract.View) createView(PairingCardContract.View.class, controller);
        pushView(view);
        return view;
    }

    public AppInstallCardContract.View showAppInstallCard(AppInstallCardContract.Controller controller) {

        cardStatManager.logCardShown(Card.APP_INSTALL);

        AppInstallCardContract.View view = (AppInstallCardContract.View) createView(AppInstallCardContract.View.class, controller);
        pushView(view);
        return view;
    }

    public ManualAppInstallCardContract.View showManualAppInstallCard(ManualAppInstallCardContract.Controller controller) {

        cardStatManager.logCardShown(Card.MANUAL_APP_INSTALL);

        ManualAppInstallCardContract.View view = (ManualAppInstallCardContract.View) createView(ManualAppInstallCardContract.View.class, controller);
        pushView(view);
        return view;
    }

    public GuidedAppInstallCardContract.View showGuidedAppInstallCard(GuidedAppInstallCardContract.Controller controller) {
        if (null != cardController && cardController.size() > 0 && cardController.peek() instanceof GuidedAppInstallCardContract.View) {
            return null; // Guided App Install Card is already displayed
        }

        cardStatManager.logCardShown(Card.GUIDED_APP_INSTALL);

        GuidedAppInstallCardContract.View view = (GuidedAppInstallCardContract.View) createView(GuidedAppInstallCardContract.View.class, controller);
        // Uses a slide-in-left enter animation without a reset; if the push is queued, the replay
        // uses the bottom slide instead.
        pushView(view, R.animator.vzb_slide_in_left, false);
        return view;
    }

    public SwitchVideoCardContract.View showSwitchVideoCard(SwitchVideoCardContract.Controller controller) {

        SwitchVideoCardContract.View view = (SwitchVideoCardContract.View) createView(SwitchVideoCardContract.View.class, controller);
        pushView(view);
        return view;
    }

    public PlayerCardContract.View showPlayerCard(PlayerCardContract.Controller controller) {
        cardStatManager.logCardShown(Card.PLAYER);

        PlayerCardContract.View view = (PlayerCardContract.View) createView(PlayerCardContract.View.class, controller);
        // Only the player card checks the push result, returning null when neither RemoteActivity
        // nor a presenting activity is available; the stat has already been logged by then.
        if (pushView(view, true)) {
            return view;
        }
        return null;
    }

    public UnextendedPlayerCardContract.View showUnextendedPlayerCard(UnextendedPlayerCardContract.Controller controller) {
        cardStatManager.logCardShown(Card.UNEXTENDED_PLAYER);

        UnextendedPlayerCardContract.View view = (UnextendedPlayerCardContract.View) createView(UnextendedPlayerCardContract.View.class, controller);
        pushView(view, true);
        return view;
    }

    /**
     * Public dismissal may clear everything: with one card or none left, RemoteActivity is
     * finished rather than the card popped.
     */
    public void dismissCard(BaseCardView card) {
        dismissCard(card, true);
    }

    private void dismissCard(BaseCardView card, boolean shouldClearStack) {
        Logger.d(LOG_TAG, "dismissCard() stack size = " + cardController.size());

        // Example: size 1 gives dismissAllCards; size 3 with this card on top gives popView; size
        // 3 with it lower gives removeView. With shouldClearStack false the size is ignored.
        if (shouldClearStack && cardController.size() <= 1) {
            dismissAllCards();
        } else {
            Fragment fragment = cardController.peek();
            if (null != fragment && fragment.equals(card)) {
                popView();
            } else {
                removeView(card);
            }
        }
    }

    /**
     * Looks up the factory by the class's full name; a null from the factory skips setController
     * and makes pushView return false.
     */
    private BaseCardView createView(Class cardViewClass, BaseCardViewController controller) {
        BaseCardView view = BelsarioUi.getLayoutsFactory().create(cardViewClass.getName());
        if (null != view) {
            view.setController(controller);
        }
        return view;
    }

    private boolean pushView(BaseCardView cardView) {
        return pushView(cardView, false);
    }

    private boolean pushView(BaseCardView cardView, boolean resetStack) {
        return pushView(cardView, 0, resetStack);
    }

    /**
     * True if pushed or queued
     */
    private boolean pushView(BaseCardView cardView, @AnimatorRes int enterAnim, boolean resetStack) {
        if (null == cardView) {
            return false;
        }
        FragmentActivity remoteActivity = getRemoteActivity();
        if (null != remoteActivity) {
            Logger.d(LOG_TAG, "Pushing view: " + cardView.getClass().getSimpleName());
            // Every card view must be a Fragment, or this cast throws ClassCastException.
            cardController.pushFragment(remoteActivity, (Fragment) cardView, enterAnim, resetStack);
            return true;
        } else {
            Activity presentingActivity = getPresentingActivity();
            if (null != presentingActivity) {
                // Queue transactions till remote activity comes in
                queueViewTransaction(cardView, resetStack);
                Logger.d(LOG_TAG, "Remote Activity is not running. Sending start intent.");
                Context applicationContext = BelsarioContext.getInstance().getApplicationContext();
                Intent remoteActivityIntent = new Intent(applicationContext, RemoteActivity.class).putExtra("tv.belsario.api.RemoteActivity.EXTRA_SOURCE", UiStackManager.class.getSimpleName()).putExtra("tv.belsario.api.RemoteActivity.EXTRA_PENDING_TRANSACTION", true);
                // Starting from the presenting activity avoids needing a new-task flag that an
                // application-context start would require.
                presentingActivity.startActivity(remoteActivityIntent);
                return true;
            }
        }
        return false;
    }

    private void popView() {
        Logger.d(LOG_TAG, "Popping top view");
        cardController.popFragment();
    }

    private void removeView(BaseCardView cardView) {
        Logger.d(LOG_TAG, "Popping view: " + cardView.getClass().getSimpleName());
        cardController.removeFragment((Fragment) cardView);
    }

    /**
     * Does nothing without a registered RemoteActivity, since the controller needs it to rebuild
     * the stack.
     */
    private void resetStack() {
        FragmentActivity remoteActivity = getRemoteActivity();
        if (null != remoteActivity) {
            Logger.d(LOG_TAG, "Resetting Stack");
            cardController.resetStack(remoteActivity);
        }
    }

    /**
     * Clears the controller and drops all three activity references; queued transactions and the
     * prune list stay as they are.
     */
    public void clear() {
        cardController.clear();
        if (null != remoteActivityWeakReference) {
            remoteActivityWeakReference.clear();
        }
        if (null != presentingActivityWeakReference) {
            presentingActivityWeakReference.clear();
        }
        if (null != hostActivityWeakReference) {
            hostActivityWeakReference.clear();
        }
    }

    /**
     * Pops first, then checks the size: with one card, the pop leaves 0 and RemoteActivity is
     * finished.
     */
    public void onBackPressed() {
        Logger.d(LOG_TAG, "onBackPressed() stack size = " + cardController.size());
        popView();
        if (cardController.size() < 1) {
            dismissAllCards();
        }
    }

    public Fragment getTopFragment() {
        return cardController.peek();
    }

    @NonNull
    public CardStatManager getCardStatManager() {
        return cardStatManager;
    }

    @Nullable
    public FragmentActivity getRemoteActivity() {

        if (null != remoteActivityWeakReference) {
            Activity activity = remoteActivityWeakReference.get();
            // The instanceof check also returns null when the reference was never set to a
            // FragmentActivity.
            if (activity instanceof FragmentActivity) {
                return (FragmentActivity) activity;
            }
        }
        return null;
    }

    public Activity getPresentingActivity() {

        if (null != presentingActivityWeakReference) {
            return presentingActivityWeakReference.get();
        }
        return null;
    }
    public Activity getHostActivity() {

        if (null != hostActivityWeakReference) {
            return hostActivityWeakReference.get();
        }
        return null;
    }

    /**
     * The presenting reference always tracks the latest activity passed in; a RemoteActivity goes
     * to the remote slot, any other activity to the host slot.
     */
    public void setActivity(Activity activity) {
        presentingActivityWeakReference = new WeakReference<>(activity);

        if (activity instanceof RemoteActivity) {
            // Assumes RemoteActivity is a FragmentActivity; registering it does not replay queued
            // pushes, so executePendingTransactions must be called separately.
            remoteActivityWeakReference = new WeakReference<>((FragmentActivity) activity);
        } else {
            hostActivityWeakReference = new WeakReference<>(activity);
        }
        logState("Setting activity");

    }

    /**
     * Marking only records the card; nothing is dismissed until pruneCardsMarkedForDismissal.
     */
    public void markCardForDismissal(BaseCardView view) {
        cardViewsPruneList.add(view);
    }

    /**
     * Passes shouldClearStack false, so each card is popped if on top or removed otherwise, and
     * pruning never finishes RemoteActivity even if the stack empties.
     */
    public void pruneCardsMarkedForDismissal() {
        for (BaseCardView view: cardViewsPruneList) {
            Logger.d(LOG_TAG, "Pruning cards marked for dismissal");
            dismissCard(view, false);
        }

        // Clearing after the loop prevents the same cards from being dismissed again on the next
        // prune.
        cardViewsPruneList.clear();
    }

    /**
     * Finishing the activity is the only action; the controller's stack is not cleared here, and
     * without a RemoteActivity this does nothing.
     */
    public void dismissAllCards() {
        Activity remoteActivity = getRemoteActivity();
        if (null != remoteActivity) {
            Logger.d(LOG_TAG, "Dismissing all cards");
            remoteActivity.finish();
        }
    }

    private void logState(String message) {
        Logger.d(LOG_TAG, "\n-----------------------------\n" +
                message + toString());
    }

    @Override
    public String toString() {
        // Reports only the presenting activity, read twice so a collection between reads can still
        // yield null in the text.
        return "\n-----------------------------\n" +
                "PresentedActivity Activity = " +
                ((null != presentingActivityWeakReference && null != presentingActivityWeakReference.get()) ? presentingActivityWeakReference.get() : "NULL") +
                "\n-----------------------------";
    }

    /**
     * Call this when remote activity is ready and execute all pending transactions in the queue
     */
    public void executePendingTransactions() {
        Logger.d(LOG_TAG, "Executing pending transactions: " + queuedTransactions.size());
        // Uses the iterator to drop each entry right after its push attempt, keeping FIFO order.
        // Every replay uses the bottom slide animation, whatever the original call asked for.
        Iterator<Pair<BaseCardView, Boolean>> iterator = queuedTransactions.iterator();
        while (iterator.hasNext()) {
            Pair<BaseCardView, Boolean> t = iterator.next();
            pushView(t.first, R.animator.vzb_slide_in_bottom, t.second);
            iterator.remove();
        }
    }

    /**
     * Call this when remote activity is not ready to queue push view transactions
     */
    private void queueViewTransaction(BaseCardView cardView, boolean resetStack) {
        Logger.d(LOG_TAG, "Queuing view transaction");
        // Stores the card with its resetStack flag; the caller then starts RemoteActivity.
        queuedTransactions.add(new Pair<>(cardView, resetStack));
    }
}
