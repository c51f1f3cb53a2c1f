/*
 * Shows a text label while a video is buffering or loading. Each constructor path calls init,
 * which inflates a layout into this view and stretches its loading container to fill it.
 * respondToStatus overrides the base class hook: for each status message it sets the label text
 * and reports whether the status was one this view handles.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.RequiresApi;

import tv.belsario.R;
import tv.belsario.sync.message.VideoStatusMessage;

public class ContentStatusView extends AbstractVideoStatusView {

    private BelsarioTextView mLabel;

    public ContentStatusView(Context context) {
        this(context, null);
    }

    public ContentStatusView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vzb_contentStatusViewStyle);
    }

    public ContentStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ContentStatusView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    public void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        // Inflate content into this compound view
        LayoutInflater inflater = LayoutInflater.from(context);

        inflater.inflate(R.layout.vzb_view_content_status, this);

        // ============================================================
        // fill parent

        ViewGroup controlsRoot = (ViewGroup) findViewById(R.id.vzb_player_loadingContainer);
        // The params are edited in place during construction, before the first layout pass, so
        // both dimensions fill this view when it is first measured.
        controlsRoot.getLayoutParams().height = LayoutParams.MATCH_PARENT;
        controlsRoot.getLayoutParams().width = LayoutParams.MATCH_PARENT;

        mLabel = (BelsarioTextView) findViewById(R.id.player_loadingLabel);
    }

    @Override
    protected boolean respondToStatus(VideoStatusMessage receiverStatus) {
        boolean valueToReturn = false;
        // The comparison is case sensitive and puts the constant first, so a null status string
        // matches nothing and returns false. Any other value, such as "PLAYING", also returns
        // false and leaves the label holding its last text.
        if ("BUFFERING".equals(receiverStatus.getVideoStatus())) {
            mLabel.setText("Buffering");
            valueToReturn = true;
        } else if ("LOADING".equals(receiverStatus.getVideoStatus())) {
            mLabel.setText("Loading");
            valueToReturn = true;
        } else {
            valueToReturn = false;
        }

        return valueToReturn;
    }
}
