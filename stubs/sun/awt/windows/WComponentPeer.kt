package sun.awt.windows

// Stand-in for the Windows JDK's window peer, which a Linux JDK lacks: only its native handle is called.
abstract class WComponentPeer {
    abstract val hWnd: Long
}
