/*
 * Top-level shortcuts that fetch the SailfishEngine for an appId through Sailfish.getInstance and
 * return its managers, config or session id, plus a helper that deletes a SharedPreferences file
 * on any API level.
 */
package com.common.support.apm

import android.content.Context
import android.os.Build
import com.common.support.apm.configuration.ConfigurationManager
import com.common.support.apm.monitor.MonitorManager
import com.common.support.apm.sailfishhttp.cookie.TokenManager
import com.common.support.apm.uploader.UploadService
import java.io.File

fun Sailfish(appId: String): SailfishEngine {
    return Sailfish.getInstance(appId)
}

fun MonitorManager(appId: String): MonitorManager {
    return Sailfish(appId).monitorManager
}

fun ConfigurationManager(appId: String): ConfigurationManager {
    return Sailfish(appId).configurationManager
}

fun TokenManager(appId: String): TokenManager {
    return Sailfish(appId).tokenManager
}

fun UploadService(appId: String): UploadService {
    return Sailfish(appId).uploadService
}

fun sailfishConfig(appId: String): SailfishEngineConfig {
    return Sailfish(appId).engineConfig
}

fun getSessionId(appId: String): String {
    return Sailfish(appId).sessionId
}

fun deleteSharedPreferences(context: Context, name: String): Boolean {
    // API 24 added Context.deleteSharedPreferences; on older devices the entries are cleared
    // first, then the backing XML file under the app data directory's shared_prefs folder is
    // removed.
    return if (Build.VERSION.SDK_INT >= 24) {
        context.deleteSharedPreferences(name)
    } else {
        context.getSharedPreferences(name, 0).edit().clear().commit()
        val dir = File(context.applicationInfo.dataDir, "shared_prefs")
        // On older versions the result is that of this file delete, not of commit.
        File(dir, "$name.xml").delete()
    }
}
