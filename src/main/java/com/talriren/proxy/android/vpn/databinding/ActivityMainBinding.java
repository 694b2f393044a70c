// Written by hand in the form the view binding generator gives, for layout/activity_main.xml.
package com.talriren.proxy.android.vpn.databinding;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.talriren.proxy.android.vpn.R;

/**
 * Holds the main screen's views as fields, found once after inflation; BasicActivity reaches the
 * static inflate below by reflection, so its name and single LayoutInflater parameter must stay as
 * they are.
 */
public final class ActivityMainBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final TextView tvServer;
    public final Button btnConnect;
    public final FrameLayout layoutAd;

    private ActivityMainBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.tvServer = rootView.findViewById(R.id.tvServer);
        this.btnConnect = rootView.findViewById(R.id.btnConnect);
        this.layoutAd = rootView.findViewById(R.id.layoutAd);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * The layout is inflated with no parent, so the root takes its size from setContentView; the
     * cast fails if activity_main's root is not a LinearLayout.
     */
    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        return new ActivityMainBinding((LinearLayout) inflater.inflate(R.layout.activity_main, null, false));
    }
}
