// Written by hand in the form the view binding generator gives, for layout/activity_profiles.xml.
package com.talriren.proxy.android.vpn.databinding;

import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.talriren.proxy.android.vpn.R;

/**
 * rv is the RecyclerView for the rows and layoutAd the FrameLayout an ad can be placed in;
 * AdLoader.show empties such a container with removeAllViews before adding its ad view.
 */
public final class ActivityProfilesBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final Toolbar toolbar;
    public final RecyclerView rv;
    public final FrameLayout layoutAd;

    private ActivityProfilesBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.toolbar = rootView.findViewById(R.id.toolbar);
        this.rv = rootView.findViewById(R.id.rv);
        this.layoutAd = rootView.findViewById(R.id.layoutAd);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Same contract as the other screen bindings: a static inflate taking only a LayoutInflater,
     * which BasicActivity looks up by name, and no parent, so setContentView sizes the root.
     */
    public static ActivityProfilesBinding inflate(LayoutInflater inflater) {
        return new ActivityProfilesBinding((LinearLayout) inflater.inflate(R.layout.activity_profiles, null, false));
    }
}
