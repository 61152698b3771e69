/*
 * Keeps the acceptance flag in a persisted flow that starts as false when nothing was saved, and
 * `accepted` reads and writes straight through that flow.
 */
package com.jetbrains.toolbox

import com.jetbrains.toolbox.manager.PersistentStateFlow

// Whether the user has accepted the end-user agreement (kept in the data folder).
class EndUserAgreementManager {
    private val state = PersistentStateFlow.load(StandardPaths.file("agreement.json")) { false }

    var accepted: Boolean
        get() = state.value
        set(value) {
            state.value = value
        }

    // Fired when the agreement must be accepted again.
    val agreementRequired = Signal<Unit>()
}
