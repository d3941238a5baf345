/*
 * Downloads a file from the server through BinaryFileDownloader into memory, then checks the
 * bytes, their count and the progress that the ProgressCallback receives.
 */
package ir.calrato.omidiptv.utility

import ir.calrato.omidiptv.TestEnv
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.ByteArrayOutputStream

class BinaryFileDownloaderTest {
    @Test
    fun writesTheBodyReportingProgressFromItsLengthThenCompletion() {
        val shares = mutableListOf<Double>()
        var completedAfter = -1
        val callback = object : ProgressCallback {
            override fun onProgress(progress: Double) {
                shares.add(progress)
            }

            override fun onCompleted() {
                // Records how many progress calls came before completion, so the last check shows
                // that onCompleted came after all of them.
                completedAfter = shares.size
            }
        }
        val out = ByteArrayOutputStream()
        val written = BinaryFileDownloader(BinaryFileWriter(out, callback))
            .download("${TestEnv.address}/api/v1/client-apps/download?application=OMID_IPTV&type=ANDROID_TV&version=1.8.0")

        // The stand-in's 1.8.0 is 49152 bytes, sent with its Content-Length.
        assertEquals(49152L, written)
        assertEquals(49152, out.size())
        assertTrue(String(out.toByteArray(), 0, 64).startsWith("Stand-in APK of OMID_IPTV ANDROID_TV 1.8.0\n"))
        // Progress comes in more than one step, only rises and ends at exactly 1.0.
        assertTrue(shares.size > 1)
        assertEquals(shares.sorted(), shares)
        assertEquals(1.0, shares.last(), 0.0)
        assertEquals(shares.size, completedAfter)
    }
}
