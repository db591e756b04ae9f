/*
 * Tests the client service proxies against StandInServer. Each test registers a reply for a call
 * path and makes the call through the connected ApiService. It then checks both the JSON payload
 * the proxy sent and the value it parsed from the reply. Subscription calls go to paths that start
 * with flux/: the tests read the flux id from the sent packet's meta, push JSON to it, and receive
 * the parsed value from the returned channel. The last test covers argument encoding and the
 * failure when a reply lacks a required field.
 */
package circlet.client.api.impl

import circlet.client.api.ChannelStatusUpdate
import circlet.client.api.ExternalEntityPattern
import circlet.client.api.ExternalLinkPattern
import circlet.client.api.PR_Project
import circlet.client.api.ProjectKey
import circlet.client.api.TD_MemberProfile
import circlet.client.api.UserPresenceStatus
import circlet.client.api.UserPresenceUpdate
import circlet.client.api.UserStatusBadge
import circlet.client.api.UserStatusUpdate
import circlet.client.api.apps.AppUiExtensionInternal
import circlet.client.api.apps.AppUiExtensionUpdate
import circlet.common.star.StarredItemKind
import circlet.platform.api.ATimeZone
import circlet.platform.api.Ref
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.Instant
import libraries.coroutines.extra.LifetimeSource
import stubs.StandInServer
import testing.json
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith

class ClientServicesTest {
    private val server = StandInServer()
    private val api = server.connect()
    /**
     * Never terminated in these tests, so every subscription opened here stays registered for the
     * life of the instance.
     */
    private val lifetime = LifetimeSource()

    /**
     * A null text makes the handler yield null, which is used for calls that return nothing or
     * whose values arrive only as pushes.
     */
    private fun reply(path: String, text: String?) = server.handle(path) { text?.let(::json) }
    /**
     * Uses last, so a path called several times is checked against its latest packet; it throws
     * NoSuchElementException if the path was never sent.
     */
    private fun packet(path: String) = server.received.last { it.path == path }
    /**
     * Compares parsed trees rather than text, so the order of keys in the expected text does not
     * matter.
     */
    private fun assertSent(path: String, text: String) = assertEquals(json(text), packet(path).payload.node)
    /**
     * Pushes to the flux id the proxy put into the subscribe packet's meta, so it must run after
     * the subscribe call; the !! fails if that packet had no meta or no flux id.
     */
    private suspend fun push(path: String, text: String) = server.push(packet(path).meta!!.fluxId!!, json(text))

    @Test
    fun `stars go out with their kind and the starred lists come back parsed`() = runBlocking {
        val star = api.star()
        reply("Star/addStar", null); reply("Star/addUnstar", null)
        star.addStar("t1", StarredItemKind.DEPLOY_TARGET)
        star.addUnstar("t2", StarredItemKind.PROJECT)
        assertSent("Star/addStar", "{'tid': 't1', 'kind': 'DEPLOY_TARGET'}")
        assertSent("Star/addUnstar", "{'tid': 't2', 'kind': 'PROJECT'}")
        // Six calls share one pattern: the path is Star/starred<Name> and the reply is a
        // one-element array, so for "Jobs" the reply ['Jobs-1'] must come back as
        // listOf("Jobs-1").
        val ids = mapOf<String, suspend () -> List<String>>("DeployTargets" to star::starredDeployTargets,
            "Documents" to star::starredDocuments, "HostingSites" to star::starredHostingSites, "Jobs" to star::starredJobs,
            "Repositories" to star::starredRepositories, "Topics" to star::starredTopics)
        for ((name, call) in ids) {
            reply("Star/starred$name", "['$name-1']")
            assertEquals(listOf("$name-1"), call())
        }
        // Projects and members come back as full records, read through .record, while teams,
        // locations and members of starred teams come back as bare reference strings, compared
        // with Ref.parse.
        reply("Star/starredProjects", "[{'id': 'p1', 'key': {'key': 'P'}, 'name': 'Proj'}]")
        reply("Star/starredMembers", "[{'id': 'm1', 'username': 'ann'}]")
        reply("Star/starredTeams", "['TD_Team:t1']")
        reply("Star/starredLocations", "['TD_Location:l1']")
        reply("Star/membersOfStarredTeams", "['TD_MemberProfile:m2']")
        assertEquals(PR_Project("p1", ProjectKey("P"), "Proj"), star.starredProjects().single().record)
        assertEquals(TD_MemberProfile("m1", "ann"), star.starredMembers().single().record)
        assertEquals(listOf(Ref.parse("TD_Team:t1")), star.starredTeams())
        assertEquals(listOf(Ref.parse("TD_Location:l1")), star.starredLocations())
        assertEquals(listOf(Ref.parse("TD_MemberProfile:m2")), star.membersOfStarredTeams())
        // The reply to the flux call becomes initial, and each later push arrives on channel as a
        // whole new list.
        reply("flux/Star/membersOfStarredTeamsAndSubteams", "['m1']")
        val members = star.membersOfStarredTeamsAndSubteams(lifetime)
        // Apart from the lifetime the call takes no arguments, so the payload is an empty object.
        assertSent("flux/Star/membersOfStarredTeamsAndSubteams", "{}")
        assertEquals(listOf("m1"), members.initial)
        push("flux/Star/membersOfStarredTeamsAndSubteams", "['m1', 'm3']")
        assertEquals(listOf("m1", "m3"), members.channel.receive())
    }

