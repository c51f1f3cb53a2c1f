/*
 * Static helpers that convert sync-message JSON to and from the video, ad and card status objects.
 * Each add method fills a new nested object, attaches it to the caller's message under a fixed key
 * ("vinfo", "vinfoext", "vstatus", "adstatus"), and returns that same message, or null if any step
 * throws. Each get method reads one nested object field by field and leaves defaults for absent
 * fields. It returns a default object if the nested key is missing, and null on any parse error.
 */
package tv.belsario.model.controllers.services.sync;

import android.util.Log;

import java.util.Locale;

import org.json.JSONObject;

import tv.belsario.api.VideoStreamInfo;
import tv.belsario.core.VideoInfo;
import tv.belsario.model.controllers.services.sync.messages.AdStatus;
import tv.belsario.model.controllers.services.sync.messages.CardStatus;
import tv.belsario.model.controllers.services.sync.messages.PlaybackStatus;
import tv.belsario.model.controllers.services.sync.messages.VideoStatus;
import tv.belsario.utils.Logger;

public class Sync2API {

	public static final String LOG_TAG = Sync2API.class.getSimpleName();

    /**
     * The nested object is attached to m only as the last step, so a throw from a getter (for
     * example, when getStreamInfo() returns null) leaves m without "vinfo" and returns null.
     */
    public static JSONObject addVideoInfo(JSONObject m, VideoInfo vi) {
        JSONObject vinfo = new JSONObject();
        try {
            vinfo.put("id", vi.getGUID());
            vinfo.put("url", vi.getStreamInfo().getVideoURL());
            vinfo.put("islive", vi.isLive());
            m.put("vinfo", vinfo);
        } catch (Exception e) {
            return null;
        }
        return m;
    }

    /**
     * Title, description, image and cue points are always written. The stream and DRM fields come
     * after them, and a failure anywhere returns null without adding "vinfoext".
     */
    public static JSONObject addVideoInfoExtension(JSONObject m, VideoInfo vi) {
        JSONObject vinfo = new JSONObject();

        try {
            vinfo.put("title", vi.getTitle());
            vinfo.put("desc", vi.getMetadata().getDescription());
            vinfo.put("imgurl", vi.getImageURL());
            vinfo.put("cuepoints", vi.getCuePointsJSONArray());
            VideoStreamInfo streamInfo = vi.getStreamInfo();
            // Without stream info the protocol and DRM keys are simply left out rather than
            // failing the whole extension.
            if (null != streamInfo) {
                vinfo.put("protocoltype", streamInfo.getScreenProtocol().getValue());
                vinfo.put("drmtype", streamInfo.getDRM().getValue());
                vinfo.put("drmlicenseurl", streamInfo.getDrmLicenseURL());
                vinfo.put("drmcustomdata", streamInfo.getDrmCustomData());
            }

            m.put("vinfoext", vinfo);
        } catch (Exception e) {
            return null;
        }
        return m;
    }

    /**
     * Status is serialized by its toString() name. Volume and caps are sent here, but
     * getVideoStatus never reads them back.
     */
    public static JSONObject addVideoStatus(JSONObject m, VideoStatus vs) {
        JSONObject vstatus = new JSONObject();
        try {
            vstatus.put("id", vs.mGUID);
            vstatus.put("st", vs.mPlaybackStatus.toString());
            vstatus.put("du", vs.mDuration);
            vstatus.put("po", vs.mPosition);
            vstatus.put("vol", vs.mVolumeLevel);
            vstatus.put("caps", vs.mCaps);
            m.put("vstatus", vstatus);

        } catch (Exception e) {
            return null;
        }
        return m;
    }

    /**
     * Mirrors addVideoStatus with a quartile ("qu") in place of volume and caps. The companion
     * URLs read by getAdStatus are not written here.
     */
    public static JSONObject addAdStatus(JSONObject m, AdStatus as) {
        JSONObject adstatus = new JSONObject();
        try {
            adstatus.put("id", as.mGUID);
            adstatus.put("st", as.mPlaybackStatus.toString());
            adstatus.put("du", as.mDuration);
            adstatus.put("po", as.mPosition);
            adstatus.put("qu", as.mQuartile);
            m.put("adstatus", adstatus);

        } catch (Exception e) {
            return null;
        }
        return m;
    }

