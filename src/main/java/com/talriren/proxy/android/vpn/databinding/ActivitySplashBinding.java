// Written by hand in the form the view binding generator gives, for layout/activity_splash.xml.
package com.talriren.proxy.android.vpn.databinding;

import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.talriren.proxy.android.vpn.R;

/**
 * Binds the splash layout's tvName and seekbar, the only two views looked up in it.
 */
public final class ActivitySplashBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final TextView tvName;
    public final SeekBar seekbar;

    private ActivitySplashBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.tvName = rootView.findViewById(R.id.tvName);
        this.seekbar = rootView.findViewById(R.id.seekbar);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * BasicActivity calls this through reflection and passes the root to setContentView, so
     * renaming or changing the parameters breaks the screen at runtime, not at compile time.
     */
    public static ActivitySplashBinding inflate(LayoutInflater inflater) {
        return new ActivitySplashBinding((LinearLayout) inflater.inflate(R.layout.activity_splash, null, false));
    }
}
