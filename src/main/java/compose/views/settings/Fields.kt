package compose.views.settings

// The settings fields that the settings screen can be opened at.
enum class Fields { ShellScripts, Proxy }
