/*
 * Shows the outcome of a VPN connection attempt. initView clears the reconnecting and pending
 * flags on VpnState, then reads isRestored once and uses it to choose the image, title and hint.
 * The toolbar arrow and the back action both go through onSafetyBack, which shows the PAGE_OUT
 * interstitial before leaving. The speed button hands off to ProcessActivity with the speed-scan
 * step.
 */
package com.talriren.proxy.android.vpn.module.vpn

import app.ads.AdLoader
import app.ads.InterstitialAdLoader
import com.talriren.proxy.android.vpn.R
import com.talriren.proxy.android.vpn.base.BasicActivity
import com.talriren.proxy.android.vpn.databinding.ActivityResultBinding
import com.talriren.proxy.android.vpn.utils.selectValue
import app.vpn.ui.VpnState.INSTANCE as VpnState

class ResultActivity : BasicActivity<ActivityResultBinding>() {
    override fun initListener() {
        super.initListener()
        mBinding.toolbar.setNavigationOnClickListener { onSafetyBack() }
        mBinding.btnSpeed.setOnClickListener {
            ProcessActivity.startProcess(activity, Steps.StepSpeedScan)
            // finish removes this screen, so leaving the speed scan does not come back to the
            // result.
            finish()
        }
    }

    override fun initView() {
        super.initView()
        VpnState.setReconnecting(false)
        VpnState.setPending(false)
        // succeed is read once, so the image and both texts always agree.
        val succeed = VpnState.isRestored()
        mBinding.ivResult.setImageResource(
            selectValue(
                succeed,
                R.mipmap.ic_result_s,
                R.mipmap.ic_result_f
            )
        )
        mBinding.tvResult.setText(
            getString(
                selectValue(
                    succeed,
                    R.string.connection_succeed,
                    R.string.connection_failed
                )
            )
        )
        mBinding.tvHint.setText(
            getString(
                selectValue(
                    succeed,
                    R.string.connection_succeed_hint,
                    R.string.connection_failed_hint
                )
            )
        )
        AdLoader.getOrCreate("NA_RESULT").init().bind(mBinding.layoutAd, false) { isInteractive() }
    }

    override fun onSafetyBack() {
        InterstitialAdLoader.getOrCreate("PAGE_OUT").show(activity) { super.onSafetyBack() }
    }
}
