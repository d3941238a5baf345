/*
 * Enum of three permission outcomes; it carries no data or behaviour.
 */
package ir.calrato.omidiptv.feature.general.view.pages

enum class PermissionStatus {
    Granted,
    NotPermitted,
    NotToDetect,
}
