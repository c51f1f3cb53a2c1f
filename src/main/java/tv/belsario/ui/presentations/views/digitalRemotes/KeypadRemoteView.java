/*
 * Renders a numeric keypad above an OK control and turns each press into a KeyCode sent through a
 * KeycodeSender set from outside. The constructor inflates the numpad, wires the ten digit buttons
 * and a delete button created in code to one shared click listener, adds the action controls as
 * the second child, and then reads the styled attributes. Digit, delete and OK presses all go
 * through sendKeyCode, which only logs a warning until setKeycodeSender has supplied a sender.
 * onMeasure gives the keypad the height left after the OK row, caps it at four rows of the desired
 * button height, and keeps it to the configured aspect ratio.
 */
package tv.belsario.ui.presentations.views.digitalRemotes;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import tv.belsario.R;
import tv.belsario.model.controllers.KeyCode;
import tv.belsario.ui.presentations.views.ActionControlsView;
import tv.belsario.ui.presentations.views.SpacedLinearLayout;
import tv.belsario.ui.presentations.views.BelsarioImageButton;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Shows a Remote UI for the TV, default is a numeric keypad (pin view)
 */
public class KeypadRemoteView extends SpacedLinearLayout {
    //--------------------------------------------------------------
    // Member variables
    //--------------------------------------------------------------

    protected final String LOG_TAG = getClass().getSimpleName();

    /**
     * Multiplied by keypadButtonDesiredHeight in onMeasure to cap the keypad's total height.
     */
    private static final int NUMBER_OF_KEYPAD_ROWS = 4;

    /**
     * Both children are final and are created in the constructor, so onMeasure can size them
     * directly.
     */
    private final View keypadView;
    private final ActionControlsView actionControlsView;

    /**
     * These stay at 0 unless the matching styled attribute is present, because applyAttributeSet
     * only assigns them inside hasValue checks.
     */
    private int childSpacing;
    private int keypadButtonDesiredHeight;
    private float keypadAspectRatio;
    /**
     * Read in pixels from a dimension resource, and used as a floor for the OK row height during
     * measurement.
     */
    private int okButtonMinHeight;

    // Sender that sends keycodes
    private KeycodeSender sender;

    //--------------------------------------------------------------
    // Inner Classes
    //--------------------------------------------------------------

