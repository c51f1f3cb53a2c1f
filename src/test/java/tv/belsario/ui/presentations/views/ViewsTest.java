/*
 * Exercises the SDK's custom views inside an AppCompatActivity set to Theme_Belsario. One test
 * inflates every layout file of the module and builds every concrete View class in the views
 * package and its digitalRemotes subpackage by reflection. It gathers all failures into one list,
 * so a single run reports them all. The other tests build a single view, drive it with
 * VideoStatusMessage objects, clicks, key events or synthetic touches, and check its labels,
 * enabled state, progress or the callbacks it fires. The device row test leaves the shared
 * current-device model disconnected with no device.
 */
package tv.belsario.ui.presentations.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;
import android.graphics.drawable.LayerDrawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import example.Example;
import example.ExampleApplication;
import tv.belsario.R;
import tv.belsario.api.RemoteActivity;
import tv.belsario.model.controllers.KeyCode;
import tv.belsario.model.controllers.devices.base.DeviceController;
import tv.belsario.model.controllers.devices.base.DeviceControllerType;
import tv.belsario.model.controllers.devices.base.IVolumeStatusListener;
import tv.belsario.model.session.device.CurrentDeviceModel;
import tv.belsario.model.session.device.CurrentDeviceModelFactory;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.model.types.devices.DeviceType;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.ui.BelsarioUi;
import tv.belsario.ui.presentations.views.digitalRemotes.KeycodeSenderFactory;
import tv.belsario.ui.presentations.views.digitalRemotes.KeypadRemoteView;
import tv.belsario.utils.ICommandCallback;

