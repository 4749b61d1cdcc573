/*
 * Checks three things. Starting the Application starts Koin with the application bound as both
 * Application and Context. ThemeViewModel is built with the same ThemeStore that a direct lookup
 * returns. Koin's start message reaches the Android log under "[Koin]".
 */
package com.wellevia.funny.calltheme6

import android.app.Application
import android.content.Context
import org.junit.After
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import unnamed.ThemeStore
import unnamed.ThemeViewModel

@RunWith(RobolectricTestRunner::class)
class KoinStartTest {
    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun applicationStartsKoinWithContextAndModules() {
        val app = RuntimeEnvironment.getApplication()
        val koin = GlobalContext.get()
        assertSame(app, koin.get<Application>())
        assertSame(app, koin.get<Context>())
        assertSame(koin.get<ThemeStore>(), koin.get<ThemeViewModel>().themeStore)
        assertTrue(ShadowLog.getLogsForTag("[Koin]").any { it.msg.matches(Regex("Started \\d+ definitions in .* ms")) })
    }
}
