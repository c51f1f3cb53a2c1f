/*
 * Horizontal row of pin entry fields that collects one digit per field. setPinLength appends the
 * fields, inputValue fills them left to right and reports the joined text to the listener once the
 * last is filled, deleteValue steps back and clears, and clearAll starts over. mChildIndex is the
 * next field to fill, from 0 up to the field count, and updateFocus marks that field as focused.
 */
package tv.belsario.ui.presentations.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import tv.belsario.utils.Logger;

public class BelsarioPinEntryContainer extends LinearLayout {

    private static final String LOG_TAG = BelsarioPinEntryContainer.class.getSimpleName();

    public interface EntryCompleteListener {
        void onPinEntryCompleted(String pinCode);
    }

    /**
     * Equals the child count once every field is filled; then input is ignored and no field gets
     * focus.
     */
    private int mChildIndex = 0;

    private EntryCompleteListener mListener;

    public BelsarioPinEntryContainer(Context context) {
        super(context);
        init();
    }

    public BelsarioPinEntryContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BelsarioPinEntryContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BelsarioPinEntryContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        if (isInEditMode()) {
            // Four placeholder fields so the layout editor previews a row.
            for (int i = 0; i < 4; i++) {
                addPinView();
            }
        }
    }

    public void setOnEntryCompletedListener(EntryCompleteListener listener) {
        mListener = listener;
    }

    public void setPinLength(int length) {
        // Fields are appended to any already present, so a second call lengthens the row rather
        // than replacing it.
        for (int i = 0; i < length; i++) {
            addPinView();
        }
        if (length > 0) {
            updateFocus();
        }
    }

    public void inputValue(int value) {
        Logger.v(LOG_TAG, "Input value | index: " + mChildIndex + "/" + getChildCount());

        if(mChildIndex <= getChildCount() - 1) {
            BelsarioPinEntryView pinView = (BelsarioPinEntryView)getPinEntryView(mChildIndex);
            // String.valueOf writes the whole number, so a value of 12 puts two characters in one
            // field.
            pinView.setText(String.valueOf(value));

            mChildIndex++;

            updateFocus();

            // With four fields, entering 1, 2, 3 and 4 moves the index to 4 and reports 1234; a
            // listener must be set by then, since it is called without a check.
            if(mChildIndex == getChildCount()) {
                Logger.v(LOG_TAG, "Submit! " + getPinCode());
                mListener.onPinEntryCompleted(getPinCode());
            }
        }
    }

    public void deleteValue() {
        Logger.v(LOG_TAG, "Delete value | index: " + mChildIndex + "/" + getChildCount());
        // At index 0 nothing moves and the first field is cleared again.
        if (mChildIndex > 0 && mChildIndex <= getChildCount()) {
            mChildIndex--;
        }

        if (mChildIndex >= 0 && mChildIndex <= getChildCount()-1) {
            getPinEntryView(mChildIndex).clear();
        }
        updateFocus();
    }

    public String getPinCode() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < getChildCount(); i++) {
            BelsarioPinEntryView pinView = (BelsarioPinEntryView)getPinEntryView(i);
            // Cleared fields hold a dash, which becomes part of the returned code.
            builder.append(pinView.getText());
        }
        return builder.toString();
    }

    public void clearAll() {
        for (int i = 0; i < getChildCount(); i++) {
            BelsarioPinEntryView pinView = (BelsarioPinEntryView) getPinEntryView(i);
            pinView.clear();
            pinView.removeFocus();
        }
        mChildIndex = 0;
        updateFocus();
    }

    private void addPinView() {
        // Weight 1 splits the row's spare width evenly among the fields.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);

        BelsarioPinEntryView pinView = new BelsarioPinEntryView(getContext());
        pinView.setLayoutParams(params);

        addView(pinView);
    }

    private BelsarioPinEntryView getPinEntryView(int index) {
        return (BelsarioPinEntryView)getChildAt(index);
    }

    private void updateFocus() {
        // Every field loses focus first, so at most one field is marked at a time.
        clearChildFocus();

        // Update current focus
        if (mChildIndex < getChildCount()) {
            BelsarioPinEntryView pinView = (BelsarioPinEntryView) getPinEntryView(mChildIndex);
            pinView.setFocus();
        }
    }

    private void clearChildFocus() {
        for (int i = 0; i < getChildCount(); i++) {
            BelsarioPinEntryView pinView = getPinEntryView(i);
            pinView.removeFocus();
        }
    }
}
