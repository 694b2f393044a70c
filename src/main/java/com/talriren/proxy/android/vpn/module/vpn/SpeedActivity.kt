/*
 * Displays the latest download and upload speeds by observing downloadSpeed and uploadSpeed on
 * MainActivity's companion. This activity is the lifecycle owner, so the text views stop updating
 * once it is destroyed. Leaving goes through the same PAGE_OUT interstitial as the result screen.
 */
package com.talriren.proxy.android.vpn.module.vpn

import app.ads.AdLoader
import app.ads.InterstitialAdLoader
import com.talriren.proxy.android.vpn.base.BasicActivity
import com.talriren.proxy.android.vpn.databinding.ActivitySpeedBinding
import com.talriren.proxy.android.vpn.module.common.MainActivity

class SpeedActivity : BasicActivity<ActivitySpeedBinding>() {
    override fun initListener() {
        super.initListener()
        mBinding.toolbar.setNavigationOnClickListener { onSafetyBack() }
        MainActivity.apply {
            downloadSpeed.observe(this@SpeedActivity) { mBinding.tvDownload.text = it }
            uploadSpeed.observe(this@SpeedActivity) { mBinding.tvUpload.text = it }
        }
    }

    override fun initView() {
        super.initView()
        AdLoader.getOrCreate("NA_RESULT").bind(mBinding.layoutAd, false) { isInteractive() }
    }

    override fun onSafetyBack() {
        InterstitialAdLoader.getOrCreate("PAGE_OUT").show(activity) { super.onSafetyBack() }
    }
}
