package soldatec;

import android.content.Context;

import com.soldatec.android.drm.DrmException;
import com.soldatec.android.drm.ISoldatecDrm;
import com.soldatec.android.drm.SoldatecDrm;

/**
 * Starts the Soldatec DRM (CAS) for the signed-in user: initialises the DRM module once for this app, then gives it
 * the user's CAS login and activation key, which the server sends encoded in the user's "soldatec" field.
 */
public class SoldatecClient {

    private static final String VENDOR = "eitv";
    private static final String BRANDING = "centuryplay";
    private static final String APP_VERSION = "200045";
    private static final String MIN_OS_VERSION = "21";

    private final ISoldatecDrm drm = SoldatecDrm.getInst();

    public SoldatecClient(Context context) throws DrmException {
        if (!drm.isInitialized()) {
            drm.init(context, VENDOR, BRANDING, APP_VERSION, MIN_OS_VERSION);
        }
    }

    /** The user's CAS login */
    public void setCredentials(String username, String password) throws DrmException {
        drm.setLoginCredentials(username, password);
    }

    /** The user's activation key; the PIN is the one the CAS asks when a purchase is confirmed on the device */
    public void setKeyPin(String key, String pin) throws DrmException {
        if (key != null && !key.isEmpty()) {
            drm.setActivationCode(key);
        }
    }
}
