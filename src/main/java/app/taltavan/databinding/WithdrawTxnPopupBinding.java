/*
 * Binds the thirteen views of the withdraw_txn_popup layout, whose root is a RelativeLayout, to
 * public final fields. Both inflate overloads create the tree and pass its root to bind. bind
 * resolves each id in a fixed order and either returns a complete binding or throws, naming the
 * first id it could not find. The fields match TransferTxnPopupBinding's, except that agentName
 * and transferBtn are replaced by bankAccountNo, changeBankBtn and withdrawBtn. The two classes
 * share no type beyond ViewBinding, so code that handles both popups must read each one's fields
 * separately.
 */
package app.taltavan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.taltavan.R;

import com.google.android.material.button.MaterialButton;

public final class WithdrawTxnPopupBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatEditText availableBalance;

  @NonNull
  public final AppCompatEditText availableBeans;

  @NonNull
  public final AppCompatEditText bankAccountNo;

  /**
   * changeBankBtn and submitPanBtn are MaterialButton while withdrawBtn is an AppCompatButton.
   * Each id must map to a view of its declared class, or the unchecked lookup in bind throws
   * ClassCastException.
   */
  @NonNull
  public final MaterialButton changeBankBtn;

  @NonNull
  public final LinearLayout panSubmitParent;

  @NonNull
  public final ImageView popupClose;

  @NonNull
  public final LinearLayout progress;

  @NonNull
  public final AppCompatEditText receivableAmount;

  @NonNull
  public final MaterialButton submitPanBtn;

  @NonNull
  public final AppCompatEditText tds;

  @NonNull
  public final TextView tdsPer;

  @NonNull
  public final ImageView tooltip;

  @NonNull
  public final AppCompatButton withdrawBtn;

  /**
   * This constructor only stores its arguments; bind guarantees every one of them is non-null.
   */
  private WithdrawTxnPopupBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatEditText availableBalance, @NonNull AppCompatEditText availableBeans,
      @NonNull AppCompatEditText bankAccountNo, @NonNull MaterialButton changeBankBtn,
      @NonNull LinearLayout panSubmitParent, @NonNull ImageView popupClose,
      @NonNull LinearLayout progress, @NonNull AppCompatEditText receivableAmount,
      @NonNull MaterialButton submitPanBtn, @NonNull AppCompatEditText tds,
      @NonNull TextView tdsPer, @NonNull ImageView tooltip, @NonNull AppCompatButton withdrawBtn) {
    this.rootView = rootView;
    this.availableBalance = availableBalance;
    this.availableBeans = availableBeans;
    this.bankAccountNo = bankAccountNo;
    this.changeBankBtn = changeBankBtn;
    this.panSubmitParent = panSubmitParent;
    this.popupClose = popupClose;
    this.progress = progress;
    this.receivableAmount = receivableAmount;
    this.submitPanBtn = submitPanBtn;
    this.tds = tds;
    this.tdsPer = tdsPer;
    this.tooltip = tooltip;
    this.withdrawBtn = withdrawBtn;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WithdrawTxnPopupBinding inflate(@NonNull LayoutInflater inflater) {
    // This overload inflates with no parent, so the root carries no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WithdrawTxnPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching returns the layout root itself, which bind casts to
    // RelativeLayout. A true attachToParent then adds the root by hand and requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.withdraw_txn_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WithdrawTxnPopupBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one breaks out and is reported.
    int id;
    // A break skips the return at the end of this block. id keeps the value assigned just before
    // the lookup that failed, which the error lines use.
    missingId: {
      id = R.id.available_balance;
      AppCompatEditText availableBalance = ViewBindings.findChildViewById(rootView, id);
      if (availableBalance == null) {
        break missingId;
      }

      id = R.id.available_beans;
      AppCompatEditText availableBeans = ViewBindings.findChildViewById(rootView, id);
      if (availableBeans == null) {
        break missingId;
      }

      // bankAccountNo is the one camelCase id among snake_case ones. R keeps the spelling used in
      // the layout, so renaming the id there also means changing this line.
      id = R.id.bankAccountNo;
      AppCompatEditText bankAccountNo = ViewBindings.findChildViewById(rootView, id);
      if (bankAccountNo == null) {
        break missingId;
      }

      id = R.id.change_bank_btn;
      MaterialButton changeBankBtn = ViewBindings.findChildViewById(rootView, id);
      if (changeBankBtn == null) {
        break missingId;
      }

      id = R.id.pan_submit_parent;
      LinearLayout panSubmitParent = ViewBindings.findChildViewById(rootView, id);
      if (panSubmitParent == null) {
        break missingId;
      }

      id = R.id.popup_close;
      ImageView popupClose = ViewBindings.findChildViewById(rootView, id);
      if (popupClose == null) {
        break missingId;
      }

      id = R.id.progress;
      LinearLayout progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.receivable_amount;
      AppCompatEditText receivableAmount = ViewBindings.findChildViewById(rootView, id);
      if (receivableAmount == null) {
        break missingId;
      }

      id = R.id.submit_pan_btn;
      MaterialButton submitPanBtn = ViewBindings.findChildViewById(rootView, id);
      if (submitPanBtn == null) {
        break missingId;
      }

      id = R.id.tds;
      AppCompatEditText tds = ViewBindings.findChildViewById(rootView, id);
      if (tds == null) {
        break missingId;
      }

      id = R.id.tds_per;
      TextView tdsPer = ViewBindings.findChildViewById(rootView, id);
      if (tdsPer == null) {
        break missingId;
      }

      id = R.id.tooltip;
      ImageView tooltip = ViewBindings.findChildViewById(rootView, id);
      if (tooltip == null) {
        break missingId;
      }

      id = R.id.withdraw_btn;
      AppCompatButton withdrawBtn = ViewBindings.findChildViewById(rootView, id);
      if (withdrawBtn == null) {
        break missingId;
      }

      // This line is reached only when all thirteen lookups succeed; the cast throws
      // ClassCastException if the root is not a RelativeLayout.
      return new WithdrawTxnPopupBinding((RelativeLayout) rootView, availableBalance, availableBeans,
          bankAccountNo, changeBankBtn, panSubmitParent, popupClose, progress, receivableAmount,
          submitPanBtn, tds, tdsPer, tooltip, withdrawBtn);
    }
    // For example, if both bankAccountNo and withdraw_btn are absent, the lookups stop at
    // bankAccountNo, the third step, so only that name appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Callers therefore get either a binding with every field set or this exception, never a
    // partial binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
