package tv.belsario.sdkutils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import tv.belsario.R;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.model.types.devices.DeviceType;
import tv.belsario.utils.Async;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;

/**
 * UI helpers: screen class and orientation, theme attribute lookups, tinting, device icons and
 * colours, and image downloads.
 */
public class UiUtils {

    private static final String LOG_TAG = UiUtils.class.getSimpleName();
    private static final int TIMEOUT_MS = 15000;

    /**
     * A tablet has a smallest width of at least 600 dp; anything smaller is a phone.
     */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isPhone(Context context) {
        return !isTablet(context);
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * The colour a theme attribute points to, directly or through a colour resource; 0 if unset.
     */
    public static int resolveColorFromAttr(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return 0;
        }
        return 0 != value.resourceId ? ContextCompat.getColor(context, value.resourceId) : value.data;
    }

    /**
     * The boolean a theme attribute holds; false if unset.
     */
    public static boolean resolveBooleanFromAttr(Context context, int attr) {
        TypedValue value = new TypedValue();
        return context.getTheme().resolveAttribute(attr, value, true) && 0 != value.data;
    }

    /**
     * The drawable a theme attribute points to; null if unset.
     */
    public static Drawable resolveDrawableFromAttr(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true) || 0 == value.resourceId) {
            return null;
        }
        return ContextCompat.getDrawable(context, value.resourceId);
    }

    /**
     * The colour with its alpha replaced, e.g. alphaColor(0.5, 0xFF112233) gives 0x7F112233.
     */
    public static int alphaColor(double alpha, int color) {
        return Color.argb((int) (alpha * 255), Color.red(color), Color.green(color), Color.blue(color));
    }

    public static void tintDrawable(Context context, Drawable drawable, int color) {
        DrawableCompat.setTint(DrawableCompat.wrap(drawable.mutate()), color);
    }

    /**
     * What the activity's window shows now, as a bitmap; null without an activity or before layout.
     */
    public static Bitmap captureViewHierarchy(Activity activity) {
        if (null == activity || null == activity.getWindow()) {
            return null;
        }
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() <= 0 || root.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * The icon for the device's type; this phone or tablet itself has the phone icon.
     */
    public static int getDeviceInstanceThumbnailResource(DeviceInstance deviceInstance) {
        if (null == deviceInstance) {
            return R.drawable.vzb_ic_roku_active;
        }
        switch (deviceInstance.getDeviceType()) {
            case ROKU:
                return R.drawable.vzb_ic_roku_active;
            case FIRETV:
                return R.drawable.vzb_ic_firetv_active;
            case CHROMECAST:
                return R.drawable.vzb_ic_googlecast_active;
            case SAMSUNGTV_SMART:
            case SAMSUNGTV_TIZEN:
                return R.drawable.vzb_ic_samsung_active;
            case ANDROID:
                return R.drawable.vzb_ic_phone;
            default:
                return R.drawable.vzb_ic_roku_active;
        }
    }

    /**
     * The colour resource that marks the device when selected.
     */
    public static int getDeviceSelectorColor(DeviceInstance deviceInstance) {
        return (null != deviceInstance && deviceInstance.getDeviceType() == DeviceType.ANDROID)
                ? R.color.vzb_device_phone_selector
                : R.color.vzb_device_default_active_selector;
    }

    /**
     * Downloads the image and shows it in the view; failures are only logged.
     */
    public static void getImageAsync(final ImageView imageView, String url) {
        getImageAsync(url, new ICommandCallback<Bitmap>() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.w(LOG_TAG, "Image not loaded: " + error);
            }
        });
    }

    /**
     * Downloads and decodes the image on a background thread; the callback runs on the main thread.
     */
    public static void getImageAsync(final String url, final ICommandCallback<Bitmap> callback) {
        Async.AsyncManager.runInBackground(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                String failure;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(TIMEOUT_MS);
                    connection.setReadTimeout(TIMEOUT_MS);
                    int status = connection.getResponseCode();
                    if (status / 100 == 2) {
                        try (InputStream in = connection.getInputStream()) {
                            bitmap = BitmapFactory.decodeStream(in);
                        }
                    }
                    failure = "No image from " + url + " (HTTP " + status + ")";
                } catch (Exception e) {
                    failure = "Image download from " + url + " failed: " + e;
                } finally {
                    if (null != connection) {
                        connection.disconnect();
                    }
                }
                final Bitmap result = bitmap;
                final String message = failure;
                Async.AsyncManager.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        if (null != result) {
                            callback.onSuccess(result);
                        } else {
                            callback.onFailure(BelsarioError.newError("GENERIC_ERROR", message));
                        }
                    }
                });
            }
        });
    }
}
