package com.ralmelor.trackbarber

import com.twilio.voice.CallInvite

/**
 * Singleton تحمل الـ [CallInvite] الواردة.
 */
object IncomingCallHolder {
    var currentInvite: CallInvite? = null
}
