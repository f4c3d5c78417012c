/*
 * Targets offered by the share dialogs. Each pairs a label string resource with the package of the
 * app that receives the share.
 */
package enums;

import com.norlatra.mjasiriamali.R;

/** The share dialogs' grid, in this order. */
public enum ShareTarget {
    /**
     * The label resource is shown in the grid, and the package name is passed on when sharing to
     * that app.
     */
    FACEBOOK(R.string.share_facebook, "com.facebook.katana"),
    ANDROID(R.string.share_android, ""),
    WHATSAPP(R.string.share_whatsapp, "com.whatsapp");

    public final int labelRes;
    public final String packageName;

    ShareTarget(int labelRes, String packageName) {
        this.labelRes = labelRes;
        this.packageName = packageName;
    }
}
