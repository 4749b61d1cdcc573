/*
 * Checks the phone-state permission when opened and shows either a request button or a way on to
 * the main screen. updateState redraws the title and button and rebinds the click to match. The
 * request's result goes to the shared callback.
 */
package com.wellevia.funny.calltheme6.ui.premission

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import com.colorcall.calltheme.callscreen.personal.flashcall.R
import com.wellevia.funny.calltheme6.MainActivity
import com.wellevia.funny.calltheme6.databinding.ListScreenBinding
import unnamed.BaseActivity
import unnamed.CallbackLambda

/** Asks for the phone permission that call themes need, then opens the app. */
class PermissionActivity : BaseActivity() {
    lateinit var binding: ListScreenBinding
    /**
     * Registered as a property so that it exists before the activity starts, as the Activity
     * Result API requires.
     */
    private val request = registerForActivityResult(ActivityResultContracts.RequestPermission()) {
        CallbackLambda(this, 20).invoke(it)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ListScreenBinding.inflate(layoutInflater)
        setContentView(binding.root)
        updateState(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
    }

    fun updateState(granted: Boolean) {
        binding.title.setText(if (granted) R.string.permission_granted else R.string.permission_needed)
        binding.btnNext.setText(if (granted) R.string.next else R.string.allow)
        // Each call replaces the listener, so the button acts on the granted value from the last
        // call.
        binding.btnNext.setOnClickListener {
            if (granted) {
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            } else {
                request.launch(Manifest.permission.READ_PHONE_STATE)
            }
        }
    }
}
