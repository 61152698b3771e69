package com.jetbrains.toolbox.manager.space

// A project on the code-hosting service.
data class SpaceProjectEntry(
    val key: String,
    val sshUrl: String,
    val projectName: String,
    val parentProjectName: String,
    val isCloned: Boolean = false,
)
