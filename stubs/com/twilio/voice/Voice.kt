// Stand-in for the Twilio Voice SDK, a calling service whose native library can't load on a
// desktop JVM: calls connect at once and end when disconnected, registration is accepted, and a
// push's data ("voice_event" invite or cancel, and "call_sid") becomes a call invite or a
// cancelled one. Every listener runs on the main thread.
package com.twilio.voice

import android.content.Context
import android.os.Handler
import android.os.Looper

object Voice {

    enum class RegistrationChannel { FCM }

    @JvmStatic
    fun connect(context: Context, options: ConnectOptions, listener: Call.Listener) = Call(listener).start(ringing = true)

    @JvmStatic
    fun register(accessToken: String, channel: RegistrationChannel, fcmToken: String, listener: RegistrationListener) {
        onMain { listener.onRegistered(accessToken, fcmToken) }
    }

    /** Returns false when the data is no call message. */
    @JvmStatic
    fun handleMessage(context: Context, data: Map<String, String>, listener: MessageListener): Boolean {
        if (data["call_sid"] == null) return false
        when (data["voice_event"]) {
            "invite" -> listener.onCallInvite(CallInvite())
            "cancel" -> listener.onCancelledCallInvite(CancelledCallInvite(), null)
            else -> return false
        }
        return true
    }

    internal fun onMain(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post(block)
    }
}

class Call internal constructor(private val listener: Listener) {

    interface Listener {
        fun onConnectFailure(call: Call, error: CallException)
        fun onRinging(call: Call)
        fun onConnected(call: Call)
        fun onReconnecting(call: Call, error: CallException)
        fun onReconnected(call: Call)
        fun onDisconnected(call: Call, error: CallException?)
    }

    private var ended = false

    internal fun start(ringing: Boolean): Call {
        Voice.onMain {
            if (ringing) listener.onRinging(this)
            if (!ended) listener.onConnected(this)
        }
        return this
    }

    fun disconnect() {
        if (ended) return
        ended = true
        Voice.onMain { listener.onDisconnected(this, null) }
    }
}

class CallException(message: String) : Exception(message)

class RegistrationException(val errorCode: Int, message: String) : Exception(message)

interface RegistrationListener {
    fun onRegistered(accessToken: String, fcmToken: String)
    fun onError(error: RegistrationException, accessToken: String, fcmToken: String)
}

interface MessageListener {
    fun onCallInvite(callInvite: CallInvite)
    fun onCancelledCallInvite(cancelledCallInvite: CancelledCallInvite, callException: CallException?)
}

/** The stand-in places every call, so the token and the parameters go nowhere. */
class ConnectOptions private constructor() {
    class Builder(accessToken: String) {
        fun params(params: Map<String, String>) = this
        fun build() = ConnectOptions()
    }
}

class AcceptOptions private constructor() {
    class Builder {
        fun build() = AcceptOptions()
    }
}

class CallInvite internal constructor() {

    fun accept(context: Context, options: AcceptOptions, listener: Call.Listener) = Call(listener).start(ringing = false)

    /** The caller's side is not simulated, so there is nobody to tell. */
    fun reject(context: Context) {}
}

class CancelledCallInvite internal constructor()
