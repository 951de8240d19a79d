/*
 * Turns the activity_barber_auth layout into one object with a final, typed field for each of
 * twelve child views plus the ConstraintLayout root. Callers either use inflate, which builds the
 * view tree and passes it to bind, or call bind on a tree they already have. bind is the only way
 * to reach the private constructor, and it throws rather than return when any listed view is
 * absent, so no public field of a returned instance is null.
 */
package com.ralmelor.trackbarber.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralmelor.trackbarber.R;

public final class ActivityBarberAuthBinding implements ViewBinding {
    public final ImageButton btnBack;
    public final Button btnMainAction;
    public final CheckBox cbRememberMe;
    public final EditText etEmail;
    public final EditText etFullName;
    public final EditText etPassword;
    public final EditText etPhone;
    public final ImageView imgShopLogo;
    /**
     * Private and exposed through getRoot; typed ConstraintLayout because bind casts the root to
     * that class.
     */
    private final ConstraintLayout rootView;
    public final TextView tvPrivacy;
    public final TextView tvSwitchMode;
    public final TextView tvTerms;
    public final TextView tvTitle;

    /**
     * Only stores references; every lookup and null check happens in bind before this runs.
     */
    private ActivityBarberAuthBinding(ConstraintLayout rootView, ImageButton btnBack, Button btnMainAction, CheckBox cbRememberMe, EditText etEmail, EditText etFullName, EditText etPassword, EditText etPhone, ImageView imgShopLogo, TextView tvPrivacy, TextView tvSwitchMode, TextView tvTerms, TextView tvTitle) {
        this.rootView = rootView;
        this.btnBack = btnBack;
        this.btnMainAction = btnMainAction;
        this.cbRememberMe = cbRememberMe;
        this.etEmail = etEmail;
        this.etFullName = etFullName;
        this.etPassword = etPassword;
        this.etPhone = etPhone;
        this.imgShopLogo = imgShopLogo;
        this.tvPrivacy = tvPrivacy;
        this.tvSwitchMode = tvSwitchMode;
        this.tvTerms = tvTerms;
        this.tvTitle = tvTitle;
    }

    @Override // androidx.viewbinding.ViewBinding
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    /**
     * Uses no parent, so the root is left detached and gets no layout parameters from a container.
     */
    public static ActivityBarberAuthBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The layout is always inflated with attach false and added afterwards, so the inflater
     * returns the layout's own root rather than the parent, which is the view bind must search.
     * When attachToParent is true, parent must be non-null because addView is called on it.
     */
    public static ActivityBarberAuthBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_barber_auth, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Each id is looked up beneath view in a fixed order, nested so one null ends the search. id
     * is reassigned before each lookup, so after a failure it holds the id not found: with btnBack
     * and btnMainAction present but cbRememberMe absent, the exception names the cbRememberMe
     * resource. A view of the wrong class under a listed id fails its cast with ClassCastException
     * instead.
     */
    public static ActivityBarberAuthBinding bind(View view) {
        int id = R.id.btnBack;
        ImageButton btnBack = (ImageButton) ViewBindings.findChildViewById(view, id);
        if (btnBack != null) {
            id = R.id.btnMainAction;
            Button btnMainAction = (Button) ViewBindings.findChildViewById(view, id);
            if (btnMainAction != null) {
                id = R.id.cbRememberMe;
                CheckBox cbRememberMe = (CheckBox) ViewBindings.findChildViewById(view, id);
                if (cbRememberMe != null) {
                    id = R.id.etEmail;
                    EditText etEmail = (EditText) ViewBindings.findChildViewById(view, id);
                    if (etEmail != null) {
                        id = R.id.etFullName;
                        EditText etFullName = (EditText) ViewBindings.findChildViewById(view, id);
                        if (etFullName != null) {
                            id = R.id.etPassword;
                            EditText etPassword = (EditText) ViewBindings.findChildViewById(view, id);
                            if (etPassword != null) {
                                id = R.id.etPhone;
                                EditText etPhone = (EditText) ViewBindings.findChildViewById(view, id);
                                if (etPhone != null) {
                                    id = R.id.imgShopLogo;
                                    ImageView imgShopLogo = (ImageView) ViewBindings.findChildViewById(view, id);
                                    if (imgShopLogo != null) {
                                        id = R.id.tvPrivacy;
                                        TextView tvPrivacy = (TextView) ViewBindings.findChildViewById(view, id);
                                        if (tvPrivacy != null) {
                                            id = R.id.tvSwitchMode;
                                            TextView tvSwitchMode = (TextView) ViewBindings.findChildViewById(view, id);
                                            if (tvSwitchMode != null) {
                                                id = R.id.tvTerms;
                                                TextView tvTerms = (TextView) ViewBindings.findChildViewById(view, id);
                                                if (tvTerms != null) {
                                                    id = R.id.tvTitle;
                                                    TextView tvTitle = (TextView) ViewBindings.findChildViewById(view, id);
                                                    if (tvTitle != null) {
                                                        // Reached only after all twelve lookups succeed; the
                                                        // layout's root must be a ConstraintLayout or this
                                                        // cast throws.
                                                        return new ActivityBarberAuthBinding((ConstraintLayout) view, btnBack, btnMainAction, cbRememberMe, etEmail, etFullName, etPassword, etPhone, imgShopLogo, tvPrivacy, tvSwitchMode, tvTerms, tvTitle);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the int id back into its resource name for a readable message;
        // only the first missing view is reported.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
