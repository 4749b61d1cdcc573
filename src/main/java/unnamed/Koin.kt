/*
 * Wires the dependency container. The adapter exposes the real Koin's logger and instances, and a
 * definition registers the Android context. Two modules declare the theme store and the view model
 * as singles that later lookups share.
 */
package unnamed

import android.app.Application
import android.content.Context
import org.koin.core.Koin
import org.koin.core.KoinApplication
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.logger.Logger
import org.koin.core.module.Module
import org.koin.dsl.module

/** The KoinApplication being started, as the app's Koin start (CallbackLambda kind 14) uses it. */
class KoinStarter(val application: KoinApplication, val allowOverride: Boolean = true) {
    val koin = KoinAdapter(application.koin)
}

/** Thin adapter over the real [Koin]: a settable logger and the count of declared instances. */
@OptIn(KoinInternalApi::class)
class KoinAdapter(val koin: Koin) {
    var logger: Logger = koin.logger
        set(value) {
            field = value
            // Stored here and also passed to Koin, so Koin's own logging changes too.
            koin.setupLogger(value)
        }

    val instanceRegistry = Registry()

    fun loadModules(modules: List<Module>, allowOverride: Boolean, createEagerInstances: Boolean) =
        koin.loadModules(modules, allowOverride, createEagerInstances)

    inner class Registry {
        // Read on each access, so it reflects instances created after the adapter was made.
        val instances get() = koin.instanceRegistry.instances
    }
}

/** Declares the Android context: as Application and Context (kind 0), or as Context (kind 1). */
class AndroidContextDefinition(val context: Context, val kind: Int) : (Module) -> Unit {
    override fun invoke(module: Module) {
        if (kind == 0) {
            // The cast runs when Application is first resolved, so with kind 0 the context must be
            // an Application.
            module.single<Application> { context as Application }
        }
        module.single<Context> { context }
    }
}

object AppModule {
    val module = module { single { ThemeStore(get()) } }
}

object ThemeModule {
    /**
     * single makes one ThemeViewModel per Koin, so every fragment that resolves it shares its
     * state.
     */
    val module = module { single { ThemeViewModel(get()) } }
}

/** Remote config's fetch interval in seconds; null keeps the builder's default. */
class RemoteConfigDefaults(val fetchInterval: Long?)
