/*
 * Test helpers: texts() flattens what a view tree shows for text assertions, and
 * forgetFileProviderRoots() empties FileProvider's static root cache between Robolectric tests.
 */
package com.nordevex.baobab

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/** Every text shown under a view, depth first, one per line. */
fun texts(view: View): String = buildString {
    fun walk(v: View) {
        if (v is TextView) appendLine(v.text)
        if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    walk(view)
}

/**
 * FileProvider keeps the roots it read per authority in a static cache, and every Robolectric test
 * gets a new data folder in the same class loader: tests that share files through it start clean.
 */
fun forgetFileProviderRoots() {
    val cache = androidx.core.content.FileProvider::class.java.getDeclaredField("sCache")
    cache.isAccessible = true
    // Clears under the map's own monitor, the lock FileProvider holds while it reads or fills the
    // cache.
    synchronized(cache.get(null)) { (cache.get(null) as MutableMap<*, *>).clear() }
}
