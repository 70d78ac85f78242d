// Stand-in for the country-code picker view library, which is not served here: a plain view that
// takes its place in layouts (the app only shows or hides it).
package com.ak.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class CountryCodePicker extends View {
    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
