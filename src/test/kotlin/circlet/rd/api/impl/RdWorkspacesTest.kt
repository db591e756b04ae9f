/*
 * Checks the workspace and personal workspace client services against the recording server.
 * Requests must go out with the expected JSON, replies must parse into refs, batches, previews and
 * links, and channel methods must give an initial record plus pushed updates. A ref travels as a
 * string such as 'Rd_Workspace:w1' and parses into Ref with the type before the colon. sent()
 * returns every payload in order, so most tests assert the whole request sequence. follow bundles
 * the subscribe, check flux id, push and receive steps for the channel methods.
 */
package circlet.rd.api.impl

import circlet.client.api.ProjectIdentifier
import circlet.client.api.ProjectKey
import circlet.platform.api.InitializedChannel
import circlet.platform.api.Ref
import circlet.rd.api.*
import circlet.rd.api.RdWorkspaceState.HIBERNATED
import circlet.rd.api.RdWorkspaceState.RUNNING
import circlet.rd.api.ide.versions.PreferredIdeVersion
import kotlinx.coroutines.runBlocking
import libraries.coroutines.extra.LifetimeSource
import runtime.batch.Batch
import runtime.batch.BatchInfo
import runtime.json.asValue
import runtime.json.get
import runtime.json.stringValue
import stubs.StandInServer
import testing.json
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNull
import kotlin.test.assertTrue

class RdWorkspacesTest {
    private val server = StandInServer()
    private val api = server.connect()
    private val rd = api.rdWorkspaceService()
    private val personal = api.rdPersonalWorkspacesService()
    private val lifetime = LifetimeSource()
    private val pKey = ProjectKey("P")
    private val pid = ProjectIdentifier.Key("P")
    /**
     * The JSON fragment for pid, a Key identifier written with className, spliced into expected
     * payloads.
     */
    private val pidJson = "'projectIdentifier': {'className': 'Key', 'key': 'P'}"
    /**
     * Matches the 'Rd_Workspace:id' strings used in replies.
     */
    private fun ref(id: String) = Ref<Rd_Workspace>(id, "Rd_Workspace")
    /**
     * Every payload received so far, in order, including those of channel calls.
     */
    private fun sent() = server.received.map { it.payload.node }
    /**
     * A null text registers a handler that replies null.
     */
    private fun reply(method: String, text: String?) = server.handle(method) { text?.let(::json) }

    /** Opens a channel whose initial call answers [initial], checks its flux id and pushes [update] to it. */
    private suspend fun <T, I> follow(path: String, initial: String, update: String, open: suspend () -> InitializedChannel<T, I>): Pair<I, T> {
        // Channel calls go to the flux/ prefixed path, so the initial reply is registered there.
        reply("flux/$path", initial)
        val c = open()
        // The last packet received is the subscription that open() just sent.
        val fluxId = server.received.last().meta!!.fluxId!!
        // The flux id is the path with / turned into :: followed by /digits, for example
        // RdWorkspaceService::getProjectWorkspacesChannel/3; the id itself is the failure message.
        assertTrue(fluxId.matches(Regex(path.replace("/", "::") + "/\\d+")), fluxId)
        server.push(fluxId, json(update))
        // Returns the initial value together with the first pushed update.
        return c.initial to c.channel.receive()
    }

    @Test
    fun `workspaces are looked up by id, external id and number, and previewed`() = runBlocking {
        // Echoes the requested id as a ref, or replies null when the id is 'none'.
        server.handle("RdWorkspaceService/getById") { r -> r["id"]!!.asValue().stringValue().takeIf { it != "none" }?.let { json("'Rd_Workspace:$it'") } }
        reply("RdWorkspaceService/getByExternalId", "{'id': 'w2', 'number': 2, 'externalId': 'x', 'name': 'dev', 'state': 'RUNNING'}")
        reply("RdWorkspaceService/getByNumberInProject", null)
        reply("RdWorkspaceService/getWorkspacePreview", "{'workspaceId': 'w1', 'name': 'dev', 'state': 'HIBERNATED'}")
        assertEquals(ref("w1"), rd.getById("w1"))
        assertNull(rd.getById("none"))
        // The reply is a full object, so the returned ref carries a parsed record.
        val byExternal = rd.getByExternalId("x")!!
        assertEquals(Rd_Workspace("w2", 2, "x", "dev", RUNNING), byExternal.record)
        // A null reply makes the lookup return null.
        assertNull(rd.getByNumberInProject(pKey, 3))
        assertEquals(RdWorkspacePreview("w1", "dev", HIBERNATED), rd.getWorkspacePreview("w1"))
        // Five requests in call order; the number lookup sends projectKey without className,
        // together with workspaceNumber.
        assertEquals(listOf("{'id': 'w1'}", "{'id': 'none'}", "{'externalId': 'x'}", "{'projectKey': {'key': 'P'}, 'workspaceNumber': 3}",
            "{'workspaceId': 'w1'}").map(::json), sent())
    }

