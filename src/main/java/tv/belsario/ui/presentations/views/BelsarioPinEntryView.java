/*
 * One pin field: wraps the EditText from the pairing entry layout and passes its text to and from
 * BelsarioPinEntryContainer.
 */
package tv.belsario.ui.presentations.views;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import tv.belsario.R;

public class BelsarioPinEntryView extends FrameLayout {

    private EditText mEditText;
    private View mCursor;
    private Animator mTextCursorAnim;

    public BelsarioPinEntryView(Context context) {
        super(context);
        init();
    }

    public BelsarioPinEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BelsarioPinEntryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BelsarioPinEntryView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Attached to this frame, so the returned view is this and the lookup searches the
        // inflated children.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.vzb_view_pairing_entry_field, this, true);

        mEditText = view.findViewById(R.id.pin_text_field);
    }

    public void setFocus() {
    }

    public void removeFocus() {
    }

    public void setText(CharSequence text) {
        mEditText.setText(text);
    }

    public String getText() {
        return mEditText.getText().toString();
    }

    public void clear() {
        // Clearing writes a dash placeholder rather than empty text, which getText then returns
        // and the container includes in its pin code.
        mEditText.setText("-");
    }
}
