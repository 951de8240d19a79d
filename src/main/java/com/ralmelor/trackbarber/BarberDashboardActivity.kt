/*
 * Runs the barber's side of a shop queue: one live listener on users/<uid> drives the whole
 * screen, and button taps write changes back under that same record. Each snapshot refreshes the
 * shop code, logo, default service time and subscription check, then rebuilds the customer list
 * and the next-waiting and currently-busy fields, which decide what the single action button does.
 * Customer status moves from REQUESTING through WAITING, then COMING, then BUSY, and the record is
 * finally removed; calling a customer also opens an in-app voice call. Views, the list adapter and
 * GeoFire are set up in onCreate before the listener starts, because the listener's callbacks use
 * them. While the screen is in front, GPS fixes are published under driversAvailable.
 */
package com.ralmelor.trackbarber

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.media.RingtoneManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.ralmelor.trackbarber.model.TwilioVoiceManager
import com.firebase.geofire.GeoFire
import com.firebase.geofire.GeoLocation
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ValueEventListener
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.storage.FirebaseStorage
import com.google.zxing.BarcodeFormat
import com.journeyapps.barcodescanner.BarcodeEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashSet
import java.util.Locale

/**
 * Screen for a signed-in barber that manages the live queue, booking requests, voice calls, the
 * shop QR code and location sharing.
 */
class BarberDashboardActivity : AppCompatActivity() {

    /**
     * Shows the shop code once the user listener has delivered it.
     */
    private lateinit var tvShopCode: TextView

    private lateinit var imgShopLogo: ImageView

    /**
     * One button whose meaning changes with the queue: finish, start cutting, call, or disabled;
     * updateButtonState sets it and the click handler in onCreate repeats the same decision.
     */
    private lateinit var btnAction: Button
    private lateinit var lvCustomers: ListView
    private lateinit var tvQueueCount: TextView
    private lateinit var btnManual: Button
    private lateinit var btnLogout: Button
    private lateinit var btnBackToMain: Button

    /**
     * Kept so the subscription check can dismiss the block once a later snapshot shows a valid
     * date, and so it is not shown twice.
     */
    private var blockingDialog: AlertDialog? = null

    private var currentUserId: String? = null
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    private lateinit var locationRequest: LocationRequest
    private lateinit var locationCallback: LocationCallback
    private var geoFire: GeoFire? = null

    /**
     * The first COMING or WAITING customer in timestamp order, rebuilt from scratch on every
     * snapshot; all null when nobody is waiting.
     */
    private var nextWaitingId: String? = null
    private var nextWaitingName: String? = null
    private var nextWaitingStatus: String? = null

    /**
     * The customer with status BUSY; if several records are BUSY, the last one in timestamp order
     * wins.
     */
    private var currentBusyId: String? = null
    private var currentBusyName: String? = null

    /**
     * Backing list shared with QueueAdapter; it is cleared and refilled in place, so the adapter
     * only needs notifyDataSetChanged.
     */
    private val queueCustomerList = ArrayList<QueueCustomer>()

    /**
     * Empty until the user listener reads shop_code; the QR and manual-add buttons refuse to act
     * while it is empty.
     */
    private var myShopCode: String = ""

    /**
     * Overwritten by avg_service_time when present, and copied into a customer's duration when a
     * booking is accepted.
     */
    private var avgServiceTime = 30 // القيمة الافتراضية: 30 دقيقة

    /**
     * Ids whose booking dialog is already on screen, so repeated snapshots do not stack the same
     * dialog; processCustomersList prunes it to ids still REQUESTING.
     */
    private val processedRequests = HashSet<String>()

    private lateinit var twilioManager: TwilioVoiceManager
    /**
     * Remembers which customer to call while the microphone permission prompt is open, so the call
     * can continue once the result arrives.
     */
    private var pendingCallCustomerId: String? = null

