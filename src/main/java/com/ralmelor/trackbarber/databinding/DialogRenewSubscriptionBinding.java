/*
 * Binds the renew-subscription dialog layout to its logout and renew buttons, promo code field and
 * lock message text. The inflate overloads inflate the layout and pass the root to bind. bind then
 * resolves the four children one by one. It returns a binding only if every child is found, and
 * otherwise throws, naming the first one missing.
 */
package com.ralmelor.trackbarber.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralmelor.trackbarber.R;

public final class DialogRenewSubscriptionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnLogoutDialog;

  @NonNull
  public final Button btnRenew;

  @NonNull
  public final EditText etPromoCode;

  @NonNull
  public final TextView tvLockMessage;

  private DialogRenewSubscriptionBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnLogoutDialog, @NonNull Button btnRenew, @NonNull EditText etPromoCode,
      @NonNull TextView tvLockMessage) {
    this.rootView = rootView;
    this.btnLogoutDialog = btnLogoutDialog;
    this.btnRenew = btnRenew;
    this.etPromoCode = etPromoCode;
    this.tvLockMessage = tvLockMessage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRenewSubscriptionBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is created without container layout params and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRenewSubscriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returning the inflated root, not the parent, is what lets bind search the dialog's own
    // views. The parent only supplies layout params. A true attachToParent with a null parent
    // throws in addView.
    View root = inflater.inflate(R.layout.dialog_renew_subscription, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRenewSubscriptionBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    // The order is logout button, renew button, promo code field, lock message. id always holds
    // the ID under test, so a break reports the first gap in that order.
    missingId: {
      id = R.id.btnLogoutDialog;
      Button btnLogoutDialog = ViewBindings.findChildViewById(rootView, id);
      if (btnLogoutDialog == null) {
        break missingId;
      }

      id = R.id.btnRenew;
      Button btnRenew = ViewBindings.findChildViewById(rootView, id);
      if (btnRenew == null) {
        break missingId;
      }

      id = R.id.etPromoCode;
      // The field must be an EditText in the layout; another view class with this ID throws a
      // ClassCastException on assignment.
      EditText etPromoCode = ViewBindings.findChildViewById(rootView, id);
      if (etPromoCode == null) {
        break missingId;
      }

      id = R.id.tvLockMessage;
      TextView tvLockMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvLockMessage == null) {
        break missingId;
      }

      // The dialog root must be a LinearLayout, or this cast fails with a ClassCastException.
      return new DialogRenewSubscriptionBinding((LinearLayout) rootView, btnLogoutDialog, btnRenew,
          etPromoCode, tvLockMessage);
    }
    // Gives the failing ID's full resource name, such as package:id/btnRenew, so the message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
