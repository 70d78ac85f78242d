/*
 * Binds the twelve views of the transfer_txn_popup layout, whose root is a RelativeLayout, to
 * public final fields. Both inflate overloads create the tree and pass its root to bind. bind
 * resolves each id in a fixed order and either returns a complete binding or throws, naming the
 * first id it could not find. Instances come only from bind through the private constructor, and
 * the class reads or changes nothing inside the views.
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

public final class TransferTxnPopupBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView agentName;

  /**
   * availableBalance, availableBeans, receivableAmount and tds are typed as AppCompatEditText. The
   * views with those ids must be that class or a subclass, or the unchecked lookup in bind fails
   * with ClassCastException.
   */
  @NonNull
  public final AppCompatEditText availableBalance;

  @NonNull
  public final AppCompatEditText availableBeans;

  @NonNull
  public final LinearLayout panSubmitParent;

  @NonNull
  public final ImageView popupClose;

  @NonNull
  public final LinearLayout progress;

  @NonNull
  public final AppCompatEditText receivableAmount;

  /**
   * submitPanBtn is a MaterialButton and transferBtn an AppCompatButton, so each id must map to a
   * view of its own button class.
   */
  @NonNull
  public final MaterialButton submitPanBtn;

  @NonNull
  public final AppCompatEditText tds;

  @NonNull
  public final TextView tdsPer;

  @NonNull
  public final ImageView tooltip;

  @NonNull
  public final AppCompatButton transferBtn;

  /**
   * This constructor only stores its arguments; every null check has already been made in bind.
   */
  private TransferTxnPopupBinding(@NonNull RelativeLayout rootView, @NonNull TextView agentName,
      @NonNull AppCompatEditText availableBalance, @NonNull AppCompatEditText availableBeans,
      @NonNull LinearLayout panSubmitParent, @NonNull ImageView popupClose,
      @NonNull LinearLayout progress, @NonNull AppCompatEditText receivableAmount,
      @NonNull MaterialButton submitPanBtn, @NonNull AppCompatEditText tds,
      @NonNull TextView tdsPer, @NonNull ImageView tooltip, @NonNull AppCompatButton transferBtn) {
    this.rootView = rootView;
    this.agentName = agentName;
    this.availableBalance = availableBalance;
    this.availableBeans = availableBeans;
    this.panSubmitParent = panSubmitParent;
    this.popupClose = popupClose;
    this.progress = progress;
    this.receivableAmount = receivableAmount;
    this.submitPanBtn = submitPanBtn;
    this.tds = tds;
    this.tdsPer = tdsPer;
    this.tooltip = tooltip;
    this.transferBtn = transferBtn;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TransferTxnPopupBinding inflate(@NonNull LayoutInflater inflater) {
    // This overload inflates with no parent, so the root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TransferTxnPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view the layout root, which bind must cast to
    // RelativeLayout. When attachToParent is true, the root is added by hand, and parent must then
    // be non-null.
    View root = inflater.inflate(R.layout.transfer_txn_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TransferTxnPopupBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first missing one breaks out and is reported.
    int id;
    // Each break jumps past the return to the error lines at the end of the block. id keeps the
    // value set just before the lookup that failed.
    missingId: {
      id = R.id.agent_name;
      TextView agentName = ViewBindings.findChildViewById(rootView, id);
      if (agentName == null) {
        break missingId;
      }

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

      // Ids such as progress, tds and popup_close also appear in the withdraw popup layout. The
      // search only covers the tree under rootView, so a view with the same id elsewhere is not
      // returned.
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

      id = R.id.transfer_btn;
      AppCompatButton transferBtn = ViewBindings.findChildViewById(rootView, id);
      if (transferBtn == null) {
        break missingId;
      }

      // This line is reached only when all twelve lookups succeed; the cast throws
      // ClassCastException if the root is not a RelativeLayout.
      return new TransferTxnPopupBinding((RelativeLayout) rootView, agentName, availableBalance,
          availableBeans, panSubmitParent, popupClose, progress, receivableAmount, submitPanBtn,
          tds, tdsPer, tooltip, transferBtn);
    }
    // For example, if transfer_btn is the only absent view, the eleven earlier lookups pass, id
    // stays R.id.transfer_btn, and the message ends with the name transfer_btn.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
