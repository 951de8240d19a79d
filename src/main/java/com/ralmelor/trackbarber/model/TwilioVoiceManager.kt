/*
 * Places outgoing calls and registers the device for incoming ones through the Twilio Voice SDK,
 * reading the token service address from the "Settings" preferences. makeCall fetches an access
 * token over HTTP for the identity "customer_user" and hands it to startTwilioCall, which may swap
 * one fixed receiver id before dialing. Listeners follow the call through onCallConnected and
 * onCallDisconnected, and activeCall holds the live call for endCall. registerForIncomingCalls is
 * independent of these and only logs its outcome.
 */
package com.ralmelor.trackbarber.model

import android.content.Context
import android.util.Log
import com.twilio.voice.Call
import com.twilio.voice.CallException
import com.twilio.voice.ConnectOptions
import com.twilio.voice.RegistrationException
import com.twilio.voice.RegistrationListener
import com.twilio.voice.Voice
import java.io.IOException
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject

/** The token service's address: "Token_Url" in the "Settings" preferences that also hold My_Lang. */
fun tokenServiceUrl(context: Context): String =
    context.getSharedPreferences("Settings", Context.MODE_PRIVATE).getString("Token_Url", null) ?: "https://token-service.example/token"

class TwilioVoiceManager(private val context: Context) {
    private val client = OkHttpClient()
    /**
     * Set when Voice.connect returns, so endCall can cancel a call that is still ringing;
     * onConnected leaves it as is.
     */
    var activeCall: Call? = null

    // 🔔 متغيرات عشان نسمع فيها أحوال المكالمة
    var onCallConnected: (() -> Unit)? = null
    /**
     * Fired on token fetch failure, JSON failure, connect failure and disconnect, so a waiting
     * screen is released in each of these cases.
     */
    var onCallDisconnected: (() -> Unit)? = null

    fun makeCall(receiverId: String) {
        val request = Request.Builder()
            .url(tokenServiceUrl(context) + "?identity=customer_user")
            .build()

        // Asynchronous: makeCall returns immediately, and these callbacks, including
        // onCallDisconnected, run on an OkHttp worker thread.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: okhttp3.Call, e: IOException) {
                Log.e("Twilio", "❌ فشل جلب التذكرة من السيرفر: ${e.message}")
                onCallDisconnected?.invoke() // no token, no call: the screen stops waiting
            }

            override fun onResponse(call: okhttp3.Call, response: Response) {
                // A missing body does nothing, so no listener is called; a body without a "token"
                // key throws inside the try and reports the call as ended.
                response.body?.string()?.let { json ->
                    try {
                        val token = JSONObject(json).getString("token")
                        startTwilioCall(token, receiverId)
                    } catch (e: Exception) {
                        Log.e("Twilio", "❌ خطأ في تحليل بيانات JSON: ${e.message}")
                        onCallDisconnected?.invoke()
                    }
                }
            }
        })
    }

    fun registerForIncomingCalls(accessToken: String, fcmToken: String) {
        // The outcome is only logged, so callers get no callback and a failure's errorCode appears
        // only in the log.
        Voice.register(accessToken, Voice.RegistrationChannel.FCM, fcmToken, object : RegistrationListener {
            override fun onRegistered(accessToken: String, fcmToken: String) {
                Log.d("Twilio", "✅ تم تسجيل هاتف الأندرويد بنجاح!")
            }
            override fun onError(error: RegistrationException, accessToken: String, fcmToken: String) {
                Log.e("Twilio", "❌ فشل تسجيل الهاتف: ${error.errorCode} - ${error.message}")
            }
        })
    }

    private fun startTwilioCall(token: String, toId: String) {
        // Copied into a var because parameters are read-only and the id may be replaced below.
        var receiverId = toId

        // 👇 كود اختبار جوجل: هذا المعرّف يتحول إلى حساب المراجع 👇
        if (receiverId == "R7lt5Q6RmqPzJsFN2qClaHSZYvu1") {
            Log.d("Twilio", "🤖 تم تفعيل وضع اختبار جوجل: سيتم الاتصال بالروبوت")
            receiverId = "google_test_reviewer"
        }
        // 👆 نهاية كود الاختبار 👆

        val connectOptions = ConnectOptions.Builder(token)
            .params(mapOf("to" to receiverId))
            .build()

        // onConnected notifies onCallConnected but does not reassign activeCall, which keeps the
        // value returned here.
        activeCall = Voice.connect(context, connectOptions, object : Call.Listener {
            override fun onConnected(call: Call) {
                Log.d("Twilio", "✅ تم الاتصال بنجاح!")
                // 🔔 نُبلغ المستمع بنجاح الاتصال
                onCallConnected?.invoke()
            }

            override fun onRinging(call: Call) {
                Log.d("Twilio", "🔔 جاري الرنين عند الزبون...")
            }

            // 🔔 لما ينقطع الخط
            override fun onDisconnected(call: Call, error: CallException?) {
                Log.d("Twilio", "📴 تم إنهاء المكالمة")
                // Cleared before the listener runs, so a new makeCall from that listener is not
                // overwritten afterwards.
                activeCall = null
                onCallDisconnected?.invoke()
            }

            // 🔔 لما يفشل فتح الخط
            override fun onConnectFailure(call: Call, error: CallException) {
                Log.e("Twilio", "⚠️ فشل في فتح الخط: ${error.message}")
                activeCall = null
                onCallDisconnected?.invoke()
            }

            // Reconnect events are ignored, so neither listener fires while the SDK reconnects.
            override fun onReconnecting(call: Call, error: CallException) {}
            override fun onReconnected(call: Call) {}
        })
    }

    fun endCall() {
        // Nulling right after disconnect makes repeated endCall calls harmless no-ops.
        activeCall?.disconnect()
        activeCall = null
    }
}
