// Stand-in for the Truecaller sign-in SDK's scope builder (not served here): it only keeps the
// callback; the button and consent options have nothing to show.
package com.truecaller.android.sdk;

import android.content.Context;

public final class TruecallerSdkScope {
    final ITrueCallback callback;

    private TruecallerSdkScope(ITrueCallback callback) {
        this.callback = callback;
    }

    public static final class Builder {
        private final ITrueCallback callback;

        public Builder(Context context, ITrueCallback callback) {
            this.callback = callback;
        }

        /**
         * Each setter ignores its argument, unlike the SDK's own builder, which keeps the option
         * for the scope that build() creates.
         */
        public Builder consentMode(int mode) { return this; }
        public Builder buttonColor(int color) { return this; }
        public Builder buttonTextColor(int color) { return this; }
        public Builder loginTextPrefix(int prefix) { return this; }
        public Builder loginTextSuffix(int suffix) { return this; }
        public Builder ctaTextPrefix(int prefix) { return this; }
        public Builder buttonShapeOptions(int options) { return this; }
        public Builder privacyPolicyUrl(String url) { return this; }
        public Builder termsOfServiceUrl(String url) { return this; }
        public Builder footerType(int type) { return this; }
        public Builder consentTitleOption(int option) { return this; }
        public Builder sdkOptions(int options) { return this; }

        public TruecallerSdkScope build() {
            return new TruecallerSdkScope(callback);
        }
    }
}
