/*
 * Runs the barber's sign-in and sign-up screen against Firebase Authentication and the Realtime
 * Database. onCreate wires the views and opens BarberDashboardActivity at once when a
 * non-anonymous user is already signed in. It also refills the login fields from the
 * BarberLoginPrefs preferences. One button serves both modes: the isLoginMode flag, flipped by the
 * switch text and shown by updateUI, decides whether it signs in or creates an account. Sign-up
 * writes a profile under users/<uid> before the dashboard opens.
 */
package com.ralmelor.trackbarber

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class BarberAuthActivity : AppCompatActivity() {

    private lateinit var etEmail: EditText
    private lateinit var etPass: EditText
    private lateinit var etFullName: EditText
    private lateinit var etPhone: EditText
    private lateinit var btnAction: Button
    private lateinit var tvSwitch: TextView
    private lateinit var tvTitle: TextView
    private lateinit var cbRememberMe: CheckBox

    /**
     * Starts in login mode. Only tvSwitch flips it, and both updateUI and the action button read
     * it to choose between sign-in and sign-up.
     */
    private var isLoginMode = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadLocale() // apply the saved language before inflating the layout
        setContentView(R.layout.activity_barber_auth)

        val tvPrivacy = findViewById<TextView>(R.id.tvPrivacy)
        val tvTerms = findViewById<TextView>(R.id.tvTerms)

        tvPrivacy.setOnClickListener { showInfoDialog(getString(R.string.privacy_text), getString(R.string.privacy_text)) }
        tvTerms.setOnClickListener { showInfoDialog(getString(R.string.terms_text), getString(R.string.terms_text)) }

        findViewById<View>(R.id.btnBack).setOnClickListener { finish() }

        etEmail = findViewById(R.id.etEmail)
        etPass = findViewById(R.id.etPassword)
        etFullName = findViewById(R.id.etFullName)
        etPhone = findViewById(R.id.etPhone)
        btnAction = findViewById(R.id.btnMainAction)
        tvSwitch = findViewById(R.id.tvSwitchMode)
        tvTitle = findViewById(R.id.tvTitle)
        cbRememberMe = findViewById(R.id.cbRememberMe)

        val currentUser = FirebaseAuth.getInstance().currentUser
        // Anonymous sessions, such as the one CustomerAuthActivity creates, don't count as a
        // barber login, so they stay on this screen.
        if (currentUser != null && !currentUser.isAnonymous) {
            startActivity(Intent(this, BarberDashboardActivity::class.java))
            finish()
        }

        val prefs = getSharedPreferences("BarberLoginPrefs", MODE_PRIVATE)
        // Only the login branch below writes the remember flag. A missing key reads as false, so
        // the fields stay empty on first launch.
        if (prefs.getBoolean("remember", false)) {
            etEmail.setText(prefs.getString("email", ""))
            etPass.setText(prefs.getString("password", ""))
            cbRememberMe.isChecked = true
        }

        tvSwitch.setOnClickListener { isLoginMode = !isLoginMode; updateUI() }

        btnAction.setOnClickListener {
            // Both values are trimmed, so a field holding only spaces counts as empty and is
            // refused by the next check.
            val email = etEmail.text.toString().trim(); val password = etPass.text.toString().trim()
            if (email.isEmpty() || password.isEmpty()) { Toast.makeText(this, getString(R.string.fill_fields), Toast.LENGTH_SHORT).show(); return@setOnClickListener }

            if (isLoginMode) {
                // Preferences are written before the sign-in result is known, so a checked box
                // keeps the email even when the login then fails. An unchecked box clears every
                // saved key, including remember.
                val loginPrefs = getSharedPreferences("BarberLoginPrefs", MODE_PRIVATE)
                // remember me keeps the email only; the password is never stored
                if (cbRememberMe.isChecked) loginPrefs.edit().putString("email", email).remove("password").putBoolean("remember", true).apply()
                else loginPrefs.edit().clear().apply()

                // On success the dashboard opens and this activity finishes, so Back doesn't
                // return to the form. On failure the Firebase message is shown in a toast.
                FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password).addOnSuccessListener { startActivity(Intent(this, BarberDashboardActivity::class.java)); finish() }.addOnFailureListener { Toast.makeText(this, "Error: ${it.message}", Toast.LENGTH_SHORT).show() }
            } else {
                val name = etFullName.text.toString().trim(); val phone = etPhone.text.toString().trim()
                // Name and phone are required only in sign-up mode, where updateUI has made their
                // fields visible.
                if (name.isEmpty() || phone.isEmpty()) { Toast.makeText(this, getString(R.string.fill_fields), Toast.LENGTH_SHORT).show(); return@setOnClickListener }

                FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password).addOnSuccessListener { authResult ->
                    authResult.user?.uid?.let { uid ->
                        // new accounts get a three-day trial and a random six-digit shop code
                        val calendar = Calendar.getInstance(); calendar.add(Calendar.DAY_OF_YEAR, 3); val expiryDate = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.time)
                        // The expiry date is formatted with Locale.US so its digits don't follow
                        // the app language. The range 100000..999999 includes both ends, so the
                        // shop code always has exactly six digits and never starts with zero. It
                        // is stored as a string.
                        val initialData = mapOf("name" to name, "phone" to phone, "email" to email, "shop_code" to (100000..999999).random().toString(), "expiry_date" to expiryDate)
                        // setValue replaces the whole users/<uid> node with these five fields. The
                        // dashboard opens only once that write succeeds.
                        FirebaseDatabase.getInstance().getReference("users").child(uid).setValue(initialData).addOnSuccessListener { startActivity(Intent(this, BarberDashboardActivity::class.java)); finish() }
                            // without its profile the account is removed again, so that the sign-up can be retried
                            .addOnFailureListener { authResult.user?.delete(); Toast.makeText(this, "Error: ${it.message}", Toast.LENGTH_SHORT).show() }
                    }
                }.addOnFailureListener { Toast.makeText(this, "Error: ${it.message}", Toast.LENGTH_SHORT).show() }
            }
        }
    }

    private fun showInfoDialog(title: String, content: String) {
        AlertDialog.Builder(this).setTitle(title).setMessage(content).setPositiveButton("OK") { dialog, _ -> dialog.dismiss() }.show()
    }

    /**
     * Sets the title, button and switch texts for the current mode and shows the name and phone
     * fields only for sign-up. It touches no input, so a typed email and password survive a mode
     * switch.
     */
    private fun updateUI() {
        if (isLoginMode) {
            tvTitle.text = getString(R.string.barber_login_title)
            btnAction.text = getString(R.string.login_btn)
            tvSwitch.text = getString(R.string.no_account_switch)
            etFullName.visibility = View.GONE
            etPhone.visibility = View.GONE
        } else {
            tvTitle.text = getString(R.string.create_account_title)
            btnAction.text = getString(R.string.create_account_btn)
            tvSwitch.text = getString(R.string.have_account_switch)
            etFullName.visibility = View.VISIBLE
            etPhone.visibility = View.VISIBLE
        }
    }

    /**
     * An empty or absent My_Lang value leaves the device locale in place. Otherwise the code
     * becomes both the JVM default locale and this activity's resource configuration, which
     * affects resources loaded after the call.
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
