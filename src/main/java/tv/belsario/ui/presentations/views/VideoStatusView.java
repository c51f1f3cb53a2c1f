package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import tv.belsario.sync.message.VideoStatusMessage;

/**
 * Stack of status views laid over the player image. Each child shows itself only for the
 * statuses it handles; all start hidden.
 */
public class VideoStatusView extends FrameLayout implements VideoControlWidget {

    public VideoStatusView(Context context) {
        super(context);
        ContentStatusView contentStatusView = new ContentStatusView(context);
        contentStatusView.setVisibility(GONE);
        addView(contentStatusView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void updateStatus(VideoStatusMessage status) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof VideoControlWidget) {
                ((VideoControlWidget) child).updateStatus(status);
            }
        }
    }
}
