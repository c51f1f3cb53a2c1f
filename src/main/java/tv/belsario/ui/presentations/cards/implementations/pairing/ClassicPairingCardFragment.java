/*
 * Shows a numeric keypad screen for typing a device pairing code and hands the code to the card
 * controller. onViewCreated builds the screen in order: the instruction text (naming the code
 * length and device), the code-entry view from createPinCodeView, then the ten digit keys, the
 * optional side buttons and the refresh button. Digit and side-button taps go through one shared
 * listener that dispatches by view id to protected hooks, which subclasses can override along with
 * the view factories. A finished code reaches the controller through submitPinCode, and the
 * controller answers through the contract methods that change the message, clear the entry or
 * confirm. The typed digits are saved to the instance-state bundle and replayed through the digit
 * hook when the view state is restored.
 */
package tv.belsario.ui.presentations.cards.implementations.pairing;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tv.belsario.R;
import tv.belsario.model.controllers.devices.base.DeviceController;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.ui.presentations.cards.base.BaseFragment;
import tv.belsario.ui.presentations.views.BelsarioImageButton;
import tv.belsario.ui.presentations.views.BelsarioPinEntryContainer;
import tv.belsario.utils.Logger;

/**
 * A fragment to display a PIN pair card
 *
 */
public class ClassicPairingCardFragment extends BaseFragment<PairingCardContract.Controller>
		implements PairingCardContract.View {

	// ************************************************************************
	// region: Class Attributes
	// ************************************************************************

	/** log tag */
	private static final String LOG_TAG = ClassicPairingCardFragment.class.getSimpleName();

	/**
	 * Bundle key under which onSaveInstanceState stores the typed code as a char array and
	 * onViewStateRestored reads it back.
	 */
	private static final String PIN_CODE = "pin_code";

	// endregion

	// ************************************************************************
	// region: Instance Attributes
	// ************************************************************************

	/** view to display instructions to the user */
	private TextView mInstructions;

	/**
	 * Default instructions formatted once in setUpInstructionView with the code length and device
	 * name.
	 */
	private String mInstructionText;

	/** container holding the PIN dots / characters */
	private BelsarioPinEntryContainer mPinEntryContainer;

	/** optional button on the left under the keypad */
	private View mLeftPinCodeButton;

	/** optional button on the right under the keypad */
	private View mRightPinCodeButton;

	/**
	 * Message shown by resetPINWithReenterMessage after the controller rejects a code; built once
	 * in onViewCreated.
	 */
	private String mRetryEntryText;

	// endregion

	// ************************************************************************
	// region: Factory
	// ************************************************************************

	public static ClassicPairingCardFragment newInstance() {
		return new ClassicPairingCardFragment();
	}

	public static ClassicPairingCardFragment newInstance(Bundle bundle) {
		ClassicPairingCardFragment instance = new ClassicPairingCardFragment();
		instance.setArguments(bundle);
		return instance;
	}

	// endregion

	// ************************************************************************
	// region: BaseFragment overrides
	// ************************************************************************

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A retained fragment instance survives configuration changes, so fields such as the retry
		// text persist while the views are rebuilt.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.vzb_fragment_tv_pairing_entry, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The retry text must be built before the controller can call resetPINWithReenterMessage.
		// For example, a 6-digit device fills the format with "6" and that device's name; with no
		// selected device it uses "4" and "TV".
		setRetryEntryText(String.format(getResources()
										.getString(R.string.vzb_pin_entry_error_instructions),
				String.valueOf(getPairingCodeLength()), getSelectedDeviceName()));
		setUpInstructionView(view);
		setUpPinCodeView(view);
		// The keypad is set up after the pin view because the digit hooks write into
		// mPinEntryContainer, which createPinCodeView assigns.
		setUpPinCodeKeyboard(view);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);

		// The Android framework calls this after onViewCreated, so the entry view already exists
		// when the saved digits are replayed.
		if (savedInstanceState != null) {
			char[] restoredPinCode = savedInstanceState.getCharArray(PIN_CODE);
			if (restoredPinCode != null) {
				restorePinCode(restoredPinCode);
			}
		}
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);

		// The code is read through the overridable getter, so a subclass that keeps the code
		// elsewhere is still saved.
		outState.putCharArray(PIN_CODE, getEnteredPinCode().toCharArray());
	}

	// endregion

	// ************************************************************************
	// region: Creating and setting up the UI
	// ************************************************************************

	private void setUpPinCodeView(@NonNull View view) {
		View pinCodeView = createPinCodeView(view);
		// Subclasses may return null from createPinCodeView, in which case nothing is added to the
		// container.
		if (null != pinCodeView) {
			pinCodeView.setId(R.id.vzb_pairingCode_pinEntryCode);
			FrameLayout pinCodeContainer = view.findViewById(R.id.vzb_pairingCode_pairingCodeContainer);
			pinCodeContainer.addView(pinCodeView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		}
	}

	/**
	 * Override to create your own view.
	 *
	 * @param parentView parent view for the pin code view
	 * @return a view displaying a code entry box
	 */
	@Nullable
	protected View createPinCodeView(@NonNull View parentView) {
		mPinEntryContainer = new BelsarioPinEntryContainer(parentView.getContext());
		// Once the container reports a completed entry, the code goes to submitPinCode without a
		// separate submit press.
		mPinEntryContainer.setOnEntryCompletedListener(mEntryCompleteListener);
		// Tells the container how many digits to expect; the value comes from the selected
		// device's controller, defaulting to 4.
		mPinEntryContainer.setPinLength(getPairingCodeLength());
		return mPinEntryContainer;
	}

	/**
	 * Set up the numpad grid and buttons
	 *
	 * @param view parent view containing the pin
	 *             code keyboard
	 */
	private void setUpPinCodeKeyboard(@NonNull View view) {
		Button one = view.findViewById(R.id.pinNumOne);
		Button two = view.findViewById(R.id.pinNumTwo);
		Button three = view.findViewById(R.id.pinNumThree);
		Button four = view.findViewById(R.id.pinNumFour);
		Button five = view.findViewById(R.id.pinNumFive);
		Button six = view.findViewById(R.id.pinNumSix);
		Button seven = view.findViewById(R.id.pinNumSeven);
		Button eight = view.findViewById(R.id.pinNumEight);
		Button nine = view.findViewById(R.id.pinNumNine);
		Button zero = view.findViewById(R.id.pinNumZero);

		// Every digit key shares numberPadClickListener, which tells the keys apart by their
		// layout ids.
		for (View button : new View[]{one, two, three, four, five, six, seven, eight, nine, zero}) {
			button.setHapticFeedbackEnabled(true);
			button.setOnClickListener(numberPadClickListener);
		}

		mLeftPinCodeButton = createLeftPinButton();
		if (null != mLeftPinCodeButton) {
			// The side buttons get fixed ids because numberPadClickListener recognises them only
			// by these ids.
			mLeftPinCodeButton.setId(R.id.vzb_pairingCode_pinCodeLeftButton);
			mLeftPinCodeButton.setHapticFeedbackEnabled(true);
			mLeftPinCodeButton.setOnClickListener(numberPadClickListener);
			ViewGroup pinCodeContainer = view.findViewById(R.id.pinButtonLeftContainer);
			pinCodeContainer.addView(mLeftPinCodeButton, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}

		// hooks up the remaining buttons below the keypad
		mRightPinCodeButton = createRightPinButton();
		if (null != mRightPinCodeButton) {
			mRightPinCodeButton.setId(R.id.vzb_pairingCode_pinCodeRightButton);
			mRightPinCodeButton.setHapticFeedbackEnabled(true);
			mRightPinCodeButton.setOnClickListener(numberPadClickListener);
			ViewGroup pinCodeContainer = view.findViewById(R.id.pinButtonRightContainer);
			pinCodeContainer.addView(mRightPinCodeButton, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}

		Button refreshButton = view.findViewById(R.id.refresh_button);
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doRefreshPairing();
			}
		});
	}

	@Nullable
	protected View createLeftPinButton() {
		// No left button by default, which matches the empty onLeftPinButtonClicked.
		return null;
	}

	@Nullable
	protected View createRightPinButton() {
		// The default right button is styled as delete and is paired with onRightPinButtonClicked,
		// which removes one value.
		return new BelsarioImageButton(getContext(), null, R.attr.vzb_pairingScreen_numPadDeleteButtonStyle);
	}

	protected void setUpInstructionView(@NonNull View view) {
		mInstructionText = String.format(getResources()
												 .getString(R.string.vzb_pin_entry_instructions),
				String.valueOf(getPairingCodeLength()), getSelectedDeviceName());
		mInstructions = view.findViewById(R.id.vzb_pairingCode_pinCodeInstructions);
		mInstructions.setText(mInstructionText);
	}

	protected void setRetryEntryText(String instructions) {
		mRetryEntryText = instructions;
	}

	// endregion

	// ************************************************************************
	// region: Getters/Setters
	// ************************************************************************

	private String getSelectedDeviceName() {
		// Falls back to "TV" when no device is selected.
		String deviceName = "TV";
		DeviceInstance deviceInstance = getSelectedDevice();
		if (null != deviceInstance) {
			deviceName = deviceInstance.getDeviceType().getDeviceName();
		}
		return deviceName;
	}

	private int getPairingCodeLength() {
		// Stays 4 unless a selected device has a controller that reports its own digit count.
		int codeLength = 4;
		DeviceInstance deviceInstance = getSelectedDevice();
		if (null != deviceInstance) {
			DeviceController deviceController = deviceInstance.mDeviceController;
			if (null != deviceController) {
				codeLength = deviceController.getNumberOfPairingDigits();
			}
		}
		return codeLength;
	}

	protected String getEnteredPinCode() {
		return mPinEntryContainer.getPinCode();
	}

	protected void clearEnteredPinCode() {
		mPinEntryContainer.clearAll();
	}

	// endregion

	// ************************************************************************
	// region: PairingCardContract.View implementation
	// ************************************************************************

	@Override
	public void setMessage(String message) {
		mInstructions.setText(message);
	}

	@Override
	public void resetPINWithReenterMessage() {
		// Uses the text prepared in onViewCreated rather than formatting it again, so it reflects
		// the device selected at that time.
		resetPINWithMessage(mRetryEntryText);
	}

	@Override
	public void resetPINWithMessage(String message) {
		// Clearing comes before the message so the user starts the new attempt with an empty
		// entry.
		clearEnteredPinCode();
		setMessage(message);
	}

	@Override
	public void confirmPINAccepted() {
		// Replaces the instructions with a fixed confirmation; the entered digits are left as they
		// are.
		mInstructions.setText("Confirmed!");
	}

	// endregion

	// ************************************************************************
	// region: Listeners
	// ************************************************************************

	final BelsarioPinEntryContainer.EntryCompleteListener mEntryCompleteListener = new BelsarioPinEntryContainer.EntryCompleteListener() {
		@Override
		public void onPinEntryCompleted(String nPin) {
			submitPinCode(nPin);
		}
	};

	private View.OnClickListener numberPadClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Haptic feedback fires on every tap, including a view whose id matches none of the
			// branches below.
			v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
			if (id == R.id.pinNumOne) {
				onPinNumberButtonClicked(1);
			} else if (id == R.id.pinNumTwo) {
				onPinNumberButtonClicked(2);
			} else if (id == R.id.pinNumThree) {
				onPinNumberButtonClicked(3);
			} else if (id == R.id.pinNumFour) {
				onPinNumberButtonClicked(4);
			} else if (id == R.id.pinNumFive) {
				onPinNumberButtonClicked(5);
			} else if (id == R.id.pinNumSix) {
				onPinNumberButtonClicked(6);
			} else if (id == R.id.pinNumSeven) {
				onPinNumberButtonClicked(7);
			} else if (id == R.id.pinNumEight) {
				onPinNumberButtonClicked(8);
			} else if (id == R.id.pinNumNine) {
				onPinNumberButtonClicked(9);
			} else if (id == R.id.pinNumZero) {
				onPinNumberButtonClicked(0);
			} else if (id == R.id.vzb_pairingCode_pinCodeLeftButton) {
				onLeftPinButtonClicked();
			} else if (id == R.id.vzb_pairingCode_pinCodeRightButton) {
				onRightPinButtonClicked();
			}
		}
	};

	// endregion

	// ************************************************************************
	// region: Event handling
	// ************************************************************************

	protected void submitPinCode(String enteredPinCode) {
		// Give the submitted code to the controller
		PairingCardContract.Controller controller = getCardController();
		// With no controller attached, the submitted code is dropped silently.
		if (null != controller) {
			controller.userEnteredPIN(enteredPinCode);
		}
	}

	private void doRefreshPairing() {
		PairingCardContract.Controller controller = getCardController();
		if (null != controller) {
			controller.userRequestedRefresh();
		}
	}

	protected void onPinNumberButtonClicked(int number) {
		Logger.d(LOG_TAG, "onPinNumberButtonClicked()");

		// Insert the pressed digit.
		mPinEntryContainer.inputValue(number);
	}

	protected void onLeftPinButtonClicked() {
	}

	protected void onRightPinButtonClicked() {
		mPinEntryContainer.deleteValue();
	}

	// endregion

	// ************************************************************************
	// region: Restoring instance state
	// ************************************************************************

	private void restorePinCode(char[] pinCode) {
		Log.d(LOG_TAG, "restorePinCode() code length: " + pinCode.length);
		// Clears first so the replayed digits are not appended to whatever the entry view already
		// holds.
		clearEnteredPinCode();

		// Replay the saved digits, stopping at the first non-digit
		for (char c : pinCode) {
			try {
				// Each saved character goes through onPinNumberButtonClicked, so subclass
				// overrides of that hook rebuild their own entry, e.g. "12a3" replays 1 and 2
				// only.
				int number = Integer.parseInt(String.valueOf(c));
				onPinNumberButtonClicked(number);
			} catch (NumberFormatException e) {
				Log.d(LOG_TAG, "restorePinCode() NumberFormatException, trying to parse: " + String.valueOf(c));
				break;
			}
		}
	}

	// endregion
}
