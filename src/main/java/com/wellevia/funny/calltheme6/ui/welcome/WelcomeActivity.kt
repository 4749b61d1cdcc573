/*
 * Runs both welcome screens from one activity, chosen by the screen_type extra. The second screen
 * marks the item chosen on the first and scrolls back, using values kept in the companion object.
 * Next leads to the permission screen.
 */
package com.wellevia.funny.calltheme6.ui.welcome

import android.content.Intent
import android.os.Bundle
import com.colorcall.calltheme.callscreen.personal.flashcall.R
import com.wellevia.funny.calltheme6.databinding.ListScreenBinding
import com.wellevia.funny.calltheme6.ui.premission.PermissionActivity
import unnamed.BaseActivity
import unnamed.CallbackLambda
import unnamed.ItemAdapter
import unnamed.WelcomeItem
import unnamed.showItem

enum class WelcomeScreenType { Welcome1, Welcome2 }

/** Welcome1 asks what the user wants; a tap opens Welcome2, where items toggle before Next. */
class WelcomeActivity : BaseActivity() {
    lateinit var binding: ListScreenBinding
    /**
     * Without the extra the first screen is used; a name that is not a WelcomeScreenType makes
     * valueOf throw.
     */
    val screenType by lazy { WelcomeScreenType.valueOf(intent.getStringExtra("screen_type") ?: WelcomeScreenType.Welcome1.name) }
    val adapter = ItemAdapter<WelcomeItem>({ item, view -> view.showItem(item.icon, item.title, item.isSelected) }) {
        CallbackLambda(this, 23).invoke(it)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ListScreenBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.showList(R.string.welcome_title, adapter)
        val items = listOf(
            WelcomeItem(R.drawable.ic_avatar_default, R.string.welcome_themes, false),
            WelcomeItem(R.drawable.accept_default, R.string.welcome_flash, false),
            WelcomeItem(R.drawable.decline_default, R.string.welcome_icons, false),
            WelcomeItem(R.drawable.ic_flag_uk, R.string.welcome_vibrate, false)
        ).mapIndexed { index, item -> if (screenType == WelcomeScreenType.Welcome2 && index == selectedPosition) item.copy(isSelected = true) else item }
        adapter.submitList(items) {
            // Runs after the list is committed, so the rows exist when the stored offset is
            // scrolled.
            if (screenType == WelcomeScreenType.Welcome2) binding.recyclerView.scrollBy(0, scrollOffset)
        }
        binding.btnNext.isEnabled = items.any { it.isSelected }
        binding.btnNext.setOnClickListener {
            startActivity(Intent(this, PermissionActivity::class.java))
            finish()
        }
    }

    companion object {
        /**
         * Kept in the companion object, so the values outlive one screen and reach the next
         * instance in the same process.
         */
        var scrollOffset = 0
        var selectedPosition = -1
    }
}
