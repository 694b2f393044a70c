// Written by hand in the form the view binding generator gives, for layout/item_server.xml.
package com.talriren.proxy.android.vpn.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.viewbinding.ViewBinding;

import com.talriren.proxy.android.vpn.R;

/**
 * The item layout is a lone CheckedTextView, so rootView and tvServer are the same view; setting
 * checked state or text on either changes the one row.
 */
public final class ItemServerBinding implements ViewBinding {
    private final CheckedTextView rootView;
    public final CheckedTextView tvServer;

    private ItemServerBinding(CheckedTextView rootView) {
        this.rootView = rootView;
        this.tvServer = rootView;
    }

    @Override
    public CheckedTextView getRoot() {
        return rootView;
    }

    /**
     * Pass false for attachToParent when a RecyclerView adapter inflates rows, since RecyclerView
     * adds the view itself; parent is still used to resolve layout params.
     */
    public static ItemServerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        CheckedTextView root = (CheckedTextView) inflater.inflate(R.layout.item_server, parent, false);
        if (attachToParent) parent.addView(root);
        return new ItemServerBinding(root);
    }
}
