package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.RequiresApi;

import tv.belsario.sync.message.VideoStatusMessage;

/**
 * Base of the views shown over the player image for some statuses only. The view is visible
 * while respondToStatus accepts the latest status and gone otherwise.
 */
public abstract class AbstractVideoStatusView extends FrameLayout implements VideoControlWidget {

    public AbstractVideoStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public AbstractVideoStatusView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * @return true when this view has something to show for the status
     */
    protected abstract boolean respondToStatus(VideoStatusMessage status);

    @Override
    public void updateStatus(VideoStatusMessage status) {
        setVisibility(respondToStatus(status) ? VISIBLE : GONE);
    }
}
