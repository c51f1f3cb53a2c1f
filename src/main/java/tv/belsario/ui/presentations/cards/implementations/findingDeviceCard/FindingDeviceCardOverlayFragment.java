/*
 * Builds an overlay card with a header and one confirm button, all filled from the shared
 * UiConfigManager. On view creation it first reports creation to the card controller, then sets
 * the content layout, then writes the title, subtitle and button label. A click on the confirm
 * button goes through a stored listener to the controller's userDidPlayOnPhone. Each controller
 * call is skipped when getCardController returns null, so the card still draws without a
 * controller.
 */
package tv.belsario.ui.presentations.cards.implementations.findingDeviceCard;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import tv.belsario.R;
import tv.belsario.ui.config.UiConfigManager;
import tv.belsario.ui.presentations.cards.base.overlay.OverlayFragment;
import tv.belsario.ui.presentations.views.ActionControlsView;
import tv.belsario.ui.presentations.views.FindingDeviceView;
import tv.belsario.ui.presentations.views.HeaderStackView;

public class FindingDeviceCardOverlayFragment extends OverlayFragment<FindingDeviceCardContract.Controller> implements FindingDeviceCardContract.View {

    protected final String LOG_TAG = getClass().getSimpleName();

    private FindingDeviceView findingDeviceView;


    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs before setContentView, so the controller is told of creation before any view of
        // this card is looked up or filled.
        fragmentCreated();

        setContentView(R.layout.vzb_fragment_finding_device_overlay);

        UiConfigManager uiConfigManager = UiConfigManager.getInstance();

        // Looked up only after setContentView, on the root view passed in, so the header and
        // action views come from the layout set just above.
        findingDeviceView = view.findViewById(R.id.vzb_finding_device_view);
        HeaderStackView headerStackView = findingDeviceView.getHeaderStackView();
        headerStackView.getTitleTextView().setText(uiConfigManager.getCardFindingDeviceTitle());
        headerStackView.getSubTitleTextView().setText(uiConfigManager.getCardFindingDeviceSubtitle());

        ActionControlsView actionControlsView = findingDeviceView.getActionControlsView();
        actionControlsView.getConfirmActionButton().setText(uiConfigManager.getCardFindingDeviceConfirmActionLabel());
        actionControlsView.getConfirmActionButton().setOnClickListener(playOnPhoneClickListener);
    }

    @Override
    public String getCardName() {
        return "FINDING_DEVICE_OVERLAY_CARD";
    }

    /**
     * Kept in a final field so the same listener instance is attached on every view creation.
     */
    private final View.OnClickListener playOnPhoneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            userDidPlayOnPhone();
        }
    };

    private void userDidPlayOnPhone() {
        FindingDeviceCardContract.Controller cardController = getCardController();
        if(null != cardController) {
            cardController.userDidPlayOnPhone();
        }
    }

    /**
     * Forwards creation to the controller with the flag true; with no controller nothing is sent.
     */
    private void fragmentCreated() {
        FindingDeviceCardContract.Controller cardController = getCardController();
        if(null != cardController) {
            cardController.fragmentCreated(true);
        }
    }
}
