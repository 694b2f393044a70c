// Written by hand in the form the view binding generator gives, for layout/activity_speed.xml.
package com.talriren.proxy.android.vpn.databinding;

import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.talriren.proxy.android.vpn.R;

/**
 * Binds the speed screen's toolbar, the tvDownload and tvUpload texts and the layoutAd container.
 */
public final class ActivitySpeedBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final Toolbar toolbar;
    public final TextView tvDownload;
    public final TextView tvUpload;
    public final FrameLayout layoutAd;

    /**
     * Looks each view up once; later code reads the fields instead of searching the tree again,
     * and a missing id shows up as a null field.
     */
    private ActivitySpeedBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.toolbar = rootView.findViewById(R.id.toolbar);
        this.tvDownload = rootView.findViewById(R.id.tvDownload);
        this.tvUpload = rootView.findViewById(R.id.tvUpload);
        this.layoutAd = rootView.findViewById(R.id.layoutAd);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Like every Activity binding here, inflate takes only the LayoutInflater, which is the
     * signature BasicActivity.onCreate looks up by reflection.
     */
    public static ActivitySpeedBinding inflate(LayoutInflater inflater) {
        return new ActivitySpeedBinding((LinearLayout) inflater.inflate(R.layout.activity_speed, null, false));
    }
}
