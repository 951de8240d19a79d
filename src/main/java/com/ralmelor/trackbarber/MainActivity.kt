package com.ralmelor.trackbarber

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.ralmelor.trackbarber.databinding.ActivityMainBinding

import java.util.Locale

/**
 * The start: the barber's side, the customer's side, and the language that every screen's
 * loadLocale reads from the "Settings" preferences.
 */
class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadLocale() // apply the saved language before inflating the layout
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.btnBarberLogin.setOnClickListener { startActivity(Intent(this, BarberAuthActivity::class.java)) }
        binding.btnCustomerLogin.setOnClickListener { startActivity(Intent(this, CustomerAuthActivity::class.java)) }
        binding.btnChangeLangMain.setOnClickListener { showChangeLanguageDialog() }
    }

    private fun showChangeLanguageDialog() {
        val languages = arrayOf("العربية", "English")
        AlertDialog.Builder(this).setTitle(getString(R.string.choose_language)).setItems(languages) { _, which ->
            // the choice is kept for every screen, and this one is rebuilt in it
            getSharedPreferences("Settings", MODE_PRIVATE).edit().putString("My_Lang", if (which == 0) "ar" else "en").apply()
            recreate()
        }.show()
    }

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
