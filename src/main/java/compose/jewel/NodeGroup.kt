/*
 * Holds a run of jsoup nodes and a flag marking whether that run is block-level.
 */
package compose.jewel

import org.jsoup.nodes.Node

class NodeGroup(
    val isBlock: Boolean,
    val nodes: MutableList<Node>,
)
