package ir.calrato.omidiptv.utility

import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

/**
 * Copies a download's body into outputStream chunk by chunk, reporting after each chunk how much
 * of length has been written.
 */
class BinaryFileWriter(
    private val outputStream: OutputStream,
    private val progressCallback: ProgressCallback
) {
    @Throws(IOException::class)
    fun write(inputStream: InputStream, length: Long): Long {
        val buffer = ByteArray(CHUNK_SIZE)
        var written = 0L
        var read = inputStream.read(buffer)
        while (read != -1) {
            outputStream.write(buffer, 0, read)
            written += read
            // Without a Content-Length (length -1) there is no share to report.
            if (length > 0) {
                progressCallback.onProgress(written.toDouble() / length)
            }
            read = inputStream.read(buffer)
        }
        // Closed before onCompleted, so whoever is told the file is complete reads all of it.
        outputStream.close()
        progressCallback.onCompleted()
        return written
    }

    companion object {
        const val CHUNK_SIZE = 8192
    }
}
