/*
 * Shows the connection progress of one device with a status label, the device's info view, an
 * audio seek bar, a disconnect/cancel button and one of two busy indicators. init inflates the
 * layout, finds the child views and reads style attributes. setDevice binds a device. setState
 * maps each CurrentDeviceModel.DeviceState to status and button text from UiConfigManager and
 * calls showSpinner or hideSpinner to switch the chosen indicator. The indicator style and whether
 * the seek bar may appear are read once, at construction.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import tv.belsario.R;
import tv.belsario.model.session.device.CurrentDeviceModel;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.ui.config.UiConfigManager;

public class DeviceStatusView extends FrameLayout {

    @Retention(RetentionPolicy.SOURCE)
    public @interface STATUS_PROGRESS_Type {}
    /**
     * Values of the statusProgressStyle attribute: 0 selects the animated icon, 1 the progress
     * spinner.
     */
    public static final int STATUS_PROGRESS_BELSARIO = 0;
    public static final int STATUS_PROGRESS_NATIVE = 1;

    private BelsarioTextView mConnectionStatus;
    private DeviceInfoView mDeviceInfoView;
    private BelsarioAnimatedIconView mAnimatedIconView;
    private BelsarioProgressSpinner mProgressSpinner;
    private AudioControlSeekBar mAudioControlSlider;
    private BelsarioButton mDisconnectButton;
    private boolean mIsPlayingVideo;

    /**
     * Style-level switch: when false, showAudioController keeps the seek bar hidden whatever it is
     * asked.
     */
    private boolean mShouldShowAudioControlSeekBar = true;

    private int mStatusProgressStyle = STATUS_PROGRESS_BELSARIO;

    public DeviceStatusView(Context context) {
        this(context, null);
    }

    public DeviceStatusView(Context context, AttributeSet attrs) {
        // Falls back to the theme's vzb_deviceStatusViewStyle when no explicit style attribute is
        // given.
        this(context, attrs, R.attr.vzb_deviceStatusViewStyle);
    }

    public DeviceStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Init this view
        init(context, attrs, defStyleAttr, 0);

    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        // Inflate self into parent
        LayoutInflater.from(getContext()).inflate(R.layout.vzb_view_device_status, this);

        // Find all the Views in the inflated layout
        mConnectionStatus = (BelsarioTextView) findViewById(R.id.devicestatus_connection_status);
        mDeviceInfoView = (DeviceInfoView) findViewById(R.id.devicestatus_device_info);
        mAnimatedIconView= (BelsarioAnimatedIconView) findViewById(R.id.devicestatus_spinner);
        mProgressSpinner = findViewById(R.id.devicestatus_progress_spinner);
        mAudioControlSlider = (AudioControlSeekBar) findViewById(R.id.devicestatus_audio_control_slider);
        mDisconnectButton = (BelsarioButton) findViewById(R.id.devicestatus_disconnect_button);
        // Default label set in code; setState later replaces it with configured text.
        mDisconnectButton.setText("Disconnect");

        // Apply styles from attrs
        applyAttributeSet(context, attrs, defStyleAttr, defStyleRes);

        if (isInEditMode()) {
            // We're in the editor preview

            // Set the text values
            mConnectionStatus.setText("Connected To");
            mDisconnectButton.setText("Disconnect");

            return;
        }

    }

    private void applyAttributeSet(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        // Attribute Set
        Resources.Theme theme = context.getTheme();
        TypedArray a = theme.obtainStyledAttributes(
                attrs,
                R.styleable.VZBDeviceStatusView,
                defStyleAttr,
                defStyleRes
        );

        // Walks only the attributes actually given by the XML or style, so a field keeps its
        // initial value when its attribute is absent.
        final int N = a.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int index = a.getIndex(i);

            if (R.styleable.VZBDeviceStatusView_vzb_statusLabelStyle == index) {
                // Get resource ID for connection status text appearance
                int resourceId = a.getResourceId(index, -1);
                // -1 marks a missing resource, so a text appearance is applied only for a real id.
                if (-1 != resourceId) {
                    mConnectionStatus.setTextAppearance(context, resourceId);
                }
            }  else if (R.styleable.VZBDeviceStatusView_vzb_showAudioControlSeekBar == index ) {
                mShouldShowAudioControlSeekBar = a.getBoolean(index, true);
            } else if(R.styleable.VZBDeviceStatusView_vzb_statusProgressStyle == index) {
                // showSpinner tests only for STATUS_PROGRESS_BELSARIO, so any other value behaves as
                // STATUS_PROGRESS_NATIVE.
                mStatusProgressStyle = a.getInt(R.styleable.VZBDeviceStatusView_vzb_statusProgressStyle, STATUS_PROGRESS_BELSARIO);
            }
        }

        a.recycle();

    }

    public void setDevice(DeviceInstance device) {

        // A null device is ignored, leaving the previous device, controller and seek-bar
        // visibility unchanged.
        if (null != device) {
            mDeviceInfoView.setDevice(device);
            mAudioControlSlider.setDeviceController(device.mDeviceController);
            showAudioController(true);
        }
    }

    public void showAudioController(boolean show) {
        // For example, with mShouldShowAudioControlSeekBar false the result is GONE even for show
        // true; with it true, show true gives VISIBLE and show false gives GONE.
        mAudioControlSlider.setVisibility(mShouldShowAudioControlSeekBar?(show?VISIBLE:GONE):GONE);
    }

    public void setIsPlayingVideo(boolean isPlayingVideo) {
        mIsPlayingVideo=isPlayingVideo;
        // Only true forces the connected state; false just records the flag and leaves the text
        // and indicator as they are.
        if (isPlayingVideo) {
            setState(CurrentDeviceModel.DeviceState.SCREEN_CONNECTED);
        }
    }

    public void setState(CurrentDeviceModel.DeviceState deviceState) {
        // Starts from the connecting text and the cancel-button text. Each case replaces the
        // status, and only SCREEN_CONNECTED changes the button. For example,
        // SCREEN_PAIRING_STARTED shows the pairing text, keeps the cancel text and shows the
        // indicator.
        String connectionStatus = UiConfigManager.getInstance().getCardDeviceStatusConnectingText();
        String disconnectText = UiConfigManager.getInstance().getCardDeviceStatusCancelButtonText();
        switch (deviceState){
            case SCREEN_SELECTED:
                connectionStatus = UiConfigManager.getInstance().getCardDeviceStatusSelectedText();
                showSpinner();
                break;
            case SCREEN_POWER_ON_STARTED:
                connectionStatus = UiConfigManager.getInstance().getCardDeviceStatusPoweringOnText();
                showSpinner();
                break;
            case SCREEN_PAIRING_STARTED:
                connectionStatus = UiConfigManager.getInstance().getCardDeviceStatusPairingText();
                showSpinner();
                break;
            case SCREEN_INSTALL_STARTED:
                connectionStatus = UiConfigManager.getInstance().getCardDeviceStatusInstallingText();
                showSpinner();
                break;
            case SCREEN_APP_LAUNCH_STARTED:
                connectionStatus = UiConfigManager.getInstance().getCardLDeviceStatusLaunchingText();
                showSpinner();
                break;
            case SCREEN_CONNECTION_STARTED:
                connectionStatus = UiConfigManager.getInstance().getCardDeviceStatusConnectingText();
                showSpinner();
                break;
            case SCREEN_CONNECTED:
                connectionStatus = UiConfigManager.getInstance().getCardDeviceStatusConnectedText();
                disconnectText = UiConfigManager.getInstance().getCardDeviceStatusDisconnectButtonText();
                hideSpinner();
                break;
            case DISCONNECTED:
            // These two states change only the status text; the indicator stays as the previous
            // state left it, and the button keeps the cancel text.
            case PHONE_CONNECTED:
                connectionStatus = UiConfigManager.getInstance().getCardDeviceStatusNotConnectedText();
                break;
            default:
                // Any other state is treated as a connection still in progress.
                connectionStatus = UiConfigManager.getInstance().getCardDeviceStatusConnectingText();
                disconnectText = UiConfigManager.getInstance().getCardDeviceStatusCancelButtonText();
                showSpinner();
                break;
        }
        mConnectionStatus.setText(connectionStatus);
        mDisconnectButton.setText(disconnectText);
    }

    public void setOnDisconnectionButtonClickListener(OnClickListener listener) {
       mDisconnectButton.setOnClickListener(listener);
    }

    private void showSpinner() {
        if(mStatusProgressStyle == STATUS_PROGRESS_BELSARIO) {
            mProgressSpinner.setVisibility(GONE);
            // The other indicator is hidden first. The animation starts only when the icon was not
            // already visible, so repeated in-progress states do not restart it.
            if (mAnimatedIconView.getVisibility() != View.VISIBLE) {
                mAnimatedIconView.setVisibility(View.VISIBLE);
                mAnimatedIconView.startAnimating();
            }
        } else {
            mAnimatedIconView.setVisibility(GONE);
            if (mProgressSpinner.getVisibility() != View.VISIBLE) {
                mProgressSpinner.setVisibility(View.VISIBLE);
                // The native spinner runs as indeterminate, showing activity without a progress
                // amount.
                mProgressSpinner.setIndeterminate(true);
            }
        }
    }

    private void hideSpinner() {
        if (null != mAnimatedIconView) {
            // The animation is stopped only when the icon was showing, so each startAnimating from
            // showSpinner is matched by one stopAnimating.
            if (mAnimatedIconView.getVisibility() != View.GONE) {
                mAnimatedIconView.setVisibility(GONE);
                mAnimatedIconView.stopAnimating();
            }
        }

        if (null != mProgressSpinner & mProgressSpinner.getVisibility() != View.GONE) {
            mProgressSpinner.setVisibility(GONE);
        }
    }
}
