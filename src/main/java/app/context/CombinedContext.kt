/*
 * Implements a coroutine context as a chain of nodes: each node holds one element plus a left
 * context, which is either another node or a lone element. Lookup, removal, equality and size all
 * walk the chain from the newest element leftwards. Folding runs the other way and visits the
 * oldest element first.
 */
package app.context

import java.io.Serializable
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.CoroutineContext.Element
import kotlin.coroutines.CoroutineContext.Key
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Context made of an element appended to a left context.
 */
internal class CombinedContext(
    private val element: Element,
    private val left: CoroutineContext
) : CoroutineContext, Serializable {
    /**
     * Checks this node's element first, then moves left, so the newest element with the key wins;
     * at the end of the chain the lookup is delegated to the last left context.
     */
    override fun <E : Element> get(key: Key<E>): E? {
        var cur = this
        while (true) {
            cur.element[key]?.let { return it }
            val next = cur.left
            if (next is CombinedContext) {
                cur = next
            } else {
                return next[key]
            }
        }
    }

    /**
     * Folds the left context before this element, so elements arrive oldest first.
     */
    override fun <R> fold(initial: R, operation: (R, Element) -> R): R =
        operation(left.fold(initial, operation), element)

    override fun minusKey(key: Key<*>): CoroutineContext {
        // Drops this element by returning its left context unchanged.
        element[key]?.let { return left }
        val newLeft = left.minusKey(key)
        return when {
            // Returns the same instance when nothing was removed, so callers can compare by
            // identity.
            newLeft === left -> this
            // If only this element remains, it is returned alone rather than wrapped in a node
            // with an empty left side.
            newLeft === EmptyCoroutineContext -> element
            else -> CombinedContext(element, newLeft)
        }
    }

    override fun equals(other: Any?): Boolean =
        this === other || other is CombinedContext && other.size() == size() && containsAll(other)

    /**
     * Starts at 2 because a node always holds its own element plus at least one on the left; for
     * example, node(a, node(b, c)) gives 3.
     */
    fun size(): Int {
        var size = 2
        var cur = this
        while (true) {
            cur = cur.left as? CombinedContext ?: return size
            size++
        }
    }

    private fun containsAll(context: CombinedContext): Boolean {
        var cur = this
        while (true) {
            val element = cur.element
            if (context[element.key] != element) return false
            val next = cur.left
            if (next is CombinedContext) {
                cur = next
            } else {
                // When the left side is not a node it is treated as a single element here; a
                // non-element left context fails this cast.
                return context[(next as Element).key] == next
            }
        }
    }

    /**
     * The sum of the left hash and the element hash.
     */
    override fun hashCode(): Int = left.hashCode() + element.hashCode()

    override fun toString(): String = "[${fold("") { acc, element ->
        if (acc.isEmpty()) element.toString() else "$acc, $element"
    }}]"
}
