/*
 * Exercises voice calls between a barber and a customer. Before each test, a TokenService is
 * started and its url is saved as Token_Url in the Settings preferences; it is stopped after the
 * test. The barber's side is driven through the dashboard's action button and call dialog. The
 * customer's side is driven through pushes handed to TrackBarberMessagingService and handled on
 * CustomerTrackActivity. Asynchronous call events are awaited by looking for exact messages in the
 * Twilio debug log.
 */
package com.ralmelor.trackbarber

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioManager
import android.util.Log
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.RemoteMessage
import com.ralmelor.trackbarber.model.CustomerTwilioManager
import com.ralmelor.trackbarber.model.TwilioVoiceManager
import org.junit.After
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
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import tokenservice.TokenService

@RunWith(RobolectricTestRunner::class)
class CallTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var tokenService: TokenService

    @Before
    fun startTheTokenService() {
        FirebaseAuth.getInstance().signOut()
        // IncomingCallHolder keeps its invite between tests, so each test starts with none.
        IncomingCallHolder.currentInvite = null
        tokenService = TokenService(0)
        // commit writes synchronously, so the url is stored before any activity is built.
        app.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().putString("Token_Url", tokenService.url()).commit()
    }

    @After
    fun stopTheTokenService() = tokenService.stop()

    /**
     * This is true once a DEBUG entry with tag Twilio and exactly this text has been logged. The
     * tests pass it to idleUntil because call events arrive asynchronously.
     */
    private fun twilioLogged(message: String) = ShadowLog.getLogsForTag("Twilio").any { it.type == Log.DEBUG && it.msg == message }

    /** A barber with one waiting customer, called with the call button once the microphone is allowed. */
    private fun callTheNextCustomer(): Pair<Barber, String> {
        val barber = signUpBarber()
        val customer = "users/${barber.uid}/customers/c1"
        dbSet(customer, mapOf("name" to "Lina", "status" to "WAITING", "timestamp" to 1L))
        val activity = barber.activity
        // Calling the first WAITING customer asks for RECORD_AUDIO first. The grant is then fed
        // back by hand through onRequestPermissionsResult.
        activity.click(R.id.btnNextCustomer)
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions.single())
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        idle()
        return barber to customer
    }

    @Test
    fun callingTheNextCustomerSetsComingAndConnectsWithATokenFromTheService() {
        val (barber, customer) = callTheNextCustomer()
        // Placing the call marks the customer COMING before the connection is awaited.
        assertEquals("COMING", dbValue("$customer/status"))
        assertEquals("تتحدث مع الزبون", latestDialog().findViewById<TextView>(R.id.tvCallerName)!!.text.toString())
        idleUntil { twilioLogged("✅ تم الاتصال بنجاح!") }
        // Once connected, the button offers to start cutting for Lina.
        assertEquals(barber.activity.getString(R.string.start_cutting_format, "Lina"), barber.activity.findViewById<Button>(R.id.btnNextCustomer).text.toString())
    }

    @Test
    fun theCallDialogMutesSpeaksAndEndsTheCallForBothSides() {
        val (_, customer) = callTheNextCustomer()
        idleUntil { twilioLogged("✅ تم الاتصال بنجاح!") }
        val dialog = latestDialog()
        val audio = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        dialog.findViewById<Button>(R.id.btnMute)!!.performClick()
        // Mute acts on the AudioManager's microphone, and the button's label changes to show it.
        assertTrue(audio.isMicrophoneMute)
        assertEquals("🔇\nمكتوم", dialog.findViewById<Button>(R.id.btnMute)!!.text.toString())
        dialog.findViewById<Button>(R.id.btnSpeaker)!!.performClick()
        assertTrue(audio.isSpeakerphoneOn)

        dialog.findViewById<Button>(R.id.btnEndCall)!!.performClick()
        // Ending sets call_dropped on the customer's record at once, which the customer's screen
        // watches. It also closes the dialog and resets mute and speaker.
        assertEquals(true, dbValue("$customer/call_dropped"))
        assertFalse(dialog.isShowing)
        assertFalse(audio.isMicrophoneMute || audio.isSpeakerphoneOn)
        idleUntil { twilioLogged("📴 تم إنهاء المكالمة") }
        // Once the disconnect is logged, call_dropped is cleared again.
        assertNull(dbValue("$customer/call_dropped"))
    }

    @Test
    fun theCallEndingOnTheOtherSideClosesTheBarbersDialog() {
        val (barber, _) = callTheNextCustomer()
        idleUntil { twilioLogged("✅ تم الاتصال بنجاح!") }
        val dialog = latestDialog()
        dialog.findViewById<Button>(R.id.btnMute)!!.performClick()
        dialog.findViewById<Button>(R.id.btnSpeaker)!!.performClick()
        // twilioManager is private, so it is reached by reflection to hang up the live call as the
        // other side would.
        val manager = BarberDashboardActivity::class.java.getDeclaredField("twilioManager").apply { isAccessible = true }
            .get(barber.activity) as TwilioVoiceManager
        manager.activeCall!!.disconnect()
        idle()
        assertFalse(dialog.isShowing)
        // A hang-up from the other side closes the dialog with a toast and still resets the mute
        // and speaker set during the call.
        assertEquals("أنهى الزبون المكالمة", ShadowToast.getTextOfLatestToast())
        val audio = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        assertFalse(audio.isMicrophoneMute || audio.isSpeakerphoneOn)
    }

    @Test
    fun withoutATokenTheCallDialogCloses() {
        // With the service stopped, no token can be fetched, and the call dialog closes by itself.
        tokenService.stop()
        callTheNextCustomer()
        val dialog = latestDialog()
        idleUntil { !dialog.isShowing }
    }

    @Test
    fun theCustomersDeviceRegistersWithATokenFromTheService() {
        val barber = signUpBarber()
        enterAsCustomer(barber.code, "Nour")
        // The customer's device registers for calls once the track screen opens, without any
        // button being pressed.
        idleUntil { twilioLogged("✅ ممتاز! الهاتف مسجل الآن وجاهز لاستقبال المكالمة قبل ضغط أي زر.") }
    }

    @Test
    fun anIncomingCallIsAnsweredDeclinedCancelledOrDroppedByTheBarber() {
        val barber = signUpBarber()
        val track = enterAsCustomer(barber.code, "Nour").get()
        val mine = "users/${barber.uid}/customers/${FirebaseAuth.getInstance().currentUser!!.uid}"
        // The customer's own record is set to COMING, the state in which the barber calls.
        dbSet(mine, mapOf("name" to "Nour", "status" to "COMING", "timestamp" to 1L))
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // The messaging service is built directly so pushes can be handed to onMessageReceived.
        val service = Robolectric.buildService(TrackBarberMessagingService::class.java).create().get()
        fun push(event: String): AlertDialog {
            // Each push carries only voice_event and call_sid; push returns the latest dialog
            // after idling.
            service.onMessageReceived(RemoteMessage(mapOf("voice_event" to event, "call_sid" to "CA1")))
            idle()
            return latestDialog()
        }

        // answered, then hung up: the customer is left COMING
        val ringing = push("invite")
        assertNotNull(IncomingCallHolder.currentInvite)
        // An invite also starts CustomerTrackActivity with INCOMING_CALL_FROM_TWILIO set.
        val started = shadowOf(app).nextStartedActivity
        assertEquals(CustomerTrackActivity::class.java.name, started.component!!.className)
        assertTrue(started.getBooleanExtra("INCOMING_CALL_FROM_TWILIO", false))
        assertTrue(ringing.isShowing)
        ringing.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // Answering takes the invite out of the holder.
        assertNull(IncomingCallHolder.currentInvite)
        val call = latestDialog()
        assertEquals("تتحدث مع الحلاق", call.findViewById<TextView>(R.id.tvCallerName)!!.text.toString())
        // The status is moved to WAITING first, so reading COMING afterwards shows that hanging up
        // wrote it back.
        dbSet("$mine/status", "WAITING")
        call.findViewById<Button>(R.id.btnEndCall)!!.performClick()
        idle()
        assertFalse(call.isShowing)
        assertEquals("COMING", dbValue("$mine/status"))

        // answered, muted and on the speaker, then ended on the barber's side: the device's audio is reset
        push("invite").getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        val remote = latestDialog()
        remote.findViewById<Button>(R.id.btnMute)!!.performClick()
        remote.findViewById<Button>(R.id.btnSpeaker)!!.performClick()
        val manager = CustomerTrackActivity::class.java.getDeclaredField("customerTwilioManager").apply { isAccessible = true }
            .get(track) as CustomerTwilioManager
        manager.activeCall!!.disconnect()
        idle()
        assertFalse(remote.isShowing)
        val audio = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // When the barber's side drops the call, the customer's dialog closes and mute and speaker
        // are reset.
        assertFalse(audio.isMicrophoneMute || audio.isSpeakerphoneOn)

        // declined
        val declined = push("invite")
        declined.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        assertFalse(declined.isShowing)
        assertNull(IncomingCallHolder.currentInvite)

        // cancelled by the caller
        val cancelled = push("invite")
        // A cancel push closes the ringing dialog without an answer and clears the held invite.
        push("cancel")
        assertFalse(cancelled.isShowing)
        assertNull(IncomingCallHolder.currentInvite)

        // answered, then dropped by the barber
        push("invite").getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        val dropped = latestDialog()
        assertTrue(dropped.isShowing)
        // call_dropped set by the barber closes the customer's dialog and is then deleted from the
        // record.
        dbSet("$mine/call_dropped", true)
        assertFalse(dropped.isShowing)
        assertNull(IncomingCallHolder.currentInvite)
        assertNull(dbValue("$mine/call_dropped"))
    }

    @Test
    fun aPushThatIsNoCallBecomesANotification() {
        val service = Robolectric.buildService(TrackBarberMessagingService::class.java).create().get()
        // The push has no voice fields, so the SDK does not claim it, and its title and body
        // become a notification on TrackBarber_Urgent_Alerts.
        service.onMessageReceived(RemoteMessage(mapOf("title" to "TrackBarber", "body" to "Your turn is near")))
        val notification = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager).allNotifications.single()
        assertEquals("TrackBarber_Urgent_Alerts", notification.channelId)
        assertEquals("Your turn is near", shadowOf(notification).contentText.toString())
    }
}
