/*
 * Holds view references for three layouts, each looked up once by id when a binding is built. Each
 * inflate builds its layout and wraps the root. ListScreenBinding is shared by several screens,
 * which fill it through showList and hide or relabel its button.
 */
package com.wellevia.funny.calltheme6.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.colorcall.calltheme.callscreen.personal.flashcall.R

/** View bindings written by hand in the shape of generated ones. */
class ActivitySplashBinding(val root: View) {
    val flBanner: FrameLayout = root.findViewById(R.id.flBanner)
    val flNativeAdMedia: FrameLayout = root.findViewById(R.id.flNativeAdMedia)
    val flNativeAdNoneMedia: FrameLayout = root.findViewById(R.id.flNativeAdNoneMedia)

    companion object {
        // Inflated with no parent, so the root's layout_ attributes are ignored.
        fun inflate(inflater: LayoutInflater) = ActivitySplashBinding(inflater.inflate(R.layout.activity_splash, null))
    }
}

/** A title, a list and a button: the language, welcome, permission, theme list and icon screens. */
class ListScreenBinding(val root: View) {
    val title: TextView = root.findViewById(R.id.title)
    val recyclerView: RecyclerView = root.findViewById(R.id.recyclerView)
    val btnNext: Button = root.findViewById(R.id.btnNext)

    /** Shows [titleId] above the rows of [adapter]. */
    fun showList(titleId: Int, adapter: RecyclerView.Adapter<*>) {
        title.setText(titleId)
        // A vertical layout manager is set on each call; a RecyclerView shows no rows without one.
        recyclerView.layoutManager = LinearLayoutManager(root.context)
        recyclerView.adapter = adapter
    }

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null) =
            ListScreenBinding(inflater.inflate(R.layout.list_screen, parent, false))
    }
}

/**
 * The call-screen preview, with a background, the caller avatar and the two call buttons.
 */
class FragmentSetThemeBinding(val root: View) {
    val imgBackground: ImageView = root.findViewById(R.id.imgBackground)
    val imgAvatar: ImageView = root.findViewById(R.id.imgAvatar)
    val imgDecline: ImageView = root.findViewById(R.id.imgDecline)
    val imgAccept: ImageView = root.findViewById(R.id.imgAccept)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?) =
            FragmentSetThemeBinding(inflater.inflate(R.layout.fragment_set_theme, parent, false))
    }
}
