package tv.belsario.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Names of the phone's mobile carriers, for analytics. Registered carriers are those of the
 * active SIM subscriptions (they need READ_PHONE_STATE; without it the list is empty); the current
 * carrier is the network the phone is on now.
 */
public class CarrierInfo {

    private static final String LOG_TAG = CarrierInfo.class.getSimpleName();

    private final Context mContext;

    public CarrierInfo(Context context) {
        mContext = context;
    }

    public List<String> getRegisteredCarriers() {
        List<String> carriers = new ArrayList<>();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            return carriers;
        }
        try {
            List<SubscriptionInfo> subscriptions = SubscriptionManager.from(mContext).getActiveSubscriptionInfoList();
            if (null != subscriptions) {
                for (SubscriptionInfo info : subscriptions) {
                    if (!TextUtils.isEmpty(info.getCarrierName())) {
                        carriers.add(info.getCarrierName().toString());
                    }
                }
            }
        } catch (SecurityException e) {
            Logger.w(LOG_TAG, "No permission to read subscriptions");
        }
        return carriers;
    }

    public List<String> getCurrentCarriers() {
        List<String> carriers = new ArrayList<>();
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (null != telephonyManager && !TextUtils.isEmpty(telephonyManager.getNetworkOperatorName())) {
            carriers.add(telephonyManager.getNetworkOperatorName());
        }
        return carriers;
    }
}