    /**
     * Fields are read only when present, so a partial "vstatus" yields an object with defaults for
     * the rest. A wrong type, such as a non-numeric "du", makes the whole call return null.
     */
    public static VideoStatus getVideoStatus(JSONObject m) {
        VideoStatus vsinfo = new VideoStatus();
        try {
            if (m.has("vstatus")) {
                JSONObject vstatus = m.getJSONObject("vstatus");
                if (vstatus.has("id"))
                    vsinfo.mGUID = vstatus.getString("id");
                if (vstatus.has("du"))
                    vsinfo.mDuration = vstatus.getInt("du");
                if (vstatus.has("po"))
                    vsinfo.mPosition = vstatus.getInt("po");
                // The status name is upper-cased with Locale.US before the enum lookup, so
                // "playing" looks up "PLAYING" under any device locale. An unknown name throws
                // from valueOf, and the method returns null.
                if (vstatus.has("st"))
                	vsinfo.mPlaybackStatus =
                			PlaybackStatus.valueOf(
                					vstatus.getString("st").toUpperCase(Locale.US));

            }

        } catch (Exception e) {
            return null;
        }
        return vsinfo;

    }

    /**
     * The URL goes into the stream info of the freshly built VideoInfo. If that throws, the method
     * returns null and skips the log line.
     */
    public static VideoInfo getVideoInfo(JSONObject m) {
        VideoInfo vinfo = new VideoInfo();
        try {
            if (m.has("vinfo")) {
                JSONObject vInfoJSON = m.getJSONObject("vinfo");
                if (vInfoJSON.has("id"))
                    vinfo.setGUID(vInfoJSON.getString("id"));
                if (vInfoJSON.has("url"))
                    vinfo.getStreamInfo().setVideoURL(vInfoJSON.getString("url"));
                if (vInfoJSON.has("islive"))
                    vinfo.setLive(vInfoJSON.getBoolean("islive"));

            }

        } catch (Exception e) {
            return null;
        }

        Log.i(LOG_TAG, vinfo.toString());
        return vinfo;

    }

    /**
     * Reads the same timing fields as addAdStatus writes, plus optional companion image and click
     * URLs. It logs only when "adstatus" exists.
     */
    public static AdStatus getAdStatus(JSONObject m) {
        AdStatus adsinfo = new AdStatus();
        try {
            if (m.has("adstatus")) {
                JSONObject adstatus = m.getJSONObject("adstatus");
                if (adstatus.has("id"))
                    adsinfo.mGUID = adstatus.getString("id");
                if (adstatus.has("du"))
                    adsinfo.mDuration = adstatus.getInt("du");
                if (adstatus.has("po"))
                    adsinfo.mPosition = adstatus.getInt("po");
                if (adstatus.has("qu"))
                    adsinfo.mQuartile = adstatus.getInt("qu");
                if (adstatus.has("ad_companion_image_url"))
                    adsinfo.mCompanionImageURL = adstatus.getString("ad_companion_image_url");
                if (adstatus.has("ad_companion_click_url"))
                    adsinfo.mCompanionClickURL = adstatus.getString("ad_companion_click_url");
                if (adstatus.has("st")) {
                    adsinfo.mPlaybackStatus = PlaybackStatus.valueOf(adstatus.getString("st").toUpperCase(Locale.US));
                }

                Logger.v(LOG_TAG, "AdStatus = " + adsinfo.toString());
            }

        } catch (Exception e) {
            return null;
        }
        return adsinfo;

    }

    /**
     * Unlike the other readers, "id" is read without a has() check, so a "cstatus" lacking "id"
     * returns null instead of a default object.
     */
    public static CardStatus getCardStatus(JSONObject m) {
        CardStatus cinfo = new CardStatus();
        try {
            if (m.has("cstatus")) {
                JSONObject cstatus = m.getJSONObject("cstatus");
                cinfo.id = cstatus.getString("id");
            }

        } catch (Exception e) {
            return null;
        }

        Log.i(LOG_TAG, cinfo.toString());
        return cinfo;

    }
}
