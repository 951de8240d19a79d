/*
 * Binds the activity_barber_dashboard layout to final, typed fields for ten child views and its
 * LinearLayout root. inflate creates the tree and delegates to bind, which resolves every id and
 * either builds the object through the private constructor or throws, so a returned instance has
 * no null field. Three buttons are typed AppCompatButton and two plain Button, matching the
 * classes bind casts them to.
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

import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralmelor.trackbarber.R;

public final class ActivityBarberDashboardBinding implements ViewBinding {
    public final AppCompatButton btnAddManual;
    public final AppCompatButton btnBackToMain;
    /**
     * Filled from the id btn_delete_account, whose name differs from this field's, so renaming the
     * id in the layout means changing the lookup in bind.
     */
    public final Button btnDeleteAccount;
    public final Button btnLogout;
    public final AppCompatButton btnNextCustomer;
    public final ImageButton btnShowMyQR;
    public final ImageView imgShopLogo;
    public final ListView lvCustomers;
    /**
     * Typed LinearLayout because bind casts the root to that class.
     */
    private final LinearLayout rootView;
    public final TextView tvQueueCount;
    public final TextView tvShopCode;

    private ActivityBarberDashboardBinding(LinearLayout rootView, AppCompatButton btnAddManual, AppCompatButton btnBackToMain, Button btnDeleteAccount, Button btnLogout, AppCompatButton btnNextCustomer, ImageButton btnShowMyQR, ImageView imgShopLogo, ListView lvCustomers, TextView tvQueueCount, TextView tvShopCode) {
        this.rootView = rootView;
        this.btnAddManual = btnAddManual;
        this.btnBackToMain = btnBackToMain;
        this.btnDeleteAccount = btnDeleteAccount;
        this.btnLogout = btnLogout;
        this.btnNextCustomer = btnNextCustomer;
        this.btnShowMyQR = btnShowMyQR;
        this.imgShopLogo = imgShopLogo;
        this.lvCustomers = lvCustomers;
        this.tvQueueCount = tvQueueCount;
        this.tvShopCode = tvShopCode;
    }

    @Override // androidx.viewbinding.ViewBinding
    public LinearLayout getRoot() {
        return this.rootView;
    }

    /**
     * Inflates with no parent, leaving the root detached and without a container's layout
     * parameters.
     */
    public static ActivityBarberDashboardBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflating with attach false and adding by hand keeps root pointing at the layout itself, not
     * at parent. parent must be non-null whenever attachToParent is true, since addView is called
     * on it.
     */
    public static ActivityBarberDashboardBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_barber_dashboard, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks up ten ids in a fixed order, nested so the first null stops the search. id always
     * holds the most recent lookup, so if btnAddManual and btnBackToMain exist but
     * btn_delete_account does not, the exception names btn_delete_account. A view of the wrong
     * class under one of these ids throws ClassCastException at its cast.
     */
    public static ActivityBarberDashboardBinding bind(View view) {
        int id = R.id.btnAddManual;
        AppCompatButton btnAddManual = (AppCompatButton) ViewBindings.findChildViewById(view, id);
        if (btnAddManual != null) {
            id = R.id.btnBackToMain;
            AppCompatButton btnBackToMain = (AppCompatButton) ViewBindings.findChildViewById(view, id);
            if (btnBackToMain != null) {
                id = R.id.btn_delete_account;
                Button btnDeleteAccount = (Button) ViewBindings.findChildViewById(view, id);
                if (btnDeleteAccount != null) {
                    id = R.id.btnLogout;
                    Button btnLogout = (Button) ViewBindings.findChildViewById(view, id);
                    if (btnLogout != null) {
                        id = R.id.btnNextCustomer;
                        AppCompatButton btnNextCustomer = (AppCompatButton) ViewBindings.findChildViewById(view, id);
                        if (btnNextCustomer != null) {
                            id = R.id.btnShowMyQR;
                            ImageButton btnShowMyQR = (ImageButton) ViewBindings.findChildViewById(view, id);
                            if (btnShowMyQR != null) {
                                id = R.id.imgShopLogo;
                                ImageView imgShopLogo = (ImageView) ViewBindings.findChildViewById(view, id);
                                if (imgShopLogo != null) {
                                    id = R.id.lvCustomers;
                                    ListView lvCustomers = (ListView) ViewBindings.findChildViewById(view, id);
                                    if (lvCustomers != null) {
                                        id = R.id.tvQueueCount;
                                        TextView tvQueueCount = (TextView) ViewBindings.findChildViewById(view, id);
                                        if (tvQueueCount != null) {
                                            id = R.id.tvShopCode;
                                            TextView tvShopCode = (TextView) ViewBindings.findChildViewById(view, id);
                                            if (tvShopCode != null) {
                                                // Reached only when all ten views were found; the
                                                // layout's root must be a LinearLayout for this cast
                                                // to succeed.
                                                return new ActivityBarberDashboardBinding((LinearLayout) view, btnAddManual, btnBackToMain, btnDeleteAccount, btnLogout, btnNextCustomer, btnShowMyQR, imgShopLogo, lvCustomers, tvQueueCount, tvShopCode);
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
        // Converts the failing int id to its resource name so the message names the missing view.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
