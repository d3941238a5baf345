package ir.calrato.omidiptv.feature.general.view.components

import ir.calrato.omidiptv.feature.general.dataholder.AutoDiscoveryDestination

// Content type for each list item; every item shares the same (null) type.
class AutoDiscoveryItemContentType(
    private val items: List<AutoDiscoveryDestination>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Out-of-range indices still throw here, although the looked-up item is discarded.
        items[index]
        return null
    }
}
