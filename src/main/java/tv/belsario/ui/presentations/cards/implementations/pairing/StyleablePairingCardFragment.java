package tv.belsario.ui.presentations.cards.implementations.pairing;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import tv.belsario.R;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.ui.presentations.views.BelsarioTextView;

/**
 * Fixed-length pairing card that shows the code as one themed cell per digit
 * (vzb_pairingScreen_pinNumberStyle). The length comes from the selected device's controller
 * (4 without one), and the code is submitted as soon as the last cell is filled.
 */
public class StyleablePairingCardFragment extends ClassicPairingCardFragment {

    private final List<TextView> mPinCells = new ArrayList<>();

    @Override
    protected View createPinCodeView(@NonNull View parentView) {
        Context context = parentView.getContext();
        LinearLayout row = new LinearLayout(context);
        // Rebuilt with every view, since the retained instance outlives its views.
        mPinCells.clear();
        DeviceInstance device = getSelectedDevice();
        int length = (null != device && null != device.mDeviceController)
                ? device.mDeviceController.getNumberOfPairingDigits() : 4;
        for (int i = 0; i < length; i++) {
            TextView cell = new BelsarioTextView(context, null, R.attr.vzb_pairingScreen_pinNumberStyle);
            cell.setHint("-");
            row.addView(cell);
            mPinCells.add(cell);
        }
        return row;
    }

    @Override
    protected String getEnteredPinCode() {
        StringBuilder pinCode = new StringBuilder();
        for (TextView cell : mPinCells) {
            pinCode.append(cell.getText());
        }
        return pinCode.toString();
    }

    @Override
    protected void clearEnteredPinCode() {
        for (TextView cell : mPinCells) {
            cell.setText("");
        }
    }

    @Override
    protected void onPinNumberButtonClicked(int number) {
        int filled = getEnteredPinCode().length();
        // Digits beyond the code length are ignored.
        if (filled < mPinCells.size()) {
            mPinCells.get(filled).setText(String.valueOf(number));
            if (filled + 1 == mPinCells.size()) {
                submitPinCode(getEnteredPinCode());
            }
        }
    }

    @Override
    protected void onRightPinButtonClicked() {
        // The right button is the inherited delete button: it clears the last filled cell.
        int filled = getEnteredPinCode().length();
        if (filled > 0) {
            mPinCells.get(filled - 1).setText("");
        }
    }
}
