package common

/**
 * What PageTimer reports: progress in percent on each tick, then the end of the count.
 */
interface PageTimerCallback {
    fun onProgress(progress: Float)

    fun onFinished()
}
