/*
 * Shows a plain text home screen built in code. Once its view exists, it follows the shared view
 * model's theme-ready signal.
 */
package com.wellevia.funny.calltheme6.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.colorcall.calltheme.callscreen.personal.flashcall.R
import org.koin.mp.KoinPlatform
import unnamed.CallbackLambda
import unnamed.ThemeViewModel

class HomeFragment : Fragment() {
    /**
     * Resolved from Koin on first use, which comes after the Application has started Koin.
     */
    val viewModel: ThemeViewModel by lazy { KoinPlatform.getKoin().get() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(requireContext()).apply {
            setText(R.string.home_text)
            textSize = 22f
            // setPadding takes pixels, not dp, so the margin looks smaller on denser screens.
            setPadding(32, 32, 32, 32)
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Bound to the view's lifecycle, so a recreated view adds one new observer and the old one
        // goes with its view.
        viewModel.themeReady().observe(viewLifecycleOwner, Observer { CallbackLambda(this, 17).invoke(it) })
    }
}
