/*
 * Describes one IPTV playlist source with its address and optional credentials, usable with both
 * kotlinx.serialization and Java serialization.
 */
package ir.calrato.omidiptv.data.iptv.models

import kotlinx.serialization.Serializable

@Serializable
data class IptvM3uPlaylist(
    var id: Long = 0,
    var title: String,
    var address: String,
    var type: String? = null,
    var username: String? = null,
    var password: String? = null,
) : java.io.Serializable {

    companion object {

        /**
         * Compiles to a static field of the class, which is where Java serialization looks for its
         * version id.
         */
        const val serialVersionUID = 727566175075960653L
        var idCounter: Long = 1
    }

    /**
     * Null fields print as a quoted null, e.g. type='null'.
     */
    override fun toString(): String {
        val sb = StringBuilder("IptvM3uPlaylist{")
        sb.append("id=").append(id)
        sb.append(", title='").append(title).append('\'')
        sb.append(", address='").append(address).append('\'')
        sb.append(", type='").append(type).append('\'')
        sb.append(", username='").append(username).append('\'')
        sb.append(", password='").append(password).append('\'')
        sb.append('}')
        return sb.toString()
    }
}
