package tv.belsario.ui.config.source;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tv.belsario.api.LayoutsConfig.CardLayout;

/**
 * UiConfigSource for Android 8.0 (API 26), where an activity that is not opaque may not fix its
 * orientation (the remote activity does on phones): overlay card layouts are shown as
 * interstitials there. On other versions every value comes from the fallback source.
 */
public final class AndroidOreoConfigSource extends AbstractUiConfigSource {

    public AndroidOreoConfigSource(@Nullable UiConfigSource fallbackSource) {
        super(fallbackSource);
    }

    @NonNull
    @Override
    public CardLayout getCardSmartInstallLayout() {
        return forOreo(super.getCardSmartInstallLayout());
    }

    @NonNull
    @Override
    public CardLayout getCardCastIntroductionLayout() {
        return forOreo(super.getCardCastIntroductionLayout());
    }

    @NonNull
    @Override
    public CardLayout getCardCastIconLayout() {
        return forOreo(super.getCardCastIconLayout());
    }

    @NonNull
    @Override
    public CardLayout getFindingDeviceLayout() {
        return forOreo(super.getFindingDeviceLayout());
    }

    @NonNull
    @Override
    public CardLayout getCardSmartPlayLayout() {
        return forOreo(super.getCardSmartPlayLayout());
    }

    private static CardLayout forOreo(CardLayout cardLayout) {
        return (Build.VERSION_CODES.O == Build.VERSION.SDK_INT) ? CardLayout.INTERSTITIAL : cardLayout;
    }
}
