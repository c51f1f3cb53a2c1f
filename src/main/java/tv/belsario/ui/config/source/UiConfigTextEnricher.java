/*
 * Replaces placeholder tokens in configured UI text with runtime values: the device kind, the
 * application label, details of a screen device, caller-supplied pairs, and a cast icon drawn as
 * an inline image. The CharSequence overload is the core path. It substitutes the text tokens
 * first and then passes the result to enrichTextWithImage, which turns each icon token into an
 * ImageSpan built by createImageSpan from the static token-to-drawable table. The screen-device
 * overload runs that core path and then fills the device tokens.
 */
package tv.belsario.ui.config.source;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;
import java.util.Map;

import tv.belsario.R;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.sdkutils.UiUtils;
import tv.belsario.ui.BelsarioUi;
import tv.belsario.utils.Logger;

public final class UiConfigTextEnricher {

    private static final String LOG_TAG = "UiConfigTextEnricher";

    /**
     * Token-to-drawable table used by enrichTextWithImage; an entry with a tint attribute is
     * colored from the remote activity's theme.
     */
    private static final Map<String, ImageMapValue> ENRICHED_TEXT_IMAGE_MAP = new HashMap<String, ImageMapValue>() {
        {
            put("<icon_cast>", new ImageMapValue(R.drawable.vzb_ic_media_route_off_mono_dark,
                    R.attr.vzb_tertiaryColor));
        }
    };

    @NonNull
    private final Context context;

    public UiConfigTextEnricher(@NonNull Context context) {
        // Keeps the application context rather than the one passed in, so an activity passed here
        // is not retained. A null argument is stored as null, and getRemoteDeviceScreenType and
        // getAppName then fall back to their defaults.
        this.context = null != context ? context.getApplicationContext() : context;
    }

    @NonNull
    CharSequence enrichText(@Nullable CharSequence text) {
        CharSequence textToEnrich = null != text ? text : "";

        if (!TextUtils.isEmpty(textToEnrich) ) {
            // Text tokens are replaced before the image pass, so the icon search sees the final
            // string; null or empty input comes back as an empty string with no spans.
            textToEnrich = enrichTextWithImage(textToEnrich.toString().replace("<remote_device_screen_type>", getRemoteDeviceScreenType()).toString()
                .replace("<app_name>", getAppName()));
        }

        return textToEnrich;
    }

    @NonNull
    public String enrichText(@Nullable String text,
                             @Nullable DeviceInstance screenDevice) {
        String textToEnrich = null != text ? text : "";

        if (!TextUtils.isEmpty(textToEnrich) ) {
            // Resolves to the CharSequence overload; the toString drops the image span and leaves
            // a single space where each icon token was.
            textToEnrich = enrichText(textToEnrich).toString();

            if (null != screenDevice) {
                // With a device, a missing type name falls back to TV and a missing friendly name
                // to an empty string; with no device, both tokens stay in the text.
                if (null != screenDevice.getDeviceType().mDeviceName) {
                    textToEnrich = textToEnrich
                            .replace("<screen_device_type>", screenDevice.getDeviceType().mDeviceName);
                } else {
                    textToEnrich = textToEnrich
                            .replace("<screen_device_type>", "TV");
                }

                if (null != screenDevice.mFriendlyName) {
                    textToEnrich = textToEnrich
                            .replace("<screen_friendly_name>", screenDevice.mFriendlyName);
                } else {
                    textToEnrich = textToEnrich
                            .replace("<screen_friendly_name>", "");
                }
            }
        }

        return textToEnrich;
    }

    @NonNull
    public String enrichText(@Nullable String text,
                             @Nullable String expressionToReplace,
                             @Nullable String replacementValue) {
        String textToEnrich = !TextUtils.isEmpty(text) ? text : "";

        if ((!TextUtils.isEmpty(expressionToReplace)) && (textToEnrich.length() > 0)) {
            if (!TextUtils.isEmpty(replacementValue)) {
                // replaceAll treats expressionToReplace as a regular expression and gives dollar
                // signs and backslashes special meaning in replacementValue. An empty or null
                // replacement leaves the text unchanged rather than deleting the match.
                textToEnrich = textToEnrich.replaceAll(expressionToReplace, replacementValue);
            }
        }

        return textToEnrich;
    }

