/*
 * A pairing card whose code has no fixed length: digit taps append to a text view, the left button
 * removes the last digit, and the right button submits whatever has been typed. The code lives
 * only in that text view's text. The overridden getter, clear and digit methods read and write it
 * there, so the rest of the card's logic works without a fixed-length entry container.
 */
package tv.belsario.ui.presentations.cards.implementations.pairing;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tv.belsario.R;
import tv.belsario.ui.presentations.views.BelsarioButton;
import tv.belsario.ui.presentations.views.BelsarioImageButton;
import tv.belsario.ui.presentations.views.BelsarioTextView;

public class VariablePairingCardFragment extends StyleablePairingCardFragment {
	// ************************************************************************
	// Instance Attributes
	// ************************************************************************
	private TextView mPinEntryTextView;

	@Override
	protected void setUpInstructionView(@NonNull View view) {
		super.setUpInstructionView(view);
		// Replaces the formatted instructions from the parent with a fixed prompt.
		setMessage("Please enter the code displayed on your TV");
	}

	@Override
	protected View createPinCodeView(@NonNull View parentView) {
		mPinEntryTextView = new BelsarioTextView(parentView.getContext(), null, R.attr.vzb_pairingScreen_pinNumberStyle);
		// The "-" hint shows while the text is empty, so the user sees an empty entry rather than
		// a blank space.
		mPinEntryTextView.setHint("-");
		mPinEntryTextView.setText("");
		return mPinEntryTextView;
	}

	@Override
	@Nullable
	protected View createLeftPinButton() {
		return new BelsarioImageButton(getContext(), null, R.attr.vzb_pairingScreen_numPadDeleteButtonStyle);
	}

	@Override
	@Nullable
	protected View createRightPinButton() {
		return new BelsarioButton(getContext(), null, R.attr.vzb_pairingScreen_numPadSubmitButtonStyle);
	}

	@Override
	protected String getEnteredPinCode() {
		CharSequence pinCode = mPinEntryTextView.getText();
		// An empty text gives "" rather than null, so appending a digit to "" yields just that
		// digit.
		return TextUtils.isEmpty(pinCode) ? "" : pinCode.toString();
	}

	@Override
	protected void clearEnteredPinCode() {
		mPinEntryTextView.setText("");
	}

	@Override
	public void resetPINWithReenterMessage() {
		resetPINWithMessage("Please re-enter the code displayed on your TV");
	}

	@Override
	public void resetPINWithMessage(String message) {
		clearEnteredPinCode();
		setMessage(message);
	}

	@Override
	protected void onPinNumberButtonClicked(int number) {
		// Appends to the current text, e.g. "12" plus 3 becomes "123"; no length limit is applied
		// here.
		String pinCodeString = getEnteredPinCode() + number;
		mPinEntryTextView.setText(pinCodeString);
	}

	@Override
	protected void onLeftPinButtonClicked() {
		String pinCodeString = getEnteredPinCode();
		// Drops the last character, e.g. "123" becomes "12"; an empty code stays empty.
		String backedOffPinCode = pinCodeString.length() > 0 ? pinCodeString.substring(0, pinCodeString.length() - 1) : "";
		mPinEntryTextView.setText(backedOffPinCode);
	}

	@Override
	protected void onRightPinButtonClicked() {
		String enteredPinCode = getEnteredPinCode();
		// Submission happens only on this press, since no completion listener is attached to the
		// text view.
		submitPinCode(enteredPinCode);
	}

}
