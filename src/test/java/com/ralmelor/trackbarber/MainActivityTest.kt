/*
 * Drives the home screen under Robolectric: one test checks which activity each login button
 * starts, the other picks the first language in the dialog and checks the saved choice and the
 * Arabic label. Saved settings and the default locale are reset after each test.
 */
package com.ralmelor.trackbarber

import android.content.Context
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @After
    fun resetLanguage() {
        // The language choice is saved here under "My_Lang"; clearing with commit() writes at
        // once, so no choice carries into the next test.
        RuntimeEnvironment.getApplication().getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().clear().commit()
        Locale.setDefault(Locale.US)
    }

    @Test
    fun eachSideOpensItsScreen() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<Button>(R.id.btnBarberLogin).performClick()
        // nextStartedActivity removes the intent it returns, so the next read gets the one from
        // the second click.
        assertEquals(BarberAuthActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        activity.findViewById<Button>(R.id.btnCustomerLogin).performClick()
        assertEquals(CustomerAuthActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun theLanguageChoiceReloadsHomeInThatLanguage() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals("Barber login", controller.get().findViewById<Button>(R.id.btnBarberLogin).text.toString())
        controller.get().findViewById<android.view.View>(R.id.btnChangeLangMain).performClick()
        shadowOf((ShadowDialog.getLatestDialog() as AlertDialog).listView).performItemClick(0)
        // Lets the work that the choice posted to the main looper run before the screen is read
        // again.
        ShadowLooper.idleMainLooper()
        val activity = controller.get()
        assertEquals("ar", activity.getSharedPreferences("Settings", Context.MODE_PRIVATE).getString("My_Lang", ""))
        assertEquals("دخول الحلاق", activity.findViewById<Button>(R.id.btnBarberLogin).text.toString())
    }
}
