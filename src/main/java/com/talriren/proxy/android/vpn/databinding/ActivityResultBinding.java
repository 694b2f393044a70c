// Written by hand in the form the view binding generator gives, for layout/activity_result.xml.
package com.talriren.proxy.android.vpn.databinding;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.talriren.proxy.android.vpn.R;

/**
 * Fields are final and set in the constructor, so a binding always points at the same views for
 * its whole life.
 */
public final class ActivityResultBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final Toolbar toolbar;
    public final ImageView ivResult;
    public final TextView tvResult;
    public final TextView tvHint;
    public final Button btnSpeed;
    public final FrameLayout layoutAd;

    /**
     * findViewById searches the whole tree under rootView, so ids must be unique in
     * activity_result or the first match found is the one bound.
     */
    private ActivityResultBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.toolbar = rootView.findViewById(R.id.toolbar);
        this.ivResult = rootView.findViewById(R.id.ivResult);
        this.tvResult = rootView.findViewById(R.id.tvResult);
        this.tvHint = rootView.findViewById(R.id.tvHint);
        this.btnSpeed = rootView.findViewById(R.id.btnSpeed);
        this.layoutAd = rootView.findViewById(R.id.layoutAd);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with a null parent and casts the root to LinearLayout; a different root type in the
     * layout throws ClassCastException here, while the screen is being created.
     */
    public static ActivityResultBinding inflate(LayoutInflater inflater) {
        return new ActivityResultBinding((LinearLayout) inflater.inflate(R.layout.activity_result, null, false));
    }
}
