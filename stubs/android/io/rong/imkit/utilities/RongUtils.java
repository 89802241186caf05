// Stand-in for the RongCloud IM kit's RongUtils (not served by any registry): only what the app calls.
package io.rong.imkit.utilities;

import android.content.res.Resources;

public class RongUtils {
    /** The display's width in pixels. */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
