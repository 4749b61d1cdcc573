/*
 * Plain data holders for themes, language rows and call-icon pairs, compared by value as data
 * classes.
 */
package com.wellevia.funny.calltheme6.data.model

/** A call-screen theme as stored in files/themes/<id>/config.json; the images are file paths. */
data class ThemeConfig(
    val id: String,
    val name: String,
    val background: String,
    val avatar: String,
    val acceptIcon: String,
    val declineIcon: String
)

/**
 * flag and name are resource ids shown as a row's icon and title; isSelected marks the row drawn
 * as chosen.
 */
data class LanguageModel(val flag: Int, val name: Int, val languageCode: String, val isSelected: Boolean)

/** A pair of call buttons offered on the customize screen. */
data class CallIconModel(val title: Int, val acceptIcon: String, val declineIcon: String)
