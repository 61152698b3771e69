/*
 * Handles each license-agreement request by navigating to the license agreement screen for the
 * given tool and item.
 */
package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.ToolAndItem
import navigation.NavigatorImpl
import navigation.Screen

internal class LicenseAgreementRequestHandler(
    private val navigator: NavigatorImpl,
) : suspend (ToolAndItem) -> Unit {

    override suspend operator fun invoke(toolAndItem: ToolAndItem) {
        navigator.navigate(Screen.LicenseAgreement(toolAndItem))
    }
}
