/*
 * Chooses the device list adapter from the layouts config, read from BelsarioUi on each call, so a
 * changed card type takes effect for the next adapter built.
 */
package tv.belsario.ui.presentations.cards.implementations.deviceSelection.adapters;

import android.content.Context;
import android.widget.ListView;

import androidx.annotation.StyleRes;

import java.util.ArrayList;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.ui.BelsarioUi;

/**
 * Picks the device list adapter: V1 (inflated rows) for the CLASSIC device selection card type,
 * V2 (themed DeviceListItemView rows) otherwise.
 */
public class ScreenDeviceListAdapterFactory {

    /**
     * All four arguments go unchanged to whichever adapter is built.
     */
    public static AbstractScreenDeviceListAdapter getAdapter(Context context, ListView listView,
                                                             ArrayList<DeviceInstance> deviceList,
                                                             @StyleRes int styleAttrs) {
        // Only CLASSIC selects V1; any other card type value falls through to V2.
        if (LayoutsConfig.CardType.CLASSIC == BelsarioUi.getLayoutsConfig().getDeviceSelectionCardType()) {
            return new DeviceListAdapterV1(context, listView, deviceList, styleAttrs);
        }
        return new DeviceListAdapterV2(context, listView, deviceList, styleAttrs);
    }
}
