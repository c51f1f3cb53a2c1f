package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import tv.belsario.sync.message.VideoStatusMessage;

/**
 * Holder of the content status view laid over the player image; it shows itself only for the
 * statuses it handles and starts hidden.
 */
public class VideoStatusView extends FrameLayout implements VideoControlWidget {

    private final ContentStatusView mContentStatusView;

    public VideoStatusView(Context context) {
        super(context);
        mContentStatusView = new ContentStatusView(context);
        mContentStatusView.setVisibility(GONE);
        addView(mContentStatusView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void updateStatus(VideoStatusMessage status) {
        mContentStatusView.updateStatus(status);
    }
}