    @Test
    fun `workspaces of a project or repository are listed in batches`() = runBlocking {
        // next is '10' and totalCount is 12, with one ref in data.
        val batch = "{'next': '10', 'totalCount': 12, 'data': ['Rd_Workspace:w1']}"
        // All six listing methods get the same reply, so their results compare to six equal
        // batches.
        for (m in listOf("getProjectWorkspaces", "getProjectWorkspacesByRepositoryId", "getProjectWorkspacesByRepositoryName",
            "getWorkspacesInProject", "getWorkspacesByRepositoryId", "getWorkspacesByRepositoryName")) reply("RdWorkspaceService/$m", batch)
        val b = BatchInfo("0", 10)
        val mine = RdWorkspaceOwnerFilter.MINE
        // The calls mix given and null arguments, so the expected payloads below show which keys
        // are left out.
        val results = listOf(
            rd.getProjectWorkspaces(pid, listOf(RUNNING, HIBERNATED), "ij", b, mine),
            rd.getProjectWorkspacesByRepositoryId(pid, "r1", listOf(RUNNING), null, null, null),
            rd.getProjectWorkspacesByRepositoryName(pid, "repo", null, "ij", BatchInfo(null, 5), null),
            rd.getWorkspacesInProject(pid, RdWorkspaceStateFilter.ALL, "ij", b, mine),
            rd.getWorkspacesByRepositoryId(pid, "r1", RdWorkspaceStateFilter.RUNNING, null, null, RdWorkspaceOwnerFilter.OTHERS),
            rd.getWorkspacesByRepositoryName(pid, "repo", RdWorkspaceStateFilter.HIBERNATED, null, b, null))
        assertEquals(List(6) { Batch("10", 12, listOf(ref("w1"))) }, results)
        // The batch fragment for b, BatchInfo('0', 10).
        val bj = "'batchInfo': {'offset': '0', 'batchSize': 10}"
        // Null arguments have no keys: the second payload has no ideTypeId, batchInfo or
        // ownerFilter, and BatchInfo(null, 5) writes only batchSize.
        assertEquals(listOf(
            "{$pidJson, 'states': ['RUNNING', 'HIBERNATED'], 'ideTypeId': 'ij', $bj, 'ownerFilter': 'MINE'}",
            "{$pidJson, 'repositoryId': 'r1', 'states': ['RUNNING']}",
            "{$pidJson, 'repositoryName': 'repo', 'ideTypeId': 'ij', 'batchInfo': {'batchSize': 5}}",
            "{$pidJson, 'stateFilter': 'ALL', 'ideTypeId': 'ij', $bj, 'ownerFilter': 'MINE'}",
            "{$pidJson, 'repositoryId': 'r1', 'stateFilter': 'RUNNING', 'ownerFilter': 'OTHERS'}",
            "{$pidJson, 'repositoryName': 'repo', 'stateFilter': 'HIBERNATED', $bj}").map(::json), sent())
    }

