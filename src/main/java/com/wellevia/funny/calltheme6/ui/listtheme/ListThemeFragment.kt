/*
 * Shows the theme categories as rows with one shared avatar icon and passes the tapped category
 * on. The Next button is hidden because a tap is the only action.
 */
package com.wellevia.funny.calltheme6.ui.listtheme

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.colorcall.calltheme.callscreen.personal.flashcall.R
import com.wellevia.funny.calltheme6.databinding.ListScreenBinding
import org.koin.mp.KoinPlatform
import unnamed.CallbackLambda
import unnamed.CategoryInfo
import unnamed.ItemAdapter
import unnamed.ThemeViewModel
import unnamed.showItem

/** Theme categories; a tap opens the category's themes. */
class ListThemeFragment : Fragment() {
    val viewModel: ThemeViewModel by lazy { KoinPlatform.getKoin().get() }
    /**
     * One category, whose list of theme ids holds just the default theme.
     */
    val categories = listOf(CategoryInfo(R.string.category_default, listOf("default")))

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = ListScreenBinding.inflate(inflater, container)
        binding.btnNext.visibility = View.GONE
        val adapter = ItemAdapter<CategoryInfo>({ item, view -> view.showItem(R.drawable.ic_avatar_default, item.title, false) }) {
            // The position indexes categories, the same list submitted below, so it names the
            // tapped row.
            CallbackLambda(this, 19).invoke(categories[it])
        }
        binding.showList(R.string.themes, adapter)
        adapter.submitList(categories)
        return binding.root
    }
}
