/*
 * Places and answers voice calls on the customer side through the Twilio Voice SDK, and reports
 * every call end through a single callback. answerCall fetches an access token over HTTP and
 * passes it to connectToBarber, which dials with the barber id as the "to" parameter.
 * acceptIncomingCall answers an incoming CallInvite directly. Both paths store the live call in
 * activeCall so endCall can hang it up. Both also clear it and fire onCallDisconnected when the
 * call drops or fails to start.
 */
package com.ralmelor.trackbarber.model

import android.content.Context
import android.util.Log
import com.twilio.voice.AcceptOptions
import com.twilio.voice.Call
import com.twilio.voice.CallException
import com.twilio.voice.CallInvite
import com.twilio.voice.ConnectOptions
import com.twilio.voice.Voice
import java.io.IOException
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject

/**
 * context goes to the SDK when connecting or accepting, and to tokenServiceUrl to read the token
 * address.
 */
class CustomerTwilioManager(private val context: Context) {
    private val client = OkHttpClient()
    /**
     * Assigned from the return value of connect or accept as soon as dialing starts, so endCall
     * can cancel a call before onConnected arrives; null means no call is open.
     */
    var activeCall: Call? = null

    // 🔴 متغير عشان نسمع فيه لما المكالمة تنقطع
    var onCallDisconnected: (() -> Unit)? = null

    // 🟢 وظيفة لجلب التذكرة والدخول في المكالمة
    fun answerCall(myCustomerId: String, barberId: String) {
        // The token is requested for the fixed identity "Customer", which is added as a query
        // string to the configured service URL.
        val request = Request.Builder()
            .url(tokenServiceUrl(context) + "?identity=Customer")
            .build()

        // enqueue runs the request in the background, so answerCall returns at once; these
        // callbacks, and any onCallDisconnected fired from them, run on OkHttp's worker thread.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: okhttp3.Call, e: IOException) {
                Log.e("TwilioCustomer", "❌ فشل جلب التذكرة: ${e.message}")
                onCallDisconnected?.invoke() // no token, no call
            }

            override fun onResponse(call: okhttp3.Call, response: Response) {
                // A response without a body does nothing, so neither a call nor onCallDisconnected
                // follows; a body from an error status still reaches the parser.
                response.body?.string()?.let { json ->
                    try {
                        // getString throws when the "token" key is absent, which lands in the
                        // catch and reports the call as ended.
                        val token = JSONObject(json).getString("token")
                        connectToBarber(token, barberId)
                    } catch (e: Exception) {
                        Log.e("TwilioCustomer", "❌ خطأ في تحليل JSON: ${e.message}")
                        onCallDisconnected?.invoke()
                    }
                }
            }
        })
    }

    private fun connectToBarber(token: String, barberId: String) {
        val connectOptions = ConnectOptions.Builder(token)
            .params(mapOf("to" to barberId))
            .build()

        // onConnected later stores the call its listener receives, replacing the value returned
        // here.
        activeCall = Voice.connect(context, connectOptions, object : Call.Listener {
            override fun onConnected(call: Call) {
                Log.d("TwilioCustomer", "✅ تم فتح الخط! أنت الآن تتحدث مع الحلاق.")
                activeCall = call
            }

            // 🔴 كاشفة الانقطاع
            override fun onDisconnected(call: Call, error: CallException?) {
                Log.d("TwilioCustomer", "📴 انتهت المكالمة")
                // Cleared before notifying, so a listener that checks activeCall already sees no
                // call.
                activeCall = null
                onCallDisconnected?.invoke() // 🔔 أخبر المستمع إنها انتهت
            }

            // 🔴 كاشفة فشل الاتصال
            override fun onConnectFailure(call: Call, error: CallException) {
                Log.e("TwilioCustomer", "⚠️ فشل الاتصال: ${error.message}")
                activeCall = null
                onCallDisconnected?.invoke() // 🔔 أخبر المستمع إنها انتهت
            }

            // Reconnection and ringing events are ignored, so activeCall and the listener stay
            // untouched while the SDK reconnects.
            override fun onReconnecting(call: Call, error: CallException) {}
            override fun onReconnected(call: Call) {}
            override fun onRinging(call: Call) {}
        })
    }

    fun endCall() {
        // Clearing right after disconnect makes a second endCall a no-op.
        activeCall?.disconnect()
        activeCall = null
    }

    /**
     * Accepts with default options and keeps the same activeCall and callback handling as
     * connectToBarber, without a token request.
     */
    fun acceptIncomingCall(invite: CallInvite) {
        val acceptOptions = AcceptOptions.Builder().build()

        activeCall = invite.accept(context, acceptOptions, object : Call.Listener {
            override fun onConnected(call: Call) {
                activeCall = call
                Log.d("TwilioCustomer", "✅ تم الرد على المكالمة بنجاح!")
            }

            // 🔔 كاشفة الانقطاع للعميل
            override fun onDisconnected(call: Call, error: CallException?) {
                activeCall = null
                onCallDisconnected?.invoke()
            }

            // 🔔 كاشفة فشل الاتصال للعميل
            override fun onConnectFailure(call: Call, error: CallException) {
                activeCall = null
                onCallDisconnected?.invoke()
            }

            override fun onReconnecting(call: Call, error: CallException) {}
            override fun onReconnected(call: Call) {}
            override fun onRinging(call: Call) {}
        })
    }
}
