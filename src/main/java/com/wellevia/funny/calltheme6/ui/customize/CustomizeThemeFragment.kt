/*
 * Lists two call-button pairs, the default pair and the same images swapped, and hands the tapped
 * pair on. The row position indexes the same icons list that is submitted to the adapter, so
 * positions and models line up.
 */
package com.wellevia.funny.calltheme6.ui.customize

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.colorcall.calltheme.callscreen.personal.flashcall.R
import com.wellevia.funny.calltheme6.data.model.CallIconModel
import com.wellevia.funny.calltheme6.databinding.ListScreenBinding
import org.koin.mp.KoinPlatform
import unnamed.CallbackLambda
import unnamed.ItemAdapter
import unnamed.ThemeViewModel
import unnamed.showItem

/** Call-icon choices for the default theme. */
class CustomizeThemeFragment : Fragment() {
    val viewModel: ThemeViewModel by lazy { KoinPlatform.getKoin().get() }
    /**
     * Both pairs use the same two asset images; the second pair only exchanges accept and decline.
     */
    val icons = listOf(
        CallIconModel(R.string.icons_default, ASSETS + "accept_default.webp", ASSETS + "decline_default.webp"),
        CallIconModel(R.string.icons_swapped, ASSETS + "decline_default.webp", ASSETS + "accept_default.webp")
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = ListScreenBinding.inflate(inflater, container)
        binding.btnNext.visibility = View.GONE
        // Every row shows the same accept drawable as its icon, so only the title tells the pairs
        // apart.
        val adapter = ItemAdapter<CallIconModel>({ item, view -> view.showItem(R.drawable.accept_default, item.title, false) }) {
            CallbackLambda(this, 16).invoke(icons[it])
        }
        binding.showList(R.string.customize, adapter)
        adapter.submitList(icons)
        return binding.root
    }

    companion object {
        /**
         * Android's URI prefix for the app's assets folder; the icon paths point into its default
         * subfolder.
         */
        const val ASSETS = "file:///android_asset/default/"
    }
}
