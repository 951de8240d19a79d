/*
 * Binds a queue list item layout to its customer name text and add-time button. The inflate
 * overloads inflate the item and pass its root to bind. bind finds both children or throws, naming
 * whichever one is missing first.
 */
package com.ralmelor.trackbarber.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralmelor.trackbarber.R;

public final class ListItemQueueBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnAddTime;

  @NonNull
  public final TextView tvCustomerName;

  private ListItemQueueBinding(@NonNull LinearLayout rootView, @NonNull Button btnAddTime,
      @NonNull TextView tvCustomerName) {
    this.rootView = rootView;
    this.btnAddTime = btnAddTime;
    this.tvCustomerName = tvCustomerName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemQueueBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the item has no container layout params and the caller must attach
    // getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemQueueBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returns the item's own root for bind rather than the parent. A non-null parent is needed
    // only for layout params and, when attachToParent is true, for addView.
    View root = inflater.inflate(R.layout.list_item_queue, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemQueueBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    // btnAddTime is checked before tvCustomerName, so if both are missing, the exception names
    // btnAddTime.
    missingId: {
      id = R.id.btnAddTime;
      Button btnAddTime = ViewBindings.findChildViewById(rootView, id);
      if (btnAddTime == null) {
        break missingId;
      }

      id = R.id.tvCustomerName;
      TextView tvCustomerName = ViewBindings.findChildViewById(rootView, id);
      if (tvCustomerName == null) {
        break missingId;
      }

      // The item root must be a LinearLayout, or this cast throws a ClassCastException.
      return new ListItemQueueBinding((LinearLayout) rootView, btnAddTime, tvCustomerName);
    }
    // Looks up the readable name of the failing ID, such as package:id/tvCustomerName, for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
