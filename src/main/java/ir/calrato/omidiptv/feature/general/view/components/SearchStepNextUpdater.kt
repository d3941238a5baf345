package ir.calrato.omidiptv.feature.general.view.components

class SearchStepNextUpdater(private val viewModel: AutoDiscoveryViewModel) {

    fun update() {
        viewModel.step = 4
        viewModel.cancellingSearch = false
        // Clearing first makes resolvedIps a copy of the service's current list rather than
        // appending to earlier results.
        viewModel.resolvedIps.clear()
        viewModel.autoDiscoveryService.getResolvedIps().forEach { viewModel.resolvedIps.add(it) }
    }
}
