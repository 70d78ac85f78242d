// Stand-in for the Truecaller sign-in SDK's error (not served here).
package com.truecaller.android.sdk;

public final class TrueError {
    public static final int ERROR_TYPE_NOT_SUPPORTED = 1;

    private final int errorType;

    public TrueError(int errorType) {
        this.errorType = errorType;
    }

    public int getErrorType() {
        return errorType;
    }
}
