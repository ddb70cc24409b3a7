/*
 * Verifies under Robolectric that the app's launcher intent targets MainActivity, then starts the
 * activity from that same intent and checks that it reaches the resumed state.
 */
package com.valmelix.pomi_inspection_app

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun launcherIntentStartsMainActivity() {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(MainActivity::class.java.name, intent.component!!.className)

        // setup() runs create, start and resume in order, so a throw in any lifecycle step fails
        // the test before isResumed is checked.
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        assertTrue(activity.isResumed)
    }
}
