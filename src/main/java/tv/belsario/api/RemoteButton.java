package tv.belsario.api;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.SoundEffectConstants;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

import tv.belsario.R;
import tv.belsario.core.VideoInfo;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.session.device.CurrentDeviceModel;
import tv.belsario.model.session.device.CurrentDeviceModelFactory;
import tv.belsario.model.session.video.CurrentVideoModel;
import tv.belsario.sdkutils.UiUtils;
import tv.belsario.ui.BelsarioUi;
import tv.belsario.ui.config.UiConfigManager;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/*--
Cast button that shows different states,
Eg. Connected, Connecting, No Devices, Deactivated, etc..,
--*/
public class RemoteButton extends FrameLayout {
    /**
     * Button state is derived in a fixed order: SDK mode first, then the allowed device count,
     * then the selected device state. Visibility follows that state only, through
     * super.setVisibility, because this class's own setVisibility ignores calls.
     */
    private static final String LOG_TAG = RemoteButton.class.getSimpleName();

    // Tracks the casting state of the remote button
    private CastingState mCastingState = CastingState.DEACTIVATED;

    // Layout elements
    private TextView mTextView;

    // Drawables and tint color
    private Drawable mDrawable;
    /**
     * Shared by the DEACTIVATED, UNAVAILABLE and DISCONNECTED states. It stays null if loading
     * failed, and loadDrawable then leaves the previous icon in place.
     */
    private Drawable mNotConnectedDrawable;
    /**
     * Loops through frames 0, 1, 2, 1 at 500 ms each, so one full cycle takes 2000 ms.
     */
    private AnimationDrawable mConnectingAnimationDrawable;
    private Drawable mConnectedDrawable;
    /**
     * Applied with a SRC_ATOP colour filter, so it recolours the icon's opaque pixels and keeps
     * its shape.
     */
    private int mDrawableTintColor;

    // Draw cast icons with this pixel size
    private int castIconSize;

    // Default Size, in case the Remote button is not placed in a container
    private int remoteButtonDefaultSize;

    // Used for registering/unregistering for external signals
    private ArrayList<BroadcastReceiver> mBroadcastReceivers;

    // The visibility of the button for a client when there are no available devices in the user's context.
    // This will only be used if useCloudValueForShouldShowOnNoAvailableDevices is 'false'
    private boolean clientShouldShowOnNoAvailableDevices;
    // The visibility of the button for a client when there are no available devices in the user's context
    // will be taken from the cloud when this value is 'true'
    private boolean useCloudValueForShouldShowOnNoAvailableDevices;

    /**
     * Public constructors
     */
    public RemoteButton(@NonNull Context context) {
        this(context, null);
    }

