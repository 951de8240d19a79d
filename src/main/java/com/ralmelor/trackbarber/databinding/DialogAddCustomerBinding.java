/*
 * Binds the add-customer dialog layout to its name field and its add and cancel buttons. The
 * inflate overloads inflate the layout and hand its root to bind. bind finds the three children in
 * order and returns a binding only when all exist; otherwise it throws a NullPointerException
 * carrying the resource name of the first missing one.
 */
package com.ralmelor.trackbarber.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralmelor.trackbarber.R;

public final class DialogAddCustomerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnDialogAdd;

  @NonNull
  public final Button btnDialogCancel;

  @NonNull
  public final EditText etDialogName;

  private DialogAddCustomerBinding(@NonNull LinearLayout rootView, @NonNull Button btnDialogAdd,
      @NonNull Button btnDialogCancel, @NonNull EditText etDialogName) {
    this.rootView = rootView;
    this.btnDialogAdd = btnDialogAdd;
    this.btnDialogCancel = btnDialogCancel;
    this.etDialogName = etDialogName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAddCustomerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root has no container layout params and stays detached until
    // the caller places it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAddCustomerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes inflate return the dialog's root, not the parent. The parent contributes layout
    // params only. addView needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_add_customer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAddCustomerBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    // The lookups run add button, cancel button, then name field. Since id is updated before each
    // one, a layout lacking both buttons reports btnDialogAdd.
    missingId: {
      id = R.id.btnDialogAdd;
      Button btnDialogAdd = ViewBindings.findChildViewById(rootView, id);
      if (btnDialogAdd == null) {
        break missingId;
      }

      id = R.id.btnDialogCancel;
      Button btnDialogCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnDialogCancel == null) {
        break missingId;
      }

      id = R.id.etDialogName;
      EditText etDialogName = ViewBindings.findChildViewById(rootView, id);
      if (etDialogName == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root; any other root class throws a ClassCastException
      // here.
      return new DialogAddCustomerBinding((LinearLayout) rootView, btnDialogAdd, btnDialogCancel,
          etDialogName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the full resource name of the ID, such as package:id/etDialogName,
    // instead of its number.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
