/*
 * Shows an overlay card that introduces casting and lets the user pick a device from the allowed
 * list held by DeviceCache. The header title, subtitle and confirm-button label come from
 * UiConfigManager, and the list is filled once in onViewCreated and again on each
 * onDeviceListUpdated call. Tapping a row and pressing the confirm button both end in
 * selectDevice, which hands the device to the card controller. The confirm button picks the first
 * allowed device.
 */
package tv.belsario.ui.presentations.cards.implementations.castIntroduction;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import tv.belsario.R;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.ui.config.UiConfigManager;
import tv.belsario.ui.presentations.cards.base.overlay.OverlayFragment;
import tv.belsario.ui.presentations.views.CastIntroductionView;
import tv.belsario.ui.presentations.views.DeviceListView;

public class CastIntroductionCardOverlayFragment
    extends OverlayFragment<CastIntroductionCardContract.Controller> implements CastIntroductionCardContract.View {

    /**
     * Bound in onViewCreated and null before then, so onDeviceListUpdated has to check it before
     * use.
     */
    private CastIntroductionView castIntroductionView;

    private final DeviceListView.OnDeviceClickListener onDeviceClickListener = new DeviceListView.OnDeviceClickListener() {
        @Override
        public void onDeviceClicked(DeviceInstance item) {
            selectDevice(item);
        }
    };

    private final View.OnClickListener castNowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The list is read again at click time rather than taken from what the view shows.
            // With allowed devices [A, B], A is selected; with an empty list the press does
            // nothing.
            final List<DeviceInstance> data = DeviceCache.getInstance().getAllowedDeviceList();
            if (!data.isEmpty()) {
                final DeviceInstance instance = data.get(0);
                selectDevice(instance);
            }
        }
    };

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setContentView(R.layout.vzb_fragment_cast_introduction_overlay);

        final UiConfigManager configManager = UiConfigManager.getInstance();

        castIntroductionView = view.findViewById(R.id.vzb_castIntroduction_introduction_view);
        castIntroductionView.getHeaderStackView().getTitleTextView().setText(configManager.getCardCastIntroductionTitle());
        // SPANNABLE makes the TextView keep the subtitle as a Spannable, so styled spans in the
        // configured text survive.
        castIntroductionView.getHeaderStackView().getSubTitleTextView().setText(configManager.getCardCastIntroductionSubtitle(), TextView.BufferType.SPANNABLE);
        castIntroductionView.getDeviceListView().setOnDeviceClickListener(onDeviceClickListener);
        // Fills the list right away from the cache, so the card shows devices before any later
        // onDeviceListUpdated call arrives.
        onDeviceListUpdated(DeviceCache.getInstance().getAllowedDeviceList());

        castIntroductionView.getActionControlsView().getConfirmActionButton().setText(configManager.getCardCastIntroductionConfirmActionLabel());
        castIntroductionView.getActionControlsView().getConfirmActionButton().setOnClickListener(castNowClickListener);
    }

    @Override
    public void onDeviceListUpdated(List<DeviceInstance> data) {
        // Calls that arrive before onViewCreated has bound the view are dropped; the cache is read
        // again when the view is created.
        if (null != castIntroductionView) {
            castIntroductionView.getDeviceListView().updateData(data);
        }
    }

    /**
     * Shared by the row listener and the confirm button. When getCardController returns null, the
     * selection is silently discarded.
     */
    private void selectDevice(@NonNull DeviceInstance item) {
        final CastIntroductionCardContract.Controller controller = getCardController();
        if (null != controller) {
            controller.onDeviceSelected(item);
        }
    }

    @Override
    public String getCardName() {
      // Fixed identifier that this overlay card reports through getCardName.
      return "CAST_INTRODUCTION_OVERLAY_CARD";
    }

}
