/*
 * Connects a customer to a barber by a shop code that is either typed or scanned from a QR code.
 * The code is looked up under all_salons, and that node's value is taken as the barber's id.
 * signInAndSaveName then signs in anonymously, writes the name under users/<uid>, saves the barber
 * id in TrackBarberPrefs and opens CustomerTrackActivity. On a later launch onCreate reads that
 * saved id and skips the form while a user is still signed in. Scanned and typed codes pass
 * through the same click handler and its checks.
 */
package com.ralmelor.trackbarber

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions

import java.util.Locale

class CustomerAuthActivity : AppCompatActivity() {

    // QR scanner: fills in the shop code and presses the login button automatically
    private val barcodeLauncher = registerForActivityResult(ScanContract()) { result ->
        if (result.contents != null) {
            // This runs only when the scanner returned text. The raw contents go into the field
            // unchanged, and the click handler's trim strips any surrounding whitespace.
            findViewById<EditText>(R.id.etShopCode).setText(result.contents)
            Toast.makeText(this, "\u062a\u0645 \u0627\u0644\u062a\u0642\u0627\u0637 \u0627\u0644\u0643\u0648\u062f! \u062c\u0627\u0631\u064a \u0627\u0644\u062f\u062e\u0648\u0644...", Toast.LENGTH_SHORT).show()

            // performClick runs the same listener as a tap, including the empty-name and
            // forbidden-character checks.
            findViewById<Button>(R.id.btnCustAction).performClick()
        } else {
            // A null contents value, as when the scan ends without reading a code, shows a toast
            // and leaves the form untouched.
            Toast.makeText(this, "\u062a\u0645 \u0625\u0644\u063a\u0627\u0621 \u0627\u0644\u0645\u0633\u062d", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadLocale()
        setContentView(R.layout.activity_customer_auth)

        findViewById<View>(R.id.btnBack).setOnClickListener { finish() }

        val etShopCode = findViewById<EditText>(R.id.etShopCode)
        val etName = findViewById<EditText>(R.id.etCustName)
        val etPass = findViewById<EditText>(R.id.etCustPassword)
        val btnAction = findViewById<Button>(R.id.btnCustAction)

        // a signed-in customer with a saved barber goes straight to tracking
        val currentUser = FirebaseAuth.getInstance().currentUser
        // Unlike the barber screen, any signed-in user counts here, anonymous ones included.
        // Without a saved barber id the form is shown as usual.
        if (currentUser != null) {
            val prefs = getSharedPreferences("TrackBarberPrefs", MODE_PRIVATE)
            val savedBarberId = prefs.getString("BARBER_UID", "")
            if (!savedBarberId.isNullOrEmpty()) {
                val intent = Intent(this, CustomerTrackActivity::class.java)
                intent.putExtra("BARBER_ID", savedBarberId)
                // The return stops onCreate, so no listeners are attached to an activity that is
                // already finishing.
                startActivity(intent); finish(); return
            }
        }

        btnAction.setOnClickListener {
            val code = etShopCode.text.toString().trim()
            val name = etName.text.toString().trim()

            if (code.isEmpty() || name.isEmpty()) {
                Toast.makeText(this, "\u064a\u0631\u062c\u0649 \u0645\u0644\u0621 \u0627\u0644\u0643\u0648\u062f \u0648\u0627\u0644\u0627\u0633\u0645", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // database keys can't hold '.', '#', '$', '[' or ']', so such a code names no salon
            if (code.any { it in ".#$[]" }) {
                Toast.makeText(this, "\u0643\u0648\u062f \u0627\u0644\u062d\u0644\u0627\u0642 \u063a\u064a\u0631 \u0635\u062d\u064a\u062d", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // Disabling the button during the lookup stops repeated taps from starting parallel
            // sign-ins. The not-found and failure paths below, and signInAndSaveName's failure
            // listener, re-enable it and restore its label.
            btnAction.isEnabled = false
            btnAction.text = "\u062c\u0627\u0631\u064a \u0627\u0644\u062f\u062e\u0648\u0644..."

            // look the shop code up among the salons
            FirebaseDatabase.getInstance().getReference("all_salons").child(code).get()
                .addOnSuccessListener { snapshot ->
                    if (snapshot.exists()) {
                        // The salon node's value is read as the barber's uid through toString. For
                        // example, all_salons/123456 holding a uid string yields that uid.
                        val barberId = snapshot.value.toString()
                        signInAndSaveName(name, barberId)
                    } else {
                        btnAction.isEnabled = true
                        btnAction.text = "\u062f\u062e\u0648\u0644"
                        Toast.makeText(this, "\u0643\u0648\u062f \u0627\u0644\u062d\u0644\u0627\u0642 \u063a\u064a\u0631 \u0635\u062d\u064a\u062d", Toast.LENGTH_SHORT).show()
                    }
                }
                .addOnFailureListener {
                    btnAction.isEnabled = true
                    btnAction.text = "\u062f\u062e\u0648\u0644"
                    Toast.makeText(this, "\u062e\u0637\u0623 \u0641\u064a \u0627\u0644\u0627\u062a\u0635\u0627\u0644", Toast.LENGTH_SHORT).show()
                }
        }

        findViewById<ImageButton>(R.id.btnScanQR).setOnClickListener {
            val typedName = etName.text.toString().trim()

            // the name must be entered before scanning
            if (typedName.isEmpty()) {
                Toast.makeText(this, "\u0623\u0631\u062c\u0648\u0643\u060c \u0627\u0643\u062a\u0628 \u0627\u0633\u0645\u0643 \u0623\u0648\u0644\u0627\u064b \u270d\ufe0f", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }

            // Any exception from building or launching the scanner is caught and shown in a long
            // toast instead of ending the activity.
            try {
                val options = ScanOptions().apply {
                    setDesiredBarcodeFormats(ScanOptions.QR_CODE)
                    setPrompt("\u0648\u062c\u0647 \u0627\u0644\u0643\u0627\u0645\u064a\u0631\u0627 \u0646\u062d\u0648 \u0643\u0648\u062f \u0635\u0627\u0644\u0648\u0646 \u0627\u0644\u062d\u0644\u0627\u0642\u0629 \ud83d\udcf7")
                    setBeepEnabled(true)
                    setBarcodeImageEnabled(true)
                }
                barcodeLauncher.launch(options)
            } catch (e: Exception) {
                Toast.makeText(this, "\u062e\u0637\u0623: ${e.message}", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * updateChildren merges name and id into users/<uid> and leaves that node's other children in
     * place. The barber id is saved for onCreate's early exit. The continuation sits in
     * addOnCompleteListener, so it goes ahead whether or not the profile write succeeded.
     */
    private fun signInAndSaveName(name: String, barberUid: String) {
        FirebaseAuth.getInstance().signInAnonymously().addOnSuccessListener { res ->
            val uid = res.user?.uid
            if (uid != null) {
                val ref = FirebaseDatabase.getInstance().getReference("users").child(uid)
                ref.updateChildren(mapOf("name" to name, "id" to uid)).addOnCompleteListener {
                    // remember the barber for the next launch
                    getSharedPreferences("TrackBarberPrefs", MODE_PRIVATE).edit().putString("BARBER_UID", barberUid).apply()
                    val intent = Intent(this, CustomerTrackActivity::class.java)
                    intent.putExtra("BARBER_ID", barberUid); startActivity(intent); finish()
                }
            }
        }.addOnFailureListener {
            // The button is looked up again because onCreate's local reference is out of scope
            // here.
            val btnAction = findViewById<Button>(R.id.btnCustAction)
            btnAction.isEnabled = true
            btnAction.text = "\u062f\u062e\u0648\u0644"
            Toast.makeText(this, "\u0641\u0634\u0644 \u0627\u0644\u062f\u062e\u0648\u0644: ${it.message}", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * A non-empty My_Lang value from Settings becomes the default locale and this activity's
     * resource configuration. It must run before setContentView to affect the layout.
     */
    private fun loadLocale() {
        val prefs = getSharedPreferences("Settings", MODE_PRIVATE)
        val language = prefs.getString("My_Lang", "")
        if (!language.isNullOrEmpty()) {
            val locale = Locale(language)
            Locale.setDefault(locale)
            val config = resources.configuration
            config.setLocale(locale)
            resources.updateConfiguration(config, resources.displayMetrics)
        }
    }
}
