package com.talriren.proxy.android.vpn.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.viewbinding.ViewBinding
import java.lang.reflect.ParameterizedType

/**
 * Base of every screen: inflates the binding named by the type argument, then runs initView,
 * initListener and initData in that order.
 */
abstract class BasicActivity<VB : ViewBinding> : AppCompatActivity() {
    lateinit var mBinding: VB

    /** This screen, as the Context and Activity that ads and connections are handed. */
    val activity: AppCompatActivity get() = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bindingClass = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<*>
        @Suppress("UNCHECKED_CAST")
        mBinding = bindingClass.getMethod("inflate", LayoutInflater::class.java).invoke(null, layoutInflater) as VB
        setContentView(mBinding.root)
        initView()
        initListener()
        initData()
    }

    open fun initView() {}

    open fun initListener() {}

    open fun initData() {}

    /** What a back press and the toolbar's navigation do. */
    open fun onSafetyBack() {
        finish()
    }

    @Deprecated("Back presses go through onSafetyBack")
    override fun onBackPressed() {
        onSafetyBack()
    }

    /** True while the screen is resumed, so an ad shown now is seen. */
    fun isInteractive(): Boolean = lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)

    /** Opens clz in place of this screen. */
    fun openActivity(clz: Class<out Activity>) {
        startActivity(Intent(this, clz))
        finish()
    }
}