    @Test
    fun `channel status gives the initial status and a pushed update`() = runBlocking {
        val path = "flux/ChannelStatusService/subscribeForUpdates"
        reply(path, "{'channelId': 'c1', 'status': 'unread'}")
        val statuses = api.channelStatusService().subscribeForUpdates(lifetime, listOf("c1", "c2"))
        // The list argument goes out as a JSON array under channelIds.
        assertSent(path, "{'channelIds': ['c1', 'c2']}")
        assertEquals(ChannelStatusUpdate("c1", "unread"), statuses.initial)
        push(path, "{'channelId': 'c2', 'status': 'read'}")
        assertEquals(ChannelStatusUpdate("c2", "read"), statuses.channel.receive())
    }

    @Test
    fun `link patterns are added, deleted and listed, and changes are pushed`() = runBlocking {
        val patterns = api.externalLinkPatternsService()
        reply("ExternalLinkPatternsService/addPattern", null); reply("ExternalLinkPatternsService/deletePattern", null)
        patterns.addPattern("T-", "https://t/")
        patterns.deletePattern("X-")
        assertSent("ExternalLinkPatternsService/addPattern", "{'pattern': 'T-', 'linkReplacement': 'https://t/'}")
        assertSent("ExternalLinkPatternsService/deletePattern", "{'pattern': 'X-'}")
        reply("ExternalLinkPatternsService/getPatterns", "[{'pattern': 'T-', 'linkReplacement': 'https://t/'}]")
        assertEquals(listOf(ExternalLinkPattern("T-", "https://t/")), patterns.getPatterns())
        // The flux listing parses the same JSON shape into ExternalEntityPattern, not
        // ExternalLinkPattern.
        reply("flux/ExternalLinkPatternsService/getAllPatterns", "[{'pattern': 'T-', 'linkReplacement': 'https://t/'}]")
        val all = patterns.getAllPatterns(lifetime)
        assertEquals(listOf(ExternalEntityPattern("T-", "https://t/")), all.initial)
        // A pushed empty array is received as an empty list.
        push("flux/ExternalLinkPatternsService/getAllPatterns", "[]")
        assertEquals(emptyList(), all.channel.receive())
    }

    @Test
    fun `user presence is reported, listed and pushed`() = runBlocking {
        val presence = api.userPresenceService()
        reply("UserPresenceService/reportActiveState", null)
        presence.reportActiveState(true)
        assertSent("UserPresenceService/reportActiveState", "{'inFocus': true}")
        // A pair is read from an object with first and second keys.
        reply("UserPresenceService/activeClients", "[{'first': 'u1', 'second': 'web'}]")
        assertEquals(listOf("u1" to "web"), presence.activeClients(30))
        assertSent("UserPresenceService/activeClients", "{'withinTimeout': 30}")
        reply("UserPresenceService/onlineStatuses", "['online']")
        assertEquals(listOf("online"), presence.onlineStatuses().toList())
        reply("UserPresenceService/statuses", "[{'profileId': 'u1', 'online': true}]")
        assertEquals(listOf(UserPresenceStatus("u1", true)), presence.statuses().toList())
        // Both of these subscriptions are answered with null, and the values they return are
        // received from directly, with no initial part.
        reply("flux/UserPresenceService/subscribe", null); reply("flux/UserPresenceService/subscribeForUpdates", null)
        val statuses = presence.subscribe(lifetime)
        val updates = presence.subscribeForUpdates(lifetime)
        // Both pushes happen before either receive, so the test relies on each channel buffering
        // the values pushed to it.
        push("flux/UserPresenceService/subscribe", "{'profileId': 'u2', 'online': false}")
        push("flux/UserPresenceService/subscribeForUpdates", "{'statuses': [{'profileId': 'u3', 'online': true}]}")
        assertEquals(UserPresenceStatus("u2", false), statuses.receive())
        assertEquals(UserPresenceUpdate(listOf(UserPresenceStatus("u3", true))), updates.receive())
    }

