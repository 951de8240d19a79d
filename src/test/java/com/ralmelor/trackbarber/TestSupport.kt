package com.ralmelor.trackbarber

import android.app.Activity
import android.app.KeyguardManager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** Steps shared by the tests, taken through the app's own screens as a user would. */

fun idle() = ShadowLooper.idleMainLooper()

/** For work that the app hands to another thread (OkHttp) and that posts back. */
fun idleUntil(condition: () -> Boolean) {
    repeat(400) {
        idle()
        if (condition()) return
        Thread.sleep(25)
    }
    throw AssertionError("condition not met in time")
}

fun dbValue(path: String): Any? = FirebaseDatabase.getInstance().getReference(path).get().result.value

fun dbSet(path: String, value: Any?) {
    FirebaseDatabase.getInstance().getReference(path).setValue(value)
    idle()
}

fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

fun Activity.click(id: Int) {
    findViewById<View>(id).performClick()
    idle()
}

fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

fun <T : View> View.find(type: Class<T>): List<T> =
    listOfNotNull(type.takeIf { it.isInstance(this) }?.cast(this)) +
        ((this as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { group.getChildAt(it).find(type) } } ?: emptyList())

class Barber(val uid: String, val dashboard: ActivityController<BarberDashboardActivity>) {
    val activity: BarberDashboardActivity get() = dashboard.get()
    val code get() = dbValue("users/$uid/shop_code") as String
}

/** Signs a new barber up and opens the dashboard that the sign-up starts. */
fun signUpBarber(email: String = "barber${System.nanoTime()}@shop.test"): Barber {
    FirebaseAuth.getInstance().signOut()
    val auth = Robolectric.buildActivity(BarberAuthActivity::class.java).setup().get()
    auth.click(R.id.tvSwitchMode)
    auth.type(R.id.etFullName, "Sami")
    auth.type(R.id.etPhone, "0500000000")
    auth.type(R.id.etEmail, email)
    auth.type(R.id.etPassword, "secret1")
    auth.click(R.id.btnMainAction)
    val started = shadowOf(auth).nextStartedActivity
    assertEquals(BarberDashboardActivity::class.java.name, started.component!!.className)
    val barber = Barber(FirebaseAuth.getInstance().currentUser!!.uid, Robolectric.buildActivity(BarberDashboardActivity::class.java, started).setup())
    idle()
    return barber
}

/** The tracking screen asks to dismiss the keyguard, which Robolectric only takes while it is locked. */
fun lockScreen() = shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)

/** Enters a customer with the shop code and a name, and opens the tracking screen it starts. */
fun enterAsCustomer(code: String, name: String): ActivityController<CustomerTrackActivity> {
    lockScreen()
    val auth = Robolectric.buildActivity(CustomerAuthActivity::class.java).setup().get()
    auth.type(R.id.etShopCode, code)
    auth.type(R.id.etCustName, name)
    auth.click(R.id.btnCustAction)
    val started = shadowOf(auth).nextStartedActivity
    assertEquals(CustomerTrackActivity::class.java.name, started.component!!.className)
    return Robolectric.buildActivity(CustomerTrackActivity::class.java, started).setup().also { idle() }
}
