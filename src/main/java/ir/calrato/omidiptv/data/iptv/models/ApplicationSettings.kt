/*
 * Holds the application-wide settings as a Serializable value with mutable fields. Its
 * hand-written toString, equals and hashCode each cover all seven properties.
 */
package ir.calrato.omidiptv.data.iptv.models

import java.io.Serializable

data class ApplicationSettings(
    var applicationTitle: String,
    var applicationLogoUrl: String,
    var applicationHomeBackgroundUrl: String,
    var managerPassphrase: String,
    var signOutByManager: Boolean,
    var setServerAddressByManager: Boolean,
    var setNetworkInterfaceByManager: Boolean
) : Serializable {
    /**
     * Every value except applicationTitle is wrapped in single quotes, the three Booleans
     * included, and managerPassphrase is printed in full.
     */
    override fun toString(): String {
        return "ApplicationSettings{" +
                "applicationTitle=" + applicationTitle +
                ", applicationLogoUrl='" + applicationLogoUrl + '\'' +
                ", applicationHomeBackgroundUrl='" + applicationHomeBackgroundUrl + '\'' +
                ", managerPassphrase='" + managerPassphrase + '\'' +
                ", signOutByManager='" + signOutByManager + '\'' +
                ", setServerAddressByManager='" + setServerAddressByManager + '\'' +
                ", setNetworkInterfaceByManager='" + setNetworkInterfaceByManager + '\'' +
                '}'
    }

    /**
     * Compares the properties in declaration order and returns false at the first difference; an
     * object of any other type is never equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is ApplicationSettings) {
            return false
        }
        if (applicationTitle != other.applicationTitle) {
            return false
        }
        if (applicationLogoUrl != other.applicationLogoUrl) {
            return false
        }
        if (applicationHomeBackgroundUrl != other.applicationHomeBackgroundUrl) {
            return false
        }
        if (managerPassphrase != other.managerPassphrase) {
            return false
        }
        if (signOutByManager != other.signOutByManager) {
            return false
        }
        if (setServerAddressByManager != other.setServerAddressByManager) {
            return false
        }
        // Once all earlier fields have matched, this last comparison alone decides the result.
        return if (setNetworkInterfaceByManager != other.setNetworkInterfaceByManager) {
            false
        } else true
    }

    /**
     * Equal settings get equal hashes because the same seven fields are folded here. Since the
     * fields are var, changing one alters the hash of an instance already stored in a hash-based
     * collection.
     */
    override fun hashCode(): Int {
        var result = applicationTitle.hashCode()
        // The running result is multiplied by 31 before each field's hash is added, so field order
        // counts.
        result = 31 * result + applicationLogoUrl.hashCode()
        result = 31 * result + applicationHomeBackgroundUrl.hashCode()
        result = 31 * result + managerPassphrase.hashCode()
        result = 31 * result + signOutByManager.hashCode()
        result = 31 * result + setServerAddressByManager.hashCode()
        result = 31 * result + setNetworkInterfaceByManager.hashCode()
        return result
    }

    companion object {
        /**
         * Fixed version id for Java serialization; changing it makes instances serialized earlier
         * unreadable.
         */
        const val serialVersionUID = 727566175075960653L

        /**
         * Held on the companion object, so a single value starting at 1 is shared by all
         * instances.
         */
        var idCounter = 1L
    }
}
