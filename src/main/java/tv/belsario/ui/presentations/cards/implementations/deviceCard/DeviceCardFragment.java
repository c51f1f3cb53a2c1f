/*
 * Shows the currently selected device and its connection state, and forwards disconnect presses to
 * the card controller. onResume reads both the device and its state from
 * CurrentDeviceModelFactory. After that, onDeviceStateChanged refreshes only the state. The status
 * view is bound in onViewCreated, which runs before onResume in the fragment lifecycle.
 */
package tv.belsario.ui.presentations.cards.implementations.deviceCard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import tv.belsario.R;
import tv.belsario.model.session.device.CurrentDeviceModelFactory;
import tv.belsario.ui.presentations.cards.base.BaseFragment;
import tv.belsario.ui.presentations.views.DeviceStatusView;

public class DeviceCardFragment extends BaseFragment<DeviceCardContract.Controller> implements DeviceCardContract.View {

    private DeviceStatusView mDeviceStatusView;

    /**
     * Forwards the press only when a controller is attached; otherwise the tap has no effect.
     */
    private View.OnClickListener mDisconnectButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DeviceCardContract.Controller controller = getCardController();
            if (null != controller) {
                controller.userDidPressDisconnect();
            }
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vzb_fragment_device_card, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Bound here; onResume relies on this having run first, because it uses the field without
        // a null check.
        mDeviceStatusView = (DeviceStatusView) view.findViewById(R.id.deviceCard_device_status);
        mDeviceStatusView.setOnDisconnectionButtonClickListener(mDisconnectButtonClickListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Device and state are read again on every resume, so a selection or state change made
        // while the fragment was paused is shown.
        mDeviceStatusView.setDevice(CurrentDeviceModelFactory.getInstance().getSelectedDevice());
        mDeviceStatusView.setState(CurrentDeviceModelFactory.getInstance().getSelectedDeviceState());
    }

    @Override
    public void onDeviceStateChanged() {
        // Guarded because a state change can be signalled before the view exists. The fragment
        // then picks up the current state in onResume.
        if (null != mDeviceStatusView) {
            mDeviceStatusView.setState(CurrentDeviceModelFactory.getInstance().getSelectedDeviceState());
        }
    }
}
