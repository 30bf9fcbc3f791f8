package com.nordevex.baobab

import android.os.Looper
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BrowserTest {

    @Test
    fun startShowsNewTabPageAndAddressBarOpensTypedSite() {
        Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals("baobab://newtab", activity.tabs[activity.activeTabIndex].url)
            assertTrue(texts(activity.hubContent).contains("QR Baobab"))

            activity.addressBar.setText("example.org")
            activity.addressBar.onEditorAction(EditorInfo.IME_ACTION_GO)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals("https://example.org", activity.tabs[activity.activeTabIndex].url)
        }
    }
}
