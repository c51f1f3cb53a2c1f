package tv.belsario.sdkutils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import tv.belsario.utils.Logger;

/**
 * Loads typefaces from the app's assets by path (e.g. "fonts/Futura.ttf"), each once.
 */
public class FontUtil {

    private static final String LOG_TAG = FontUtil.class.getSimpleName();

    private static final Map<String, Typeface> sTypefaces = new HashMap<>();

    /**
     * @return the typeface, or null when the name is empty or no such font asset can be loaded
     */
    public static synchronized Typeface getCustomTypeface(Context context, String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        Typeface typeface = sTypefaces.get(name);
        if (null == typeface) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), name);
                sTypefaces.put(name, typeface);
            } catch (RuntimeException e) {
                Logger.e(LOG_TAG, "Cannot load font " + name, e);
            }
        }
        return typeface;
    }
}
