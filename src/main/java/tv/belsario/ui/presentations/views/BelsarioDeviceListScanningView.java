/*
 * Shows a placeholder list row with a progress bar while devices are scanned, cycling the icon and
 * subtitle through four device types once per second. Construction inflates the row, hides its
 * divider, makes a Handler on the constructing thread and shows the first type at once. show
 * starts a countdown of whole seconds on that Handler; each tick either moves to the next type and
 * reposts itself, or at zero runs the runnable given to setTimeoutOnFinishedRunnable. hide drops
 * the pending tick.
 */
package tv.belsario.ui.presentations.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import tv.belsario.R;
import tv.belsario.model.types.devices.DeviceType;
import tv.belsario.utils.Logger;

public class BelsarioDeviceListScanningView extends FrameLayout
{
    private final String LOG_TAG = this.getClass().getSimpleName();

    private ImageView scanningIcon;
    private TextView scanningTitle;
    private TextView scanningSubtitle;
    private ProgressBar progressBar;

    /**
     * Index of the next type to show; it stays within 0..3 because updateScanningDevices wraps it
     * modulo the array length.
     */
    private int mScanningDeviceIndex = 0;
    private DeviceType [] mScanningDeviceList = {
            DeviceType.ROKU,
            DeviceType.FIRETV,
            DeviceType.CHROMECAST,
            DeviceType.SAMSUNGTV_SMART
    };

    /**
     * Run on the Handler's thread when the countdown reaches zero; if none was set, the countdown
     * just stops.
     */
    private Runnable mTimeoutRunnable;
    private Handler mHandler;
    private int mScanTimeout;
    /**
     * One tick per second. With show(3) the first two ticks leave 2 and 1 and switch to the next
     * type, and the third leaves 0 and runs the timeout runnable about three seconds after show;
     * show(1) or show(0) reaches the timeout on the first tick. A tick reposts itself only while
     * time remains.
     */
    private Runnable animationRunnable = new Runnable() {
        @Override
        public void run() {
            if (getContext() != null) {
                mScanTimeout--;
                Logger.d(LOG_TAG, "Scanning devices countdown=" + mScanTimeout);

                if (mScanTimeout > 0) {
                    updateScanningDevices(false);
                    mHandler.postDelayed(animationRunnable, 1000);
                } else if (null != mTimeoutRunnable) {
                    mTimeoutRunnable.run();
                }
            }
        }
    };

    public BelsarioDeviceListScanningView(Context context) {
        super(context);
        init(context);
    }

    public BelsarioDeviceListScanningView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BelsarioDeviceListScanningView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BelsarioDeviceListScanningView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        View rootView = inflate(context, R.layout.vzb_layout_device_list_item, this);

        scanningIcon = rootView.findViewById(R.id.vzb_deviceListItem_iconView);
        scanningTitle = rootView.findViewById(R.id.vzb_deviceListItem_friendlyNameTextView);
        scanningSubtitle = rootView.findViewById(R.id.vzb_deviceListItem_deviceTypeTextView);
        progressBar = rootView.findViewById(R.id.device_loadingBar);
        progressBar.setVisibility(View.VISIBLE);

        // Don't show divider line
        View divider = findViewById(R.id.divider);
        divider.setVisibility(View.INVISIBLE);
        mHandler = new Handler();
        // Fills the row with the first type straight away, so it is not blank during the first
        // second.
        updateScanningDevices(false);
    }

    private void updateScanningDevices(boolean shouldAnimate) {
        // Reads the current slot before advancing, so after the last of the four types the next
        // call shows the first again.
        DeviceType deviceType = mScanningDeviceList[mScanningDeviceIndex];
        mScanningDeviceIndex = (mScanningDeviceIndex+1) % mScanningDeviceList.length;

        Drawable icon;
        switch (deviceType) {
            case ROKU:
                icon = ContextCompat.getDrawable(getContext(), R.drawable.vzb_ic_roku_active);
                break;
            case FIRETV:
                icon = ContextCompat.getDrawable(getContext(), R.drawable.vzb_ic_firetv_active);
                break;
            case CHROMECAST:
                icon = ContextCompat.getDrawable(getContext(), R.drawable.vzb_ic_googlecast_active);
                break;
            case SAMSUNGTV_SMART:
                icon =  ContextCompat.getDrawable(getContext(), R.drawable.vzb_ic_samsung_active);
                break;
            default:
                icon = ContextCompat.getDrawable(getContext(), R.drawable.vzb_ic_roku_active);
                break;
        }

        scanningIcon.setImageDrawable(icon);
        scanningTitle.setText("Finding TV devices near you");
        scanningSubtitle.setText(deviceType.getDeviceName().toUpperCase());

        // Ticks pass false, so the slide-in animations run only for callers that ask for them.
        if (shouldAnimate) {
            Animation iconAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.vzb_slide_in_top_down);
            iconAnimation.setDuration(500);
            Animation subtextAnimation = AnimationUtils.loadAnimation(getContext(), android.R.anim.slide_in_left);
            subtextAnimation.setDuration(500);
            scanningIcon.startAnimation(iconAnimation);
            scanningSubtitle.startAnimation(subtextAnimation);
        }
    }

    public void setTimeoutOnFinishedRunnable(Runnable runnable) {
        mTimeoutRunnable = runnable;
    }

    // Public methods
    public void show(long timeout) {
        setVisibility(View.VISIBLE);
        // The long is narrowed to int and counted as one-second ticks. Each call posts a new tick
        // chain, so hide should come before showing again to keep a single countdown.
        mScanTimeout = (int)timeout;
        mHandler.postDelayed(animationRunnable, 1000);
    }

    public void hide() {
        // Stops both the icon cycle and the countdown; the device index is kept, so a later show
        // resumes the cycle where it stopped.
        mHandler.removeCallbacks(animationRunnable);
        setVisibility(View.GONE);
    }
}
