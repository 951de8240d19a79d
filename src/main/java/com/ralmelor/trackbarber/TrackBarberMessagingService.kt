/*
 * Handles each push by first offering its data to the Twilio Voice SDK. A call invite is stored in
 * IncomingCallHolder, announced with a local INCOMING_TWILIO_CALL broadcast, and followed by
 * starting CustomerTrackActivity with the INCOMING_CALL_FROM_TWILIO extra. A cancelled invite
 * sends CANCEL_TWILIO_CALL. Only a push the SDK does not take as a voice message becomes a
 * notification built from its title and body fields.
 */
package com.ralmelor.trackbarber

import android.app.NotificationManager
import android.content.Context
import android.content.Intent

import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.twilio.voice.CallException
import com.twilio.voice.CallInvite
import com.twilio.voice.CancelledCallInvite
import com.twilio.voice.MessageListener
import com.twilio.voice.Voice

/**
 * Receives the pushes: a call invite is kept in IncomingCallHolder and shown by
 * CustomerTrackActivity, a cancelled one closes its dialogs, anything else becomes a notification.
 */
class TrackBarberMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val isCall = Voice.handleMessage(this, remoteMessage.data, object : MessageListener {
            override fun onCallInvite(callInvite: CallInvite) {
                // The invite is stored before the broadcast and the activity start, so whichever
                // of them reacts finds it in the holder.
                IncomingCallHolder.currentInvite = callInvite
                LocalBroadcastManager.getInstance(this@TrackBarberMessagingService).sendBroadcast(Intent("INCOMING_TWILIO_CALL"))

                val intent = Intent(this@TrackBarberMessagingService, CustomerTrackActivity::class.java)
                intent.putExtra("INCOMING_CALL_FROM_TWILIO", true)
                // Starting an activity from a service needs NEW_TASK. SINGLE_TOP reuses the track
                // screen when it is already on top instead of stacking another copy.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
                startActivity(intent)
            }

            override fun onCancelledCallInvite(cancelledCallInvite: CancelledCallInvite, callException: CallException?) {
                LocalBroadcastManager.getInstance(this@TrackBarberMessagingService).sendBroadcast(Intent("CANCEL_TWILIO_CALL"))
            }
        })
        // handleMessage returns false for data that is no voice message, such as a push holding
        // only title and body.
        if (!isCall) showNotification(remoteMessage.data["title"], remoteMessage.data["body"])
    }

    private fun showNotification(title: String?, body: String?) {
        // the channel is the one that BarberDashboardActivity creates
        val notification = NotificationCompat.Builder(this, "TrackBarber_Urgent_Alerts")
            .setSmallIcon(R.drawable.ic_app_logo)
            .setContentTitle(title)
            .setContentText(body)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .build()
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The millisecond clock cut to its low 32 bits serves as the id, so pushes at different
        // moments get separate notifications instead of replacing one another.
        notificationManager.notify(System.currentTimeMillis().toInt(), notification)
    }
}
