package com.talriren.proxy.android.vpn.module.vpn

import app.ads.AdLoader
import ads.PageAdLoader
import com.talriren.proxy.android.vpn.R
import com.talriren.proxy.android.vpn.base.BasicActivity
import com.talriren.proxy.android.vpn.databinding.ActivityResultBinding
import com.talriren.proxy.android.vpn.utils.selectValue
import common.onClick
import app.vpn.ui.VpnState

/**
 * Result page shown after a connection attempt; icon, title and hint all follow
 * VpnState.isRestored().
 */
class ResultActivity : BasicActivity<ActivityResultBinding>() {
    override fun initListener() {
        super.initListener()
        mBinding.toolbar.setNavigationOnClickListener { onSafetyBack() }
        mBinding.btnSpeed.onClick {
            // The page closes after starting the speed-scan step, so going back from there doesn't
            // return here.
            ProcessActivity.start(hostActivity, Steps.StepSpeedScan)
            finish()
        }
    }

    override fun initView() {
        super.initView()
        // Reconnecting and pending flags are cleared whenever this page opens, whether or not the
        // connection was restored.
        VpnState.setReconnecting(false)
        VpnState.setPending(false)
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
        AdLoader.of("NA_RESULT").request().attachTo(mBinding.layoutAd, false) { canShowAd() }
    }

    override fun onSafetyBack() {
        // Back goes through the PAGE_OUT page ad, with the default back handling passed as its
        // callback.
        PageAdLoader.of("PAGE_OUT").showPage(hostActivity) { super.onSafetyBack() }
    }
}
