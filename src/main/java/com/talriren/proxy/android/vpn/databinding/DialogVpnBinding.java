// Written by hand in the form the view binding generator gives, for layout/dialog_vpn.xml.
package com.talriren.proxy.android.vpn.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.talriren.proxy.android.vpn.R;

/**
 * Binds the dialog's tvCount and its two buttons; unlike the Activity bindings, its inflate takes
 * a parent and an attach flag, so BasicActivity's lookup of inflate(LayoutInflater) would not find
 * it.
 */
public final class DialogVpnBinding implements ViewBinding {
    private final ConstraintLayout rootView;
    public final TextView tvCount;
    public final Button btnSubmit;
    public final Button btnClose;

    private DialogVpnBinding(ConstraintLayout rootView) {
        this.rootView = rootView;
        this.tvCount = rootView.findViewById(R.id.tvCount);
        this.btnSubmit = rootView.findViewById(R.id.btnSubmit);
        this.btnClose = rootView.findViewById(R.id.btnClose);
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates against parent so the root's layout attributes are resolved, then adds it only when
     * attachToParent is true; parent must be non-null in that case, or addView throws.
     */
    public static DialogVpnBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        ConstraintLayout root = (ConstraintLayout) inflater.inflate(R.layout.dialog_vpn, parent, false);
        if (attachToParent) parent.addView(root);
        return new DialogVpnBinding(root);
    }
}