    private final View.OnClickListener keypadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Feedback fires for every click on a wired view, before the id is matched.
            v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);

            // Each digit id maps to its KeyCode; an id that matches nothing gets the feedback but
            // sends no key.
            if (id == R.id.pinNumOne) {
                onPinNumberButtonClicked(KeyCode.KEY_CODE_1);
            } else if (id == R.id.pinNumTwo) {
                onPinNumberButtonClicked(KeyCode.KEY_CODE_2);
            } else if (id == R.id.pinNumThree) {
                onPinNumberButtonClicked(KeyCode.KEY_CODE_3);
            } else if (id == R.id.pinNumFour) {
                onPinNumberButtonClicked(KeyCode.KEY_CODE_4);
            } else if (id == R.id.pinNumFive) {
                onPinNumberButtonClicked(KeyCode.KEY_CODE_5);
            } else if (id == R.id.pinNumSix) {
                onPinNumberButtonClicked(KeyCode.KEY_CODE_6);
            } else if (id == R.id.pinNumSeven) {
                onPinNumberButtonClicked(KeyCode.KEY_CODE_7);
            } else if (id == R.id.pinNumEight) {
                onPinNumberButtonClicked(KeyCode.KEY_CODE_8);
            } else if (id == R.id.pinNumNine) {
                onPinNumberButtonClicked(KeyCode.KEY_CODE_9);
            } else if (id == R.id.pinNumZero) {
                onPinNumberButtonClicked(KeyCode.KEY_CODE_0);
            } else if (id == R.id.vzb_pairingCode_pinCodeRightButton) {
                // This id is given to the delete button in setupKeypad, so it is the only view
                // that reaches this branch.
                onRightPinButtonClicked();
            }
        }
    };

    //--------------------------------------------------------------
    // Constructor
    //--------------------------------------------------------------

    public KeypadRemoteView(Context context) {
        // Delegates with null attributes, so only the default style attribute supplies the values.
        this(context, null);
    }

    public KeypadRemoteView(Context context, @Nullable AttributeSet attrs) {
        // The theme attribute vzb_keypadRemoteViewStyle supplies the default style used when
        // resolving childSpacing, button height and aspect ratio.
        this(context, attrs, R.attr.vzb_keypadRemoteViewStyle);
    }

    public KeypadRemoteView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // We will place the actionControlsView as the last child since we are always showing it.
        setOrientation(LinearLayoutCompat.VERTICAL);

        // Inflate keypad view and add to the top

        keypadView = LayoutInflater.from(context).inflate(R.layout.vzb_layout_keypad_remote_view_numpad, this, false /* attachToRoot */);
        // These starting params are provisional, because onMeasure later measures the keypad with
        // exact width and height specs.
        LinearLayoutCompat.LayoutParams keypadViewLayoutParams = new LinearLayoutCompat.LayoutParams(
                LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
        keypadViewLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        // Added first, so the keypad sits above the action controls in the vertical layout.
        addView(keypadView, keypadViewLayoutParams);
        // The listeners are attached straight after inflation, and this must come before
        // keypadClickListener can receive any digit or delete click.
        setupKeypad(keypadView);

        // Instantiate the action controls view

        actionControlsView = new ActionControlsView(context);
        actionControlsView.setLayoutOption(0);

        // The confirm button is used as the OK key, and a press on it sends KEY_CODE_SELECT
        // through onSelectButtonPressed.
        actionControlsView.getConfirmActionButton().setText(R.string.vzb_keypad_remote_ok_text);
        actionControlsView.getConfirmActionButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectButtonPressed();
            }
        });

        // Add the action controls view as the last child
        LinearLayoutCompat.LayoutParams actionControlsViewLayoutParams = new LinearLayoutCompat.LayoutParams(
                LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
        actionControlsViewLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        // Added second, so the action controls are the last child under the keypad.
        addView(actionControlsView, actionControlsViewLayoutParams);

        // Apply attributes and styles

        applyAttributeSet(context, attrs, defStyleAttr);

        // Read after the attributes are applied; onMeasure needs it as the smallest height allowed
        // for the OK row.
        okButtonMinHeight = (int) getResources().getDimension(R.dimen.vzb_keypad_remote_view_ok_button_min_height);
    }

    /**
     * Reads two styleables in turn from the same attrs and default style, and recycles each
     * TypedArray before obtaining the next.
     */
    private void applyAttributeSet(Context context, AttributeSet attrs, int defStyleAttr) {
        Resources.Theme theme = context.getTheme();
        // The spacing comes from the parent layout's styleable, so the same attribute name sets
        // the gap between keypad and OK row here.
        TypedArray a = theme.obtainStyledAttributes(attrs, R.styleable.VZBSpacedLinearLayout, defStyleAttr, 0);
        if (a.hasValue(R.styleable.VZBSpacedLinearLayout_vzb_childSpacing)){
            int defaultValue = (int) getResources().getDimension(R.dimen.vzb_overlayContentLayout_childSpacing);
            // This line runs only when hasValue is true, so the stored attribute is always used
            // and defaultValue is never the result.
            childSpacing = (int) a.getDimension(R.styleable.VZBSpacedLinearLayout_vzb_childSpacing, defaultValue);
        }
        a.recycle();

        a = theme.obtainStyledAttributes(attrs, R.styleable.VZBKeypadRemoteView, defStyleAttr, 0);
        // A missing attribute leaves keypadButtonDesiredHeight at 0, and onMeasure then caps the
        // keypad height at 0.
        if (a.hasValue(R.styleable.VZBKeypadRemoteView_vzb_keypadButtonDesiredHeight)){
            keypadButtonDesiredHeight = (int) a.getDimension(R.styleable.VZBKeypadRemoteView_vzb_keypadButtonDesiredHeight, 0.0f);
        }
        if (a.hasValue(R.styleable.VZBKeypadRemoteView_vzb_keypadAspectRatio)) {
            // Used in onMeasure as width divided by height, so 0.75 makes a keypad 450 px wide
            // when it is 600 px tall.
            keypadAspectRatio = a.getFloat(R.styleable.VZBKeypadRemoteView_vzb_keypadAspectRatio, 0f);
        }
        a.recycle();
    }

    //--------------------------------------------------------------
    // Components that make up the KeypadRemoteView
    //--------------------------------------------------------------
    /**
     * Setup the keypad button click listeners, etc.
     */
    private void setupKeypad(@NonNull View keypadView) {

        // Get references to each of the numbered buttons
        Button b1 = (Button) keypadView.findViewById(R.id.pinNumOne);
        // The layout must contain all ten ids, because a missing one gives null and the loop below
        // throws on it.
        Button b2 = (Button) keypadView.findViewById(R.id.pinNumTwo);
        Button b3 = (Button) keypadView.findViewById(R.id.pinNumThree);
        Button b4 = (Button) keypadView.findViewById(R.id.pinNumFour);
        Button b5 = (Button) keypadView.findViewById(R.id.pinNumFive);
        Button b6 = (Button) keypadView.findViewById(R.id.pinNumSix);
        Button b7 = (Button) keypadView.findViewById(R.id.pinNumSeven);
        Button b8 = (Button) keypadView.findViewById(R.id.pinNumEight);
        Button b9 = (Button) keypadView.findViewById(R.id.pinNumNine);
        Button b0 = (Button) keypadView.findViewById(R.id.pinNumZero);

        // Only the ten digit buttons are in this array, because the delete button is created
        // separately below.
        Button[] buttons = {
                b1, b2, b3, b4, b5, b6, b7, b8, b9, b0,
        };

        // All digits share one listener, which tells them apart by view id.
        for (View button : buttons) {
            button.setHapticFeedbackEnabled(true);
            button.setOnClickListener(keypadClickListener);
        }

        // Delete Button (Right of 0)
        View rightPinButton = new BelsarioImageButton(getContext(), null, R.attr.vzb_keypadRemoteView_numPadDeleteButtonStyle);
        if (null != rightPinButton) {
            // Setting the id lets keypadClickListener send this click to onRightPinButtonClicked.
            rightPinButton.setId(R.id.vzb_pairingCode_pinCodeRightButton);
            rightPinButton.setHapticFeedbackEnabled(true);
            rightPinButton.setOnClickListener(keypadClickListener);
            // The inflated numpad must contain this container, and the delete button is sized to
            // fill it.
            ViewGroup pinButtonRightContainer = (ViewGroup) keypadView.findViewById(R.id.pinButtonRightContainer);
            pinButtonRightContainer.addView(rightPinButton, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }


    //--------------------------------------------------------------
    // Methods to override
    //--------------------------------------------------------------

    protected void onPinNumberButtonClicked(KeyCode keyCode) {
        // Subclasses can override this to change what a digit press does; by default it only logs
        // and sends.
        Logger.d(LOG_TAG, "send key = " + keyCode);
        sendKeyCode(keyCode);
    }
    protected void onRightPinButtonClicked() {
        // Typically this is the delete key, override if you'd like.
        Logger.d(LOG_TAG, "send key = " + KeyCode.KEY_CODE_BACKSPACE);
        // By default the right-hand key sends KEY_CODE_BACKSPACE.
        sendKeyCode(KeyCode.KEY_CODE_BACKSPACE);
    }

    //--------------------------------------------------------------
    // Methods that do handling
    //--------------------------------------------------------------

    private void onSelectButtonPressed() {
        // Bound to the OK button in the constructor.
        sendKeyCode(KeyCode.KEY_CODE_SELECT);
    }

    //--------------------------------------------------------------
    // Various public interfaces
    //--------------------------------------------------------------

    public void setKeycodeSender(KeycodeSender keycodeSender) {
        // Can be replaced at any time, and passing null stops sending;
        // KeycodeSenderFactory.getInstance can supply one and returns null for a null device.
        this.sender = keycodeSender;
    }

    private void sendKeyCode(KeyCode keyCode) {
        // With no sender the press is dropped and only a warning is logged.
        if (null != this.sender) {
            // The callback only logs the result; a failed key is not retried or reported to the
            // caller.
            this.sender.sendKeycode(keyCode, new ICommandCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean info) {
                    Logger.i(LOG_TAG, "Sent keycode = " + keyCode);
                }

                @Override
                public void onFailure(BelsarioError error) {
                    Logger.w(LOG_TAG, "Failed to send keycode = " + keyCode);
                }
            });
        } else {
            Logger.w(LOG_TAG, "Sender not provided");
        }
    }


    //--------------------------------------------------------------
    // Layout Related
    //--------------------------------------------------------------

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure first to find out its actual height here
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Given the width and height spec, first measure the OK button

        if (null == keypadView ||
            null == actionControlsView) {
            // Something wrong has happened
            return;
        }

        // super.onMeasure above has already measured the action controls, so their natural height
        // can be read here.
        int actualOkButtonHeight = actionControlsView.getMeasuredHeight();
        // The OK row never gets less than okButtonMinHeight, for example a measured 100 px is
        // raised to 120 px.
        if (actualOkButtonHeight < this.okButtonMinHeight) {
            actualOkButtonHeight = this.okButtonMinHeight;
        }

        // The keypad gets whatever is left
        int keypadHeight = MeasureSpec.getSize(heightMeasureSpec)
                - (actualOkButtonHeight + childSpacing);

        // With spec height 1000, OK row 120 and spacing 20, 860 px are left; a desired button
        // height of 150 caps this at 600.
        keypadHeight = Math.min(keypadHeight, keypadButtonDesiredHeight * NUMBER_OF_KEYPAD_ROWS);
        int keypadWidth = MeasureSpec.getSize(widthMeasureSpec);
        // The width follows from the height and the aspect ratio, for example 600 × 0.75 = 450 px.
        int keypadWidthToSetPerRatio = (int) (keypadHeight * keypadAspectRatio);
        // Check if we can really do this
        if (keypadWidthToSetPerRatio > keypadWidth) {
            // When the available width is only 400 px, the width is clamped to 400 and the height
            // recomputed.
            keypadWidthToSetPerRatio = keypadWidth;
            // In the example this gives 400 / 0.75 = 533 px, which keeps the ratio.
            keypadHeight = (int) (keypadWidthToSetPerRatio / keypadAspectRatio);
        }
        // EXACTLY forces the inflated numpad to take the computed size instead of its wrap-content
        // height.
        int measuredKeypadWidthSpec = MeasureSpec.makeMeasureSpec(keypadWidthToSetPerRatio,
                MeasureSpec.EXACTLY);
        int measuredKeypadHeightSpec = MeasureSpec.makeMeasureSpec(keypadHeight,
                MeasureSpec.EXACTLY);
        // This second measurement replaces the sizes that super.onMeasure gave the keypad.
        keypadView.measure(measuredKeypadWidthSpec, measuredKeypadHeightSpec);

        // The OK row gets the keypad's width so that both line up.
        int measuredActionControlsWidth = MeasureSpec.makeMeasureSpec(keypadWidthToSetPerRatio,
                MeasureSpec.EXACTLY);
        int measuredActionControlsHeight = MeasureSpec.makeMeasureSpec(actualOkButtonHeight,
                MeasureSpec.EXACTLY);
        actionControlsView.measure(measuredActionControlsWidth, measuredActionControlsHeight);

        // In the example the total is 533 + 20 + 120 = 673 px.
        int totalHeight = keypadHeight + childSpacing + actualOkButtonHeight;
        // The width reported is the full spec width, not the keypad width, so a narrower keypad is
        // left to its CENTER_HORIZONTAL gravity.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), totalHeight);
    }
}
