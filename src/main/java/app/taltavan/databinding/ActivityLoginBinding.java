/*
 * Gives typed, non-null references to the views of the login screen layout. inflate builds the
 * view tree from R.layout.activity_login and passes its root to bind. bind looks up each required
 * child by id in a fixed order, wraps the two included sub-layouts in their own binding objects,
 * and hands everything to the private constructor. A binding does not change once built, and
 * getRoot returns the layout root that the caller shows or adds to a parent. Any absent view makes
 * bind throw a NullPointerException naming that resource, so a partly filled binding is never
 * returned.
 */
package app.taltavan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.taltavan.R;
import app.taltavan.common.utils.custom.ClickableTextView;

import com.ak.ui.CountryCodePicker;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * The constructor is private, so instances come only from inflate or bind. Each instance belongs
 * to one inflated view tree and holds strong references to its views for as long as the binding is
 * kept.
 */
public final class ActivityLoginBinding implements ViewBinding {
  /**
   * Typed as LinearLayout because bind casts the view it is given to that class. getRoot hands
   * back this same object on every call.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton agentLoginBtn;

  @NonNull
  public final TextView appNameTv;

  @NonNull
  public final CountryCodePicker ccpPhone;

  /**
   * Holds a nested binding instead of a raw view. bind wraps the view found under
   * R.id.countryCodeView, so that layout's children are reached through the nested object's own
   * fields.
   */
  @NonNull
  public final CountryCodeViewBinding countryCodeView;

  @NonNull
  public final MaterialButton createAgentBtn;

  @NonNull
  public final TextInputEditText customerId;

  @NonNull
  public final MaterialCardView fastLoginBtn;

  @NonNull
  public final ProgressBar fastLoginProgress;

  @NonNull
  public final MaterialCardView googleLoginBtn;

  @NonNull
  public final ProgressBar googleLoginProgress;

  @NonNull
  public final CardView inputParent;

  @NonNull
  public final View line1;

  @NonNull
  public final View line2;

  @NonNull
  public final LinearLayout lineView;

  @NonNull
  public final MaterialButton loginBtn;

  @NonNull
  public final Toolbar loginLayoutToolbar;

  @NonNull
  public final LinearLayout loginParent;

  @NonNull
  public final ProgressBar loginProgress;

  @NonNull
  public final ClickableTextView myTextview;

  /**
   * Another nested binding, built the same way from the view with id R.id.newAppFooterView.
   */
  @NonNull
  public final LoginScreenBackgroundBinding newAppFooterView;

  @NonNull
  public final TextView orTv;

  @NonNull
  public final TextInputLayout phoneHint;

  @NonNull
  public final MaterialButton streamerLoginBtn;

  @NonNull
  public final CheckBox termsCheckbox;

  @NonNull
  public final MaterialCardView trueCallerLoginBtn;

  @NonNull
  public final LinearLayout vitokLoginParent;