    @Test
    fun `a workspace is created and acted on`() = runBlocking {
        reply("RdWorkspaceService/createWorkspace", "'Rd_Workspace:w9'")
        for (m in listOf("activateWorkspace", "hibernateWorkspace", "restartWorkspace", "deleteWorkspace", "postponeDeletion", "share",
            "updateIdeVersion", "reloadWorkspaceConfig")) reply("RdWorkspaceService/$m", null)
        // The request's null second field is left out of the createWorkspace object.
        assertEquals(ref("w9"), rd.createWorkspace(pKey, RdCreateWorkspaceRequest("repo", null, "ij")))
        rd.activateWorkspace("w9"); rd.hibernateWorkspace("w9"); rd.restartWorkspace("w9"); rd.deleteWorkspace("w9")
        rd.postponeDeletion("w9"); rd.share("w9", false)
        rd.updateIdeVersion("w9", PreferredIdeVersion("ij", "2024.1"))
        rd.reloadWorkspaceConfig(WorkspaceIdentifier.ExternalId("x"))
        val w = "{'workspaceId': 'w9'}"
        // Most actions send workspaceId, but deleteWorkspace sends the id under workspaceTid, and
        // reloadWorkspaceConfig sends the ExternalId identifier with className.
        assertEquals(listOf("{'projectKey': {'key': 'P'}, 'createWorkspace': {'repositoryName': 'repo', 'ideTypeId': 'ij'}}",
            w, w, w, "{'workspaceTid': 'w9'}", w, "{'workspaceId': 'w9', 'shared': false}",
            "{'workspaceId': 'w9', 'ideVersion': {'ideTypeId': 'ij', 'version': '2024.1'}}",
            "{'workspace': {'className': 'ExternalId', 'externalId': 'x'}}").map(::json), sent())
        // Checks the path as well as the payload for the final action.
        assertEquals("RdWorkspaceService/reloadWorkspaceConfig", server.received.last().path)
    }

    @Test
    fun `workspaces are opened in an IDE`() = runBlocking {
        // Replies with only the first id that was asked about.
        server.handle("RdWorkspaceService/canOpenInIde") { r -> r["workspaceIds"]!!.node.let { a -> json("[${a.first()}]") } }
        reply("RdWorkspaceService/openInIdeLinks", "{'ideLink': 'ide://w1', 'browserLink': 'https://w1'}")
        // Given w1 and w2, only w1 comes back, as the handler decides.
        assertEquals(listOf("w1"), rd.canOpenInIde(listOf("w1", "w2")))
        assertEquals(OpenInIDELinks("ide://w1", "https://w1"), rd.openInIdeLinks("w1"))
        assertEquals(listOf("{'workspaceIds': ['w1', 'w2']}", "{'workspaceId': 'w1'}").map(::json), sent())
    }

    @Test
    fun `workspaces are followed live`() = runBlocking {
        // The project channels share this initial shape and the removal update.
        val initial = "{'workspaces': ['Rd_Workspace:w1'], 'totalCount': 4}"
        val update = "{'workspace': 'Rd_Workspace:w2', 'removed': true}"
        val record = WorkspacesInProjectInitialRecord(listOf(ref("w1")), 4)
        assertEquals(record to WorkspaceInProjectUpdate(ref("w2"), true),
            follow("RdWorkspaceService/getProjectWorkspacesChannel", initial, update) {
                rd.getProjectWorkspacesChannel(lifetime, pKey, listOf(RUNNING), "ij", 20, null) })
        assertEquals(record to WorkspaceInProjectUpdate(ref("w2"), true),
            follow("RdWorkspaceService/getWorkspacesInProjectChannel", initial, update) {
                rd.getWorkspacesInProjectChannel(lifetime, pKey, RdWorkspaceStateFilter.ALL, null, null, RdWorkspaceOwnerFilter.ALL) })
        // For running workspaces in a repository the initial value is a list of workspace and
        // branch pairs, and the update has a running flag instead of removed.
        assertEquals(listOf(RunningWorkspacesInRepositoryInitialRecord(ref("w1"), "main")) to RunningWorkspacesInRepositoryUpdate(ref("w2"), false),
            follow("RdWorkspaceService/getRunningWorkspacesInRepositoryChannel", "[{'workspace': 'Rd_Workspace:w1', 'branch': 'main'}]",
                "{'workspace': 'Rd_Workspace:w2', 'running': false}") { rd.getRunningWorkspacesInRepositoryChannel(lifetime, pKey, "r1") })
        // The null last arguments do not appear, and initialBatchSize is sent as given.
        assertEquals(listOf("{'projectKey': {'key': 'P'}, 'states': ['RUNNING'], 'ideTypeId': 'ij', 'initialBatchSize': 20}",
            "{'projectKey': {'key': 'P'}, 'stateFilter': 'ALL', 'ownerFilter': 'ALL'}",
            "{'projectKey': {'key': 'P'}, 'repositoryId': 'r1'}").map(::json), sent())
    }

