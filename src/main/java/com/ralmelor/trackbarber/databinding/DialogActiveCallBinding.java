/*
 * Binds the active call dialog layout to its caller name and call status texts and its end, mute
 * and speaker buttons. The inflate overloads inflate the layout and pass the root to bind. bind
 * looks up each of the five children in a fixed order and returns the binding only when all are
 * present. Otherwise it throws a NullPointerException naming the missing ID.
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

public final class DialogActiveCallBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnEndCall;

  @NonNull
  public final Button btnMute;

  @NonNull
  public final Button btnSpeaker;

  @NonNull
  public final TextView tvCallStatus;

  @NonNull
  public final TextView tvCallerName;

  private DialogActiveCallBinding(@NonNull LinearLayout rootView, @NonNull Button btnEndCall,
      @NonNull Button btnMute, @NonNull Button btnSpeaker, @NonNull TextView tvCallStatus,
      @NonNull TextView tvCallerName) {
    this.rootView = rootView;
    this.btnEndCall = btnEndCall;
    this.btnMute = btnMute;
    this.btnSpeaker = btnSpeaker;
    this.tvCallStatus = tvCallStatus;
    this.tvCallerName = tvCallerName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogActiveCallBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root without a parent and without container layout params; whoever shows it must
    // attach getRoot().
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogActiveCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false returns the layout's own root, which is what bind
    // searches. A non-null parent still supplies layout params. Attaching requires a non-null
    // parent, since addView is called on it directly.
    View root = inflater.inflate(R.layout.dialog_active_call, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogActiveCallBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    // id is written before every lookup, so when one returns null, the break leaves the failing ID
    // in id. With several views missing, only the first in this order, starting at btnEndCall, is
    // reported.
    missingId: {
      id = R.id.btnEndCall;
      Button btnEndCall = ViewBindings.findChildViewById(rootView, id);
      if (btnEndCall == null) {
        break missingId;
      }

      id = R.id.btnMute;
      Button btnMute = ViewBindings.findChildViewById(rootView, id);
      if (btnMute == null) {
        break missingId;
      }

      id = R.id.btnSpeaker;
      Button btnSpeaker = ViewBindings.findChildViewById(rootView, id);
      if (btnSpeaker == null) {
        break missingId;
      }

      id = R.id.tvCallStatus;
      TextView tvCallStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvCallStatus == null) {
        break missingId;
      }

      id = R.id.tvCallerName;
      TextView tvCallerName = ViewBindings.findChildViewById(rootView, id);
      if (tvCallerName == null) {
        break missingId;
      }

      // The dialog layout's root must be a LinearLayout; otherwise this cast throws a
      // ClassCastException.
      return new DialogActiveCallBinding((LinearLayout) rootView, btnEndCall, btnMute, btnSpeaker,
          tvCallStatus, tvCallerName);
    }
    // Resolves the numeric ID to a name such as package:id/btnMute, so the message shows which
    // view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
