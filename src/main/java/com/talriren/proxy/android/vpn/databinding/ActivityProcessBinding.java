// Written by hand in the form the view binding generator gives, for layout/activity_process.xml.
package com.talriren.proxy.android.vpn.databinding;

import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.talriren.proxy.android.vpn.R;

/**
 * Binds the process screen's toolbar, pic, tvStatus and layoutAd; the constructor is private, so
 * inflate is the only way to get one.
 */
public final class ActivityProcessBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final Toolbar toolbar;
    public final ImageView pic;
    public final TextView tvStatus;
    public final FrameLayout layoutAd;

    /**
     * Each lookup runs once here; an id missing from activity_process leaves its field null, and
     * the failure shows only when a screen touches that field.
     */
    private ActivityProcessBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.toolbar = rootView.findViewById(R.id.toolbar);
        this.pic = rootView.findViewById(R.id.pic);
        this.tvStatus = rootView.findViewById(R.id.tvStatus);
        this.layoutAd = rootView.findViewById(R.id.layoutAd);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * The LinearLayout built here is what getRoot returns and what BasicActivity hands to
     * setContentView.
     */
    public static ActivityProcessBinding inflate(LayoutInflater inflater) {
        return new ActivityProcessBinding((LinearLayout) inflater.inflate(R.layout.activity_process, null, false));
    }
}
