package views

/**
 * The projects list's initial scroll state.
 */
internal class ProjectsListStateInit : Function0<androidx.compose.foundation.lazy.LazyListState> {
    override fun invoke() = androidx.compose.foundation.lazy.LazyListState(0, 0)
}