    @Test
    fun `personal workspaces are listed and followed`() = runBlocking {
        // The reply parses into refs of type PR_Project.
        reply("RdPersonalWorkspacesService/projectsWithPersonalWorkspace", "['PR_Project:p1']")
        assertEquals(listOf(Ref("p1", "PR_Project")), personal.projectsWithPersonalWorkspace())
        assertEquals(PersonalWorkspacesInitialRecord(listOf(ref("w1")), 1) to PersonalWorkspaceUpdate(ref("w1"), false),
            follow("RdPersonalWorkspacesService/getPersonalWorkspacesChannel", "{'workspaces': ['Rd_Workspace:w1'], 'totalCount': 1}",
                "{'workspace': 'Rd_Workspace:w1', 'removed': false}") { personal.getPersonalWorkspacesChannel(lifetime, RdWorkspaceStateFilter.RUNNING, "ij", 5) })
        val widgets = PersonalWorkspacesForWidgets(listOf(ref("w1")), 3)
        // The widgets channel pushes the same type as its initial value, so one value stands for
        // both.
        assertEquals(widgets to widgets,
            follow("RdPersonalWorkspacesService/getPersonalWorkspacesForWidgetsChannel", "{'workspaces': ['Rd_Workspace:w1'], 'totalCount': 3}",
                "{'workspaces': ['Rd_Workspace:w1'], 'totalCount': 3}") { personal.getPersonalWorkspacesForWidgetsChannel(lifetime, pKey, 7, 1) })
        // A call with no arguments sends an empty object.
        assertEquals(listOf("{}", "{'stateFilter': 'RUNNING', 'ideTypeId': 'ij', 'initialBatchSize': 5}",
            "{'projectKey': {'key': 'P'}, 'mrNumber': 7, 'limit': 1}").map(::json), sent())
    }

    @Test
    fun `null optional arguments are left out, empty lists are sent, and channel calls carry their flux id`() = runBlocking {
        // The reply has no totalCount, so the Batch gets null for it.
        reply("RdWorkspaceService/getProjectWorkspaces", "{'next': '0', 'data': []}")
        reply("RdWorkspaceService/canOpenInIde", "[]")
        reply("flux/RdPersonalWorkspacesService/getPersonalWorkspacesForWidgetsChannel", "{'workspaces': [], 'totalCount': 0}")
        // An empty states list is still sent as [], while null arguments are left out.
        assertEquals(Batch("0", null, emptyList()), rd.getProjectWorkspaces(pid, emptyList(), null, null, null))
        assertEquals(emptyList(), rd.canOpenInIde(emptyList()))
        // Null projectKey and mrNumber are left out, and a limit of 0 is still sent.
        val c = personal.getPersonalWorkspacesForWidgetsChannel(lifetime, null, null, 0)
        assertEquals(listOf("{$pidJson, 'states': []}", "{'workspaceIds': []}", "{'limit': 0}").map(::json), sent())
        // Plain calls carry no meta; only channel calls set one, holding the flux id.
        assertEquals(listOf(null, null), server.received.take(2).map { it.meta })
        assertTrue(server.received.last().meta!!.fluxId!!.startsWith("RdPersonalWorkspacesService::getPersonalWorkspacesForWidgetsChannel/"))
        assertEquals(PersonalWorkspacesForWidgets(emptyList(), 0), c.initial)
    }

    @Test
    fun `malformed replies fail`() = runBlocking<Unit> {
        // A number where a ref string is expected fails with IllegalStateException.
        reply("RdWorkspaceService/getById", "5")
        // A reply without ideLink fails with NullPointerException.
        reply("RdWorkspaceService/openInIdeLinks", "{'browserLink': 'https://w1'}")
        // An unknown state name such as 'GONE' fails with IllegalArgumentException.
        reply("RdWorkspaceService/getWorkspacePreview", "{'workspaceId': 'w1', 'name': 'dev', 'state': 'GONE'}")
        assertFailsWith<IllegalStateException> { rd.getById("w1") }
        assertFailsWith<NullPointerException> { rd.openInIdeLinks("w1") }
        assertFailsWith<IllegalArgumentException> { rd.getWorkspacePreview("w1") }
    }
}
