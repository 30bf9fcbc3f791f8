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
