/*
 * Pins down how DomainConfig picks JWT domains: built-in defaults by Env and host type, then the
 * server list once an engine has fetched it, with external domains over both. It also checks when
 * updateExternalDomains reports a change, and how init and clear treat stored external domains.
 */
package com.common.support.apm

import com.common.support.apm.base.DefaultHostType.DEFAULT
import com.common.support.apm.base.DefaultHostType.US
import com.common.support.apm.base.Env
import com.common.support.apm.configuration.specific.DomainConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DomainConfigTest {

    @Test
    fun defaultsPerEnvAndHostType() {
        val dev = listOf("https://dev-jwt.service-a.example")
        val fat = listOf("https://fat-jwt.service-a.example")
        // dev and fat return the same list for both host types; only pro differs between DEFAULT
        // and US.
        assertEquals(dev, DomainConfig.getDefaultDomains(Env.dev, DEFAULT))
        assertEquals(dev, DomainConfig.getDefaultDomains(Env.dev, US))
        assertEquals(fat, DomainConfig.getDefaultDomains(Env.fat, DEFAULT))
        assertEquals(fat, DomainConfig.getDefaultDomains(Env.fat, US))
        assertEquals(listOf("https://jwt.service-b.example"), DomainConfig.getDefaultDomains(Env.pro, DEFAULT))
        assertEquals(listOf("https://us-jwt.service-b.example"), DomainConfig.getDefaultDomains(Env.pro, US))
    }

    @Test
    fun serverDomainsThenExternalDomainsWin() {
        val context = RuntimeEnvironment.getApplication()
        val server = testServer(jwtDomains = """["https://jwt.server.example"]""")
        Sailfish.init(context, testEngineConfig("domains", server))
        // No server is passed, so this engine's domains stay the defaults.
        Sailfish.init(context, testEngineConfig("no-server"))

        assertEquals(DomainConfig.getDefaultDomains(Env.pro, US), DomainConfig.getDomains("no-server", Env.pro, US))
        // Waits because the fetch runs on an IO coroutine after init returns.
        assertTrue(waitUntil { ConfigurationManager("domains").getJwtDomainConfigData().isNotEmpty() })
        assertEquals(listOf("https://jwt.server.example"), DomainConfig.getDomains("domains", Env.pro, US))

        assertTrue(DomainConfig.updateExternalDomains(listOf("https://a.example", "https://b.example")))
        // The same domains in another order count as no change and return false.
        assertFalse(DomainConfig.updateExternalDomains(listOf("https://b.example", "https://a.example")))
        assertTrue(DomainConfig.updateExternalDomains(listOf("https://c.example")))
        // External domains win over the server list, here even for the DEFAULT host type.
        assertEquals(listOf("https://c.example"), DomainConfig.getDomains("domains", Env.pro, DEFAULT))

        // init appends what the store holds: the saved domain once more, and nothing after clear.
        DomainConfig.init(context)
        assertEquals(listOf("https://c.example", "https://c.example"), DomainConfig.getExternalDomains())
        DomainConfig.clear(context)
        DomainConfig.init(context)
        // Two, not zero: clear leaves the in-memory list as it was.
        assertEquals(2, DomainConfig.getExternalDomains().size)
    }
}
