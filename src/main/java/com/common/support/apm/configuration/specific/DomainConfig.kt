/*
 * Chooses the JWT domain URLs to use and keeps an external override list both in memory and in
 * shared preferences. init must run first, because it sets appContextRef, which the storage
 * helpers read, and it seeds the list from the stored set. getDomains tries the override list
 * first, then the ConfigurationManager data for the app id, then fixed per-environment defaults.
 */
package com.common.support.apm.configuration.specific

import android.content.Context
import androidx.core.content.edit
import com.common.support.apm.ConfigurationManager
import com.common.support.apm.base.DefaultHostType
import com.common.support.apm.base.Env
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

object DomainConfig {

    private const val SP_NAME = "sailfish_config"
    private const val KEY_EXTERNAL_DOMAINS = "external_jwt_domains"
    /**
     * getDomains and getExternalDomains return this list itself, not a copy, so callers see later
     * replacements.
     */
    private val externalDomains = CopyOnWriteArrayList<String>()
    private lateinit var appContextRef: WeakReference<Context>

    fun init(context: Context) {
        appContextRef = WeakReference(context)
        externalDomains.addAll(loadLocalExternalDomains())
    }

    /**
     * 获取Jwt域名
     */
    fun getDomains(appId: String, env: Env, defaultHostType: DefaultHostType): List<String> {
        return if (externalDomains.isNotEmpty()) {
            externalDomains
        } else if (ConfigurationManager(appId).getJwtDomainConfigData().isNotEmpty()) {
            ConfigurationManager(appId).getJwtDomainConfigData()
        } else {
            getDefaultDomains(env, defaultHostType)
        }
    }

    /**
     * dev and fat ignore defaultHostType; only pro chooses between the DEFAULT and US hosts.
     */
    fun getDefaultDomains(env: Env, defaultHostType: DefaultHostType): List<String> {
        return when (env) {
            Env.dev -> listOf("https://dev-jwt.service-a.example")
            Env.fat -> listOf("https://fat-jwt.service-a.example")
            Env.pro -> {
                when (defaultHostType) {
                    DefaultHostType.DEFAULT -> {
                        listOf("https://jwt.service-b.example")
                    }
                    DefaultHostType.US -> {
                        listOf("https://us-jwt.service-b.example")
                    }
                }
            }
        }
    }

    /**
     * 获取外部域名列表
     */
    fun getExternalDomains(): List<String> = externalDomains

    /**
     * 更新外部域名
     * @return 是否存在差异
     */
    fun updateExternalDomains(domains: List<String>): Boolean {
        var hasChanged = false
        // When the list is empty, any input counts as a change, even an empty one. Example: a
        // stored [a, b] and an input [b, a, a] are equal as sets, so nothing is rewritten and
        // false is returned.
        if (externalDomains.isEmpty()) {
            externalDomains.addAll(domains)
            updateLocalExternalDomains(externalDomains.toSet())
            hasChanged = true
        } else if (externalDomains.toSet() != domains.toSet()) { // 使用Set比较内容，忽略顺序
            externalDomains.clear()
            externalDomains.addAll(domains)
            updateLocalExternalDomains(externalDomains.toSet())
            hasChanged = true
        }
        return hasChanged
    }

    /**
     * 读取本地存储的外部域名
     */
    private fun loadLocalExternalDomains(): Set<String> {
        // If the referenced context has been collected, loading returns an empty set and updating
        // skips the write.
        val sp = appContextRef.get()?.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        return sp?.getStringSet(KEY_EXTERNAL_DOMAINS, emptySet()) ?: emptySet()
    }

    private fun updateLocalExternalDomains(domains: Set<String>) {
        val sp = appContextRef.get()?.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        sp?.edit {
            putStringSet(KEY_EXTERNAL_DOMAINS, domains)
        }
    }

    /**
     * 清除本地存储
     */
    fun clear(context: Context) {
        // Clears only the stored preferences, not the in-memory list, and uses the given context,
        // so it works without init.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit { clear() }
    }
}
