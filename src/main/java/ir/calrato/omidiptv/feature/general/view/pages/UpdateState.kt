/*
 * Enum of update stages, from start through download and install outcomes.
 */
package ir.calrato.omidiptv.feature.general.view.pages

enum class UpdateState {
    STARTING,
    REQUESTING_PERMISSIONS,
    DOWNLOADING,
    DOWNLOAD_FAILED,
    INSTALLING,
    INSTALL_FAILED,
    INSTALLED
}
