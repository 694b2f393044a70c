package com.talriren.proxy.android.vpn.module.vpn

/** The step that ProcessActivity runs: a scan step, then the step it leads to. */
enum class Steps {
    StepNone, StepConnectScan, StepConnect, StepDisconnectScan, StepDisconnect, StepSpeedScan, StepSpeed
}
