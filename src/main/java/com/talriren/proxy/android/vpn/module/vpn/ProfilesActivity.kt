/*
 * Shows the server list in a RecyclerView with a native ad beside it. Tapping through the
 * adapter's callback closes the screen directly, while the toolbar and safety back go through the
 * PAGE_OUT interstitial first.
 */
package com.talriren.proxy.android.vpn.module.vpn

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ads.AdLoader
import app.ads.InterstitialAdLoader
import app.vpn.ui.ServerAdapter
import com.talriren.proxy.android.vpn.base.BasicActivity
import com.talriren.proxy.android.vpn.databinding.ActivityProfilesBinding
import com.talriren.proxy.android.vpn.utils.dpToPx

class ProfilesActivity : BasicActivity<ActivityProfilesBinding>() {

    override fun initListener() {
        super.initListener()
        // The toolbar's up arrow takes the same ad-gated exit as back.
        mBinding.toolbar.setNavigationOnClickListener { onSafetyBack() }
    }

    override fun initView() {
        super.initView()
        initAdapter()
        // init is called before bind, so the slot starts loading before it is attached to
        // layoutAd.
        AdLoader.getOrCreate("NA_SERVERS").init()
            .bind(mBinding.layoutAd, true) { isInteractive() }
    }

    override fun onSafetyBack() {
        // super.onSafetyBack runs only from the ad's completion block, so leaving waits for the
        // interstitial.
        InterstitialAdLoader.getOrCreate("PAGE_OUT").show(activity) {
            super.onSafetyBack()
        }
    }

    private fun initAdapter() {
        mBinding.rv.adapter = ServerAdapter {
            // Called from the adapter's callback, this finish skips the PAGE_OUT ad that
            // onSafetyBack shows.
            finish()
        }
        mBinding.rv.layoutManager = LinearLayoutManager(activity)
        mBinding.rv.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // Every row gets a 15 dp gap below it, converted to pixels for the current
                // display, and no other offsets.
                outRect.set(0, 0, 0, dpToPx(activity, 15f))
            }
        })
    }
}
