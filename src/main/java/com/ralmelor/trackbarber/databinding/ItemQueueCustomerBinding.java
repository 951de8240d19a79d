/*
 * Binds one queue row layout to its index and name texts, its accept, reject and action buttons,
 * its bell and manual icons, and the layoutActions container. The inflate overloads inflate the
 * row and hand its root to bind. bind resolves all eight children in a fixed order. It returns the
 * binding only when every child is present, and otherwise throws with the name of the first
 * missing ID.
 */
package com.ralmelor.trackbarber.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralmelor.trackbarber.R;

public final class ItemQueueCustomerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnAccept;

  @NonNull
  public final Button btnAction;

  @NonNull
  public final Button btnReject;

  @NonNull
  public final ImageView imgBellIcon;

  @NonNull
  public final ImageView imgManualIcon;

  @NonNull
  public final LinearLayout layoutActions;

  @NonNull
  public final TextView tvIndex;

  @NonNull
  public final TextView tvName;

  private ItemQueueCustomerBinding(@NonNull LinearLayout rootView, @NonNull Button btnAccept,
      @NonNull Button btnAction, @NonNull Button btnReject, @NonNull ImageView imgBellIcon,
      @NonNull ImageView imgManualIcon, @NonNull LinearLayout layoutActions,
      @NonNull TextView tvIndex, @NonNull TextView tvName) {
    this.rootView = rootView;
    this.btnAccept = btnAccept;
    this.btnAction = btnAction;
    this.btnReject = btnReject;
    this.imgBellIcon = imgBellIcon;
    this.imgManualIcon = imgManualIcon;
    this.layoutActions = layoutActions;
    this.tvIndex = tvIndex;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemQueueCustomerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates the row with no parent, so it lacks the layout params a list would normally supply
    // and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemQueueCustomerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Calling the three-argument overload with a list as parent and attachToParent false gives the
    // row that list's layout params without adding it. Passing true adds the row at once and needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.item_queue_customer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemQueueCustomerBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    // Lookups go in declaration order, and id is updated before each, so a missing btnAccept is
    // reported even if later views are missing too.
    missingId: {
      id = R.id.btnAccept;
      Button btnAccept = ViewBindings.findChildViewById(rootView, id);
      if (btnAccept == null) {
        break missingId;
      }

      id = R.id.btnAction;
      Button btnAction = ViewBindings.findChildViewById(rootView, id);
      if (btnAction == null) {
        break missingId;
      }

      id = R.id.btnReject;
      Button btnReject = ViewBindings.findChildViewById(rootView, id);
      if (btnReject == null) {
        break missingId;
      }

      id = R.id.imgBellIcon;
      ImageView imgBellIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgBellIcon == null) {
        break missingId;
      }

      id = R.id.imgManualIcon;
      ImageView imgManualIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgManualIcon == null) {
        break missingId;
      }

      id = R.id.layoutActions;
      // layoutActions is resolved like any other child. It must really be a LinearLayout in the
      // layout, or the assignment throws a ClassCastException.
      LinearLayout layoutActions = ViewBindings.findChildViewById(rootView, id);
      if (layoutActions == null) {
        break missingId;
      }

      id = R.id.tvIndex;
      TextView tvIndex = ViewBindings.findChildViewById(rootView, id);
      if (tvIndex == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      // The row's root must be a LinearLayout; any other root class fails at this cast.
      return new ItemQueueCustomerBinding((LinearLayout) rootView, btnAccept, btnAction, btnReject,
          imgBellIcon, imgManualIcon, layoutActions, tvIndex, tvName);
    }
    // Converts the failing ID into its resource name, for example package:id/tvIndex, which is
    // appended to the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