/**
 * The SDK's views under its own theme, in the example app with the SDK started.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class ViewsTest {

    /**
     * A path relative to the working directory. The class names of the views are taken from the
     * .java and .kt file names here, so the test only finds them when run from the module root.
     */
    private static final String VIEWS = "src/main/java/tv/belsario/ui/presentations/views/";

    @BeforeClass
    public static void standIns() throws Exception {
        Example.startStandIns();
    }

    /**
     * The theme is set before setup() because setup runs onCreate. Views inflated afterwards
     * resolve their attributes against the theme in force at that point.
     */
    private static AppCompatActivity activity() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.Theme_Belsario);
        return controller.setup().get();
    }

    @Test
    public void everyLayoutInflatesAndEveryViewBuildsUnderTheSdkTheme() throws Exception {
        AppCompatActivity activity = activity();
        List<String> failures = new ArrayList<>();
        int layouts = 0;
        // R.layout may list layouts from libraries as well. Only names with an XML file in this
        // module's res/layout are inflated and counted.
        for (Field field : R.layout.class.getFields()) {
            File xml = new File("src/main/res/layout/" + field.getName() + ".xml");
            if (!xml.exists()) {
                continue;
            }
            layouts++;
            // A layout whose root is <merge> can only be inflated attached to a parent, so the
            // file text decides the attach flag. Other layouts are inflated detached, and the
            // FrameLayout only supplies their layout params.
            boolean merge = new String(Files.readAllBytes(xml.toPath())).contains("<merge");
            try {
                // Any Throwable, including errors raised by a view's constructor during inflation,
                // is recorded instead of ending the loop.
                LayoutInflater.from(activity).inflate(field.getInt(null), new FrameLayout(activity), merge);
            } catch (Throwable t) {
                failures.add(field.getName() + ": " + t);
            }
        }
        // Every entry of res/layout must have been matched to an R.layout field. A file with no
        // field would make the directory count larger than the counted layouts.
        assertEquals(new File("src/main/res/layout").list().length, layouts);

        // Names in the views folder, plus those in digitalRemotes prefixed with the subpackage, so
        // the class name built below resolves for both.
        List<String> files = new ArrayList<>(Arrays.asList(new File(VIEWS).list()));
        for (String name : new File(VIEWS + "digitalRemotes").list()) {
            files.add("digitalRemotes." + name);
        }
        for (String file : files) {
            if (!file.endsWith(".java") && !file.endsWith(".kt")) {
                continue;
            }
            // Drops the .java or .kt extension to get the class name. Non-View types and abstract
            // views are skipped, since neither can be built as a concrete view.
            Class<?> type = Class.forName("tv.belsario.ui.presentations.views." + file.replaceAll("\\.(java|kt)$", ""));
            if (!View.class.isAssignableFrom(type) || Modifier.isAbstract(type.getModifiers())) {
                continue;
            }
            try {
                build(type, activity);
            } catch (Throwable t) {
                // Reflective construction wraps the view's own exception, so the cause is reported
                // when there is one.
                failures.add(type.getSimpleName() + ": " + (null != t.getCause() ? t.getCause() : t));
            }
        }
        // Comparing against an empty list makes a failure print every collected entry in its
        // message.
        assertEquals(new ArrayList<String>(), failures);

        // An attribute from a layout and one from the theme reach the views that declare them.
        ViewGroup dialog = new FrameLayout(activity);
        // Inflated attached, so the dimmer's attributes are applied just as when the dialog is
        // shown.
        LayoutInflater.from(activity).inflate(R.layout.vzb_view_dialog, dialog, true);
        View dimmer = dialog.findViewById(R.id.vzb_dialog_dimmer_layer);
        // The view is set to full alpha and still reads back 0.6. It keeps the alpha from its
        // attribute rather than the value just set.
        dimmer.setAlpha(1f);
        assertEquals(0.6f, dimmer.getAlpha(), 0.001f);

        KeypadRemoteView keypad = new KeypadRemoteView(activity);
        // AT_MOST 10000 in both directions lets the keypad pick its own size without being
        // clipped.
        int unbounded = View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.AT_MOST);
        keypad.measure(unbounded, unbounded);
        View numbers = keypad.getChildAt(0);
        // Four rows of 56 dp in pixels: at density 1.0 that is 224 px. The width is three quarters
        // of it, truncated, so 168 px.
        int rows = Math.round(4 * 56 * activity.getResources().getDisplayMetrics().density);
        assertEquals(rows, numbers.getMeasuredHeight());
        assertEquals((int) (rows * 0.75f), numbers.getMeasuredWidth());

        // The height attribute is given directly as 6px rather than through a style. After layout
        // in a 40 px tall bar, the progress drawable must still be 6 px high.
        AttributeSet heights = Robolectric.buildAttributeSet().addAttribute(R.attr.vzb_progressHeight, "6px").build();
        BelsarioSeekBar seekBar = new BelsarioSeekBar(activity, heights);
        seekBar.layout(0, 0, 200, 40);
        // The progress layer is a DrawableWrapper, so the inner drawable is unwrapped to read its
        // bounds.
        Drawable progress = ((LayerDrawable) seekBar.getProgressDrawable()).findDrawableByLayerId(android.R.id.progress);
        assertEquals(6, ((DrawableWrapper) progress).getDrawable().getBounds().height());

        // The icon alpha of 0.5 becomes 127 on the 0–255 scale (127.5 truncated). The icon colour
        // is applied as a SRC_ATOP colour filter, green here.
        AttributeSet icon = Robolectric.buildAttributeSet().addAttribute(R.attr.vzb_belsarioIconColor, "#FF00FF00")
                .addAttribute(R.attr.vzb_belsarioIconAlpha, "0.5").build();
        View logo = new BelsarioTVBundle(activity, icon).findViewById(R.id.vzb_televisionBundle_belsarioIcon);
        Drawable logoBackground = ((ImageView) logo.findViewById(R.id.background)).getDrawable();
        assertEquals(127, logoBackground.getAlpha());
        assertEquals(new PorterDuffColorFilter(Color.GREEN, PorterDuff.Mode.SRC_ATOP), logoBackground.getColorFilter());
    }

    @Test
    public void deviceRowsAndBlurFollowTheSelectionAndTheHostScreen() {
        AppCompatActivity activity = activity();
        // The row binds against the shared model. A row for the selected device in
        // SCREEN_POWER_ON_STARTED shows the turning-on label and hides the loading bar.
        DeviceInstance tv = new DeviceInstance();
        tv.setDeviceType(DeviceType.ROKU);
        CurrentDeviceModel model = CurrentDeviceModelFactory.getInstance();
        model.select(tv);
        model.setSelectedDeviceState(CurrentDeviceModel.DeviceState.SCREEN_POWER_ON_STARTED);
        // A row built in code from a context with no row style binds too.
        DeviceListItemView row = new DeviceListItemView(new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                androidx.appcompat.R.style.Theme_AppCompat_Light));
        // Binding reads the device's state from the model, so the model is set before this call.
        row.setDevice(tv);
        assertEquals(View.VISIBLE, row.findViewById(R.id.deviceListItem_turningOn).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.deviceListItem_loadingBar).getVisibility());
        // Leaves the shared model disconnected with no device, so later tests do not start with a
        // selection.
        model.setStateAndDevice(CurrentDeviceModel.DeviceState.DISCONNECTED, null);

        // The stack manager is pointed at this activity before the blur layer exists, and the
        // refresh below depends on it.
        BelsarioUi.getStackManager().setActivity(activity);
        BlurLayer blur = new BlurLayer(activity);
        activity.addContentView(blur, new ViewGroup.LayoutParams(200, 100));
        // Idling lets layout run, so the 200 by 100 px layer has its size before refresh.
        Example.idle();
        blur.refresh();
        ImageView source = blur.findViewById(R.id.vzb_blur_layer_source);
        // The blurred source bitmap is as tall as the layer, 100 px.
        assertEquals(100, ((BitmapDrawable) source.getDrawable()).getBitmap().getHeight());
    }

    /** Through the constructor inflation uses, or the shortest one where a view has none. */
    private static View build(Class<?> type, Context context) throws Exception {
        // Context plus a null AttributeSet is the constructor inflation calls, so views that have
        // it are built the way a layout would build them.
        try {
            return (View) type.getConstructor(Context.class, AttributeSet.class).newInstance(context, null);
        } catch (NoSuchMethodException e) {
            // Failing that, the constructor with the fewest parameters is used. On a tie, the one
            // that comes first in getConstructors' order wins.
            Constructor<?> shortest = type.getConstructors()[0];
            for (Constructor<?> constructor : type.getConstructors()) {
                if (constructor.getParameterCount() < shortest.getParameterCount()) {
                    shortest = constructor;
                }
            }
            // Arguments are filled in the order context, null, 0 and cut to the chosen
            // constructor's length, so a one-parameter constructor gets just the context. copyOf
            // pads with nulls past three parameters.
            Object[] args = {context, null, 0};
            return (View) shortest.newInstance(Arrays.copyOf(args, shortest.getParameterCount()));
        }
    }

    @Test
    public void seekBarsFollowStatusPositionAndTimeText() {
        AppCompatActivity activity = activity();
        VideoControlSeekBar bar = new VideoControlSeekBar(activity);
        // An exact 1000 px width with free height lets the bar choose its height. The layout call
        // then gives the inner SeekBar a real width, so touch x positions map to progress.
        bar.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        bar.layout(0, 0, 1000, bar.getMeasuredHeight());
        SeekBar seek = bar.findViewById(R.id.videoSeekBar_seekBar);
        // The theme's seek bar style gives it a track to show
        assertTrue(seek.getHeight() > 0);
        TextView position = bar.findViewById(R.id.videoSeekBar_positionLabel);
        TextView duration = bar.findViewById(R.id.videoSeekBar_durationLabel);
        List<Long> chosen = new ArrayList<>();
        // Every position the bar reports to its listener is collected, to check that only the
        // release reports.
        bar.setOnVideoPositionChangeListener(chosen::add);

        VideoStatusMessage status = new VideoStatusMessage();
        // 65000 ms is shown as 1:05 and 600000 ms as 10:00, while the SeekBar's max and progress
        // take the raw milliseconds.
        status.setVideoStatus("PAUSED_BY_USER");
        status.setVideoPosition(65000);
        status.setVideoDuration(600000);
        bar.updateStatus(status);
        assertEquals("1:05", position.getText().toString());
        assertEquals("10:00", duration.getText().toString());
        assertEquals(600000, seek.getMax());
        assertEquals(65000, seek.getProgress());

        // During an ad the bar is disabled, and the label keeps 1:05 even though the status says
        // 5000 ms.
        status.setVideoStatus("PAUSED_BY_AD");
        status.setVideoPosition(5000);
        bar.updateStatus(status);
        assertFalse(seek.isEnabled());
        assertEquals("1:05", position.getText().toString());

        // While the user drags the thumb, status updates leave it; the release reports its place.
        status.setVideoStatus("PLAYING");
        // PLAYING enables seeking again before the drag starts.
        bar.updateStatus(status);
        assertTrue(seek.isEnabled());
        // DOWN at x 0 and then a MOVE to the middle puts the bar into a drag.
        touch(seek, MotionEvent.ACTION_DOWN, 0);
        touch(seek, MotionEvent.ACTION_MOVE, seek.getWidth() / 2f);
        int dragged = seek.getProgress();
        // An update at 6000 ms during the drag leaves both the thumb and the label at the dragged
        // value.
        status.setVideoPosition(6000);
        bar.updateStatus(status);
        assertEquals(dragged, seek.getProgress());
        assertEquals(tv.belsario.utils.StringUtils.getDisplayTimeText(dragged), position.getText().toString());
        // Only the release reports, once, with the dragged value. The middle of a 600000 ms track
        // is expected between 200000 and 400000, which allows for padding.
        touch(seek, MotionEvent.ACTION_UP, seek.getWidth() / 2f);
        assertEquals(Arrays.asList((long) dragged), chosen);
        assertTrue(dragged > 200000 && dragged < 400000);

        // A live status shows LIVE with an empty duration and disables seeking, even though the
        // status is still PLAYING.
        status.setIsLive(true);
        bar.updateStatus(status);
        assertEquals("LIVE", position.getText().toString());
        assertEquals("", duration.getText().toString());
        assertFalse(seek.isEnabled());

        // The classic seek bar shows the time left and keeps a pending seek until playback reaches it.
        BelsarioVideoSeekBar classic = new BelsarioVideoSeekBar(activity);
        // Unlike VideoControlSeekBar, this bar takes position and duration through updateTime
        // rather than a status message.
        SeekBar classicSeek = classic.findViewById(R.id.seekBar);
        TextView remaining = classic.findViewById(R.id.end_time);
        // With 120000 of 300000 ms, the end label shows the time left, 180000 ms as -3:00. The
        // thumb timer shows the position, 2:00.
        classic.updateTime(120000, 300000);
        assertEquals("-3:00", remaining.getText().toString());
        assertEquals(120000, classicSeek.getProgress());
        assertEquals("2:00", ((TextView) classic.findViewById(R.id.lollipop_thumb_timer)).getText().toString());

        // A drop at the very end of a clip shorter than 5 s seeks to its start, not before it
        List<Integer> drops = new ArrayList<>();
        // Each drop position the bar reports is collected, to check where it seeks.
        classic.setCallback(drops::add);
        // A 3000 ms clip with the position at 1000 ms. The bar is measured and laid out only
        // afterwards, so touches at its full width reach the right edge.
        classic.updateTime(1000, 3000);
        classic.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        classic.layout(0, 0, 1000, classic.getMeasuredHeight());
        // DOWN and UP at the same right-edge x make a drop at the end. The callback must then
        // receive exactly one position, 0.
        touch(classicSeek, MotionEvent.ACTION_DOWN, classicSeek.getWidth());
        touch(classicSeek, MotionEvent.ACTION_UP, classicSeek.getWidth());
        assertEquals(Arrays.asList(0), drops);
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // Same down and event time, at the given x and the view's vertical middle.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        // The event is recycled after dispatch, so the view must not keep it.
        event.recycle();
    }

    @Test
    public void playerControlsEnableButtonsPerStatus() {
        PlaybackControlsView controls = new PlaybackControlsView(activity());
        View rewind = controls.findViewById(R.id.vzb_player_control_button_rewind_30_seconds);
        View stop = controls.findViewById(R.id.vzb_player_control_button_stop);
        View playPause = controls.findViewById(R.id.vzb_player_control_button_play_pause);
        List<String> clicks = new ArrayList<>();
        // Each callback appends a label, so one list records both the order and the arguments of
        // every event.
        controls.setOnVideoControlButtonClickListener(new PlaybackControlsView.OnVideoControlButtonClickListener() {
            public void onPauseButtonClick() { clicks.add("pause"); }
            public void onPlayButtonClick() { clicks.add("play"); }
            public void onStopButtonClick() { clicks.add("stop"); }
            public void onSeek(long position) { clicks.add("seek " + position); }
            public void onClosedCaptionsButtonClick(boolean on) { clicks.add("cc " + on); }
        });
        // Before any status, rewind and play/pause are disabled and only stop can be pressed.
        assertFalse(rewind.isEnabled());
        assertFalse(playPause.isEnabled());
        assertTrue(stop.isEnabled());

        VideoStatusMessage status = new VideoStatusMessage();
        status.setVideoStatus("PLAYING");
        status.setVideoPosition(45000);
        status.setVideoDuration(600000);
        // PLAYING with a known position and duration enables rewind and play/pause.
        controls.updateStatus(status);
        assertTrue(rewind.isEnabled());
        assertTrue(playPause.isEnabled());
        // From 45000 ms, rewind asks for 45000 − 30000 = 15000. Play/pause toggles, giving pause
        // first because the status is PLAYING, then play. A later rewind with the status at 12000
        // ms gives 0, not a negative position.
        rewind.performClick();
        playPause.performClick();
        playPause.performClick();
        stop.performClick();
        status.setVideoPosition(12000);
        rewind.performClick();
        assertEquals(Arrays.asList("seek 15000", "pause", "play", "stop", "seek 0"), clicks);

        // With PAUSED_BY_USER, the toggle sends play. Index 5 is the sixth event.
        status.setVideoStatus("PAUSED_BY_USER");
        controls.updateStatus(status);
        playPause.performClick();
        assertEquals("play", clicks.get(5));

        // LOADING disables both rewind and play/pause.
        status.setVideoStatus("LOADING");
        controls.updateStatus(status);
        assertFalse(rewind.isEnabled());
        assertFalse(playPause.isEnabled());

        // A live video keeps play/pause but loses rewind.
        status.setVideoStatus("PLAYING");
        status.setIsLive(true);
        controls.updateStatus(status);
        assertFalse(rewind.isEnabled());
        assertTrue(playPause.isEnabled());
    }

    /** The volume slider shows only for a volume-capable controller and drives its 0..1 volume in steps of 5. */
    @Test
    public void volumeSliderDrivesOnlyAVolumeCapableController() {
        // The one-element array lets the anonymous controller change the level the test reads. The
        // listener list lets the test push volume changes into the slider by hand.
        float[] volume = {0.4f};
        List<IVolumeStatusListener> listeners = new ArrayList<>();
        DeviceController controller = new DeviceController(new DeviceInstance(), null) {
            @Override
            public float getVolume() { return volume[0]; }
            @Override
            public void setVolume(float level) { volume[0] = level; }
            @Override
            public void addVolumeStatusListener(IVolumeStatusListener listener) { listeners.add(listener); }
        };
        // Under the ROKU controller type, the slider hides itself even though it was just made
        // visible. A volume key then leaves the level at 0.4.
        controller.setDeviceControllerType(DeviceControllerType.ROKU);
        ActivityController<RemoteActivity> screen = Robolectric.buildActivity(RemoteActivity.class).setup();
        RemoteActivity remote = screen.get();
        // Built in the RemoteActivity that receives the key events below.
        AudioControlSeekBar bar = new AudioControlSeekBar(remote);
        remote.addContentView(bar, new ViewGroup.LayoutParams(400, ViewGroup.LayoutParams.WRAP_CONTENT));
        SeekBar seek = bar.findViewById(R.id.audioControlSlider_seekbar);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);

        // Visibility is forced on first, so the GONE that follows can only come from
        // setDeviceController.
        bar.setVisibility(View.VISIBLE);
        bar.setDeviceController(controller);
        assertEquals(View.GONE, bar.getVisibility());
        remote.dispatchKeyEvent(up);
        assertEquals(0.4f, volume[0], 0f);

        // Cast supports volume: the slider shows the level and a volume key steps it up.
        controller.setDeviceControllerType(DeviceControllerType.CHROMECAST);
        // Under CHROMECAST the slider shows the level as 0.4 × 100 = 40. The consumed volume-up
        // key moves it one step of 5, to 0.45 and 45.
        bar.setDeviceController(controller);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, seek.getProgress());
        // Idling lets the added slider be laid out, so its height is real.
        Example.idle();
        assertTrue(seek.getHeight() > 0);
        assertTrue(remote.dispatchKeyEvent(up));
        assertEquals(0.45f, volume[0], 0.0001f);
        assertEquals(45, seek.getProgress());

        // Min mutes (a second press keeps the saved level); max restores it.
        bar.findViewById(R.id.audioControlSlider_min_button).performClick();
        // The second min press must not overwrite the saved 0.45 with 0. That way the max press
        // restores 0.45 instead of staying muted.
        bar.findViewById(R.id.audioControlSlider_min_button).performClick();
        assertEquals(0f, volume[0], 0f);
        assertEquals(0, seek.getProgress());
        bar.findViewById(R.id.audiocontrolslider_max_button).performClick();
        assertEquals(0.45f, volume[0], 0.0001f);

        volume[0] = 0.7f;
        // A listener call with muted false moves the slider to 70. The same level with muted true
        // shows 0.
        listeners.get(0).onVolumeChanged(0.7f, false);
        assertEquals(70, seek.getProgress());
        listeners.get(0).onVolumeChanged(0.7f, true);
        assertEquals(0, seek.getProgress());
        // The remote screen is torn down at the end of the test.
        screen.pause().stop().destroy();
    }

    @Test
    public void pinEntryFillsFieldsInOrderAndReportsTheFullCode() {
        BelsarioPinEntryContainer pin = new BelsarioPinEntryContainer(activity());
        List<String> codes = new ArrayList<>();
        pin.setOnEntryCompletedListener(codes::add);
        // Four fields. clearAll leaves them empty, shown as dashes.
        pin.setPinLength(4);
        pin.clearAll();

        // Entering 1 and 2, then deleting, leaves 1---. The next digits complete the code 1789 at
        // the fourth field, which is reported once. The extra 5 with all fields full adds nothing.
        pin.inputValue(1);
        pin.inputValue(2);
        pin.deleteValue();
        assertEquals("1---", pin.getPinCode());
        pin.inputValue(7);
        pin.inputValue(8);
        pin.inputValue(9);
        pin.inputValue(5);
        assertEquals(Arrays.asList("1789"), codes);

        // The delete removes the 9, and 0 completes 1780, reported again. After clearAll, a delete
        // on empty fields changes nothing and reports nothing.
        pin.deleteValue();
        pin.inputValue(0);
        pin.clearAll();
        pin.deleteValue();
        assertEquals(Arrays.asList("1789", "1780"), codes);
        assertEquals("----", pin.getPinCode());
    }

    @Test
    public void keypadKeysReachTheDeviceThroughItsKeycodeSender() {
        DeviceInstance roku = new DeviceInstance();
        roku.setDeviceType(DeviceType.ROKU);
        List<KeyCode> sent = new ArrayList<>();
        List<ICommandCallback<Boolean>> unanswered = new ArrayList<>();
        // Each key is recorded and its callback held. The inner assertion fails if a key arrives
        // while an earlier one is unanswered, so the sender must queue keys and wait for each
        // answer.
        roku.mDeviceController = new DeviceController(roku, null) {
            @Override
            public void sendKey(KeyCode keyCode, ICommandCallback<Boolean> callback) {
                // Answered later, as over the network: the next key must wait for it to keep its place.
                assertTrue("a key was sent before the one before it was answered", unanswered.isEmpty());
                // Recorded in arrival order, which the final comparison checks against click
                // order.
                sent.add(keyCode);
                unanswered.add(callback);
            }
        };
        KeypadRemoteView keypad = new KeypadRemoteView(activity());
        // A click before any sender is set must send nothing. The expected list starts at 0, not
        // 1.
        keypad.findViewById(R.id.pinNumOne).performClick();
        // The sender is looked up from the device, whose controller is the recording one above.
        keypad.setKeycodeSender(KeycodeSenderFactory.getInstance(roku));

        int[] digits = {R.id.pinNumZero, R.id.pinNumOne, R.id.pinNumTwo, R.id.pinNumThree, R.id.pinNumFour,
                R.id.pinNumFive, R.id.pinNumSix, R.id.pinNumSeven, R.id.pinNumEight, R.id.pinNumNine};
        // Ten digit clicks, then the right button, which sends backspace, and the confirm button
        // of the trailing ActionControlsView, which sends select.
        for (int id : digits) {
            keypad.findViewById(id).performClick();
        }
        keypad.findViewById(R.id.vzb_pairingCode_pinCodeRightButton).performClick();
        ((ActionControlsView) keypad.getChildAt(keypad.getChildCount() - 1)).getConfirmActionButton().performClick();
        // Each onSuccess may release the next queued key, which adds a new callback. The loop
        // therefore runs until nothing is waiting.
        while (!unanswered.isEmpty()) {
            unanswered.remove(0).onSuccess(true);
        }

        // Keys arrive in exactly the order they were clicked, with backspace and select last.
        assertEquals(Arrays.asList(KeyCode.KEY_CODE_0, KeyCode.KEY_CODE_1, KeyCode.KEY_CODE_2, KeyCode.KEY_CODE_3,
                KeyCode.KEY_CODE_4, KeyCode.KEY_CODE_5, KeyCode.KEY_CODE_6, KeyCode.KEY_CODE_7, KeyCode.KEY_CODE_8,
                KeyCode.KEY_CODE_9, KeyCode.KEY_CODE_BACKSPACE, KeyCode.KEY_CODE_SELECT), sent);
    }
}