    public String enrichText(@Nullable String text,
                             Map<String, String> replacementMap) {
        String textToEnrich = null != text ? text : "";

        if (!TextUtils.isEmpty(textToEnrich)) {
            // Entries are applied in the map's iteration order, so a value inserted by one entry
            // can itself be replaced by a later key.
            for (Map.Entry<String, String> entry : replacementMap.entrySet()) {
                textToEnrich = textToEnrich.toString()
                        .replace(entry.getKey(), entry.getValue());
            }
        }

        return textToEnrich;
    }

    @NonNull
    private String getRemoteDeviceScreenType() {
        String screenType = "local device";

        if (null != context) {
            // UiUtils decides between phone and tablet; the local device wording is used only when
            // no context is held.
            screenType = UiUtils.isPhone(context) ? "phone" : "tablet";
        }

        return screenType;
    }

    @NonNull
    private String getAppName() {
        String appName = "";
        try {
            // Any failure while loading the label is logged and yields an empty name, so the app
            // name token is removed rather than left in the text.
            appName = String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        } catch (Exception e) {
            Logger.e(LOG_TAG, e.getLocalizedMessage());
        }
        return appName;
    }

    @NonNull
    private CharSequence enrichTextWithImage(@NonNull CharSequence string) {
        SpannableStringBuilder builder = new SpannableStringBuilder(string);

        for (Map.Entry<String, ImageMapValue> entry : ENRICHED_TEXT_IMAGE_MAP.entrySet()) {
            String match = entry.getKey();
            String replaceWith = builder.toString();

            try {
                // Searches a fresh copy of the string after every edit because the builder's
                // indices shift. Example: in "Tap <icon_cast> now" the token spans 4 to 15; it
                // becomes one space at index 4 carrying the span, giving "Tap   now".
                while (replaceWith.contains(match)) {

                    int startIndex = replaceWith.indexOf(match);
                    int endIndex = startIndex + match.length();

                    // replace the found text with a single space and set the image on that space
                    builder.replace(startIndex, endIndex, " ");
                    builder.setSpan(createImageSpan(entry.getValue()), startIndex, Math.min(startIndex + 1, builder.length()), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                    // prepare the next string for replacing
                    replaceWith = builder.toString();
                }
            } catch (Exception e) {
                // An exception stops the search for this token only; replacements already made and
                // the other tokens in the table are kept.
                Logger.w(LOG_TAG, e.getLocalizedMessage());
            }

        }

        return builder;
    }

    @NonNull
    private ImageSpan createImageSpan(@NonNull ImageMapValue imageMapValue) {
        // This first span only loads the drawable from the resource; the returned span wraps the
        // possibly tinted drawable and aligns it to the bottom of the text.
        ImageSpan imageSpan = new ImageSpan(context, imageMapValue.drawableResource);
        Drawable drawable = imageSpan.getDrawable();

        // apply theming
        FragmentActivity activity = BelsarioUi.getStackManager().getRemoteActivity();
        // Tinting needs the remote activity's theme to resolve the attribute; with no activity, or
        // with an entry that has no tint attribute, the icon keeps its own colors.
        if ((null != activity) && (imageMapValue.requiresColorFilter())) {
            int colorTint = UiUtils.resolveColorFromAttr(activity, imageMapValue.drawableTintAttribute);
            // mutate gives this drawable its own state, so the color filter does not spread to
            // other users of the same resource.
            drawable.mutate().setColorFilter(colorTint, PorterDuff.Mode.SRC_ATOP);
        }
        return new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BOTTOM);
    }

    private static class ImageMapValue {

        final int drawableResource;
        final int drawableTintAttribute;

        ImageMapValue(int drawableResource) {
            this(drawableResource, -1);
        }

        ImageMapValue(int drawableResource,
                      int drawableTintAttribute) {
            this.drawableResource = drawableResource;
            this.drawableTintAttribute = drawableTintAttribute;
        }

        private boolean requiresColorFilter() {
            // -1 marks an entry without a tint attribute, as set by the one-argument constructor.
            return drawableTintAttribute != -1;
        }
    }
}
