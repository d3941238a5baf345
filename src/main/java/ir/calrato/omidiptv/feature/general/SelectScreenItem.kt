package ir.calrato.omidiptv.feature.general

/**
 * One choice of the select screen: id is what callers store and compare, label is what the user
 * sees. A data class, so a choice rebuilt with the same id and label counts as the same choice
 * when the screen marks the selected one.
 */
data class SelectScreenItem(
    val id: String,
    val label: String,
)
