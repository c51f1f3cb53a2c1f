package tv.belsario.ui.presentations.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import tv.belsario.R;
import tv.belsario.model.controllers.KeyCode;
import tv.belsario.model.controllers.devices.base.DeviceController;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.model.types.devices.DeviceType;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.ui.presentations.views.digitalRemotes.KeycodeSender;
import tv.belsario.ui.presentations.views.digitalRemotes.KeycodeSenderFactory;
import tv.belsario.ui.presentations.views.digitalRemotes.RokuUIKeycodeSender;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    private final Context mContext = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
            androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);

    @Test
    public void spacedLinearLayoutSpacesVisibleChildrenOnly() {
        SpacedLinearLayout layout = new SpacedLinearLayout(mContext,
                Robolectric.buildAttributeSet().addAttribute(R.attr.vzb_childSpacing, "10px").build(), 0);
        layout.setOrientation(SpacedLinearLayout.VERTICAL);
        View[] children = {new View(mContext), new View(mContext), new View(mContext)};
        for (View child : children) {
            layout.addView(child, new SpacedLinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 20));
        }
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        layout.measure(unspecified, unspecified);
        assertEquals(80, layout.getMeasuredHeight());

        children[1].setVisibility(View.GONE);
        layout.measure(unspecified, unspecified);
        layout.layout(0, 0, 100, layout.getMeasuredHeight());
        assertEquals(50, layout.getMeasuredHeight());
        assertEquals(30, children[2].getTop());
    }

    @Test
    public void layoutOptionsAlignHeaderAndSizeButton() {
        HeaderStackView header = new HeaderStackView(mContext, null, 0);
        header.setLayoutOption(1);
        assertEquals(Gravity.START, header.getTitleTextView().getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
        header.setLayoutOption(0);
        assertEquals(Gravity.CENTER_HORIZONTAL, header.getSubTitleTextView().getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);

        ActionControlsView actions = new ActionControlsView(mContext);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, actions.getConfirmActionButton().getLayoutParams().width);
        actions.setLayoutOption(1);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, actions.getConfirmActionButton().getLayoutParams().width);
    }

    @Test
    public void videoStatusViewShowsLabelWhileBufferingOnly() {
        VideoStatusView statusView = new VideoStatusView(mContext);
        View content = statusView.getChildAt(0);
        assertEquals(View.GONE, content.getVisibility());

        VideoStatusMessage status = new VideoStatusMessage();
        status.setVideoStatus("BUFFERING");
        statusView.updateStatus(status);
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals("Buffering", ((TextView) content.findViewById(R.id.player_loadingLabel)).getText().toString());

        status.setVideoStatus("PLAYING");
        statusView.updateStatus(status);
        assertEquals(View.GONE, content.getVisibility());
    }

    @Test
    public void dialogViewReportsDismissAfterFadeOut() {
        DialogView dialog = new DialogView(mContext);
        List<String> dismissed = new ArrayList<>();
        dialog.setListener(() -> dismissed.add("dismissed"));

        dialog.findViewById(R.id.vzb_dialog_dimmer_layer).performClick();
        assertTrue(dismissed.isEmpty());
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(1, dismissed.size());
    }

    @Test
    public void keycodeSendersReachTheDeviceController() {
        DeviceInstance device = new DeviceInstance();
        device.setDeviceType(DeviceType.ROKU);
        List<KeyCode> sent = new ArrayList<>();
        device.mDeviceController = new DeviceController(device, null) {
            @Override
            public void sendKey(KeyCode keyCode, ICommandCallback<Boolean> callback) {
                sent.add(keyCode);
                callback.onSuccess(true);
            }
        };
        List<Object> results = new ArrayList<>();
        ICommandCallback<Boolean> callback = new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean ok) {
                results.add(ok);
            }

            @Override
            public void onFailure(BelsarioError error) {
                results.add(error);
            }
        };

        KeycodeSender sender = KeycodeSenderFactory.getInstance(device);
        assertTrue(sender instanceof RokuUIKeycodeSender);
        sender.sendKeycode(KeyCode.KEY_CODE_5, callback);
        assertEquals(KeyCode.KEY_CODE_5, sent.get(0));
        assertEquals(true, results.get(0));

        device.mDeviceController = null;
        sender.sendKeycode(KeyCode.KEY_CODE_SELECT, callback);
        assertEquals(1, sent.size());
        assertTrue(results.get(1) instanceof BelsarioError);
    }

    @Test
    public void seekBarProgressIsACenteredStripOfItsHeight() {
        ColorDrawable inner = new ColorDrawable();
        SeekBarProgressDrawable progress = new SeekBarProgressDrawable(inner, Color.RED, Gravity.LEFT, ClipDrawable.HORIZONTAL, 4f);
        progress.setBounds(0, 0, 100, 20);
        assertEquals(new Rect(0, 8, 100, 12), inner.getBounds());
    }
}
