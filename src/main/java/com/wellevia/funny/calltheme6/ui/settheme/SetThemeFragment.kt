/*
 * Previews a theme in the call-screen layout, using the chosen theme held by the shared view
 * model.
 */
package com.wellevia.funny.calltheme6.ui.settheme

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.wellevia.funny.calltheme6.databinding.FragmentSetThemeBinding
import org.koin.mp.KoinPlatform
import unnamed.CallbackLambda
import unnamed.ThemeViewModel

/** Shows the chosen theme as a call screen. */
class SetThemeFragment : Fragment() {
    val viewModel: ThemeViewModel by lazy { KoinPlatform.getKoin().get() }
    /**
     * Set in onCreateView, and observers run only after that, so they find it ready.
     */
    lateinit var viewBinding: FragmentSetThemeBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewBinding = FragmentSetThemeBinding.inflate(inflater, container)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A theme that is already chosen is kept; showTheme is called only when there is none.
        if (viewModel.chosenTheme.value == null) {
            viewModel.showTheme()
        }
        // LiveData hands its current value to a newly active observer, so a theme set before this
        // line is still shown.
        viewModel.chosenTheme.observe(viewLifecycleOwner, Observer { CallbackLambda(this, 21).invoke(it) })
    }
}
