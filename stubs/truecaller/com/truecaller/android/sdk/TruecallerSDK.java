// Stand-in for the Truecaller sign-in SDK, which is not served here: it keeps the scope it is
// given and reports itself not usable on this device, so the app's Truecaller login stays off.
package com.truecaller.android.sdk;

import android.app.Activity;
import android.content.Intent;
import androidx.fragment.app.FragmentActivity;

public final class TruecallerSDK {
    private static TruecallerSDK instance;
    private final TruecallerSdkScope scope;

    private TruecallerSDK(TruecallerSdkScope scope) {
        this.scope = scope;
    }

    public static void init(TruecallerSdkScope scope) {
        instance = new TruecallerSDK(scope);
    }

    public static TruecallerSDK getInstance() {
        if (instance == null) {
            throw new IllegalStateException("TruecallerSDK.init was not called");
        }
        return instance;
    }

    public static void clear() {
        instance = null;
    }

    public boolean isUsable() {
        return false;
    }

    /** Not usable here: the callback hears that the profile could not be shared. */
    public void getUserProfile(FragmentActivity activity) {
        scope.callback.onFailureProfileShared(new TrueError(TrueError.ERROR_TYPE_NOT_SUPPORTED));
    }

    public boolean onActivityResultObtained(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }
}
