package ir.calrato.omidiptv.utility

/**
 * Told by BinaryFileWriter how far a download is, on the thread that downloads.
 */
interface ProgressCallback {
    /** progress is the share of the body written so far, from 0.0 to 1.0. */
    fun onProgress(progress: Double)

    /** Called once, after the whole body is written and the output is closed. */
    fun onCompleted()
}
