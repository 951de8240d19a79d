/*
 * Shows a signed-in customer their place in one barber's queue, kept live from the realtime
 * database, and lets them book, confirm they are coming and take the barber's voice call. onCreate
 * resolves the barber id from the intent or saved preferences and the customer id from the
 * signed-in user. It then attaches listeners, through follow, to the customer's own booking node,
 * the barber's whole customers node, the average service time and the profile image. These
 * listeners share fields such as myCurrentStatus, myPositionInQueue and avgServiceTime, redraw the
 * views, and are detached in onDestroy. Incoming calls reach the screen through IncomingCallHolder
 * and local broadcasts, ring until answered, rejected or cancelled, and an answered call keeps a
 * full-screen dialog open until CustomerTwilioManager reports a disconnect or the barber sets
 * call_dropped.
 */
package com.ralmelor.trackbarber

import android.Manifest
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.ralmelor.trackbarber.model.CustomerTwilioManager
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ValueEventListener
import com.google.firebase.messaging.FirebaseMessaging
import java.util.ArrayList

class CustomerTrackActivity : AppCompatActivity() {

    private lateinit var tvTopStatus: TextView
    private lateinit var tvWaitCount: TextView
    private lateinit var btnMainAction: Button
    private lateinit var lvQueue: ListView
    private lateinit var btnChangeBarber: TextView
    private lateinit var tvEmptyQueue: TextView

    private lateinit var adapter: ArrayAdapter<String>
    /**
     * Backing list of the adapter built in onCreate. listenToQueueList clears and refills this
     * same instance, so the adapter keeps pointing at it; assigning a new list here would leave
     * the ListView showing stale rows.
     */
    private val queueListNames = ArrayList<String>()
    /**
     * Empty until onCreate copies the signed-in user's uid; the click listeners and database
     * listeners are only attached after that.
     */
    private var myCustomerId: String = ""
    /**
     * Empty means no salon is known. The listener methods and removeMyBooking return early in that
     * case, and onCreate shows an error text instead of attaching listeners.
     */
    private var barberId: String = ""
    /**
     * Mirrors the status field of this customer's booking node, with "" meaning the node does not
     * exist. It picks the main button's click branch and decides whether the wait estimate is
     * shown.
     */
    private var myCurrentStatus: String = ""
    /**
     * Count of people ahead of this customer, written by the queue listener and multiplied by
     * avgServiceTime to estimate the wait.
     */
    private var myPositionInQueue: Int = 0
    /**
     * Minutes per customer. Stays 30 until the barber's value arrives, and drops back to 30
     * whenever that value is missing.
     */
    private var avgServiceTime: Int = 30

    // هذا المتغير يحفظ حالة الزبون (هل ضغط على زر الرد أم لا؟)
    private var hasAcknowledgedCall = false

    /**
     * Non-null only between startRinging and stopRinging; startRinging checks it so a second
     * ringtone is never layered over the first.
     */
    private var mediaPlayer: MediaPlayer? = null

    private lateinit var customerTwilioManager: CustomerTwilioManager

    /**
     * The ringing prompt for a pending invite. It is kept so the cancel broadcast, call_dropped
     * and a repeated invite can dismiss it.
     */
    private var incomingCallDialog: androidx.appcompat.app.AlertDialog? = null
    /**
     * The in-call screen, set only after a call has been accepted and cleared by
     * closeActiveCallDialog.
     */
    private var activeCallDialog: androidx.appcompat.app.AlertDialog? = null

    // The database listeners this screen added, removed again when it is destroyed.
    private val databaseListeners = ArrayList<Pair<com.google.firebase.database.DatabaseReference, ValueEventListener>>()

    /**
     * addValueEventListener returns the listener it was given, so the stored pair is exactly what
     * onDestroy needs to pass to removeEventListener.
     */
    private fun com.google.firebase.database.DatabaseReference.follow(listener: ValueEventListener) {
        databaseListeners.add(this to addValueEventListener(listener))
    }

