/*
 * Keeps one SailfishEngine per appId for the whole process. The first init does the shared setup
 * once: it holds the application context weakly, initialises DomainConfig and starts
 * XlogCacheManager. Each init then returns the engine for its appId, creating it only when absent,
 * and getInstance looks engines up without creating them.
 */
package com.common.support.apm

import android.content.Context
import com.common.support.apm.configuration.specific.DomainConfig
import com.common.support.apm.xlog.XlogCacheManager
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Entry point: one SailfishEngine per appId.
 */
object Sailfish {

    val sailfishScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    var contextRef: WeakReference<Context> = WeakReference(null)
        private set

    private var isStarted = false

    private val engines = ConcurrentHashMap<String, SailfishEngine>()

    @Synchronized
    fun init(context: Context, config: SailfishEngineConfig): SailfishEngine {
        val appContext = context.applicationContext ?: context
        if (!isStarted) {
            isStarted = true
            contextRef = WeakReference(appContext)
            DomainConfig.init(appContext)
            XlogCacheManager.start()
        }
        // A repeat appId returns the first engine, and the new config is dropped.
        return engines.getOrPut(config.appId) { SailfishEngine(appContext, config) }
    }

    fun getInstance(appId: String): SailfishEngine {
        return engines[appId]
            ?: throw IllegalStateException("Sailfish.init() was not called for appId: $appId")
    }
}