    public RemoteButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        // With no style attribute given, the default comes from vzb_remoteButtonStyle.
        this(context, attrs, R.attr.vzb_remoteButtonStyle);
    }

    public RemoteButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // This is only the initial description; every state change replaces it with a
        // state-specific string.
        setContentDescription(getResources().getString(R.string.vzb_cast_icon));

        // Until hideOnNoAvailableDevices() is called, the cloud config decides visibility when
        // there are no devices.
        clientShouldShowOnNoAvailableDevices = true;
        useCloudValueForShouldShowOnNoAvailableDevices = true;
        mBroadcastReceivers = new ArrayList<>();

        // Initialize new TextView
        mTextView = new TextView(getContext());
        // The icon is drawn as a compound drawable of this centered TextView, not as the
        // FrameLayout's own content.
        FrameLayout.LayoutParams textViewLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        textViewLayoutParams.gravity=Gravity.CENTER;
        mTextView.setLayoutParams(textViewLayoutParams);
        mTextView.setCompoundDrawablePadding(0);
        addView(mTextView);

        // Setup foreground & click ripple color
        this.setForeground(ContextCompat.getDrawable(this.getContext(), R.drawable.vzb_cast_icon_background));

        // Read custom attributes
        final TypedArray cta = context.obtainStyledAttributes(attrs, R.styleable.VZBRemoteButton);

        // Colors/Tinting
        mDrawableTintColor = cta.getColor(R.styleable.VZBRemoteButton_vzb_remoteButtonTint,
                UiUtils.resolveColorFromAttr(context, R.attr.vzb_castIconColor));

        // Get display metrics
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();

        // Size
        castIconSize = (int) cta.getDimension(R.styleable.VZBRemoteButton_vzb_remoteButtonIconSize, 24.0f * displayMetrics.density);

        // Each drawable is loaded in its own try block, so one failing resource nulls only that
        // drawable and the others still load.
        try {
            mNotConnectedDrawable = ContextCompat.getDrawable(getContext(), cta.getResourceId(R.styleable.VZBRemoteButton_vzb_remoteButtonIconNotConnected,
                    R.drawable.vzb_ic_media_route_off_mono_dark));
        } catch (Exception appidEx) {
            mNotConnectedDrawable = null;
            Logger.e(LOG_TAG,"Exception while fetching connected drawable ", appidEx);
        }

        try {
            // Frame 1 is repeated at the end so the animation goes back and forth (0-1-2-1)
            // instead of jumping from 2 to 0.
            mConnectingAnimationDrawable = new AnimationDrawable();
            mConnectingAnimationDrawable.setOneShot(false);
            mConnectingAnimationDrawable.addFrame(ContextCompat.getDrawable(getContext(), cta.getResourceId(R.styleable.VZBRemoteButton_vzb_remoteButtonIconConnecting0,
                    R.drawable.vzb_ic_media_route_on_0_mono_dark)), 500);
            mConnectingAnimationDrawable.addFrame(ContextCompat.getDrawable(getContext(), cta.getResourceId(R.styleable.VZBRemoteButton_vzb_remoteButtonIconConnecting1,
                    R.drawable.vzb_ic_media_route_on_1_mono_dark)), 500);
            mConnectingAnimationDrawable.addFrame(ContextCompat.getDrawable(getContext(), cta.getResourceId(R.styleable.VZBRemoteButton_vzb_remoteButtonIconConnecting2,
                    R.drawable.vzb_ic_media_route_on_2_mono_dark)), 500);
            mConnectingAnimationDrawable.addFrame(ContextCompat.getDrawable(getContext(), cta.getResourceId(R.styleable.VZBRemoteButton_vzb_remoteButtonIconConnecting1,
                    R.drawable.vzb_ic_media_route_on_1_mono_dark)), 500);

        } catch (Exception ex) {
            mConnectingAnimationDrawable = null;
            Logger.e(LOG_TAG,"Exception while fetching connecting animation drawables ", ex);
        }

        try {
            // The TypedArray is recycled after this read, so any new attribute read must be placed
            // before this point.
            mConnectedDrawable = ContextCompat.getDrawable(getContext(), cta.getResourceId(R.styleable.VZBRemoteButton_vzb_remoteButtonIconConnected,
                    R.drawable.vzb_ic_media_route_on_mono_dark));
            // Cleanup custom attributes
            cta.recycle();
        } catch (Exception e) {
            mConnectedDrawable = null;
            Logger.e(LOG_TAG,"Exception while fetching connected drawable ", e);
        }

        // Determine button size with breathing room around the actual icon
        remoteButtonDefaultSize = castIconSize + ((int) (12.0f * displayMetrics.density) * 2);

        // Make the remote button initially invisible
        super.setVisibility(GONE);

        // If we are in preview mode, show the disconnected state
        if (isInEditMode()) {
            // The layout preview has no SDK state, so the button is forced visible and
            // DISCONNECTED. The state differs from the initial DEACTIVATED, so the change runs
            // onStateUpdated.
            super.setVisibility(VISIBLE);
            setCastingState(CastingState.DISCONNECTED);
        }
    }

    /**
     * Measure the view and its content to determine the measured width and the measured height.
     * @param widthMeasureSpec  horizontal space requirements as imposed by the parent.
     * @param heightMeasureSpec  vertical space requirements as imposed by the parent.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The child is measured by super; the button's own size is then replaced. With the
        // defaults at density 2.0, 48 px icon + 2 × 24 px padding = 96 px, clamped by an AT_MOST
        // or EXACTLY spec.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(
                resolveSizeAndState(remoteButtonDefaultSize, widthMeasureSpec, 0),
                resolveSizeAndState(remoteButtonDefaultSize, heightMeasureSpec, 0));
    }

    //-----------
    // Click
    //-----------

    /**
     * Invoked from the Cast Icon.
     */
    public void click() {
        logV("In click");
        playSoundEffect(SoundEffectConstants.CLICK);
        showSelectCard();
    }

    /**
     * Called from the app when there is a Cast Icon Entry Point request
     * @param videoObject an object of a type that the app uses to represent videos. This must not be null
     * @param startPosition starting position of the video in milliseconds
     */
    public void click(Object videoObject, long startPosition) {
        logV("In click with video");
        VideoInfo videoInfo = new VideoInfo();
        videoInfo.setAppVideoObject(videoObject);

        // The cast flow starts only from the callback, on success or on failure. If there is no
        // Activity here, the callback finds null and nothing opens.
        videoInfo.fetchMetadata(new MetadataCallback(getActivity(), videoInfo, startPosition));
    }

    /**
     * When clicked on the cast button, call the cast management dialog
     * @return true if a click listener handled the click
     */
    @Override
    public boolean performClick() {
        logV("In performClick");
        // An app click listener takes precedence; the cast card opens only when no listener
        // handled the click, and false is then returned.
        final boolean handled = super.performClick();
        if (!handled) {
            click();
        }
        return handled;
    }

    /**
     * When long clicked on the cast button, show the content description as a toast
     * @return true if the long click was handled
     */
    @Override
    public boolean performLongClick() {
        logV("In performLongClick");
        // An app long-click listener wins. Otherwise the content description is shown as a
        // tooltip-like toast.
        if (super.performLongClick()) {
            return true;
        }

        final CharSequence contentDescription = getContentDescription();
        if (TextUtils.isEmpty(contentDescription)) {
            logV("No cheat sheet");
            return false;
        }

        final int[] screenPos = new int[2];
        final Rect displayFrame = new Rect();
        getLocationOnScreen(screenPos);
        getWindowVisibleDisplayFrame(displayFrame);

        final Context context = getContext();
        final int width = getWidth();
        final int height = getHeight();
        final int midy = screenPos[1] + height / 2;
        final int screenWidth =
                context.getResources().getDisplayMetrics().widthPixels;

        Toast cheatSheet = Toast.makeText(context, contentDescription, Toast.LENGTH_SHORT);
        // If the button's vertical center lies within the visible frame's height, the toast goes
        // at the top. Its x offset from the right edge puts the toast's right side at the button's
        // center: screen 1080, button x 960, width 96 gives 1080 - 960 - 48 = 72.
        if (midy < displayFrame.height()) {
            // Show along the top; follow action buttons
            cheatSheet.setGravity(Gravity.TOP | Gravity.END, screenWidth - screenPos[0] - width / 2, height);
        } else {
            // Show along the bottom center
            cheatSheet.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, height);
        }
        cheatSheet.show();
        performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        return true;
    }

    // Display the list of casting options
    private boolean showSelectCard() {
        logV("showSelectCard invoked");
        final Activity activity = getActivity();
        if (null != activity) {
            // Does nothing when the view is not hosted in an Activity, yet still reports true.
            BelsarioUi.getWorkflowManager().getEntryPointManager().castIcon(activity);
        }

        return true;
    }

    // Get activity in order to display compositions
    @Nullable
    private Activity getActivity() {
        Context context = getContext();
        // Unwraps nested ContextWrappers until an Activity is found; a chain that ends without one
        // yields null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Load the drawables/colors for the cast button
     */
    private void loadDrawable() {
        // Update the drawable state
        if (null != mDrawable) {
            // mutate() gives this drawable its own state, so the tint does not spread to other
            // drawables loaded from the same resource.
            mDrawable.mutate().setColorFilter(mDrawableTintColor, PorterDuff.Mode.SRC_ATOP);
            // setCompoundDrawables uses the drawable's current bounds, so they must be set to the
            // icon size first.
            mDrawable.setBounds(0, 0, castIconSize, castIconSize);
            mTextView.setCompoundDrawables(mDrawable, null, null, null);
            // Stopped on every refresh so the animation runs only while it is the current
            // drawable; it is restarted just below for CONNECTING.
            if (null != mConnectingAnimationDrawable) {
                mConnectingAnimationDrawable.stop();
            }
            // The lock is the class object, so it is shared by every RemoteButton instance.
            synchronized (RemoteButton.class) {
                if (mDrawable instanceof AnimationDrawable) {
                    try {
                        ((AnimationDrawable) mDrawable).start();
                    } catch (Exception e) {
                        logW("Drawable animation exception " + e);
                    }
                }
            }
        }
    }

    /**
     * Sets button color
     * @param resId resId
     */
    public void setDrawableTintColor(int resId) {
        // resId must be a colour resource id, not a colour value.
        mDrawableTintColor = this.getResources().getColor(resId);
        // Reruns the state handler so the new tint is applied to the current icon right away.
        onStateUpdated();
    }

    /**
     * Sets button color
     * @param tintColor Drawable tint color
     */
    public void setDrawableTintColor(@NonNull String tintColor) {
        // A string parseColor rejects throws before assignment, leaving the tint and the button
        // unchanged.
        mDrawableTintColor = Color.parseColor(tintColor);
        onStateUpdated();
    }

    /**
     * When the view is attached to the window, register for external signals
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        logV("Window attached");
        // Receivers live only while attached. Registration also applies the current state at once.
        registerBroadcastReceivers();
    }

    /**
     * When the view is detached from the window, unregister external signals
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        logV("Window detached");
        // Unregistering here keeps broadcasts from reaching a detached view.
        unregisterBroadcastReceivers();
    }

    /**
     * When the window visibility changes, update button state depending on the SDK mode
     *
     * @param visibility
     */
    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        logV("External signal - Window visibility changed = " +
                visibility +
                " with isSDKActive = " +
                BelsarioContext.getInstance().isSDKActive() +
                " and deviceCount = " +
                DeviceCache.getInstance().getAllowedDeviceCount());
        // Rebuilds the whole state chain from the top.
        updateBasedOnSDKMode();
    }

    /**
     * Visibility is controlled by the casting state only, so external calls are ignored.
     *
     * @param visibility
     */
    @Override
    public void setVisibility(int visibility) {
        // Overriding to noop
    }

    //--------------------
    // External signals
    //--------------------

    /**
     * Registers broadcast receivers that listen to external signals around SDK mode and changes
     * to device cache and Selected Device state
     */
    private void registerBroadcastReceivers() {
        logV("Registering for external signals");

        // All three receivers ignore the intent and rerun the full chain, so any signal
        // re-evaluates everything.
        registerBroadcastReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                logI("External signal - SDK mode changed with isSDKActive = " +
                        BelsarioContext.getInstance().isSDKActive());
                updateBasedOnSDKMode();
            }
        }, new IntentFilter("tv.belsario.action.SDK_MODE_CHANGED"));

        registerBroadcastReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                logI("External signal - Selected device state changed = " +
                        CurrentDeviceModelFactory.getInstance().getSelectedDeviceState());
                updateBasedOnSDKMode();
            }
        }, new IntentFilter("tv.belsario.action.SELECTED_DEVICE_STATE_CHANGED"));

        registerBroadcastReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                logI("External signal - Device cache changed with deviceCount = " +
                        DeviceCache.getInstance().getAllowedDeviceCount());
                updateBasedOnSDKMode();
            }
        }, new IntentFilter("tv.belsario.action.DEVICE_CACHE_CHANGED"));
    }

    /**
     * Registers broadcast receiver and invoke its onReceive() method
     *
     * @param broadcastReceiver
     * @param intentFilter
     */
    private void registerBroadcastReceiver(BroadcastReceiver broadcastReceiver, IntentFilter intentFilter) {
        // Kept so that detach can unregister exactly these instances.
        mBroadcastReceivers.add(broadcastReceiver);

        // Register broadcast receiver
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
        localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);

        // Invoke the receiver right away so the current state is applied
        broadcastReceiver.onReceive(getContext(), new Intent());
    }

    private void unregisterBroadcastReceivers() {
        logV("Unregistering from external signals");
        for (BroadcastReceiver broadcastReceiver : mBroadcastReceivers) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
            localBroadcastManager.unregisterReceiver(broadcastReceiver);
        }
        // Cleared so the next attach starts from an empty list and nothing is unregistered twice.
        mBroadcastReceivers.clear();
    }

    //------------------
    // Button state
    //------------------

    /**
     * Updates casting state of the remote button based on SDK mode
     */
    private void updateBasedOnSDKMode() {
        // An inactive SDK yields DEACTIVATED whatever the device count. With the SDK active, zero
        // allowed devices yields UNAVAILABLE before the selected device is consulted.
        if (BelsarioContext.getInstance().isSDKActive()) {
            updateBasedOnDeviceCache();
        } else {
            setCastingState(CastingState.DEACTIVATED);
        }
    }

    /**
     * Updates casting state of the remote button based on device cache
     */
    private void updateBasedOnDeviceCache() {
        if (0 == DeviceCache.getInstance().getAllowedDeviceCount()) {
            setCastingState(CastingState.UNAVAILABLE);
        } else {
            updateBasedOnSelectedDeviceState();
        }
    }

    /**
     * Updates casting state of the remote button based on Selected Device State
     */
    private void updateBasedOnSelectedDeviceState() {
        CurrentDeviceModel currentDeviceModel = CurrentDeviceModelFactory.getInstance();

        // PHONE_CONNECTED counts as DISCONNECTED because no screen is connected; any state not
        // listed also falls back to DISCONNECTED.
        switch (currentDeviceModel.getSelectedDeviceState()) {
            case PHONE_CONNECTED:
            case DISCONNECTED:
                setCastingState(CastingState.DISCONNECTED);
                break;
            case SCREEN_SELECTED:
            case SCREEN_PAIRING_STARTED:
            case SCREEN_INSTALL_STARTED:
            case SCREEN_APP_LAUNCH_STARTED:
            case SCREEN_CONNECTION_STARTED:
                setCastingState(CastingState.CONNECTING);
                break;
            case SCREEN_CONNECTED:
                setCastingState(CastingState.CONNECTED);
                break;
            default:
                setCastingState(CastingState.DISCONNECTED);
        }
    }

    /**
     * Returns the casting state of the component
     *
     * @return casting state of the remote button
     */
    public CastingState getCastingState() {
        return mCastingState;
    }

    /**
     * Updates casting state of the remote button
     *
     * @param toCastingState
     */
    private void setCastingState(CastingState toCastingState) {
        // Repeated signals with the same state are ignored, so the icon is not reloaded and the
        // animation not restarted.
        if (toCastingState != mCastingState) {
            logD("Changing state from [" + mCastingState + "] to [" + toCastingState + "]");
            mCastingState = toCastingState;
            onStateUpdated();
        }
    }

    /**
     * Remote button handler for button state update
     */
    private void onStateUpdated() {
        switch (mCastingState) {
            case DEACTIVATED:
                // Alpha is left unchanged here and in UNAVAILABLE; only the visible states reset
                // it to 1.
                setContentDescription(getContext().getString(R.string.vzb_cast_icon_deactivated));
                // Hide the button device when Belsario is deactivated
                super.setVisibility(GONE);
                setClickable(false);
                mDrawable = mNotConnectedDrawable;
                break;
            case UNAVAILABLE:
                setContentDescription(getContext().getString(R.string.vzb_cast_icon_unavailable));
                updateVisibilityOnNoAvailableDevices();
                mDrawable = mNotConnectedDrawable;
                break;
            case DISCONNECTED:
                setContentDescription(getContext().getString(R.string.vzb_cast_icon_disconnected));
                // Show the button on disconnect
                super.setVisibility(VISIBLE);
                setClickable(true);
                setAlpha(1.0f);
                mDrawable = mNotConnectedDrawable;
                break;
            case CONNECTING:
                setContentDescription(getContext().getString(R.string.vzb_cast_icon_connecting));
                super.setVisibility(VISIBLE);
                setClickable(true);
                setAlpha(1.0f);
                // If this drawable failed to load it is null, and loadDrawable skips the update.
                mDrawable = mConnectingAnimationDrawable;
                break;
            case CONNECTED:
                setContentDescription(getContext().getString(R.string.vzb_cast_icon_connected));
                super.setVisibility(VISIBLE);
                setClickable(true);
                setAlpha(1.0f);
                mDrawable = mConnectedDrawable;
                break;
            default:
                break;
        }
        // Load drawable and update button visuals
        loadDrawable();
    }

    //-------------------------------------
    // Visibility on No Available Devices
    //-------------------------------------

    /**
     * When there aren't any available devices to cast to, the visibility of this button is taken
     * from the cloud config, unless the client has called hideOnNoAvailableDevices()
     */
    private void updateVisibilityOnNoAvailableDevices() {
        boolean shouldShowOnNoAvailableDevices = shouldShowOnNoAvailableDevices();
        logV("No available devices - shouldShowOnNoAvailableDevices = " +
                shouldShowOnNoAvailableDevices);

        // super is required because this class's setVisibility ignores calls.
        super.setVisibility(shouldShowOnNoAvailableDevices ? VISIBLE : GONE);
        setClickable(shouldShowOnNoAvailableDevices);
    }

    /**
     * Hides remote button when there aren't any available devices.
     */
    public void hideOnNoAvailableDevices() {
        // Nothing is refreshed here. A button already in UNAVAILABLE keeps its current visibility
        // until its state changes or a tint setter reruns the state handler.
        clientShouldShowOnNoAvailableDevices = false;
        useCloudValueForShouldShowOnNoAvailableDevices = false;
    }

    /**
     * Returns true if Cast Button should show even when there aren't any available devices to cast to.
     *
     * @return true if RemoteButton should show when there aren't any available devices
     */
    private boolean shouldShowOnNoAvailableDevices() {
        if (useCloudValueForShouldShowOnNoAvailableDevices) {
            // The cloud value is read on each call, not cached by the button.
            return UiConfigManager.getInstance().getFlowCastIconShouldShowOnNoAvailableDevices();
        } else {
            return clientShouldShowOnNoAvailableDevices;
        }
    }

    //--------
    // Logs
    //--------

    private void logV(String message) {
        Logger.v(LOG_TAG, prependContext(message));
    }

    private void logI(String message) {
        Logger.i(LOG_TAG, prependContext(message));
    }

    private void logW(String message) {
        Logger.w(LOG_TAG, prependContext(message));
    }

    private void logD(String message) {
        Logger.d(LOG_TAG, prependContext(message));
    }

    private String prependContext(String message) {
        // The parent's class name tags each log line; it is empty while the view has no parent.
        String parentClassName = (null != getParent()) ? getParent().getClass().getSimpleName() : "";

        return "[context: " + parentClassName + "] " + message;
    }

    /**
     * Returns String description of RemoteButton
     * @return String description of RemoteButton
     */
    @NotNull
    @Override
    public String toString() {
        return String.format("Casting state: %s", mCastingState);
    }

    /**
     * Static, so it holds no reference to the button. The Activity and VideoInfo are held weakly,
     * and if either has been collected the result is dropped.
     */
    private static class MetadataCallback implements ICommandCallback<VideoMetadata> {
        @NonNull
        WeakReference<Activity> activityWeakReference;
        @NonNull
        WeakReference<VideoInfo> videoInfoWeakReference;
        long startPosition;

        MetadataCallback(Activity activity, VideoInfo videoInfo, long startPosition) {
            activityWeakReference = new WeakReference<>(activity);
            videoInfoWeakReference = new WeakReference<>(videoInfo);
            this.startPosition = startPosition;
        }

        @Override
        public void onSuccess(VideoMetadata videoMetadata) {
            Context context = activityWeakReference.get();
            VideoInfo videoInfo = videoInfoWeakReference.get();

            if ((null != context) && (null != videoInfo)) {
                videoInfo.setMetadata(videoMetadata);
                // The video and start position are recorded as the requested cast icon video
                // before the cast flow opens.
                CurrentVideoModel.getInstance().setRequestedCastIconVideo(videoInfo, startPosition);
                BelsarioUi.getWorkflowManager().getEntryPointManager().castIcon((Activity)context);
            }
        }

        @Override
        public void onFailure(BelsarioError error) {
            Context context = activityWeakReference.get();
            VideoInfo videoInfo = videoInfoWeakReference.get();

            if ((null != context) && (null != videoInfo)) {
                Logger.d(LOG_TAG, String.format("Got error while trying to fetch metadata for %s. Failing over to regular Cast Icon entry point", videoInfo));
                // On failure the plain cast icon flow opens without a requested video.
                BelsarioUi.getWorkflowManager().getEntryPointManager().castIcon((Activity)context);
            }
        }
    }
}
