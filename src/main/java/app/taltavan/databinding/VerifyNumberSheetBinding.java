/*
 * Binds the verify_number_sheet layout, whose root is a LinearLayout, to public final fields. Ten
 * fields are plain views, and countryCodeView is exposed as its own CountryCodeViewBinding instead
 * of a View. Both inflate overloads hand the inflated root to bind. bind resolves each id in
 * order, wraps the country code view by calling CountryCodeViewBinding.bind on it, and either
 * returns a complete binding or throws, naming the first id it could not find.
 */
package app.taltavan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.taltavan.R;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;

public final class VerifyNumberSheetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView close;

  /**
   * This field holds a nested binding: the country code views are reached through its own fields,
   * and their container through its getRoot.
   */
  @NonNull
  public final CountryCodeViewBinding countryCodeView;

  @NonNull
  public final TextView hideTv;

  @NonNull
  public final TextInputEditText inputNumber;

  @NonNull
  public final CardView inputParent;

  @NonNull
  public final TextView intTxt;

  @NonNull
  public final TextView langTxt;

  @NonNull
  public final TextView skip;

  @NonNull
  public final LinearLayout trueCallerLoginParent;

  @NonNull
  public final MaterialCardView trueCallerVerifyBtn;

  @NonNull
  public final MaterialButton verifyBtn;

  /**
   * Instances are built only in bind, after every lookup has returned a non-null view.
   */
  private VerifyNumberSheetBinding(@NonNull LinearLayout rootView, @NonNull ImageView close,
      @NonNull CountryCodeViewBinding countryCodeView, @NonNull TextView hideTv,
      @NonNull TextInputEditText inputNumber, @NonNull CardView inputParent,
      @NonNull TextView intTxt, @NonNull TextView langTxt, @NonNull TextView skip,
      @NonNull LinearLayout trueCallerLoginParent, @NonNull MaterialCardView trueCallerVerifyBtn,
      @NonNull MaterialButton verifyBtn) {
    this.rootView = rootView;
    this.close = close;
    this.countryCodeView = countryCodeView;
    this.hideTv = hideTv;
    this.inputNumber = inputNumber;
    this.inputParent = inputParent;
    this.intTxt = intTxt;
    this.langTxt = langTxt;
    this.skip = skip;
    this.trueCallerLoginParent = trueCallerLoginParent;
    this.trueCallerVerifyBtn = trueCallerVerifyBtn;
    this.verifyBtn = verifyBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VerifyNumberSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VerifyNumberSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so it returns the LinearLayout root that bind casts. With
    // attachToParent true the root is added by hand, which needs a non-null parent.
    View root = inflater.inflate(R.layout.verify_number_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VerifyNumberSheetBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one breaks out and is reported.
    int id;
    missingId: {
      id = R.id.close;
      ImageView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.countryCodeView;
      // This view is looked up as a plain View because only the nested binding needs its exact
      // type; a null result is still reported through missingId like the others.
      View countryCodeView = ViewBindings.findChildViewById(rootView, id);
      if (countryCodeView == null) {
        break missingId;
      }
      // The wrapping happens right away, before hide_tv and the later ids are checked. Any
      // exception from CountryCodeViewBinding.bind propagates as it is, not through the missingId
      // path.
      CountryCodeViewBinding binding_countryCodeView = CountryCodeViewBinding.bind(countryCodeView);

      id = R.id.hide_tv;
      TextView hideTv = ViewBindings.findChildViewById(rootView, id);
      if (hideTv == null) {
        break missingId;
      }

      id = R.id.input_number;
      TextInputEditText inputNumber = ViewBindings.findChildViewById(rootView, id);
      if (inputNumber == null) {
        break missingId;
      }

      id = R.id.input_parent;
      CardView inputParent = ViewBindings.findChildViewById(rootView, id);
      if (inputParent == null) {
        break missingId;
      }

      id = R.id.intTxt;
      TextView intTxt = ViewBindings.findChildViewById(rootView, id);
      if (intTxt == null) {
        break missingId;
      }

      id = R.id.langTxt;
      TextView langTxt = ViewBindings.findChildViewById(rootView, id);
      if (langTxt == null) {
        break missingId;
      }

      id = R.id.skip;
      TextView skip = ViewBindings.findChildViewById(rootView, id);
      if (skip == null) {
        break missingId;
      }

      id = R.id.true_caller_login_parent;
      LinearLayout trueCallerLoginParent = ViewBindings.findChildViewById(rootView, id);
      if (trueCallerLoginParent == null) {
        break missingId;
      }

      id = R.id.true_caller_verify_btn;
      MaterialCardView trueCallerVerifyBtn = ViewBindings.findChildViewById(rootView, id);
      if (trueCallerVerifyBtn == null) {
        break missingId;
      }

      id = R.id.verify_btn;
      MaterialButton verifyBtn = ViewBindings.findChildViewById(rootView, id);
      if (verifyBtn == null) {
        break missingId;
      }

      // This line is reached only after all eleven steps succeed; the cast throws
      // ClassCastException unless rootView is a LinearLayout.
      return new VerifyNumberSheetBinding((LinearLayout) rootView, close, binding_countryCodeView,
          hideTv, inputNumber, inputParent, intTxt, langTxt, skip, trueCallerLoginParent,
          trueCallerVerifyBtn, verifyBtn);
    }
    // For example, if close is absent, id still holds R.id.close from the first step. The message
    // then names close even when later views are also missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
