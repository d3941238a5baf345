package ir.calrato.omidiptv.utility

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Fetches a URL with a plain GET and hands its body, with the length the server declares, to
 * binaryFileWriter.
 */
class BinaryFileDownloader(
    private val binaryFileWriter: BinaryFileWriter
) {
    /**
     * Blocks until the whole body is written, so call it off the main thread. An error status
     * throws from getInputStream, so an error page is never written as the file.
     */
    @Throws(IOException::class)
    fun download(url: String): Long {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            return connection.inputStream.use { input ->
                binaryFileWriter.write(input, connection.contentLengthLong)
            }
        } finally {
            connection.disconnect()
        }
    }
}
