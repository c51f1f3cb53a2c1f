/*
 * Tracks a card view's visibility alongside the lifecycle sub-state. show marks the card SHOWING,
 * and hide marks it HIDDEN, asks the stack manager to dismiss the card and drops the view. Each
 * successful stop, finish or failure transition then hides the card. A dismissal of the showing
 * card from outside arrives through cardWasDismissed, which clears the view and hands off to
 * onDismissed, a failure by default.
 */
package tv.belsario.ui.workflows.states.types;

import androidx.fragment.app.Fragment;

import tv.belsario.ui.BelsarioUi;
import tv.belsario.ui.presentations.cards.base.BaseCardView;
import tv.belsario.ui.presentations.cards.base.BaseCardViewController;
import tv.belsario.utils.Logger;

/**
 * View state manager -- inherits from ModelStateManager. This class handles state management for the
 * view portion of the state.
 */
public abstract class ViewStateManager extends ModelStateManager implements BaseCardViewController {

    enum CardState
    {
        SHOWING,HIDDEN,DISMISSED;

        @Override
        public String toString() {
            // Right-aligns the name in 16 characters, cutting longer names, so "SHOWING" gets nine
            // leading spaces and log columns line up.
            return String.format("%16s", name().substring(0,Math.min(name().length(), 16)));
        }
    }

    protected BaseCardView view;

    protected CardState cardSubState;

    protected void setCardState(CardState newState) {
        cardSubState = newState;
        Logger.d(BASE_LOG_TAG,String.format("%s %s",cardSubState,getStateNameString()));
    }

    /**
     * hide asks the stack manager to pop the card only while this is true; both show and hide set
     * it back to true.
     */
    protected boolean shouldPopCardOnHide;

    protected boolean show() {
        shouldPopCardOnHide = true;
        // show changes the card state only when no view is attached yet and does not assign the
        // view itself.
        if (null == view) {
            setCardState(CardState.SHOWING);
            return true;
        } else {
            return false;
        }
    }

    protected boolean hide() {
        if (null != view) {
            setCardState(CardState.HIDDEN);
            if (shouldPopCardOnHide) {
                BelsarioUi.getStackManager().dismissCard(view);
            }
            // With view cleared, a second hide returns false, so the card is popped at most once.
            view = null;
            shouldPopCardOnHide = true;
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected boolean beforeStop() {
        // hide runs only if the base transition succeeded; a rejected stop leaves the card
        // showing.
        if (super.beforeStop()) {
            hide();
            return true;
        }
        return false;
    }

    @Override
    protected boolean beforeOnFinish() {
        if (super.beforeOnFinish()) {
            hide();
            return true;
        }
        return false;
    }

    @Override
    protected boolean beforeOnFailure() {
        if (super.beforeOnFailure()) {
            hide();
            return true;
        }
        return false;
    }

    @Override
    public void cardWasDismissed(Fragment fragment) {
        Logger.d(LOG_TAG,"cardWasDismissed(): User pressed the back button");

        if ((null == view) || (cardSubState != CardState.SHOWING)) {
            Logger.d(LOG_TAG,"Got onDismissed when not showing -- perhaps my own hide command");
            return;
        }

        // A dismissal of some other fragment is ignored.
        if (null != view && view != fragment) {
            Logger.d(LOG_TAG,"Got onDismissed when not showing -- perhaps my own hide command");
            return;
        }

        if (null != view && isStateStartedOrResumed()) {
            Logger.d(LOG_TAG,"Dismissing card...");

            // Mark that this view was dismissed to avoid popping the view twice
            setCardState(CardState.DISMISSED);
            // Clearing view means the failure that follows finds nothing to hide and does not pop
            // the card again.
            view = null;
        }

        // Let the state know the card is gone
        onDismissed();
    }

    /**
     * Handles the on dismissal of a view
     */
    protected void onDismissed() {
        // By default, a dismissal is treated as a failure
        onFailure();
    }
}