    /**
     * Splits minutes into hours and remainder. For example, 95 gives hours 1 and minutes 35, the
     * hour form; 45 gives hours 0, so only minutes are shown; zero or a negative total returns the
     * turn-is-now text.
     */
    private fun formatWaitTime(totalMinutes: Int): String {
        if (totalMinutes <= 0) return "دورك الآن تقريباً!"
        val hours = totalMinutes / 60
        val minutes = totalMinutes % 60
        return if (hours > 0) "$hours ساعة و $minutes دقيقة" else "$minutes دقيقة"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 🚀 إجبار النظام على إيقاظ الشاشة وإظهار الواجهة رغم القفل
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
            val keyguardManager = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            keyguardManager.requestDismissKeyguard(this, null)
        } else {
            @Suppress("DEPRECATION")
            window.addFlags(
                android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                        android.view.WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                        android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or
                        android.view.WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
            )
        }
        // This request runs on API 26 and above, so API 26 devices, which took the window-flag
        // branch above, also ask for the keyguard to be dismissed.
        val keyguardManager = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            keyguardManager.requestDismissKeyguard(this, null)
        }
        // Runs before setContentView, so the layout is inflated with resources for the saved
        // language.
        loadLocale() // 👈 تطبيق اللغة المحفوظة

        // Keeps the screen on for the whole time this window is visible, on every API level, not
        // only in the older branch above.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContentView(R.layout.activity_customer_track)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Posting notifications needs a runtime grant from Android 13 on; below that, no
            // request is made.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.POST_NOTIFICATIONS), 101)
            }
        }

        // The disconnect callback is wrapped in runOnUiThread so the dialog, button and toast are
        // touched on the main thread, whatever thread the manager calls back on.
        customerTwilioManager = CustomerTwilioManager(this)
        customerTwilioManager.onCallDisconnected = {
            runOnUiThread {
                closeActiveCallDialog()

                // 🔴 تصفير الواجهة إلى "آتي"
                updateMyButtonState("COMING")
                Toast.makeText(this@CustomerTrackActivity, "تم إنهاء المكالمة", Toast.LENGTH_SHORT).show()

                // 💡 توثيق حالة "آتي" في الداتا بيز (والإبقاء عليها)
                if (barberId.isNotEmpty() && myCustomerId.isNotEmpty()) {
                    FirebaseDatabase.getInstance().getReference("users").child(barberId).child("customers")
                        .child(myCustomerId).child("status").setValue("COMING")
                }
            }
        }

        val btnBack = findViewById<ImageButton>(R.id.btnBack)
        tvTopStatus = findViewById(R.id.tvTopStatus)
        tvWaitCount = findViewById(R.id.tvWaitCount)
        btnMainAction = findViewById(R.id.btnMainAction)
        tvEmptyQueue = findViewById(R.id.tvEmptyQueue)
        lvQueue = findViewById(R.id.lvQueue)
        btnChangeBarber = findViewById(R.id.btnChangeBarber)

        adapter = ArrayAdapter(this, R.layout.item_queue, queueListNames)
        lvQueue.adapter = adapter

        val sharedPrefs = getSharedPreferences("TrackBarberPrefs", Context.MODE_PRIVATE)
        // Priority is the BARBER_ID extra, then the saved BARBER_UID, then "". For example, a
        // launch whose intent carries no extra falls back to the barber saved in preferences.
        barberId = intent.getStringExtra("BARBER_ID") ?: sharedPrefs.getString("BARBER_UID", "") ?: ""

        val currentUser = FirebaseAuth.getInstance().currentUser
        // Without a signed-in user the activity closes before any button or listener is wired, so
        // the code below never runs with an empty customer id.
        if (currentUser == null) {
            finish()
            return
        }
        myCustomerId = currentUser.uid

        // Registration does not depend on barberId, so the device can receive calls even when no
        // salon is known.
        registerDeviceForTwilioCalls()

        btnBack.setOnClickListener { finish() }

        // Deletes this customer's booking under the current barber, signs out and starts
        // MainActivity in a fresh task that clears this one. The delete is issued before sign-out
        // and is not awaited.
        btnChangeBarber.setOnClickListener {
            removeMyBooking()
            FirebaseAuth.getInstance().signOut()
            val intent = Intent(this@CustomerTrackActivity, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            finish()
        }

        // Only two statuses act on a click: "" books and COMING acknowledges. Any other status
        // does nothing here; updateMyButtonState also disables the button for the other statuses
        // it handles.
        btnMainAction.setOnClickListener {
            if (myCurrentStatus == "") joinQueue()
            else if (myCurrentStatus == "COMING") acknowledgeCall()
        }

        if (barberId.isNotEmpty()) {
            startListeningToMyStatus()
            listenToQueueList()
            listenToAvgTime()
            loadBarberImage()
        } else {
            tvTopStatus.text = "خطأ: لم يتم تحديد صالون"
        }

        // An invite left in IncomingCallHolder is shown even when the launch intent has no call
        // flag, but the dialog opens only when an invite is actually present.
        if (intent.getBooleanExtra("INCOMING_CALL_FROM_TWILIO", false) || IncomingCallHolder.currentInvite != null) {
            IncomingCallHolder.currentInvite?.let { showIncomingCallDialog(it) }
        }
    }

    override fun onStart() {
        super.onStart()
        // The receiver is registered only between onStart and onStop, so broadcasts sent while the
        // screen is stopped are missed. The invite itself stays in IncomingCallHolder for onCreate
        // or onNewIntent to pick up.
        val filter = IntentFilter().apply {
            addAction("INCOMING_TWILIO_CALL")
            addAction("CANCEL_TWILIO_CALL")
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(callReceiver, filter)
    }

    override fun onStop() {
        super.onStop()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(callReceiver)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Stores the new intent so later calls to getIntent read its extras instead of those from
        // the first launch.
        setIntent(intent)


        if (intent?.getBooleanExtra("INCOMING_CALL_FROM_TWILIO", false) == true || IncomingCallHolder.currentInvite != null) {

            IncomingCallHolder.currentInvite?.let {
                // Skips the dialog while one is already on screen, so a repeated launch does not
                // restart the ringtone over a prompt the user is already seeing.
                if (incomingCallDialog == null || incomingCallDialog?.isShowing == false) {
                    showIncomingCallDialog(it)
                }
            }
        }
    }

    private val callReceiver = object : android.content.BroadcastReceiver() {
        override fun onReceive(context: android.content.Context?, intent: Intent?) {
            // INCOMING reads the invite from the holder rather than from the broadcast. CANCEL
            // closes both call dialogs, silences the ringtone and clears the holder, so a later
            // onCreate or onNewIntent does not show an invite that is already over.
            if (intent?.action == "INCOMING_TWILIO_CALL") {


                IncomingCallHolder.currentInvite?.let { showIncomingCallDialog(it) }
            } else if (intent?.action == "CANCEL_TWILIO_CALL") {
                // ✅ إغلاق نوافذ المكالمة المنبثقة عند قطع الخط
                closeIncomingCallDialog()
                closeActiveCallDialog()
                stopRinging()
                IncomingCallHolder.currentInvite = null
            }
        }
    }


    private fun listenToAvgTime() {
        if (barberId.isEmpty()) return
        // When the barber changes the average, the estimate is redrawn using the queue size last
        // counted by the queue listener. For example, position 2 with 25 minutes gives 50 minutes.
        FirebaseDatabase.getInstance().getReference("users").child(barberId).child("avg_service_time")
            .follow(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    avgServiceTime = snapshot.getValue(Int::class.java) ?: 30
                    if (myCurrentStatus == "WAITING" || myCurrentStatus == "COMING") {
                        val estimatedMinutes = myPositionInQueue * avgServiceTime
                        val formattedTime = formatWaitTime(estimatedMinutes)
                        tvWaitCount.text = "عدد المنتظرين: ${queueListNames.size}\n⏳ وقت انتظارك التقريبي: $formattedTime"
                    }
                }
                override fun onCancelled(error: DatabaseError) {}
            })
    }

    private fun listenToQueueList() {
        if (barberId.isEmpty()) return
        val queueRef = FirebaseDatabase.getInstance().getReference("users").child(barberId).child("customers")

        queueRef.follow(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // Each snapshot carries the whole customers node, so the list is rebuilt from
                // scratch rather than patched.
                queueListNames.clear()

                val activeNames = ArrayList<String>()
                var currentBusyName = ""
                var peopleAhead = 0
                var foundMeInWaiting = false

                // Oldest booking first. A node without a timestamp counts as 0 and sorts to the
                // front.
                val snapshots = snapshot.children.sortedBy { it.child("timestamp").getValue(Long::class.java) ?: 0L }

                for (customerSnapshot in snapshots) {
                    val status = customerSnapshot.child("status").getValue(String::class.java) ?: ""
                    val name = customerSnapshot.child("name").getValue(String::class.java) ?: "مجهول"
                    // Shows only the part before the first dot. For example, "Sam.K" shows as
                    // "Sam", and a name without a dot is shown whole.
                    val cleanName = name.substringBefore(".")
                    val custId = customerSnapshot.key ?: ""

                    // Only WAITING and COMING entries are listed and numbered. Those that come
                    // before this customer in timestamp order count as ahead; REQUESTING entries
                    // are neither shown nor counted.
                    if (status == "WAITING" || status == "COMING") {
                        if (custId == myCustomerId) {
                            foundMeInWaiting = true
                        } else {
                            // 💡 كل زبون بانتظار التأكيد أو بانتظار المكالمة قبلي في الترتيب يعتبر "أمامك"
                            if (!foundMeInWaiting) peopleAhead++
                        }

                        val displayName = if (status == "COMING") "$cleanName 🔔" else cleanName
                        activeNames.add(displayName)
                    } else if (status == "BUSY") {
                        // If several nodes are BUSY, the last one in timestamp order is the name
                        // shown at the top.
                        currentBusyName = cleanName
                        // A BUSY customer other than this one counts as ahead wherever they fall
                        // in the order. For example, two waiting before me plus one busy gives 3,
                        // and 3 × 30 = 90 minutes, shown as 1 hour and 30 minutes.
                        if (custId != myCustomerId) peopleAhead++
                    }
                }

                // When this customer is not WAITING or COMING, the count covers the whole queue,
                // but it is then only read by the wait estimate, which this listener and
                // listenToAvgTime show just for those two statuses.
                myPositionInQueue = peopleAhead

                if (currentBusyName.isNotEmpty()) {
                    tvTopStatus.text = "يحلق لـ: $currentBusyName"
                    tvTopStatus.setTextColor(Color.parseColor("#F44336"))
                } else {
                    tvTopStatus.text = "المقعد فارغ"
                    tvTopStatus.setTextColor(Color.parseColor("#4CAF50"))
                }

                // Numbers the visible rows from 1 in timestamp order, with COMING rows keeping
                // their bell mark.
                var listIndex = 1
                for (name in activeNames) {
                    queueListNames.add("$listIndex. $name")
                    listIndex++
                }
                adapter.notifyDataSetChanged()

                // The time estimate appears only once this customer has been accepted into the
                // queue; otherwise just the head count is shown.
                if (myCurrentStatus == "WAITING" || myCurrentStatus == "COMING") {
                    val totalEstimatedWait = myPositionInQueue * avgServiceTime
                    val formattedWait = formatWaitTime(totalEstimatedWait)
                    tvWaitCount.text = "عدد المنتظرين: ${activeNames.size}\n⏳ وقت انتظارك التقريبي: $formattedWait"
                } else {
                    tvWaitCount.text = "عدد المنتظرين: ${activeNames.size}"
                }

                // Swaps the list for the empty-queue text whenever no WAITING or COMING entry
                // exists.
                if (activeNames.isEmpty()) {
                    tvEmptyQueue.visibility = View.VISIBLE
                    lvQueue.visibility = View.GONE
                } else {
                    tvEmptyQueue.visibility = View.GONE
                    lvQueue.visibility = View.VISIBLE
                }
            }
            override fun onCancelled(error: DatabaseError) {}
        })
    }

    private fun startListeningToMyStatus() {
        if (barberId.isEmpty()) return

        FirebaseDatabase.getInstance().getReference("users").child(barberId).child("customers").child(myCustomerId)
            .follow(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    // A missing node means no booking, whatever removed it. The status is reset to
                    // "" so the next click books again, and any ringtone is stopped.
                    if (!snapshot.exists()) {
                        myCurrentStatus = ""
                        showNoBookingState()
                        stopRinging()
                        return
                    }

                    // 🔴 مراقبة أمر إنهاء المكالمة الطارئ من الحلاق
                    val isDropped = snapshot.child("call_dropped").getValue(Boolean::class.java) ?: false
                    // A dropped call tears down everything call-related: the live call, both
                    // dialogs, the ringtone and the pending invite.
                    if (isDropped) {
                        customerTwilioManager.endCall()
                        closeActiveCallDialog()
                        closeIncomingCallDialog()
                        stopRinging()
                        IncomingCallHolder.currentInvite = null

                        // تنظيف القاعدة لضمان عمل الأمر بكل مرة
                        snapshot.ref.child("call_dropped").removeValue()
                    }

                    // Read after the drop handling, so the button reflects the latest status even
                    // when a drop arrives in the same snapshot.
                    myCurrentStatus = snapshot.child("status").getValue(String::class.java) ?: ""
                    updateMyButtonState(myCurrentStatus)
                }
                override fun onCancelled(error: DatabaseError) {}
            })
    }

    private fun showNoBookingState() {
        // Restores the booking button for the "" status, so the next click goes to joinQueue.
        btnMainAction.text = "احجز دورك الآن"
        btnMainAction.setBackgroundColor(Color.parseColor("#2196F3"))
        btnMainAction.isEnabled = true
    }

    private fun updateMyButtonState(status: String) {
        // Statuses not listed here leave the button as it was. Every listed status but COMING
        // disables it; COMING keeps it on for "I'm coming", and showNoBookingState enables it again.
        when (status) {
            "BUSY" -> {
                btnMainAction.text = "الحلاق بدأ معك"
                btnMainAction.setBackgroundColor(Color.parseColor("#4CAF50"))
                btnMainAction.isEnabled = false
                // Every handled state except COMING stops the ringtone; COMING leaves any ringing
                // untouched.
                stopRinging()
            }
            "REQUESTING" -> {
                btnMainAction.text = "إنتظر تأكيد الحلاق..."
                btnMainAction.setBackgroundColor(Color.parseColor("#2196F3"))
                btnMainAction.isEnabled = false
                stopRinging()
            }
            "WAITING" -> {
                btnMainAction.text = "تمت الموافقة على طلبك، إنتظر الإتصال 📞"
                btnMainAction.setBackgroundColor(Color.parseColor("#FFC107"))
                btnMainAction.isEnabled = false
                stopRinging()
            }
            "COMING" -> {
                btnMainAction.text = "أنا آتٍ 🏃‍♂️"
                btnMainAction.setBackgroundColor(Color.parseColor("#4CAF50"))
                btnMainAction.isEnabled = true

            }
        }
    }

    // ✅ واجهة مكالمة نشطة
    private fun showActiveCallDialog(isBarber: Boolean, customerId: String = "") {
        // Mute and speakerphone are set on the device-wide AudioManager. The local flags below
        // start false and are not read from the device.
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as android.media.AudioManager
        var isMuted = false
        var isSpeakerOn = false

        val view = layoutInflater.inflate(R.layout.dialog_active_call, null)
        val tvCallerName = view.findViewById<android.widget.TextView>(R.id.tvCallerName)
        val btnMute = view.findViewById<android.widget.Button>(R.id.btnMute)
        val btnSpeaker = view.findViewById<android.widget.Button>(R.id.btnSpeaker)
        val btnEndCall = view.findViewById<android.widget.Button>(R.id.btnEndCall)

        tvCallerName.text = if (isBarber) "تتحدث مع الزبون" else "تتحدث مع الحلاق"

        // Full-screen theme with cancel turned off, so the back key cannot close it. It closes
        // through the end-call button, closeActiveCallDialog or the cancel broadcast.
        val builder = androidx.appcompat.app.AlertDialog.Builder(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        builder.setView(view)
        builder.setCancelable(false)
        // Stored before the buttons are wired, so closeActiveCallDialog can find and dismiss it
        // from any path.
        activeCallDialog = builder.create()

        btnMute.setOnClickListener {
            // Each tap flips the flag and applies it at once. The first tap mutes and paints
            // orange; the second unmutes and restores the grey.
            isMuted = !isMuted
            audioManager.isMicrophoneMute = isMuted
            if (isMuted) {
                btnMute.backgroundTintList = android.content.res.ColorStateList.valueOf(android.graphics.Color.parseColor("#FF9800"))
                btnMute.text = "🔇\nمكتوم"
            } else {
                btnMute.backgroundTintList = android.content.res.ColorStateList.valueOf(android.graphics.Color.parseColor("#424242"))
                btnMute.text = "🎤\nكتم"
            }
        }

        btnSpeaker.setOnClickListener {
            // Routes call audio to the loudspeaker while on; the button colour mirrors the flag.
            isSpeakerOn = !isSpeakerOn
            audioManager.isSpeakerphoneOn = isSpeakerOn
            if (isSpeakerOn) {
                btnSpeaker.backgroundTintList = android.content.res.ColorStateList.valueOf(android.graphics.Color.parseColor("#2196F3"))
            } else {
                btnSpeaker.backgroundTintList = android.content.res.ColorStateList.valueOf(android.graphics.Color.parseColor("#424242"))
            }
        }

        btnEndCall.setOnClickListener {
            // closeActiveCallDialog also resets mute and speakerphone.
            customerTwilioManager.endCall()
            closeActiveCallDialog()
        }

        activeCallDialog?.show()
    }

    fun closeActiveCallDialog() {
        // Mute and speakerphone are device audio settings, so every end of a call resets them.
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as android.media.AudioManager
        audioManager.isMicrophoneMute = false
        audioManager.isSpeakerphoneOn = false
        // Does nothing to the dialog when none is open, but the audio reset above still runs.
        activeCallDialog?.dismiss()
        activeCallDialog = null
    }

    private fun joinQueue() {
        // The button is disabled first so a second tap cannot start another booking while the name
        // lookup is in flight.
        btnMainAction.isEnabled = false
        btnMainAction.text = "جاري الحجز..."

        val currentUid = FirebaseAuth.getInstance().currentUser?.uid ?: return

        // Reads the customer's profile name. A missing value or a failed read both fall back to a
        // generic name, so submitBooking runs in every outcome of the lookup.
        FirebaseDatabase.getInstance().getReference("users").child(currentUid).child("name").get().addOnSuccessListener {
            val finalName = it.getValue(String::class.java) ?: "زبون"
            submitBooking(finalName)
        }.addOnFailureListener {
            submitBooking("زبون")
        }
    }

    private fun submitBooking(finalName: String) {
        // A failed token fetch stores an empty fcm_token instead of blocking the booking.
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            val myFcmToken = if (task.isSuccessful) task.result else ""
            val newCustomer = mapOf(
                "name" to finalName, "status" to "REQUESTING",
                "timestamp" to ServerValue.TIMESTAMP, "id" to myCustomerId,
                "fcm_token" to myFcmToken
            )
            // setValue replaces the whole node. ServerValue.TIMESTAMP resolves on the server, so
            // queue order uses server time rather than the phone's clock. On success the button is
            // updated by the status listener when it sees REQUESTING; only failure is handled
            // here.
            FirebaseDatabase.getInstance().getReference("users").child(barberId).child("customers").child(myCustomerId).setValue(newCustomer)
                .addOnFailureListener {
                    btnMainAction.isEnabled = true
                    btnMainAction.text = "احجز دورك الآن"
                    Toast.makeText(this@CustomerTrackActivity, "فشل الحجز", Toast.LENGTH_SHORT).show()
                }
        }
    }

    /**
     * Registered as a property initializer, before the activity starts, as
     * registerForActivityResult requires. One launcher serves two callers: a pending invite means
     * the grant came from answering a call; no invite means it came from acknowledgeCall.
     */
    private val requestMicPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (isGranted) {

            // ✅ إذا ضغط على زر "رد" وتم قبول الميكروفون، نكمل الرد
            val invite = IncomingCallHolder.currentInvite
            if (invite != null) {
                customerTwilioManager.acceptIncomingCall(invite)
                IncomingCallHolder.currentInvite = null
                showActiveCallDialog(false)
            } else {
                markAsComing()
            }
        } else {
            Toast.makeText(this, "يجب الموافقة على استخدام الميكروفون للرد على الحلاق.", Toast.LENGTH_LONG).show()
        }
    }


    private fun acknowledgeCall() {
        // The microphone grant is checked before confirming, so the barber's later call can be
        // answered without a prompt.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            markAsComing()
        } else {
            requestMicPermissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
        }
    }
    private fun markAsComing() {
        stopRinging()
        hasAcknowledgedCall = true
        val myBookingRef = FirebaseDatabase.getInstance().getReference("users").child(barberId).child("customers").child(myCustomerId)
        // The button switches locally before the write; the status listener then receives COMING
        // from the database and applies the same state again.
        updateMyButtonState("COMING")
        myBookingRef.child("status").setValue("COMING")



        Toast.makeText(this, "أنت جاهز! يرجى الانتظار حتى يتصل بك الحلاق...", Toast.LENGTH_LONG).show()
    }

    private fun startRinging() {
        // A player that is already playing is left alone, so repeated invites do not stack
        // ringtones.
        if (mediaPlayer?.isPlaying == true) return
        try {
            val defaultRingtoneUri = android.media.RingtoneManager.getDefaultUri(android.media.RingtoneManager.TYPE_RINGTONE)
            mediaPlayer = android.media.MediaPlayer()
            mediaPlayer?.apply {
                setDataSource(applicationContext, defaultRingtoneUri)
                // USAGE_ALARM makes the ringtone play as an alarm sound rather than as media.
                setAudioAttributes(
                    android.media.AudioAttributes.Builder()
                        .setUsage(android.media.AudioAttributes.USAGE_ALARM)
                        .setContentType(android.media.AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build()
                )
                // Looping keeps it ringing until stopRinging is called; prepare runs
                // synchronously, and any failure releases the player and leaves the phone silent.
                isLooping = true
                prepare()
                start()
            }
        } catch (e: Exception) { e.printStackTrace(); mediaPlayer?.release(); mediaPlayer = null }
    }

    private fun stopRinging() {
        try {
            // Does nothing when no player exists, which matters because many paths call it whether
            // or not anything is ringing.
            mediaPlayer?.stop()
            mediaPlayer?.release()
            mediaPlayer = null
        } catch (e: Exception) { e.printStackTrace() }
    }

    private fun removeMyBooking() {
        if (barberId.isEmpty()) return
        // Deleting the node makes the own-status listener see no booking and reset the button.
        FirebaseDatabase.getInstance().getReference("users").child(barberId).child("customers").child(myCustomerId).removeValue()
    }

    private fun showIncomingCallDialog(invite: com.twilio.voice.CallInvite) {
        // Ringing starts before the dialog is built and stops on either button, on the cancel
        // broadcast and on call_dropped.
        startRinging()

        val builder = androidx.appcompat.app.AlertDialog.Builder(this)
        builder.setTitle("مكالمة واردة 📞")
        builder.setMessage("الحلاق يتصل بك الآن، هل تريد الرد؟")
        builder.setCancelable(false)

        builder.setPositiveButton("رد") { dialog, _ ->
            stopRinging()
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                customerTwilioManager.acceptIncomingCall(invite)
                IncomingCallHolder.currentInvite = null
                showActiveCallDialog(isBarber = false, customerId = "")
            } else {
                // Without the microphone permission, answering continues in the permission
                // callback, which reads the invite from IncomingCallHolder and then clears it.
                requestMicPermissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
            }
            // Permission granted or not, the prompt closes; a denied permission leaves the invite
            // unanswered, but it stays in the holder.
            dialog.dismiss()
        }

        builder.setNegativeButton("رفض") { dialog, _ ->
            stopRinging()
            // Rejects through the invite itself and clears the holder, so the invite is not shown
            // again by onCreate or onNewIntent.
            invite.reject(applicationContext)
            IncomingCallHolder.currentInvite = null
            dialog.dismiss()
        }

        // Any earlier prompt is dismissed first, so a repeated invite replaces it instead of
        // stacking a second dialog.
        incomingCallDialog?.dismiss()
        incomingCallDialog = builder.create()
        incomingCallDialog?.show()
    }

    private fun closeIncomingCallDialog() {
        incomingCallDialog?.dismiss()
        incomingCallDialog = null
        // Also stops the ringtone, since the prompt is what started it.
        stopRinging()
    }

    // 🌍 محرك تطبيق اللغة المختارة
    private fun loadLocale() {
        val prefs = getSharedPreferences("Settings", MODE_PRIVATE)
        // A missing or empty My_Lang leaves the device language in place.
        val lang = prefs.getString("My_Lang", "")
        if (lang.isNullOrEmpty()) return

        val locale = java.util.Locale(lang)
        // Sets both the process default locale and the resources configuration, so strings and
        // layouts loaded afterwards use the chosen language.
        java.util.Locale.setDefault(locale)
        val config = resources.configuration
        config.setLocale(locale)
        resources.updateConfiguration(config, resources.displayMetrics)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Silences any ringtone and detaches every listener added through follow, so no database
        // callback redraws views after destruction. The broadcast receiver is already removed in
        // onStop.
        stopRinging()
        for ((ref, listener) in databaseListeners) ref.removeEventListener(listener)
    }

    private fun registerDeviceForTwilioCalls() {
        // Flow: FCM token, then an HTTP GET to the token service with this uid as identity, then
        // the "token" field of the JSON reply, then registering with Twilio Voice on the FCM
        // channel. Each failure is only logged.
        val currentUid = com.google.firebase.auth.FirebaseAuth.getInstance().currentUser?.uid ?: return

        com.google.firebase.messaging.FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (!task.isSuccessful) return@addOnCompleteListener
            val fcmToken = task.result

            val tokenUrl = com.ralmelor.trackbarber.model.tokenServiceUrl(this) + "?identity=$currentUid"

            val request = okhttp3.Request.Builder().url(tokenUrl).build()
            val client = okhttp3.OkHttpClient()

            // OkHttp runs this callback on a background thread; nothing in it touches views.
            client.newCall(request).enqueue(object : okhttp3.Callback {
                override fun onFailure(call: okhttp3.Call, e: java.io.IOException) {
                    android.util.Log.e("Twilio", "❌ فشل الاتصال بالسيرفر")
                }

                override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {
                    // An empty body ends silently. A reply without a "token" string throws inside
                    // the try and is logged.
                    val responseData = response.body?.string() ?: return
                    try {
                        val json = org.json.JSONObject(responseData)
                        val token = json.getString("token")

                        // 🚀 تسجيل الجهاز لدى Twilio عبر FCM لاستقبال المكالمات الواردة
                        com.twilio.voice.Voice.register(
                            token,
                            com.twilio.voice.Voice.RegistrationChannel.FCM,
                            fcmToken,
                            object : com.twilio.voice.RegistrationListener {
                                override fun onRegistered(accessToken: String, fcmToken: String) {
                                    android.util.Log.d("Twilio", "✅ ممتاز! الهاتف مسجل الآن وجاهز لاستقبال المكالمة قبل ضغط أي زر.")
                                }

                                override fun onError(error: com.twilio.voice.RegistrationException, accessToken: String, fcmToken: String) {
                                    android.util.Log.e("Twilio", "❌ فشل التسجيل: ${error.message}")
                                }
                            })
                    } catch (e: Exception) {
                        android.util.Log.e("Twilio", "❌ خطأ في قراءة البيانات")
                    }
                }
            })
        }
    }

    private fun loadBarberImage() {
        if (barberId.isEmpty()) return
        // The view is looked up once; the listener reloads it each time the barber's image URL
        // changes.
        val imgBarberLogo = findViewById<android.widget.ImageView>(R.id.imgBarberLogo)


        com.google.firebase.database.FirebaseDatabase.getInstance().getReference("users")
            .child(barberId)
            .child("profile_image_url")
            .follow(object : com.google.firebase.database.ValueEventListener {
                override fun onDataChange(snapshot: com.google.firebase.database.DataSnapshot) {

                    val imageUrl = snapshot.getValue(String::class.java)


                    // Glide refuses to load for a destroyed activity, so late callbacks are
                    // skipped. A missing or empty URL leaves the current image in place.
                    if (!imageUrl.isNullOrEmpty() && !isDestroyed && !isFinishing) {

                        com.bumptech.glide.Glide.with(this@CustomerTrackActivity)
                            .load(imageUrl)

                            .into(imgBarberLogo)
                    }
                }

                override fun onCancelled(error: com.google.firebase.database.DatabaseError) {}
            })
    }




}
