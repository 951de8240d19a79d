/*
 * Drives the customer's side under Robolectric. Each test signs a barber up, enters through
 * CustomerAuthActivity with that barber's shop code, and checks CustomerTrackActivity against
 * records written under the barber's customers node. The main button, the numbered queue, the
 * chair line and the wait estimate all follow changes to that node, until the screen is destroyed.
 * Before each test, the user is signed out and any held call invite is dropped.
 */
package com.ralmelor.trackbarber

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.firebase.auth.FirebaseAuth
import com.google.zxing.client.android.Intents
import com.journeyapps.barcodescanner.CaptureActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CustomerTest {

    @Before
    fun signOut() {
        // When signed out, CustomerAuthActivity shows its form instead of jumping to the track
        // screen.
        FirebaseAuth.getInstance().signOut()
        IncomingCallHolder.currentInvite = null
    }

    private fun button(track: Activity) = track.findViewById<Button>(R.id.btnMainAction)

    /**
     * The queue adapter's items are the displayed labels, for example "2. Badr 🔔".
     */
    private fun queue(track: Activity) =
        track.findViewById<ListView>(R.id.lvQueue).adapter.let { adapter -> (0 until adapter.count).map { adapter.getItem(it) } }

    /**
     * This view holds both the waiting count and the wait estimate, on two lines.
     */
    private fun waitText(track: Activity) = track.findViewById<TextView>(R.id.tvWaitCount).text.toString()

    @Test
    fun aCustomerEntersWithTheShopCodeAndIsRemembered() {
        val barber = signUpBarber()
        val track = enterAsCustomer(barber.code, "Nour")
        val customer = FirebaseAuth.getInstance().currentUser!!
        // Entry signs in anonymously and writes name and id under the customer's uid in users.
        assertTrue(customer.isAnonymous)
        assertEquals(listOf("Nour", customer.uid), listOf(dbValue("users/${customer.uid}/name"), dbValue("users/${customer.uid}/id")))
        // The shop code resolves to the barber's uid, which is passed on as BARBER_ID.
        assertEquals(barber.uid, track.get().intent.getStringExtra("BARBER_ID"))

        val again = Robolectric.buildActivity(CustomerAuthActivity::class.java).setup().get()
        // A signed-in customer reopening the entry screen goes straight to the track screen for
        // the same barber.
        val started = shadowOf(again).nextStartedActivity
        assertEquals(CustomerTrackActivity::class.java.name, started.component!!.className)
        assertEquals(barber.uid, started.getStringExtra("BARBER_ID"))
        assertTrue(again.isFinishing)
    }

    @Test
    fun theEntryRefusesEmptyFieldsAndAnUnknownShopCode() {
        val auth = Robolectric.buildActivity(CustomerAuthActivity::class.java).setup().get()
        auth.type(R.id.etShopCode, "123456")
        auth.click(R.id.btnCustAction)
        // A shop code without a name is refused with a toast.
        assertEquals(1, ShadowToast.shownToastCount())

        auth.type(R.id.etShopCode, "000000")
        auth.type(R.id.etCustName, "Nour")
        auth.click(R.id.btnCustAction)
        // With both fields filled, this code is still refused with a second toast, and the button
        // is enabled again for another try.
        assertEquals(2, ShadowToast.shownToastCount())
        assertTrue(auth.findViewById<Button>(R.id.btnCustAction).isEnabled)

        // a code that no database key can hold is refused like an unknown one
        val unknown = ShadowToast.getTextOfLatestToast()
        auth.type(R.id.etShopCode, "12.34")
        auth.click(R.id.btnCustAction)
        assertEquals(3, ShadowToast.shownToastCount())
        assertEquals(unknown, ShadowToast.getTextOfLatestToast())
        assertNull(FirebaseAuth.getInstance().currentUser)
    }

    @Test
    fun theScannedShopCodeFillsTheFieldAndEnters() {
        val barber = signUpBarber()
        FirebaseAuth.getInstance().signOut()
        val auth = Robolectric.buildActivity(CustomerAuthActivity::class.java).setup().get()
        auth.click(R.id.btnScanQR)
        // Without a name, the scan button does not open the scanner.
        assertNotEquals(CaptureActivity::class.java.name, shadowOf(auth).nextStartedActivityForResult?.intent?.component?.className)

        auth.type(R.id.etCustName, "Nour")
        auth.click(R.id.btnScanQR)
        val scan = shadowOf(auth).nextStartedActivityForResult
        assertEquals(CaptureActivity::class.java.name, scan.intent.component!!.className)
        // The scanner returns the shop code under Intents.Scan.RESULT.
        shadowOf(auth).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra(Intents.Scan.RESULT, barber.code))
        idle()
        // The scanned code fills the field, and entry goes on without another click.
        assertEquals(barber.code, auth.findViewById<EditText>(R.id.etShopCode).text.toString())
        val started = shadowOf(auth).nextStartedActivity
        assertEquals(CustomerTrackActivity::class.java.name, started.component!!.className)
        assertEquals(barber.uid, started.getStringExtra("BARBER_ID"))
    }

    @Test
    fun aBookingIsSeenByTheBarberAndTheButtonFollowsItsStatus() {
        val barber = signUpBarber()
        val track = enterAsCustomer(barber.code, "Nour").get()
        val me = FirebaseAuth.getInstance().currentUser!!.uid
        val mine = "users/${barber.uid}/customers/$me"
        // With no booking, the button offers to book and is enabled.
        assertEquals("احجز دورك الآن", button(track).text.toString())
        assertTrue(button(track).isEnabled)

        track.click(R.id.btnMainAction)
        // Booking writes name, REQUESTING, the customer's id, a non-empty FCM token and a Long
        // timestamp under the barber's customers node, keyed by the customer's uid.
        val booking = dbValue(mine) as Map<*, *>
        assertEquals(listOf("Nour", "REQUESTING", me), listOf(booking["name"], booking["status"], booking["id"]))
        assertTrue((booking["fcm_token"] as String).isNotEmpty() && booking["timestamp"] is Long)
        assertEquals("إنتظر تأكيد الحلاق...", button(track).text.toString())

        // The barber's dashboard shows the booking dialog, and accepting it sets the record to
        // WAITING.
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick() // the barber accepts
        idle()
        assertEquals("تمت الموافقة على طلبك، إنتظر الإتصال 📞", button(track).text.toString())
        // Once the booking is accepted, the button is disabled while the customer waits for the
        // call.
        assertFalse(button(track).isEnabled)
        for ((status, text) in listOf("COMING" to "أنا آتٍ 🏃‍♂️", "BUSY" to "الحلاق بدأ معك")) {
            // COMING and BUSY each set their own button text.
            dbSet("$mine/status", status)
            assertEquals(text, button(track).text.toString())
        }
        // Deleting the record returns the button to booking and enables it.
        dbSet(mine, null)
        assertEquals("احجز دورك الآن", button(track).text.toString())
        assertTrue(button(track).isEnabled)
    }

    @Test
    fun theQueueIsNumberedWithTheChairAndTheWait() {
        val barber = signUpBarber()
        val customers = "users/${barber.uid}/customers"
        dbSet("users/${barber.uid}/avg_service_time", 25)
        val track = enterAsCustomer(barber.code, "Nour").get()
        val me = FirebaseAuth.getInstance().currentUser!!.uid
        // With no one queued, the empty-queue view is shown.
        assertEquals(View.VISIBLE, track.findViewById<View>(R.id.tvEmptyQueue).visibility)

        dbSet("$customers/x", mapOf("name" to "Xavi", "status" to "BUSY", "timestamp" to 5L))
        dbSet("$customers/a", mapOf("name" to "Ali.Hassan", "status" to "WAITING", "timestamp" to 1L))
        dbSet("$customers/b", mapOf("name" to "Badr", "status" to "COMING", "timestamp" to 2L))
        dbSet("$customers/$me", mapOf("name" to "Nour", "status" to "WAITING", "timestamp" to 3L))
        dbSet("$customers/r", mapOf("name" to "Rami", "status" to "REQUESTING", "timestamp" to 4L))
        dbSet("$customers/z", mapOf("name" to "Zaid", "status" to "WAITING", "timestamp" to 6L))
        // Only WAITING and COMING customers are numbered, in timestamp order. BUSY Xavi goes to
        // the top line, REQUESTING Rami is left out, a name is shown only up to its dot, and
        // COMING gets a bell.
        assertEquals(listOf("1. Ali", "2. Badr 🔔", "3. Nour", "4. Zaid"), queue(track))
        assertEquals("يحلق لـ: Xavi", track.findViewById<TextView>(R.id.tvTopStatus).text.toString())
        assertEquals(View.VISIBLE, track.findViewById<View>(R.id.lvQueue).visibility)
        // Ali, Badr and the chair are ahead: 3 x 25 minutes
        assertEquals("عدد المنتظرين: 4\n⏳ وقت انتظارك التقريبي: 1 ساعة و 15 دقيقة", waitText(track))

        dbSet("users/${barber.uid}/avg_service_time", 10)
        // At 10 minutes, the same three ahead give 3 x 10 = 30 minutes.
        assertEquals("عدد المنتظرين: 4\n⏳ وقت انتظارك التقريبي: 30 دقيقة", waitText(track))

        // With the chair and both customers ahead removed, Nour is first. The count drops to 2
        // (Nour and Zaid) and the estimate turns to its no-wait text.
        for (ahead in listOf("x", "a", "b")) dbSet("$customers/$ahead", null)
        assertEquals("المقعد فارغ", track.findViewById<TextView>(R.id.tvTopStatus).text.toString())
        assertEquals("عدد المنتظرين: 2\n⏳ وقت انتظارك التقريبي: دورك الآن تقريباً!", waitText(track))
    }

    @Test
    fun imComingAsksForTheMicrophoneAndSetsComing() {
        val barber = signUpBarber()
        val track = enterAsCustomer(barber.code, "Nour").get()
        val mine = "users/${barber.uid}/customers/${FirebaseAuth.getInstance().currentUser!!.uid}"
        dbSet(mine, mapOf("name" to "Nour", "status" to "COMING", "timestamp" to 1L))
        // In COMING, the button is enabled for the customer to confirm.
        assertTrue(button(track).isEnabled)

        track.click(R.id.btnMainAction)
        // The click asks for RECORD_AUDIO. Granting it toasts that the customer is ready and
        // leaves the status at COMING.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(track).lastRequestedPermission.requestedPermissions.single())
        shadowOf(track.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val request = shadowOf(track).lastRequestedPermission
        track.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        idle()
        assertEquals("أنت جاهز! يرجى الانتظار حتى يتصل بك الحلاق...", ShadowToast.getTextOfLatestToast())
        assertEquals("COMING", dbValue("$mine/status"))
    }

    @Test
    fun changingTheBarberRemovesTheBookingAndGoesHome() {
        val barber = signUpBarber()
        val screen = enterAsCustomer(barber.code, "Nour")
        val track = screen.get()
        track.click(R.id.btnMainAction)
        val mine = "users/${barber.uid}/customers/${FirebaseAuth.getInstance().currentUser!!.uid}"
        assertEquals("REQUESTING", dbValue("$mine/status"))

        // Changing the barber deletes the booking, signs out and opens MainActivity with
        // CLEAR_TASK.
        track.click(R.id.btnChangeBarber)
        assertNull(dbValue(mine))
        assertNull(FirebaseAuth.getInstance().currentUser)
        val home = shadowOf(track).nextStartedActivity
        assertEquals(MainActivity::class.java.name, home.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, home.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK)

        // once destroyed, the screen no longer follows the shop's queue
        screen.pause().stop().destroy()
        dbSet("users/${barber.uid}/customers/x", mapOf("name" to "Xavi", "status" to "BUSY", "timestamp" to 1L))
        assertEquals("المقعد فارغ", track.findViewById<TextView>(R.id.tvTopStatus).text.toString())
    }
}