    @Test
    fun `user status is altered, cleared, listed and pushed`() = runBlocking {
        val status = api.userStatusService()
        listOf("alterCustomAvailability", "alterCustomStatusName", "clearCustomStatus").forEach { reply("UserStatusService/$it", null) }
        // The Instant goes out as epoch milliseconds under till, so 1700000000000 is sent
        // unchanged.
        status.alterCustomAvailability(false, Instant.fromEpochMilliseconds(1700000000000))
        status.alterCustomStatusName("Lunch")
        status.clearCustomStatus()
        assertSent("UserStatusService/alterCustomAvailability", "{'available': false, 'till': 1700000000000}")
        assertSent("UserStatusService/alterCustomStatusName", "{'name': 'Lunch'}")
        assertSent("UserStatusService/clearCustomStatus", "{}")
        reply("UserStatusService/statuses", "[{'profileId': 'u1', 'available': true, 'name': 'Lunch'}]")
        assertEquals(listOf(UserStatusBadge("u1", true, "Lunch")), status.statuses(ATimeZone("Europe/Berlin")))
        // ATimeZone is sent as an object holding its id.
        assertSent("UserStatusService/statuses", "{'clientTimezone': {'id': 'Europe/Berlin'}}")
        reply("flux/UserStatusService/subscribe", null); reply("flux/UserStatusService/subscribeForUpdates", null)
        val badges = status.subscribe(lifetime)
        val updates = status.subscribeForUpdates(lifetime, ATimeZone("UTC"))
        assertSent("flux/UserStatusService/subscribeForUpdates", "{'clientTimezone': {'id': 'UTC'}}")
        push("flux/UserStatusService/subscribe", "{'profileId': 'u2', 'available': false}")
        push("flux/UserStatusService/subscribeForUpdates", "{'badges': [{'profileId': 'u3', 'available': true}]}")
        // The pushed badge has no name, which parses to null.
        assertEquals(UserStatusBadge("u2", false, null), badges.receive())
        assertEquals(UserStatusUpdate(listOf(UserStatusBadge("u3", true, null))), updates.receive())
    }

    @Test
    fun `app UI extensions are listed and their updates pushed`() = runBlocking {
        val apps = api.applicationUiExtensionsUpdates()
        reply("ApplicationUiExtensionsUpdates/currentUiExtensions", "[{'appId': 'a1', 'name': 'menu'}]")
        assertEquals(listOf(AppUiExtensionInternal("a1", "menu")), apps.currentUiExtensions())
        reply("flux/ApplicationUiExtensionsUpdates/uiExtensionsUpdates", null)
        val updates = apps.uiExtensionsUpdates(lifetime)
        assertSent("flux/ApplicationUiExtensionsUpdates/uiExtensionsUpdates", "{}")
        // The pushed update nests a list of extensions, each parsed into AppUiExtensionInternal.
        push("flux/ApplicationUiExtensionsUpdates/uiExtensionsUpdates", "{'appId': 'a1', 'extensions': [{'appId': 'a1', 'name': 'tab'}]}")
        assertEquals(AppUiExtensionUpdate("a1", listOf(AppUiExtensionInternal("a1", "tab"))), updates.receive())
    }

    @Test
    fun `null arguments are left out, an empty list goes as an empty array, a missing required field fails`() = runBlocking {
        val status = api.userStatusService()
        reply("UserStatusService/alterCustomStatusName", null); reply("UserStatusService/statuses", "[]")
        reply("flux/UserStatusService/subscribeForUpdates", null)
        // The null name is omitted, so the payload stays {}, as the check below asserts.
        status.alterCustomStatusName(null)
        assertEquals(emptyList(), status.statuses(null))
        status.subscribeForUpdates(lifetime, null)
        listOf("alterCustomStatusName", "statuses").forEach { assertSent("UserStatusService/$it", "{}") }
        assertSent("flux/UserStatusService/subscribeForUpdates", "{}")
        reply("flux/ChannelStatusService/subscribeForUpdates", "{'channelId': 'c1', 'status': 'none'}")
        // An empty list is still sent, as [], rather than left out like a null.
        api.channelStatusService().subscribeForUpdates(lifetime, emptyList())
        assertSent("flux/ChannelStatusService/subscribeForUpdates", "{'channelIds': []}")
        // This reply has profileId but lacks online, so the required field reader fails at its !!,
        // and the NullPointerException propagates out of the call.
        reply("UserPresenceService/statuses", "[{'profileId': 'u1'}]")
        assertFailsWith<NullPointerException> { api.userPresenceService().statuses() }
        // Without this, the lambda would end with the value of assertFailsWith, and the test
        // function would return that exception instead of Unit.
        Unit
    }
}
