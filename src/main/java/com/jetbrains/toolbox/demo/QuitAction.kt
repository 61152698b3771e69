/*
 * A suspend action that exits the program gracefully and hands over the owner window's statistics
 * manager.
 */
package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.exitGracefully
import kotlinx.coroutines.CoroutineScope

internal class QuitAction(
    private val owner: ToolboxWindow,
) : suspend (CoroutineScope) -> Unit {

    override suspend operator fun invoke(scope: CoroutineScope) {
        exitGracefully(owner.statisticsManager)
    }
}
