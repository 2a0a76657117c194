/*
 * Runs the SDK end to end as an app would. It builds a production engine config that points at the
 * server named by a system property, fakes a validated network, registers a printing lifecycle
 * listener, initialises Sailfish and drives the process lifecycle. It then waits for the JWT
 * domain configuration, prints the domains and the clock offset, records two launch metrics and
 * prints the log files before closing the lifecycle. Results are printed, not asserted.
 */
package com.common.support.example

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.common.support.apm.ConfigurationManager
import com.common.support.apm.Sailfish
import com.common.support.apm.SailfishConfiguration
import com.common.support.apm.SailfishEngineConfig
import com.common.support.apm.base.DefaultHostType
import com.common.support.apm.base.Env
import com.common.support.apm.configuration.specific.DomainConfig
import com.common.support.apm.ntp.NtpTime
import com.common.support.apm.otlp.biz.Threshold
import com.common.support.applifecycle.AppLifecycleListener
import com.common.support.applifecycle.AppLifecycleManager
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * Starts the SDK as an app would, against the server named by -Dsailfish.server (see README).
 */
@RunWith(RobolectricTestRunner::class)
class SailfishExample {

    @Test
    fun run() {
        // Sends android.util.Log output to standard output, so it appears beside the println
        // lines.
        ShadowLog.stream = System.out
        val context = RuntimeEnvironment.getApplication()
        val appId = "example-app"
        // The !! makes the run fail at once with a NullPointerException when -Dsailfish.server is
        // not given.
        val config = SailfishEngineConfig(
            appId = appId,
            config = SailfishConfiguration(Env.pro, System.getProperty("sailfish.server")!!),
            appServiceName = "example",
            defaultHostType = DefaultHostType.DEFAULT,
            sdkLoggable = true,
        )

        // Android's part: a validated network and the process lifecycle.
        val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        // Registered before any lifecycle event is fed, so every callback below is printed.
        AppLifecycleManager.addAppLifecycleListener(PrintingListener)

        val engine = Sailfish.init(context, config)
        println("session id: ${engine.sessionId}")
        val registry = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        listOf(Lifecycle.Event.ON_CREATE, Lifecycle.Event.ON_START, Lifecycle.Event.ON_RESUME)
            .forEach { registry.handleLifecycleEvent(it) }

        // Polls every 100 ms for at most 10 s. If the domains are still empty at the deadline, the
        // run goes on and prints what it has.
        val deadline = System.currentTimeMillis() + 10_000
        while (ConfigurationManager(appId).getJwtDomainConfigData().isEmpty() &&
            System.currentTimeMillis() < deadline
        ) {
            Thread.sleep(100)
        }
        println("jwt domains: ${DomainConfig.getDomains(appId, config.env(), config.defaultHostType)}")
        // The clock sync follows the configuration request.
        Thread.sleep(1000)
        println("NtpTime offset: ${NtpTime.offset} ms")

        // 850 lies inside the 0 to 60,000 bounds and -1 lies below them, so both an in-range and
        // an out-of-range launch time are recorded.
        engine.recordAppLaunchMetric(850, Threshold(0, 60_000))
        engine.recordAppLaunchMetric(-1, Threshold(0, 60_000))
        // listFiles gives null when the folder does not exist, and the safe call then prints
        // nothing.
        File(context.filesDir, "sailfish/xlog").listFiles()?.forEach {
            println("log file ${it.name}:\n${it.readText()}")
        }

        listOf(Lifecycle.Event.ON_PAUSE, Lifecycle.Event.ON_STOP, Lifecycle.Event.ON_DESTROY)
            .forEach { registry.handleLifecycleEvent(it) }
    }

    private object PrintingListener : AppLifecycleListener {
        override fun onCreate() = println("lifecycle: onCreate")
        override fun onForeground() = println("lifecycle: onForeground")
        override fun onResume() = println("lifecycle: onResume")
        override fun onPause() = println("lifecycle: onPause")
        override fun onBackground() = println("lifecycle: onBackground")
        override fun onDestroy() = println("lifecycle: onDestroy")
    }
}
