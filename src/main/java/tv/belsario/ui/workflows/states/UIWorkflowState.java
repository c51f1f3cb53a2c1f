package tv.belsario.ui.workflows.states;

import java.util.EnumSet;
import java.util.Set;

import tv.belsario.api.BelsarioRequest;
import tv.belsario.api.SmartHelpOptions;
import tv.belsario.api.SmartPlayOptions;
import tv.belsario.homeos.flows.HomeFlowState;
import tv.belsario.ui.stack.Card;
import tv.belsario.ui.workflows.common.automaticDeviceSelection.AutomaticDeviceSelectionState;
import tv.belsario.ui.workflows.common.entryPoint.EntryPointManager;

/**
 * State shared by all states of one workflow, owned by its entry point manager: how the workflow
 * was entered, its options and request, the automatic device selection state and the cards shown.
 */
public class UIWorkflowState {

    private EntryPointManager.EntryPoint mEntryPoint = EntryPointManager.EntryPoint.UNKNOWN;
    private SmartHelpOptions mSmartHelpOptions;
    // Set by default: metrics read it for every entry point.
    private SmartPlayOptions mSmartPlayOptions = new SmartPlayOptions();
    private BelsarioRequest mSmartPlayRequest;
    private HomeFlowState mStartingState;
    private final AutomaticDeviceSelectionState mAutomaticDeviceSelectionState = new AutomaticDeviceSelectionState();
    private final Set<Card> mShownCards = EnumSet.noneOf(Card.class);

    public EntryPointManager.EntryPoint getEntryPoint() {
        return mEntryPoint;
    }

    public void setEntryPoint(EntryPointManager.EntryPoint entryPoint) {
        mEntryPoint = entryPoint;
    }

    public SmartHelpOptions getSmartHelpOptions() {
        return mSmartHelpOptions;
    }

    public void setSmartHelpOptions(SmartHelpOptions smartHelpOptions) {
        mSmartHelpOptions = smartHelpOptions;
    }

    public SmartPlayOptions getSmartPlayOptions() {
        return mSmartPlayOptions;
    }

    public void setSmartPlayOptions(SmartPlayOptions smartPlayOptions) {
        mSmartPlayOptions = smartPlayOptions;
    }

    public BelsarioRequest getSmartPlayRequest() {
        return mSmartPlayRequest;
    }

    public void setSmartPlayRequest(BelsarioRequest smartPlayRequest) {
        mSmartPlayRequest = smartPlayRequest;
    }

    /**
     * The state a HomeOS flow asked to start from.
     */
    public void setStartingState(HomeFlowState startingState) {
        mStartingState = startingState;
    }

    public AutomaticDeviceSelectionState getAutomaticDeviceSelectionState() {
        return mAutomaticDeviceSelectionState;
    }

    /**
     * Records that a card was shown during this workflow.
     */
    public void addCard(Card card) {
        mShownCards.add(card);
    }

    public boolean wasCardShown(Card card) {
        return mShownCards.contains(card);
    }
}
