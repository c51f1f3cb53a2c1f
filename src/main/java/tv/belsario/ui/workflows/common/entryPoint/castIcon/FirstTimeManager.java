package tv.belsario.ui.workflows.common.entryPoint.castIcon;

import tv.belsario.model.session.BelsarioStorage;
import tv.belsario.ui.BelsarioUi;
import tv.belsario.ui.config.UiConfigManager;
import tv.belsario.ui.presentations.cards.implementations.firstTimeHelp.FirstTimeCardContract;
import tv.belsario.ui.workflows.states.types.ThreadSafeStateManager;
import tv.belsario.ui.workflows.states.types.TreeStateManager;

/**
 * First time use: shows the first time help card once, when the UI config asks for it on the cast
 * icon and the app has not disabled the walk through. Finishes when the user completes the card,
 * or at once when there is nothing to show.
 */
public class FirstTimeManager extends ThreadSafeStateManager implements FirstTimeCardContract.Controller {

    public FirstTimeManager(TreeStateManager parentStateManager) {
        super(parentStateManager);
    }

    @Override
    public boolean start(TreeStateManager previousState) {
        if (!super.start(previousState)) {
            return false;
        }
        if (!UiConfigManager.getInstance().getFlowHelpShowFirstTimeOnCastIcon() || !BelsarioStorage.shouldShowWalkThrough()) {
            onFinish();
            return true;
        }
        show();
        return true;
    }

    @Override
    protected boolean show() {
        if (!super.show()) {
            return false;
        }
        view = BelsarioUi.getStackManager().showWelcomeCard(this);
        if (null == view) {
            onFinish();
            return false;
        }
        return true;
    }

    @Override
    public void userDidCompleteFirstTimeView() {
        // Shown once only
        BelsarioStorage.setShowWalkThrough(false);
        // The next card of the flow replaces this one
        shouldPopCardOnHide = false;
        if (null != view) {
            BelsarioUi.getStackManager().markCardForDismissal(view);
        }
        onFinish();
    }
}
