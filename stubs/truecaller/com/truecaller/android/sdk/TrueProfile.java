// Stand-in for the Truecaller sign-in SDK's signed profile (not served here).
package com.truecaller.android.sdk;

public final class TrueProfile {
    public String payload;
    public String signature;
    public String signatureAlgorithm;
}
