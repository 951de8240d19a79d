/*
 * Binds the main screen layout, whose root is a FrameLayout, to its barber login button, customer
 * login button and language change image button. The inflate overloads inflate that layout and
 * pass the root to bind, which finds all three children or throws. The resulting object only holds
 * references and adds no behaviour of its own.
 */
package com.ralmelor.trackbarber.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralmelor.trackbarber.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button btnBarberLogin;

  @NonNull
  public final ImageButton btnChangeLangMain;

  @NonNull
  public final Button btnCustomerLogin;

  private ActivityMainBinding(@NonNull FrameLayout rootView, @NonNull Button btnBarberLogin,
      @NonNull ImageButton btnChangeLangMain, @NonNull Button btnCustomerLogin) {
    this.rootView = rootView;
    this.btnBarberLogin = btnBarberLogin;
    this.btnChangeLangMain = btnChangeLangMain;
    this.btnCustomerLogin = btnCustomerLogin;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is inflated without container layout params and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflated root as the return value for bind. The parent, if any, supplies
    // layout params, and is attached to only when asked. attachToParent true with a null parent
    // throws at addView.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    // Checks run in declaration order, and id always holds the ID of the view being checked, so
    // the first missing one is the one reported.
    missingId: {
      id = R.id.btnBarberLogin;
      Button btnBarberLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnBarberLogin == null) {
        break missingId;
      }

      id = R.id.btnChangeLangMain;
      ImageButton btnChangeLangMain = ViewBindings.findChildViewById(rootView, id);
      if (btnChangeLangMain == null) {
        break missingId;
      }

      id = R.id.btnCustomerLogin;
      Button btnCustomerLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnCustomerLogin == null) {
        break missingId;
      }

      // Requires the root to be a FrameLayout, or the cast throws a ClassCastException.
      return new ActivityMainBinding((FrameLayout) rootView, btnBarberLogin, btnChangeLangMain,
          btnCustomerLogin);
    }
    // Converts the failing ID to its resource name, e.g. package:id/btnCustomerLogin, for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
