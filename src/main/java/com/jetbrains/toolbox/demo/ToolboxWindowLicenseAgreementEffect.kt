/*
 * A disposable-effect body that subscribes a LicenseAgreementRequestHandler to the application
 * manager's license agreement requests, so each request opens the agreement screen. It returns the
 * subscription for the effect to hold.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.runtime.DisposableEffectScope
import com.jetbrains.toolbox.Subscription
import com.jetbrains.toolbox.ToolAndItem
import navigation.NavigatorImpl

internal class ToolboxWindowLicenseAgreementEffect(
    private val owner: ToolboxWindow,
    private val navigator: NavigatorImpl,
) : (DisposableEffectScope) -> Subscription<ToolAndItem> {

    override operator fun invoke(scope: DisposableEffectScope): Subscription<ToolAndItem> {
        return owner.applicationManager.askToAcceptLicenseAgreement.invoke(LicenseAgreementRequestHandler(navigator))
    }
}