  private ActivityLoginBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton agentLoginBtn, @NonNull TextView appNameTv,
      @NonNull CountryCodePicker ccpPhone, @NonNull CountryCodeViewBinding countryCodeView,
      @NonNull MaterialButton createAgentBtn, @NonNull TextInputEditText customerId,
      @NonNull MaterialCardView fastLoginBtn, @NonNull ProgressBar fastLoginProgress,
      @NonNull MaterialCardView googleLoginBtn, @NonNull ProgressBar googleLoginProgress,
      @NonNull CardView inputParent, @NonNull View line1, @NonNull View line2,
      @NonNull LinearLayout lineView, @NonNull MaterialButton loginBtn,
      @NonNull Toolbar loginLayoutToolbar, @NonNull LinearLayout loginParent,
      @NonNull ProgressBar loginProgress, @NonNull ClickableTextView myTextview,
      @NonNull LoginScreenBackgroundBinding newAppFooterView, @NonNull TextView orTv,
      @NonNull TextInputLayout phoneHint, @NonNull MaterialButton streamerLoginBtn,
      @NonNull CheckBox termsCheckbox, @NonNull MaterialCardView trueCallerLoginBtn,
      @NonNull LinearLayout vitokLoginParent) {
    // These are plain assignments with no checks. The non-null guarantee comes from bind, which
    // calls this constructor only after every lookup has succeeded.
    this.rootView = rootView;
    this.agentLoginBtn = agentLoginBtn;
    this.appNameTv = appNameTv;
    this.ccpPhone = ccpPhone;
    this.countryCodeView = countryCodeView;
    this.createAgentBtn = createAgentBtn;
    this.customerId = customerId;
    this.fastLoginBtn = fastLoginBtn;
    this.fastLoginProgress = fastLoginProgress;
    this.googleLoginBtn = googleLoginBtn;
    this.googleLoginProgress = googleLoginProgress;
    this.inputParent = inputParent;
    this.line1 = line1;
    this.line2 = line2;
    this.lineView = lineView;
    this.loginBtn = loginBtn;
    this.loginLayoutToolbar = loginLayoutToolbar;
    this.loginParent = loginParent;
    this.loginProgress = loginProgress;
    this.myTextview = myTextview;
    this.newAppFooterView = newAppFooterView;
    this.orTv = orTv;
    this.phoneHint = phoneHint;
    this.streamerLoginBtn = streamerLoginBtn;
    this.termsCheckbox = termsCheckbox;
    this.trueCallerLoginBtn = trueCallerLoginBtn;
    this.vitokLoginParent = vitokLoginParent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attaching, the inflater has no parent from which to build layout
    // params for the root during inflation.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here because, with true, the inflater returns the parent
    // instead of the inflated root, and bind needs the layout root itself.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    // A true attachToParent requires a non-null parent; otherwise this call throws a
    // NullPointerException before any binding exists.
    if (attachToParent) {
      parent.addView(root);
    }
    // Attaching happens before the lookups, so if bind throws, the root has already been added to
    // the parent.
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name below.
    int id;
    missingId: {
      id = R.id.agent_login_btn;
      // The first failed lookup ends the search. The order of these blocks therefore decides only
      // which id is reported when several views are absent.
      MaterialButton agentLoginBtn = ViewBindings.findChildViewById(rootView, id);
      if (agentLoginBtn == null) {
        break missingId;
      }

      id = R.id.app_name_tv;
      TextView appNameTv = ViewBindings.findChildViewById(rootView, id);
      if (appNameTv == null) {
        break missingId;
      }

      id = R.id.ccp_phone;
      // findChildViewById is generic, so the cast happens at this assignment. A view of another
      // class under this id throws a ClassCastException instead of taking the missing-id path.
      CountryCodePicker ccpPhone = ViewBindings.findChildViewById(rootView, id);
      if (ccpPhone == null) {
        break missingId;
      }

      id = R.id.countryCodeView;
      // Typed as plain View because only the root of the included layout is needed here. The typed
      // access comes from the binding built just below.
      View countryCodeView = ViewBindings.findChildViewById(rootView, id);
      if (countryCodeView == null) {
        break missingId;
      }
      // The nested binding is created only after the null check, so it never receives a null root.
      CountryCodeViewBinding binding_countryCodeView = CountryCodeViewBinding.bind(countryCodeView);

      id = R.id.create_agent_btn;
      MaterialButton createAgentBtn = ViewBindings.findChildViewById(rootView, id);
      if (createAgentBtn == null) {
        break missingId;
      }

      id = R.id.customer_id;
      TextInputEditText customerId = ViewBindings.findChildViewById(rootView, id);
      if (customerId == null) {
        break missingId;
      }

      id = R.id.fast_login_btn;
      MaterialCardView fastLoginBtn = ViewBindings.findChildViewById(rootView, id);
      if (fastLoginBtn == null) {
        break missingId;
      }

      id = R.id.fastLoginProgress;
      ProgressBar fastLoginProgress = ViewBindings.findChildViewById(rootView, id);
      if (fastLoginProgress == null) {
        break missingId;
      }

      id = R.id.google_login_btn;
      MaterialCardView googleLoginBtn = ViewBindings.findChildViewById(rootView, id);
      if (googleLoginBtn == null) {
        break missingId;
      }

      id = R.id.google_login_progress;
      ProgressBar googleLoginProgress = ViewBindings.findChildViewById(rootView, id);
      if (googleLoginProgress == null) {
        break missingId;
      }

      id = R.id.input_parent;
      CardView inputParent = ViewBindings.findChildViewById(rootView, id);
      if (inputParent == null) {
        break missingId;
      }

      id = R.id.line1;
      View line1 = ViewBindings.findChildViewById(rootView, id);
      if (line1 == null) {
        break missingId;
      }

      id = R.id.line2;
      View line2 = ViewBindings.findChildViewById(rootView, id);
      if (line2 == null) {
        break missingId;
      }

      id = R.id.line_view;
      LinearLayout lineView = ViewBindings.findChildViewById(rootView, id);
      if (lineView == null) {
        break missingId;
      }

      id = R.id.login_btn;
      MaterialButton loginBtn = ViewBindings.findChildViewById(rootView, id);
      if (loginBtn == null) {
        break missingId;
      }

      id = R.id.login_layout_Toolbar;
      Toolbar loginLayoutToolbar = ViewBindings.findChildViewById(rootView, id);
      if (loginLayoutToolbar == null) {
        break missingId;
      }

      id = R.id.login_parent;
      LinearLayout loginParent = ViewBindings.findChildViewById(rootView, id);
      if (loginParent == null) {
        break missingId;
      }

      id = R.id.login_progress;
      ProgressBar loginProgress = ViewBindings.findChildViewById(rootView, id);
      if (loginProgress == null) {
        break missingId;
      }

      id = R.id.my_textview;
      // Bound under its app-specific class, so the layout must declare this exact view type for
      // the cast to succeed.
      ClickableTextView myTextview = ViewBindings.findChildViewById(rootView, id);
      if (myTextview == null) {
        break missingId;
      }

      id = R.id.newAppFooterView;
      View newAppFooterView = ViewBindings.findChildViewById(rootView, id);
      if (newAppFooterView == null) {
        break missingId;
      }
      // The included footer is bound the same way as countryCodeView. Its null check above comes
      // before this call for the same reason.
      LoginScreenBackgroundBinding binding_newAppFooterView = LoginScreenBackgroundBinding.bind(newAppFooterView);

      id = R.id.or_tv;
      TextView orTv = ViewBindings.findChildViewById(rootView, id);
      if (orTv == null) {
        break missingId;
      }

      id = R.id.phone_hint;
      TextInputLayout phoneHint = ViewBindings.findChildViewById(rootView, id);
      if (phoneHint == null) {
        break missingId;
      }

      id = R.id.streamer_login_btn;
      MaterialButton streamerLoginBtn = ViewBindings.findChildViewById(rootView, id);
      if (streamerLoginBtn == null) {
        break missingId;
      }

      id = R.id.termsCheckbox;
      CheckBox termsCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (termsCheckbox == null) {
        break missingId;
      }

      id = R.id.true_caller_login_btn;
      MaterialCardView trueCallerLoginBtn = ViewBindings.findChildViewById(rootView, id);
      if (trueCallerLoginBtn == null) {
        break missingId;
      }

      id = R.id.vitok_login_parent;
      LinearLayout vitokLoginParent = ViewBindings.findChildViewById(rootView, id);
      if (vitokLoginParent == null) {
        break missingId;
      }

      // The cast requires the root view to be a LinearLayout. The arguments must follow the
      // constructor's parameter order exactly, because many neighbours share a type and a swap
      // would still compile.
      return new ActivityLoginBinding((LinearLayout) rootView, agentLoginBtn, appNameTv, ccpPhone,
          binding_countryCodeView, createAgentBtn, customerId, fastLoginBtn, fastLoginProgress,
          googleLoginBtn, googleLoginProgress, inputParent, line1, line2, lineView, loginBtn,
          loginLayoutToolbar, loginParent, loginProgress, myTextview, binding_newAppFooterView,
          orTv, phoneHint, streamerLoginBtn, termsCheckbox, trueCallerLoginBtn, vitokLoginParent);
    }
    // Control reaches this line only through a break, so id still holds the id whose lookup just
    // returned null.
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the full resource name in package:type/entry form. For example, a
    // missing login button reports an entry ending in id/login_btn.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
