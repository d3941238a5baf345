/*
 * Immutable record of one playlist channel, its URL plus optional metadata.
 */
package ir.calrato.omidiptv.utility.m3u

data class M3uEntry(
    val url: String,
    val duration: Int?,
    val title: String?,
    val logo: String?,
    val id: String?,
    val groupTitle: String?
)
