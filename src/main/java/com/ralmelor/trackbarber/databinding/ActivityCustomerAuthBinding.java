/*
 * Binds the activity_customer_auth layout to final, typed fields for eight child views and a
 * ScrollView root. inflate builds the tree and hands it to bind, which resolves every id and
 * builds the object through the private constructor only when all are present, throwing otherwise.
 */
package com.ralmelor.trackbarber.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralmelor.trackbarber.R;

public final class ActivityCustomerAuthBinding implements ViewBinding {
    public final ImageButton btnBack;
    public final Button btnCustAction;
    public final ImageButton btnScanQR;
    public final EditText etCustName;
    public final EditText etCustPassword;
    public final EditText etShopCode;
    /**
     * Typed ScrollView because bind casts the root to that class.
     */
    private final ScrollView rootView;
    public final TextView tvPrivacy;
    public final TextView tvTerms;

    private ActivityCustomerAuthBinding(ScrollView rootView, ImageButton btnBack, Button btnCustAction, ImageButton btnScanQR, EditText etCustName, EditText etCustPassword, EditText etShopCode, TextView tvPrivacy, TextView tvTerms) {
        this.rootView = rootView;
        this.btnBack = btnBack;
        this.btnCustAction = btnCustAction;
        this.btnScanQR = btnScanQR;
        this.etCustName = etCustName;
        this.etCustPassword = etCustPassword;
        this.etShopCode = etShopCode;
        this.tvPrivacy = tvPrivacy;
        this.tvTerms = tvTerms;
    }

    @Override // androidx.viewbinding.ViewBinding
    public ScrollView getRoot() {
        return this.rootView;
    }

    /**
     * Inflates without a parent, so the root stays detached.
     */
    public static ActivityCustomerAuthBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Attach is always false during inflation so root is the layout's own view; it is added to
     * parent by hand, which must then be non-null.
     */
    public static ActivityCustomerAuthBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_customer_auth, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Resolves eight ids in a fixed order, nested so the first null ends the search. id is updated
     * before each lookup, so with btnBack found but btnCustAction missing the exception names
     * btnCustAction. A wrong view class under one of these ids throws ClassCastException at its
     * cast.
     */
    public static ActivityCustomerAuthBinding bind(View view) {
        int id = R.id.btnBack;
        ImageButton btnBack = (ImageButton) ViewBindings.findChildViewById(view, id);
        if (btnBack != null) {
            id = R.id.btnCustAction;
            Button btnCustAction = (Button) ViewBindings.findChildViewById(view, id);
            if (btnCustAction != null) {
                id = R.id.btnScanQR;
                ImageButton btnScanQR = (ImageButton) ViewBindings.findChildViewById(view, id);
                if (btnScanQR != null) {
                    id = R.id.etCustName;
                    EditText etCustName = (EditText) ViewBindings.findChildViewById(view, id);
                    if (etCustName != null) {
                        id = R.id.etCustPassword;
                        EditText etCustPassword = (EditText) ViewBindings.findChildViewById(view, id);
                        if (etCustPassword != null) {
                            id = R.id.etShopCode;
                            EditText etShopCode = (EditText) ViewBindings.findChildViewById(view, id);
                            if (etShopCode != null) {
                                id = R.id.tvPrivacy;
                                TextView tvPrivacy = (TextView) ViewBindings.findChildViewById(view, id);
                                if (tvPrivacy != null) {
                                    id = R.id.tvTerms;
                                    TextView tvTerms = (TextView) ViewBindings.findChildViewById(view, id);
                                    if (tvTerms != null) {
                                        // Runs only after all eight lookups succeed; the root must
                                        // be a ScrollView for this cast to succeed.
                                        return new ActivityCustomerAuthBinding((ScrollView) view, btnBack, btnCustAction, btnScanQR, etCustName, etCustPassword, etShopCode, tvPrivacy, tvTerms);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName gives the readable name of the id that failed, the only one reported.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
