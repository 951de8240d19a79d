/*
 * Runs the barber's screens under Robolectric with Firebase. Each test signs a barber up and
 * drives BarberAuthActivity or BarberDashboardActivity through clicks, typed text, dialogs and
 * activity results. It writes database values such as customer records and expiry dates, then
 * checks what the screens show and what they wrote back. Calls to idle sit between an action with
 * an asynchronous effect and its check. The dashboard follows the barber's record only until it is
 * destroyed, and it sends location only while resumed.
 */
package com.ralmelor.trackbarber

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.SystemClock
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.firebase.auth.FirebaseAuth
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BarberTest {

    /**
     * This is a getter rather than a stored value, so each access asks Robolectric for the
     * application in use at that moment.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Each test starts signed out. A user left from an earlier test would make BarberAuthActivity
     * skip its form and go straight to the dashboard, as the login test shows.
     */
    @Before
    fun signOut() = FirebaseAuth.getInstance().signOut()

    /**
     * Reads the names the queue adapter holds, in list order. The dashboard keeps the numbered
     * label there, for example "1. Omar", and leaves REQUESTING and BUSY customers out, as the
     * tests below expect.
     */
    private fun rows(barber: Barber) =
        barber.activity.findViewById<ListView>(R.id.lvCustomers).adapter.let { adapter ->
            (0 until adapter.count).map { (adapter.getItem(it) as BarberDashboardActivity.QueueCustomer).name }
        }

    /**
     * The single action button's text names the next step for the first queued customer: call,
     * start cutting, finish, or the no_customers text when the queue is empty.
     */
    private fun actionText(barber: Barber) = barber.activity.findViewById<Button>(R.id.btnNextCustomer).text.toString()

    @Test
    fun signUpStoresTheBarberWithAThreeDayTrial() {
        val barber = signUpBarber("sami@shop.test")
        val user = dbValue("users/${barber.uid}") as Map<*, *>
        assertEquals(listOf("Sami", "0500000000", "sami@shop.test"), listOf(user["name"], user["phone"], user["email"]))
        // The shop code is exactly six digits, so 482913 would match while 48291 or 48a913 would
        // not.
        assertTrue((user["shop_code"] as String).matches(Regex("\\d{6}")))
        // Expiry is the sign-up day plus three calendar days, formatted as yyyy-MM-dd. Locale.US
        // keeps the digits ASCII to match the stored string.
        val inThreeDays = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, 3) }.time
        assertEquals(SimpleDateFormat("yyyy-MM-dd", Locale.US).format(inThreeDays), user["expiry_date"])
    }

    @Test
    fun logInRemembersTheBarberAndAWrongPasswordShowsTheError() {
        val barber = signUpBarber("login@shop.test")
        FirebaseAuth.getInstance().signOut()
        val auth = Robolectric.buildActivity(BarberAuthActivity::class.java).setup().get()
        auth.type(R.id.etEmail, "login@shop.test")
        auth.type(R.id.etPassword, "wrong")
        auth.click(R.id.btnMainAction)
        // A wrong password shows a toast prefixed with "Error: " and leaves nobody signed in.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error: "))
        assertNull(FirebaseAuth.getInstance().currentUser)

        auth.type(R.id.etPassword, "secret1")
        // Remember me is ticked before the second, correct attempt, and that is what makes the
        // email come back later in this test.
        auth.findViewById<CheckBox>(R.id.cbRememberMe).isChecked = true
        auth.click(R.id.btnMainAction)
        assertEquals(BarberDashboardActivity::class.java.name, shadowOf(auth).nextStartedActivity.component!!.className)
        assertEquals(barber.uid, FirebaseAuth.getInstance().currentUser!!.uid)

        // signed in, the form is jumped over
        val again = Robolectric.buildActivity(BarberAuthActivity::class.java).setup().get()
        assertEquals(BarberDashboardActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
        assertTrue(again.isFinishing)

        // signed out, the remembered email fills the form, and the password is kept nowhere; privacy, terms and back
        FirebaseAuth.getInstance().signOut()
        val remembered = Robolectric.buildActivity(BarberAuthActivity::class.java).setup().get()
        assertEquals("login@shop.test", remembered.findViewById<EditText>(R.id.etEmail).text.toString())
        assertEquals("", remembered.findViewById<EditText>(R.id.etPassword).text.toString())
        assertFalse(app.getSharedPreferences("BarberLoginPrefs", Context.MODE_PRIVATE).all.values.contains("secret1"))
        assertTrue(remembered.findViewById<CheckBox>(R.id.cbRememberMe).isChecked)
        // The terms link opens a dialog.
        remembered.click(R.id.tvTerms)
        assertTrue(latestDialog().isShowing)
        remembered.click(R.id.btnBack)
        assertTrue(remembered.isFinishing)
    }

    @Test
    fun emptyFieldsAreRefused() {
        val auth = Robolectric.buildActivity(BarberAuthActivity::class.java).setup().get()
        // With both fields empty, the fill_fields toast appears and no sign-in is tried.
        auth.click(R.id.btnMainAction)
        assertEquals(auth.getString(R.string.fill_fields), ShadowToast.getTextOfLatestToast())
        // After the mode switch, email and password alone still draw the same toast, so the
        // sign-up side also needs its name field filled.
        auth.click(R.id.tvSwitchMode)
        auth.type(R.id.etEmail, "nameless@shop.test")
        auth.type(R.id.etPassword, "secret1")
        auth.click(R.id.btnMainAction)
        assertEquals(auth.getString(R.string.fill_fields), ShadowToast.getTextOfLatestToast())
        // Neither refused attempt created or signed in a user.
        assertNull(FirebaseAuth.getInstance().currentUser)
    }

    @Test
    fun theDashboardStartsWithTheShopCodeTokenChannelAndQueue() {
        val barber = signUpBarber()
        val activity = barber.activity
        assertEquals(activity.getString(R.string.shop_code_format, barber.code), activity.findViewById<TextView>(R.id.tvShopCode).text.toString())
        // all_salons maps the shop code to the barber's uid.
        assertEquals(barber.uid, dbValue("all_salons/${barber.code}"))
        // An FCM token is saved on the barber's record when the dashboard starts.
        assertNotNull(dbValue("users/${barber.uid}/fcm_token"))
        val notifications = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The dashboard creates the TrackBarber_Urgent_Alerts channel, which
        // TrackBarberMessagingService posts its notifications to.
        assertNotNull(notifications.getNotificationChannel("TrackBarber_Urgent_Alerts"))
        assertEquals(activity.getString(R.string.no_customers), actionText(barber))
        // With no customers, the action button is disabled as well as relabelled.
        assertFalse(activity.findViewById<Button>(R.id.btnNextCustomer).isEnabled)
    }

    @Test
    fun theSubscriptionCheckBlocksAMissingUnreadableOrPastDateUntilRenewed() {
        val barber = signUpBarber()
        val activity = barber.activity
        // There are three blocking cases. No date shows the placeholder text, an unparsable one
        // shows "Error", and a past date written with slashes is shown with dashes, so that form
        // is read as a date too.
        for ((date, shown) in listOf(null to "غير محدد", "someday" to "Error", "2020/01/01" to "2020-01-01")) {
            dbSet("users/${barber.uid}/expiry_date", date)
            val blocking = latestDialog()
            assertTrue(blocking.isShowing)
            // The expired message embeds the date as displayed, for example
            // subscription_expired_msg formatted with "2020-01-01".
            assertEquals(activity.getString(R.string.subscription_expired_msg, shown), blocking.findViewById<TextView>(android.R.id.message)!!.text.toString())
            // Writing a future expiry while the dialog is up closes it and toasts
            // subscription_renewed. The check therefore runs on every change to the date, not only
            // at start.
            dbSet("users/${barber.uid}/expiry_date", "2099-12-31")
            assertFalse(blocking.isShowing)
            assertEquals(activity.getString(R.string.subscription_renewed), ShadowToast.getTextOfLatestToast())
        }

        // the blocking dialog's way out: logout, back home
        dbSet("users/${barber.uid}/expiry_date", "2020-01-01")
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun theShopCodeIsShownAsAQrCode() {
        val barber = signUpBarber()
        barber.activity.click(R.id.btnShowMyQR)
        // The QR image is taken from the one BitmapDrawable among the dialog's ImageViews;
        // single() fails the test if there is none or more than one.
        val bitmap = latestDialog().window!!.decorView.find(ImageView::class.java).map { it.drawable }.filterIsInstance<BitmapDrawable>().single().bitmap
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        // ZXing decodes a binary bitmap, so the ARGB pixels go through RGBLuminanceSource and
        // HybridBinarizer before QRCodeReader reads them.
        val image = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))
        // The decoded text must equal the shop code itself, with nothing else in it.
        assertEquals(barber.code, QRCodeReader().decode(image).text)
    }

    @Test
    fun aPickedLogoIsUploadedAndItsUrlStored() {
        val barber = signUpBarber()
        val activity = barber.activity
        // Each pick clicks the logo, expects an ACTION_GET_CONTENT request, answers it with
        // RESULT_OK and the given uri, then lets the upload run.
        fun pick(uri: Uri) {
            activity.click(R.id.imgShopLogo)
            val request = shadowOf(activity).nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
            idle()
        }
        // A uri pointing to a file that does not exist makes the upload fail.
        pick(Uri.fromFile(File(activity.cacheDir, "missing.jpg")))
        // The failure text is compared by prefix. Formatting upload_failed with an empty detail
        // gives the part that comes before the error message.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.upload_failed, "")))
        assertNull(dbValue("users/${barber.uid}/profile_image_url"))

        val logo = File(activity.cacheDir, "logo.png")
        // An 8 by 8 PNG written to the cache directory is enough to give the upload a readable
        // file.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, logo.outputStream())
        pick(Uri.fromFile(logo))
        assertEquals(activity.getString(R.string.image_updated), ShadowToast.getTextOfLatestToast())
        assertNotNull(dbValue("users/${barber.uid}/profile_image_url"))
    }

    @Test
    fun aCustomerIsAddedByHandAndSkipsTheCall() {
        val barber = signUpBarber()
        barber.activity.click(R.id.btnAddManual)
        val dialog = latestDialog()
        // Adding with an empty name toasts write_name and keeps the dialog open for another try.
        dialog.findViewById<Button>(R.id.btnDialogAdd)!!.performClick()
        assertEquals(barber.activity.getString(R.string.write_name), ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)

        // Surrounding spaces are trimmed, so "  Omar " is stored as Omar.
        dialog.findViewById<EditText>(R.id.etDialogName)!!.setText("  Omar ")
        dialog.findViewById<Button>(R.id.btnDialogAdd)!!.performClick()
        idle()
        val customer = (dbValue("users/${barber.uid}/customers") as Map<*, *>).values.single() as Map<*, *>
        // A hand-added customer goes straight to WAITING with is_manual true. The button then
        // offers to start cutting at once rather than to call.
        assertEquals(listOf("Omar", "WAITING", true), listOf(customer["name"], customer["status"], customer["is_manual"]))
        assertEquals(listOf("1. Omar"), rows(barber))
        assertEquals(barber.activity.getString(R.string.start_cutting_format, "Omar"), actionText(barber))
    }

    @Test
    fun aBookingRequestIsAcceptedWithTheServiceTimeOrRejected() {
        val barber = signUpBarber()
        val customers = "users/${barber.uid}/customers"
        // avg_service_time becomes the duration of an accepted request. The 20 written here comes
        // back as 20L because the database returns whole numbers as Long.
        dbSet("users/${barber.uid}/avg_service_time", 20)
        dbSet("$customers/c1", mapOf("name" to "Lina", "status" to "REQUESTING", "timestamp" to 1L))
        // A REQUESTING record makes the dashboard show a booking dialog naming the customer.
        val request = latestDialog()
        assertEquals(barber.activity.getString(R.string.new_booking_msg, "Lina"), request.findViewById<TextView>(android.R.id.message)!!.text.toString())
        request.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(listOf("WAITING", 20L), listOf(dbValue("$customers/c1/status"), dbValue("$customers/c1/duration")))

        dbSet("$customers/c2", mapOf("name" to "Huda", "status" to "REQUESTING", "timestamp" to 2L))
        // Rejecting removes the request record entirely, leaving only the accepted customer
        // listed.
        latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        assertNull(dbValue("$customers/c2"))
        assertEquals(listOf("1. Lina"), rows(barber))
    }

    @Test
    fun theActionButtonFinishesThenStartsThenCalls() {
        val barber = signUpBarber()
        val customers = "users/${barber.uid}/customers"
        dbSet("$customers/a", mapOf("name" to "Adel", "status" to "WAITING", "timestamp" to 1L))
        dbSet("$customers/b", mapOf("name" to "Badr", "status" to "WAITING", "timestamp" to 2L))
        dbSet("$customers/r", mapOf("name" to "Rami", "status" to "REQUESTING", "timestamp" to 3L))
        // Rami's REQUESTING record opens a booking dialog, which is dismissed unanswered; Rami
        // stays out of the queue.
        latestDialog().dismiss()
        val activity = barber.activity
        // Adel, the WAITING customer with the earliest timestamp, is the one to call.
        assertEquals(activity.getString(R.string.call_customer_format, "Adel"), actionText(barber))

        dbSet("$customers/a/status", "COMING")
        // A COMING customer's row gets the bell and the customer_coming label, and the button
        // moves on to start cutting.
        assertEquals(listOf("1. Adel 🔔 ${activity.getString(R.string.customer_coming)}", "2. Badr"), rows(barber))
        assertEquals(activity.getString(R.string.start_cutting_format, "Adel"), actionText(barber))

        activity.click(R.id.btnNextCustomer)
        // Starting writes BUSY, which takes Adel out of the list while the button offers to finish
        // him.
        assertEquals("BUSY", dbValue("$customers/a/status"))
        assertEquals(listOf("1. Badr"), rows(barber))
        assertEquals(activity.getString(R.string.finish_customer_format, "Adel"), actionText(barber))

        activity.click(R.id.btnNextCustomer)
        // Finishing deletes the record, and the button turns to calling the next customer, Badr.
        assertNull(dbValue("$customers/a"))
        assertEquals(activity.getString(R.string.call_customer_format, "Badr"), actionText(barber))

        dbSet("$customers/b", null)
        // Deleting the last waiting customer brings back no_customers; the REQUESTING one does not
        // count.
        assertEquals(activity.getString(R.string.no_customers), actionText(barber))
    }

    @Test
    fun eachCustomerGetsATimeAndEmptyInputSavesThirty() {
        val barber = signUpBarber()
        dbSet("users/${barber.uid}/customers/c1", mapOf("name" to "Lina", "status" to "WAITING", "timestamp" to 1L))
        val list = barber.activity.findViewById<ListView>(R.id.lvCustomers)
        // Typed minutes are saved as given, and an empty field saves 30, so after both rounds the
        // duration is 30.
        for ((typed, saved) in listOf("15" to 15L, "" to 30L)) {
            // The row view is built through the adapter to reach its time button.
            list.adapter.getView(0, null, list).findViewById<Button>(R.id.btnAddTime).performClick()
            val dialog = latestDialog()
            dialog.window!!.decorView.find(EditText::class.java).single().setText(typed)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            idle()
            assertEquals(saved, dbValue("users/${barber.uid}/customers/c1/duration"))
        }
        // The time button then shows the saved minutes, 30.
        assertEquals("30 دقيقة", list.adapter.getView(0, null, list).findViewById<Button>(R.id.btnAddTime).text.toString())
    }

    @Test
    fun theLocationIsPublishedAndRemovedOnTheWayBack() {
        // Fine location is granted before the dashboard is created.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val barber = signUpBarber()
        val locations = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locations).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 24.7; longitude = 46.7 })
        idle()
        val published = dbValue("driversAvailable/${barber.uid}") as Map<*, *>
        // The position is published as a map under l, with latitude at "0" and longitude at "1".
        assertEquals(mapOf("0" to 24.7, "1" to 46.7), published["l"])

        // in the background the GPS is let go, and taken again on return
        fun moveTo(latitude: Double) {
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS) // the request asks for a fix every 5 s
            // The fix is stamped with the current elapsed time, so it counts as a new reading.
            shadowOf(locations).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { this.latitude = latitude; longitude = 46.7; elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos() })
            idle()
        }
        // While the dashboard is paused, the fix at 25.0 is not published and the stored 24.7
        // stays.
        barber.dashboard.pause()
        moveTo(25.0)
        assertEquals(24.7, (dbValue("driversAvailable/${barber.uid}/l") as Map<*, *>)["0"])
        // After resume, updates flow again and 25.5 replaces the old position.
        barber.dashboard.resume()
        moveTo(25.5)
        assertEquals(25.5, (dbValue("driversAvailable/${barber.uid}/l") as Map<*, *>)["0"])

        // Going back removes the barber's driversAvailable entry and opens MainActivity.
        barber.activity.click(R.id.btnBackToMain)
        assertNull(dbValue("driversAvailable/${barber.uid}"))
        assertEquals(MainActivity::class.java.name, shadowOf(barber.activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun logoutSignsOutAndGoesHome() {
        val barber = signUpBarber()
        barber.activity.click(R.id.btnLogout)
        assertNull(FirebaseAuth.getInstance().currentUser)
        val home = shadowOf(barber.activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, home.component!!.className)
        // CLEAR_TASK is set on the intent home, so no dashboard stays behind it.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, home.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK)
        assertTrue(barber.activity.isFinishing)

        // once destroyed, the dashboard no longer follows the barber's record
        val shown = barber.activity.findViewById<TextView>(R.id.tvShopCode).text.toString()
        barber.dashboard.pause().stop().destroy()
        dbSet("users/${barber.uid}/shop_code", "999999")
        assertEquals(shown, barber.activity.findViewById<TextView>(R.id.tvShopCode).text.toString())
    }
}
