package views

/**
 * Инициализация состояния списка проектов.
 */
internal class ProjectsListStateInit : Function0<androidx.compose.foundation.lazy.LazyListState> {
    override fun invoke() = androidx.compose.foundation.lazy.LazyListState(0, 0)
}
