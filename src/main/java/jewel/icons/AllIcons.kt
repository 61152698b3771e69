package jewel.icons

import androidx.compose.ui.graphics.vector.ImageVector
import jewel.icons.icon.*

// Every icon of the program, for the kitchen sink's gallery.
val Icon.allIcons: List<ImageVector>
    get() = listOf(
        ContextHelp, Copy, Delete, Directory, Documentation, Download, Expand, ExternalLink, Favorite, Help, Home, Info,
        Lock, More, Search, Blog, Checkmark, Drag, Feedback, Gift, IssueTracker, Link, Settings, Slack, Twitter,
        WhatsNew, YouTube, Clear, FavoriteOutlined, Warning,
    )