    /**
     * Registered as a field initializer so registration happens before the activity is started,
     * which the Activity Result API requires.
     */
    private val requestMicPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (isGranted) {
            pendingCallCustomerId?.let { executeCall(it) }
        } else {
            Toast.makeText(this, "عذراً، يجب الموافقة على استخدام الميكروفون لإجراء المكالمة الصوتية.", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Null when no call dialog exists; closeActiveCallDialog resets it to null so later checks can
     * tell whether one is up.
     */
    private var activeCallDialog: AlertDialog? = null

    // Follows users/<uid> from startListeningToData until the dashboard is destroyed.
    private var userDataListener: ValueEventListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // Keeps the display awake while the dashboard is visible, so the live queue stays on
        // screen in the shop.
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContentView(R.layout.activity_barber_dashboard)

        // Created before the callbacks below are set, because they are assigned on this instance.
        twilioManager = TwilioVoiceManager(this)


        // The manager's callbacks may arrive off the main thread, so dialog and Toast work is
        // posted with runOnUiThread.
        twilioManager.onCallDisconnected = {
            runOnUiThread {
                closeActiveCallDialog()
                Toast.makeText(this, "أنهى الزبون المكالمة", Toast.LENGTH_SHORT).show()
            }
        }

        // Skips opening a second dialog when one is already showing, for example the one
        // executeCall opened.
        twilioManager.onCallConnected = {
            runOnUiThread {
                if (activeCallDialog == null || !activeCallDialog!!.isShowing) {
                    showActiveCallDialog(isBarber = true)
                }
            }
        }

        createNotificationChannel()

        // طلب صلاحية الإشعارات
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.POST_NOTIFICATIONS), 101)
            }
        }

        // Null when nobody is signed in; every database method returns early in that case.
        currentUserId = FirebaseAuth.getInstance().currentUser?.uid
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        updateFcmToken()

        // ربط المتغيرات بواجهة المستخدم (XML)
        imgShopLogo = findViewById(R.id.imgShopLogo) // ربط صورة الشعار
        tvShopCode = findViewById(R.id.tvShopCode)

        val btnShowMyQR = findViewById<ImageButton>(R.id.btnShowMyQR)

        // The QR encodes myShopCode, so it only works after the listener has filled it.
        btnShowMyQR.setOnClickListener {
            if (myShopCode.isNotEmpty()) {
                showQRCodeDialog()
            } else {
                Toast.makeText(this, "جاري تحميل كود المحل...", Toast.LENGTH_SHORT).show()
            }
        }

        tvQueueCount = findViewById(R.id.tvQueueCount)
        btnAction = findViewById(R.id.btnNextCustomer)
        lvCustomers = findViewById(R.id.lvCustomers)
        btnManual = findViewById(R.id.btnAddManual)
        btnLogout = findViewById(R.id.btnLogout)
        btnBackToMain = findViewById(R.id.btnBackToMain)





        // The adapter must exist before startListeningToData, since each snapshot ends in
        // notifyDataSetChanged.
        listAdapter = QueueAdapter(this, queueCustomerList)
        lvCustomers.adapter = listAdapter

        // GeoFire stores this barber's coordinates under driversAvailable, keyed by user id.
        val refDriversAvailable = FirebaseDatabase.getInstance().getReference("driversAvailable")
        geoFire = GeoFire(refDriversAvailable)

        setupLocationRequest()

        // منطق تغيير الصورة (الضغط على الصورة)
        imgShopLogo.setOnClickListener {
            // نفتح معرض الصور لاختيار صورة
            getContent.launch("image/*")
        }

        // أزرار التنقل
        btnBackToMain.setOnClickListener {
            // Removes the published location before leaving, but keeps the user signed in.
            disconnectDriver()
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }

        btnLogout.setOnClickListener {
            disconnectDriver()
            FirebaseAuth.getInstance().signOut()
            val intent = Intent(this, MainActivity::class.java)
            // Clearing the task means pressing Back from MainActivity cannot return to this
            // signed-out dashboard.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            finish()
        }

        btnManual.setOnClickListener {
            if (myShopCode.isNotEmpty()) {
                showAddNameDialog()
            } else {
                Toast.makeText(this, getString(R.string.loading), Toast.LENGTH_SHORT).show()
            }
        }

        // If someone is BUSY they are finished first; otherwise the next customer is started
        // directly when already COMING or added by hand, and called when still WAITING.
        btnAction.setOnClickListener {
            if (currentBusyId != null) {
                finishCustomer(currentBusyId!!)
            } else {
                if (nextWaitingId != null) {
                    if (nextWaitingStatus == "COMING" || manualCustomersIds.contains(nextWaitingId!!)) {
                        startCutting(nextWaitingId!!)
                    } else {
                        callCustomer(nextWaitingId!!)
                    }
                }
            }
        }

        // The one-time code check runs first; its write to users/<uid>/shop_code then reaches the
        // live listener, which fills myShopCode.
        ensureShopCodeExists()
        startListeningToData()
    }

    /**
     * Registers the single live listener that feeds the UI; the listener is removed again in
     * onDestroy.
     */
    private fun startListeningToData() {
        val userId = currentUserId ?: return
        val userRef = FirebaseDatabase.getInstance().getReference("users").child(userId)

        // إبقاء بيانات المستخدم متزامنة محلياً
        userRef.keepSynced(true)

        // Fires once with the current data and again on every change anywhere under the user
        // record, including the customer writes this screen makes.
        userDataListener = userRef.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {

                // أ- تحديث الكود
                val code = snapshot.child("shop_code").value?.toString()
                // A missing code leaves the previous value and text unchanged.
                if (code != null) {
                    myShopCode = code
                    tvShopCode.text = getString(R.string.shop_code_format, myShopCode)
                }

                // ب- تحديث الصورة (الشعار)
                val logoUrl = snapshot.child("profile_image_url").getValue(String::class.java)
                if (!logoUrl.isNullOrEmpty()) {
                    // تحميل الصورة باستخدام Glide
                    // إضافة try-catch لمنع الكراش إذا تم خروج المستخدم أثناء التحميل
                    try {
                        // Snapshots can arrive while the activity is closing, and Glide rejects a
                        // destroyed activity, so the load is skipped then.
                        if (!isDestroyed && !isFinishing) {
                            Glide.with(this@BarberDashboardActivity)
                                .load(logoUrl)
                                .into(imgShopLogo)
                        }
                    } catch (e: Exception) {
                        // تجاهل الخطأ لأن الشاشة قد تكون أغلقت
                    }
                }

                // ج- تحديث وقت العمل
                val serviceTime = snapshot.child("avg_service_time").getValue(Int::class.java)
                if (serviceTime != null) {
                    avgServiceTime = serviceTime
                }

                // Runs on every snapshot, so renewing the date remotely closes the block without
                // restarting the screen.
                val expiryDate = snapshot.child("expiry_date").value?.toString()
                checkSubscriptionAndManageAccess(expiryDate)

                // Passes only the customers child, so the queue logic never sees the other profile
                // fields.
                processCustomersList(snapshot.child("customers"))
            }


            override fun onCancelled(error: DatabaseError) {
            }
        })
    }

    /**
     * A missing date, an unparseable date or a past date shows the blocking dialog; a valid future
     * date dismisses it if it is showing.
     */
    private fun checkSubscriptionAndManageAccess(dateString: String?) {
        if (dateString.isNullOrEmpty()) {
            showBlockingDialog("غير محدد")
            return
        }

        // Slashes become dashes so either separator matches the yyyy-MM-dd pattern.
        val cleanDate = dateString.replace("/", "-")
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)

        try {
            val expiryDate = sdf.parse(cleanDate)
            val now = Date()

            // The parsed date is midnight at the start of that day in local time, so the block
            // appears as soon as the expiry day begins, not when it ends.
            if (expiryDate != null && expiryDate.before(now)) {
                // الاشتراك منتهي
                showBlockingDialog(cleanDate)
            } else {
                // الاشتراك مفعل، تأكد من إغلاق أي نافذة حظر ظاهرة
                if (blockingDialog?.isShowing == true) {
                    blockingDialog?.dismiss()
                    Toast.makeText(this, getString(R.string.subscription_renewed), Toast.LENGTH_LONG).show()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            showBlockingDialog("Error")
        }
    }

    private fun showBlockingDialog(date: String) {
        // Every snapshot may call this, so an open dialog is left as it is rather than stacked.
        if (blockingDialog?.isShowing == true) return

        // التأكد من أن شاشة الحلاق لا تزال تعمل
        if (isFinishing || isDestroyed) return

        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.subscription_expired_title))
        builder.setMessage(getString(R.string.subscription_expired_msg, date))
        builder.setCancelable(false)

        // زر الخروج (Logout)
        builder.setPositiveButton(getString(R.string.logout)) { _, _ ->
            disconnectDriver()
            FirebaseAuth.getInstance().signOut()
            val intent = Intent(this, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            finish()
        }

        // زر التواصل عبر واتساب
        builder.setNeutralButton(getString(R.string.contact_whatsapp)) { _, _ ->
            val phoneNumber = "15550001234"

            // نفتح واتساب
            openWhatsAppContact(phoneNumber)

            // إعادة إظهار النافذة بعد ثانية واحدة لبقائه في التطبيق
            Handler(Looper.getMainLooper()).postDelayed({
                // The button click has already dismissed the dialog, so isShowing is false and the
                // dialog really reappears after 1000 ms.
                showBlockingDialog(date)
            }, 1000)
        }

        // Kept in the field so the subscription check can find and dismiss it later.
        blockingDialog = builder.create()
        blockingDialog?.show()
    }

    /**
     * Tries the app's URI scheme first; if no app handles it, startActivity throws and the web
     * link is tried, and a Toast follows if that also fails.
     */
    private fun openWhatsAppContact(number: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("whatsapp://send?phone=$number")
            startActivity(intent)
        } catch (e: Exception) {
            try {
                val url = "https://api.whatsapp.com/send?phone=$number"
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                startActivity(intent)
            } catch (e2: Exception) {
                Toast.makeText(this, getString(R.string.whatsapp_error), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Filled from each record's is_manual flag; manual customers skip the call step and go
     * straight to start cutting.
     */
    private val manualCustomersIds = HashSet<String>()
    /**
     * Assigned in onCreate before any snapshot can reach processCustomersList.
     */
    private lateinit var listAdapter: QueueAdapter

    /**
     * Rebuilds the whole queue state from one snapshot. Example: A WAITING (ts 100), B BUSY (ts
     * 200), C COMING (ts 300) gives rows "1. A" and "2. C" with the coming marker; A becomes next
     * waiting, and the button shows finish for B.
     */
    private fun processCustomersList(snapshot: DataSnapshot) {
        // All derived state is reset first, so a customer missing from the snapshot disappears
        // from the list and from the button.
        queueCustomerList.clear()

        nextWaitingId = null
        nextWaitingName = null
        nextWaitingStatus = null

        currentBusyId = null
        currentBusyName = null

        var displayIndex = 1

        val currentRequestingIds = HashSet<String>()


        // A missing timestamp sorts as 0, so such records come first; sortedBy is stable, so ties
        // keep the snapshot's key order.
        val customers = snapshot.children.toList().sortedBy {
            it.child("timestamp").getValue(Long::class.java) ?: 0L
        }

        // --- حلقة التفرقة والعرض ---
        for (data in customers) {
            val status = data.child("status").getValue(String::class.java)
            val name = data.child("name").getValue(String::class.java) ?: getString(R.string.customer_default)
            // The record key is the id used for every later write to this customer.
            val id = data.key ?: ""

            // Re-checked on every snapshot, so an id moves out of the set if its flag becomes
            // false.
            val isManual = data.child("is_manual").getValue(Boolean::class.java) ?: false
            if (isManual) {
                manualCustomersIds.add(id)
            } else {
                manualCustomersIds.remove(id)
            }

            // --- 🔴 مراقبة انقطاع الخط من الزبون أثناء المكالمة ---
            val isDropped = data.child("call_dropped").getValue(Boolean::class.java) ?: false
            // The flag is deleted after handling so it only triggers once, and the deletion causes
            // another snapshot in which the flag is absent.
            if (isDropped) {
                twilioManager.endCall() // إنهاء المكالمة داخل التطبيق
                closeActiveCallDialog() // إغلاق النافذة الخضراء وتطبيع حالة الأزرار

                // تنظيف العلامة من قاعدة البيانات
                data.ref.child("call_dropped").removeValue()
            }

            // --- A. القسم الخاص بطلبات الحجز (يتطلب قبول) ---
            if (status == "REQUESTING") {
                // Collected so processedRequests can later drop ids that are no longer REQUESTING.
                currentRequestingIds.add(id)

                // Only the first snapshot showing a request opens the dialog; later snapshots with
                // the same id do nothing.
                if (!processedRequests.contains(id)) {
                    processedRequests.add(id)
                    showBookingRequestDialog(name, id)
                }

            } else {
                // --- B. الأقسام الخاصة بالحالة العادية ---
                when (status) {
                    "BUSY" -> {
                        // BUSY customers are not added to the list and do not use up a display
                        // number.
                        currentBusyId = id
                        currentBusyName = name
                    }

                    // حالة "في الطريق" (تظهر كزبون منتظر عادي + أيقونة تنبيه)
                    "COMING" -> {
                        // The display number counts only COMING and WAITING rows, so with a busy
                        // customer ahead the first waiting row is still "1.".
                        var displayStr = "$displayIndex. $name"
                        // نضيف أيقونة تنبيه للزبون القادم
                        displayStr += " 🔔 ${getString(R.string.customer_coming)}"

                        val duration = data.child("duration").getValue(Int::class.java) ?: 0

                        queueCustomerList.add(QueueCustomer(id, displayStr, duration))

                        // The first COMING or WAITING record in time order becomes the next
                        // customer; later ones only fill the list.
                        if (nextWaitingId == null) {
                            nextWaitingId = id
                            nextWaitingName = name
                            nextWaitingStatus = status
                        }
                        displayIndex++
                    }
                    "WAITING" -> {
                        val displayStr = "$displayIndex. $name"
                        val duration = data.child("duration").getValue(Int::class.java) ?: 0

                        // إضافة الزبون العادي
                        queueCustomerList.add(QueueCustomer(id, displayStr, duration))

                        if (nextWaitingId == null) {
                            nextWaitingId = id
                            nextWaitingName = name
                            nextWaitingStatus = status
                        }
                        displayIndex++
                    }
                }
            }
        }

        // Forgets ids that left REQUESTING, so if the same id asks again later a new dialog
        // appears.
        processedRequests.retainAll(currentRequestingIds)
        listAdapter.notifyDataSetChanged()
        // The count covers only COMING and WAITING rows; BUSY and REQUESTING customers are not
        // included.
        tvQueueCount.text = "المنتظرين: ${queueCustomerList.size}"
        updateButtonState()
    }

    /**
     * Uploads to a fixed path per user, so a new logo replaces the old file; the saved URL then
     * reaches the live listener, which loads it into imgShopLogo.
     */
    private fun uploadImageToFirebase(imageUri: Uri) {
        val userId = currentUserId ?: return

        // 1. تحديد المسار داخل التخزين (Folder: profile_images / File: userId.jpg)
        val storageRef = FirebaseStorage.getInstance().reference
            .child("profile_images/${userId}.jpg")

        Toast.makeText(this, getString(R.string.uploading_image), Toast.LENGTH_SHORT).show()

        // 2. رفع الملف
        storageRef.putFile(imageUri)
            .addOnSuccessListener {
                // 3. عند النجاح، احصل على رابط التحميل العام
                storageRef.downloadUrl.addOnSuccessListener { uri ->
                    // 4. حفظ الرابط في قاعدة البيانات الرئيسية
                    FirebaseDatabase.getInstance().getReference("users")
                        .child(userId).child("profile_image_url").setValue(uri.toString())
                        .addOnSuccessListener {
                            Toast.makeText(this, getString(R.string.image_updated), Toast.LENGTH_SHORT).show()
                        }
                }
            }
            .addOnFailureListener {
                Toast.makeText(this, getString(R.string.upload_failed, it.message), Toast.LENGTH_SHORT).show()
            }
    }


    // فتح معرض الصور
    private val getContent = registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        if (uri != null) {
            // The picker returns null when the user backs out, and nothing is uploaded then.
            uploadImageToFirebase(uri)
        }
    }

    // التحديث الشامل (تضمن التطابق في كل الأماكن)
    private fun updateShopCodeEverywhere(userId: String, newCode: String) {
        // Writes both directions: the user record holds the code, and all_salons/<code> points
        // back to the user id, so a code can be resolved to this barber.
        val db = FirebaseDatabase.getInstance()

        // أ. منطقة المستخدم (لاستعادة الهوية عند الدخول)
        db.getReference("users").child(userId).child("shop_code").setValue(newCode)

        // ب. منطقة المحلات العامة (لكي يجدها الزبون عند البحث)
        db.getReference("all_salons").child(newCode).setValue(userId)
    }

    // التحقق وإنشاء الكود عند البداية
    private fun ensureShopCodeExists() {
        // Reads the code once; either branch rewrites both locations, so a missing all_salons
        // entry is restored on each launch.
        val userId = currentUserId ?: return
        val db = FirebaseDatabase.getInstance()
        val ref = db.getReference("users").child(userId)

        ref.child("shop_code").addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val code = snapshot.value?.toString()
                if (code == null) {
                    // إنشاء كود جديد من 6 أرقام
                    val newCode = (100000..999999).random().toString()
                    updateShopCodeEverywhere(userId, newCode)
                } else {
                    // إعادة كتابة الكود الموجود في كل الأماكن
                    updateShopCodeEverywhere(userId, code)
                }
            }
            override fun onCancelled(error: DatabaseError) {}
        })
    }





    /**
     * Mirrors the click handler's order: finish wins over start cutting, which wins over call, and
     * with no one waiting the button is greyed out and disabled.
     */
    private fun updateButtonState() {
        if (currentBusyId != null) {
            btnAction.text = getString(R.string.finish_customer_format, currentBusyName)
            btnAction.isEnabled = true
            btnAction.backgroundTintList = android.content.res.ColorStateList.valueOf(Color.parseColor("#D32F2F"))
        } else if (nextWaitingId != null) {
            // Same test as the click handler, so the label always matches the action that a tap
            // will run.
            if (nextWaitingStatus == "COMING" || manualCustomersIds.contains(nextWaitingId!!)) {
                btnAction.text = getString(R.string.start_cutting_format, nextWaitingName)
                btnAction.backgroundTintList = android.content.res.ColorStateList.valueOf(Color.parseColor("#FFC107")) // أصفر
            } else {
                btnAction.text = getString(R.string.call_customer_format, nextWaitingName)
                btnAction.backgroundTintList = android.content.res.ColorStateList.valueOf(Color.parseColor("#4CAF50")) // أخضر
            }
            btnAction.isEnabled = true
        } else {
            btnAction.text = getString(R.string.no_customers)
            btnAction.isEnabled = false
            btnAction.backgroundTintList = android.content.res.ColorStateList.valueOf(Color.GRAY)
        }
    }

    /**
     * Calls directly if microphone access is already granted; otherwise it stores the id and asks,
     * and the launcher's result continues the call.
     */
    private fun callCustomer(customerId: String) {
        // التحقق من الإذن أولاً
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            executeCall(customerId)
        } else {
            pendingCallCustomerId = customerId
            requestMicPermissionLauncher.launch(android.Manifest.permission.RECORD_AUDIO)
        }
    }

    /**
     * The status becomes COMING before dialing, and the call starts only after that write
     * succeeds; the write also reaches the listener, which turns the button into start cutting.
     */
    private fun executeCall(customerId: String) {
        val userId = currentUserId ?: return

        FirebaseDatabase.getInstance().getReference("users").child(userId)
            .child("customers").child(customerId).child("status").setValue("COMING")
            .addOnSuccessListener {
                Toast.makeText(this, "جاري الاتصال بالزبون...", Toast.LENGTH_SHORT).show()
                twilioManager.makeCall(customerId)

                // إظهار النافذة الخضراء للحلاق
                showActiveCallDialog(isBarber = true, customerId = customerId)
            }
    }

    /**
     * Setting BUSY makes the next snapshot treat this customer as current, so the button switches
     * to finish.
     */
    private fun startCutting(customerId: String) {
        val userId = currentUserId ?: return
        FirebaseDatabase.getInstance().getReference("users").child(userId)
            .child("customers").child(customerId).child("status").setValue("BUSY")
    }

    /**
     * Deletes the whole record, which removes the customer from the list on the next snapshot.
     */
    private fun finishCustomer(customerId: String) {
        val userId = currentUserId ?: return
        FirebaseDatabase.getInstance().getReference("users").child(userId)
            .child("customers").child(customerId).removeValue()
    }

    /**
     * Manual entries skip REQUESTING and enter as WAITING with is_manual set, so the button offers
     * start cutting instead of a call.
     */
    private fun addManualCustomer(name: String) {
        val userId = currentUserId ?: return
        // The current time in milliseconds doubles as the record key and the stored id field.
        val id = System.currentTimeMillis().toString()

        val data = mapOf(
            "name" to name,
            "status" to "WAITING",
            "id" to id,
            "timestamp" to ServerValue.TIMESTAMP,
            "is_manual" to true
        )

        // The timestamp is filled in by the server, so this entry is ordered among the others by
        // server time.
        FirebaseDatabase.getInstance().getReference("users").child(userId)
            .child("customers").child(id).setValue(data)
    }

    /**
     * The custom layout supplies its own add and cancel buttons instead of AlertDialog buttons, so
     * the dialog stays open when the name is empty.
     */
    private fun showAddNameDialog() {
        val dialogView = layoutInflater.inflate(R.layout.dialog_add_customer, null)

        // ربط العناصر
        val etName = dialogView.findViewById<EditText>(R.id.etDialogName)
        val btnAdd = dialogView.findViewById<Button>(R.id.btnDialogAdd)
        val btnCancel = dialogView.findViewById<Button>(R.id.btnDialogCancel)

        // بناء النافذة المنبثقة
        val builder = AlertDialog.Builder(this)
        builder.setView(dialogView)
        val dialog = builder.create()

        // جعل خلفية النافذة شفافة (لتظهر حواف الـ XML الدائرية بشكل صحيح)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        // منطق زر الإضافة
        btnAdd.setOnClickListener {
            val name = etName.text.toString().trim()
            // The name is trimmed first, so input that is only spaces counts as empty and only
            // shows the prompt.
            if (name.isNotEmpty()) {
                addManualCustomer(name)
                dialog.dismiss()
            } else {
                Toast.makeText(this, getString(R.string.write_name), Toast.LENGTH_SHORT).show()
            }
        }

        // منطق زر الإلغاء
        btnCancel.setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    // =================================================================
    // نافذة منبثقة لقبول الحجز + صوت
    // =================================================================
    private fun showBookingRequestDialog(customerName: String, customerId: String) {
        // Snapshots can arrive while the screen is closing, and showing a dialog then would need a
        // live window.
        if (isFinishing || isDestroyed) return

        try {
            val notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val r = RingtoneManager.getRingtone(applicationContext, notification)
            r.play()
        } catch (e: Exception) {}

        AlertDialog.Builder(this)
            .setTitle(getString(R.string.new_booking_title))
            .setMessage(getString(R.string.new_booking_msg, customerName))
            .setCancelable(false)
            .setPositiveButton(getString(R.string.accept)) { dialog, _ ->
                val userId = currentUserId ?: return@setPositiveButton

                // Accepting turns the request into a normal waiting customer and stamps the shop's
                // current average service time as the duration.
                val updates = mapOf(
                    "status" to "WAITING",
                    "duration" to avgServiceTime // يحفظ الوقت في سجل الزبون
                )

                FirebaseDatabase.getInstance().getReference("users").child(userId)
                    .child("customers").child(customerId).updateChildren(updates)

                // Also removed here, although the retainAll pass would drop the id anyway once the
                // status is no longer REQUESTING.
                processedRequests.remove(customerId)
                dialog.dismiss()
            }
            .setNegativeButton(getString(R.string.reject)) { dialog, _ ->
                val userId = currentUserId ?: return@setNegativeButton
                FirebaseDatabase.getInstance().getReference("users").child(userId)
                    .child("customers").child(customerId).removeValue()
                processedRequests.remove(customerId)
                dialog.dismiss()
            }
            .show()
    }

    private fun updateFcmToken() {
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                // The token is written under users/<uid>/fcm_token only when the fetch succeeded
                // and a user is signed in.
                val token = task.result
                // حفظ التوكن في سجل المستخدم
                FirebaseDatabase.getInstance().getReference("users").child(currentUserId ?: return@addOnCompleteListener)
                    .child("fcm_token").setValue(token)
            }
        }
    }

    /**
     * customerId is empty when the dialog is opened from onCallConnected, and then ending the call
     * writes no flag.
     */
    private fun showActiveCallDialog(isBarber: Boolean, customerId: String = "") {
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as android.media.AudioManager
        // Each dialog starts unmuted with the speaker off; the click handlers capture these local
        // flags and toggle them.
        var isMuted = false
        var isSpeakerOn = false

        val dialogView = layoutInflater.inflate(R.layout.dialog_active_call, null)
        val tvCallerName = dialogView.findViewById<TextView>(R.id.tvCallerName)
        val btnMute = dialogView.findViewById<Button>(R.id.btnMute)
        val btnSpeaker = dialogView.findViewById<Button>(R.id.btnSpeaker)
        val btnEndCall = dialogView.findViewById<Button>(R.id.btnEndCall)

        tvCallerName.text = if (isBarber) "تتحدث مع الزبون" else "تتحدث مع الحلاق"

        // A full-screen theme together with setCancelable(false) means only the end button closes
        // this dialog.
        val builder = AlertDialog.Builder(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        builder.setView(dialogView)
        builder.setCancelable(false) // ثابت إجباري على الشاشة
        activeCallDialog = builder.create()

        btnMute.setOnClickListener {
            isMuted = !isMuted
            audioManager.isMicrophoneMute = isMuted
            if (isMuted) {
                btnMute.backgroundTintList = android.content.res.ColorStateList.valueOf(Color.parseColor("#FF9800"))
                btnMute.text = "🔇\nمكتوم"
            } else {
                btnMute.backgroundTintList = android.content.res.ColorStateList.valueOf(Color.parseColor("#424242"))
                btnMute.text = "🎤\nكتم"
            }
        }

        btnSpeaker.setOnClickListener {
            isSpeakerOn = !isSpeakerOn
            audioManager.isSpeakerphoneOn = isSpeakerOn
            if (isSpeakerOn) btnSpeaker.backgroundTintList = android.content.res.ColorStateList.valueOf(Color.parseColor("#2196F3"))
            else btnSpeaker.backgroundTintList = android.content.res.ColorStateList.valueOf(Color.parseColor("#424242"))
        }

        // زر إنهاء المكالمة
        btnEndCall.setOnClickListener {
            // 1. إنهاء الخط فعلياً
            twilioManager.endCall()
            closeActiveCallDialog()

            // 2. إرسال إشارة للزبون أنك أغلقت الهاتف
            if (customerId.isNotEmpty()) {
                // call_dropped=true is written on the customer's record; this screen's own
                // listener also sees the flag, runs its end-and-close step and removes it.
                FirebaseDatabase.getInstance().getReference("users").child(currentUserId!!)
                    .child("customers").child(customerId).child("call_dropped").setValue(true)
            }
        }


        activeCallDialog?.show()
    }

    fun closeActiveCallDialog() {
        // Mute and speakerphone are device audio settings, so every end of a call resets them.
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as android.media.AudioManager
        audioManager.isMicrophoneMute = false
        audioManager.isSpeakerphoneOn = false
        activeCallDialog?.dismiss()
        activeCallDialog = null
    }


    // =========================================================================
    // إعداد GPS لتحديث الموقع آلياً (5 ثوانٍ)
    // =========================================================================

    private fun setupLocationRequest() {
        // Fixes are requested at high accuracy, about every 5000 ms, and accepted as often as
        // every 3000 ms when they are available sooner.
        locationRequest = LocationRequest.create().apply {
            interval = 5000 // التحديث كل 5 ثوانٍ
            fastestInterval = 3000 // السماح بالتحديث الأسرع إذا لزم الأمر (3 ثوانٍ)
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY // دقة عالية
        }

        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                val location = locationResult.lastLocation
                if (location != null && currentUserId != null) {
                    // Each fix overwrites this user's single GeoFire entry; the completion
                    // callback ignores both the result and any error.
                    geoFire?.setLocation(currentUserId, GeoLocation(location.latitude, location.longitude)) { _, _ -> }
                }
            }
        }
    }

    /**
     * Called before leaving through the back button, the logout button and the blocking dialog's
     * logout; onPause and onDestroy do not call it.
     */
    private fun disconnectDriver() {
        if (currentUserId != null) geoFire?.removeLocation(currentUserId)
    }

    /**
     * Location permission is only checked here and never requested, so without it no updates are
     * sent.
     */
    override fun onResume() {
        super.onResume()
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Called from the main thread, so myLooper is the main looper and the callback runs on
            // it.
            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, android.os.Looper.myLooper())
        }
    }

    override fun onPause() {
        super.onPause()
        // GPS runs only while the dashboard is in front; onResume asks again.
        fusedLocationClient.removeLocationUpdates(locationCallback)
    }

    /**
     * Removes the user listener so snapshots stop reaching views of a destroyed screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        val userId = currentUserId ?: return
        userDataListener?.let { FirebaseDatabase.getInstance().getReference("users").child(userId).removeEventListener(it) }
    }


    /**
     * Channels exist only from API 26 on; creating one that already exists with the same id does
     * not add a duplicate.
     */
    private fun createNotificationChannel() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val channelId = "TrackBarber_Urgent_Alerts"
            val channelName = "إشعارات الحجوزات العاجلة"
            val importance = android.app.NotificationManager.IMPORTANCE_HIGH

            // إعداد القناة
            val channel = android.app.NotificationChannel(channelId, channelName, importance).apply {
                description = "إشعارات تقفز عند وجود حجز جديد"
                enableVibration(true)
            }

            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }


    /**
     * Saves a per-customer duration in minutes; the adapter then shows it on that row's button.
     */
    private fun showIndividualTimeDialog(customerId: String, currentDuration: Int) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("⏱️ وقت الزبون")
        builder.setMessage("كم دقيقة سيستغرق هذا الزبون تقريباً؟")

        val input = EditText(this)
        input.inputType = android.text.InputType.TYPE_CLASS_NUMBER

        input.hint = "مثال: 15"
        input.textAlignment = View.TEXT_ALIGNMENT_CENTER // محاذاة النص للوسط لأن الكتابة قصيرة
        input.textSize = 24f // حجم خط أكبر لتمييز الرقم

        builder.setView(input)

        builder.setPositiveButton("حفظ") { _, _ ->
            var newTime = input.text.toString().toIntOrNull()
            // An empty field or a number too large for Int gives null here, and the duration falls
            // back to 30 minutes.
            if (newTime == null) newTime = 30 // قيمة افتراضية لو كتب كلام

            val userId = currentUserId ?: return@setPositiveButton
            FirebaseDatabase.getInstance().getReference("users").child(userId)
                .child("customers").child(customerId).child("duration").setValue(newTime)

            Toast.makeText(this, "تم تحديد وقت الزبون بـ $newTime دقيقة", Toast.LENGTH_SHORT).show()
        }
        builder.setNegativeButton("إلغاء", null)

        builder.show()
    }
    // الكلاس المسؤول عن شكل القائمة
    inner class QueueAdapter(context: Context, private val dataSource: ArrayList<QueueCustomer>) : BaseAdapter() {

        /**
         * The count is read from the shared list, which processCustomersList refills before
         * calling notifyDataSetChanged.
         */
        override fun getCount(): Int = dataSource.size
        override fun getItem(position: Int): Any = dataSource[position]
        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // تحميل الشكل من ملف XML
            val rowView = convertView ?: layoutInflater.inflate(R.layout.list_item_queue, parent, false)

            // Rows may be recycled, so the text, colour and listener are set again on every bind
            // and always match the current item.
            val tvName = rowView.findViewById<TextView>(R.id.tvCustomerName)
            val btnTime = rowView.findViewById<Button>(R.id.btnAddTime)

            val item = dataSource[position]

            // عرض الاسم
            tvName.text = item.name

            // 1. تغيير لون الزر حسب وجود الوقت
            if (item.duration > 0) {
                // A duration of 0, which is also what missing data becomes, shows the add-time
                // label instead of a minute count.
                btnTime.text = "${item.duration} دقيقة"
                btnTime.backgroundTintList = android.content.res.ColorStateList.valueOf(Color.parseColor("#4CAF50")) // أخضر
            } else {
                btnTime.text = "⏱️ إضافة وقت"
                btnTime.backgroundTintList = android.content.res.ColorStateList.valueOf(Color.parseColor("#FF9800")) // برتقالي
            }

            // 2. برمجة الزر ليفتح النافذة عند الضغط عليه مباشرة
            btnTime.setOnClickListener {
                // نستدعي دالة تعديل الوقت
                showIndividualTimeDialog(item.id, item.duration)
            }

            return rowView
        }
    }

    /**
     * Encoding can fail, for example on content the encoder rejects, so the whole block is guarded
     * and falls back to a Toast.
     */
    private fun showQRCodeDialog() {
        try {
            // 1. توليد صورة الكود
            val barcodeEncoder = BarcodeEncoder()

            // 600 كحجم للصورة (الطول والعرض) ليظهر الكود واضحاً
            val bitmap = barcodeEncoder.encodeBitmap(myShopCode, BarcodeFormat.QR_CODE, 600, 600)

            // 2. تجهيز الصورة لتظهر في النافذة بوضوح
            val imageView = ImageView(this)
            // The white background and padding give the code a light quiet zone around it, so the
            // dark modules stay readable on any dialog theme.
            imageView.setImageBitmap(bitmap)
            imageView.setPadding(32, 32, 32, 32) // مسافة فاضية حوالين الكود ليقدر التلفون يقراه بسهولة
            imageView.setBackgroundColor(android.graphics.Color.WHITE)

            // 3. إظهار النافذة المنبثقة
            AlertDialog.Builder(this)
                .setTitle("كود المحل: $myShopCode")
                .setMessage("اجعل الزبون يمسح هذا الكود للدخول مباشرة")
                .setView(imageView)
                .setPositiveButton("إغلاق", null)
                .show()

        } catch (e: Exception) {
            e.printStackTrace()
            // إظهار رسالة خطأ للمستخدم في حال فشل التوليد
            Toast.makeText(this, "حدث خطأ أثناء توليد الكود", Toast.LENGTH_SHORT).show()
        }
    }



    /**
     * One list row: name is already the numbered display text, and duration is in minutes, with 0
     * meaning none has been set.
     */
    data class QueueCustomer(
        val id: String,
        val name: String,
        val duration: Int // لتخزين الدقائق (مثلاً 15)
    )
}
