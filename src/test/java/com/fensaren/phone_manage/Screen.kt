/*
 * Reads Compose semantics without a Compose test rule. nodes walks the view tree down from the
 * decor view to each Compose root, and all flattens that root's unmerged semantics tree. texts and
 * tap then filter those nodes.
 */
package com.fensaren.phone_manage

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull

/** The texts a Compose screen shows, and a tap on the one that reads [text]. */
internal object Screen {
    /**
     * Collects every text of every node, in tree order. Nodes without text add nothing.
     */
    fun texts(activity: Activity): List<String> = nodes(activity.window.decorView)
        .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { t -> t.text } }

    fun tap(activity: Activity, text: String) {
        // Picks the first clickable node that shows exactly this text, on itself or on any node
        // below it, and runs its click action. It throws if no node matches.
        nodes(activity.window.decorView).first { n -> n.config.contains(SemanticsActions.OnClick) && all(n).any { t ->
            t.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } } }.config[SemanticsActions.OnClick].action!!()
    }

    private fun nodes(view: View): List<SemanticsNode> = when (view) {
        is ViewRootForTest -> all(view.semanticsOwner.unmergedRootSemanticsNode)
        is ViewGroup -> (0 until view.childCount).flatMap { nodes(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Walks depth first, listing each node before its children.
     */
    private fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }
}
