/*
 * Lists the post-recording actions by the int code used for each, with lookups from a code or a
 * constant name back to the constant.
 */
package com.amazon.frank.devicecontrol.rpc;

public enum PostAction {
    NO_POST_ACTION(0),
    TRANSCODE_FOR_MOBILE(1),
    SKIP_FOR_AUTO_DELETE(2);
    
    private final int value;

    private PostAction(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    public static PostAction findByValue(int value) {
        // Codes outside 0 to 2, such as 3 or -1, give null rather than an exception, so callers
        // must handle null.
        switch (value) {
            case 0:
                return NO_POST_ACTION;
            case 1:
                return TRANSCODE_FOR_MOBILE;
            case 2:
                return SKIP_FOR_AUTO_DELETE;
            default:
                return null;
        }
    }

    public static PostAction findByName(String name) {
        // Matches the exact, case-sensitive constant name; a null or unknown name returns null.
        if (NO_POST_ACTION.name().equals(name)) {
            return NO_POST_ACTION;
        }
        if (TRANSCODE_FOR_MOBILE.name().equals(name)) {
            return TRANSCODE_FOR_MOBILE;
        }
        if (SKIP_FOR_AUTO_DELETE.name().equals(name)) {
            return SKIP_FOR_AUTO_DELETE;
        }
        return null;
    }
}
