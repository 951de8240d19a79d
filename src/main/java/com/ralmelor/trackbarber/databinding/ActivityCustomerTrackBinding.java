/*
 * Ties the views of the customer tracking screen to typed fields, so callers reach the back
 * button, change-barber text, main action button, barber logo, queue list, empty-queue text, top
 * status and wait count without looking them up by ID. A caller either inflates the layout through
 * an inflate overload, which passes the new root to bind, or hands an existing root straight to
 * bind. bind finds each required child once and then either returns a binding holding all of them
 * or throws, naming the first child it could not find.
 */
package com.ralmelor.trackbarber.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralmelor.trackbarber.R;

/**
 * Instances never change after construction, and the private constructor is reached only from bind
 * once every required view has been found, so no field is ever null.
 */
public final class ActivityCustomerTrackBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final TextView btnChangeBarber;

  @NonNull
  public final Button btnMainAction;

  @NonNull
  public final ImageView imgBarberLogo;

  @NonNull
  public final ListView lvQueue;

  @NonNull
  public final TextView tvEmptyQueue;

  @NonNull
  public final TextView tvTopStatus;

  @NonNull
  public final TextView tvWaitCount;

  private ActivityCustomerTrackBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnBack,
      @NonNull TextView btnChangeBarber, @NonNull Button btnMainAction,
      @NonNull ImageView imgBarberLogo, @NonNull ListView lvQueue,
      @NonNull TextView tvEmptyQueue, @NonNull TextView tvTopStatus, @NonNull TextView tvWaitCount) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnChangeBarber = btnChangeBarber;
    this.btnMainAction = btnMainAction;
    this.imgBarberLogo = imgBarberLogo;
    this.lvQueue = lvQueue;
    this.tvEmptyQueue = tvEmptyQueue;
    this.tvTopStatus = tvTopStatus;
    this.tvWaitCount = tvWaitCount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCustomerTrackBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and stays
    // detached; the caller must place getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCustomerTrackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root. Passing
    // false makes inflate return the inflated root rather than the parent, which is the view bind
    // must search. When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    View root = inflater.inflate(R.layout.activity_customer_track, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCustomerTrackBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    // id is set before each lookup, so a break carries the ID that just failed. The fixed order of
    // the checks decides which ID is reported when several views are missing.
    missingId: {
      id = R.id.btnBack;
      // The result is cast to the declared type on assignment, so a view with this ID but a
      // different class fails with a ClassCastException rather than a null.
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnChangeBarber;
      TextView btnChangeBarber = ViewBindings.findChildViewById(rootView, id);
      if (btnChangeBarber == null) {
        break missingId;
      }

      id = R.id.btnMainAction;
      Button btnMainAction = ViewBindings.findChildViewById(rootView, id);
      if (btnMainAction == null) {
        break missingId;
      }

      id = R.id.imgBarberLogo;
      ImageView imgBarberLogo = ViewBindings.findChildViewById(rootView, id);
      if (imgBarberLogo == null) {
        break missingId;
      }

      id = R.id.lvQueue;
      ListView lvQueue = ViewBindings.findChildViewById(rootView, id);
      if (lvQueue == null) {
        break missingId;
      }

      id = R.id.tvEmptyQueue;
      TextView tvEmptyQueue = ViewBindings.findChildViewById(rootView, id);
      if (tvEmptyQueue == null) {
        break missingId;
      }

      id = R.id.tvTopStatus;
      TextView tvTopStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvTopStatus == null) {
        break missingId;
      }

      id = R.id.tvWaitCount;
      TextView tvWaitCount = ViewBindings.findChildViewById(rootView, id);
      if (tvWaitCount == null) {
        break missingId;
      }

      // The layout's root must be a LinearLayout; any other root class fails at this cast with a
      // ClassCastException.
      return new ActivityCustomerTrackBinding((LinearLayout) rootView, btnBack, btnChangeBarber,
          btnMainAction, imgBarberLogo, lvQueue, tvEmptyQueue, tvTopStatus, tvWaitCount);
    }
    // getResourceName turns the numeric ID back into its full name, in the form
    // package:id/btnBack, so the exception names the view in readable form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
