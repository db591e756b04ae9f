/*
 * Checks the generated client calls for compute pools, DSL evaluation, resource status and project
 * automation settings against a server that records every packet it receives and answers with
 * replies registered per path. Each test registers replies with server.handle, calls a service
 * method, and compares the JSON payload last received on that path with the expected shape, so
 * argument names and nesting are pinned down. Subscription methods go to paths prefixed with flux/
 * and carry a flux id in their meta. They return an initial value plus a channel; push sends a new
 * payload to that flux id, and the test receives it from the channel. The last test calls
 * parse_AbstractDslEvaluationDTO directly to check how className selects the subtype.
 */
package circlet.pipelines.api.impl

import circlet.client.api.ProjectIdentifier
import circlet.client.api.ProjectKey
import circlet.pipelines.api.AbstractDslEvaluationDTO.Finished
import circlet.pipelines.api.AbstractDslEvaluationDTO.Running
import circlet.pipelines.api.AutomationProjectConfig
import circlet.pipelines.api.AutomationProjectState
import circlet.pipelines.api.ComputePoolChangedEvent
import circlet.pipelines.api.ComputePoolDTO
import circlet.pipelines.api.ComputePoolFormDTO
import circlet.pipelines.api.ComputePoolIdentifier
import circlet.pipelines.api.ComputePoolProjectConfigurationDTO
import circlet.pipelines.api.ComputePoolProjectConfigurationItemDTO
import circlet.pipelines.api.ComputePoolStateDTO
import circlet.pipelines.api.DslEvaluationConfig
import circlet.pipelines.api.ResourcesStatusDTO
import circlet.pipelines.types.Branch
import circlet.platform.client.CallContext
import kotlinx.coroutines.runBlocking
import libraries.coroutines.extra.LifetimeSource
import stubs.StandInServer
import testing.element
import testing.json
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNull

class Pipelines2Test {
    /**
     * Fields are built per test instance, so each test starts with no handlers and an empty
     * received list.
     */
    private val server = StandInServer()
    private val service = server.connect()
    /**
     * Passed to every subscription call made in these tests.
     */
    private val lifetime = LifetimeSource()
    /**
     * The same pool as pool1, in the single-quoted JSON that testing.json accepts; findEditable,
     * find and findAll reply with it so their parsed results can be compared with pool1.
     */
    private val pool = "{'id': 'p1', 'name': 'gpu', 'priority': 3}"
    private val pool1 = ComputePoolDTO("p1", "gpu", 3)
    /**
     * A Key identifier is sent with className 'Key' beside its key, as the
     * updateProjectConfiguration, jobsResourcesStatus and getProjectState payloads show.
     */
    private val project = ProjectIdentifier.Key("ABC")

    /**
     * Uses the most recent packet on that path; last throws NoSuchElementException when nothing
     * was sent there, so a check also fails if the call never reached the server.
     */
    private fun sent(path: String) = server.received.last { it.path == path }.payload.node
    /**
     * Takes the flux id from the latest packet on that path and pushes to it. The !! calls fail if
     * that packet had no meta or flux id, so push must come after the subscribing call.
     */
    private suspend fun push(path: String, payload: String) = server.push(server.received.last { it.path == path }.meta!!.fluxId!!, json(payload))
    /**
     * Registers null replies for methods whose results the tests do not read.
     */
    private fun nulls(vararg paths: String) = paths.forEach { server.handle(it) { null } }

    @Test
    fun `compute pools are created, updated and configured with what they are given`() = runBlocking {
        val pools = service.computePoolsService()
        val id = ComputePoolIdentifier("p1")
        // The reply id p9 differs from the p1 used as an argument, so the assertion shows that the
        // returned identifier is parsed from the reply.
        server.handle("ComputePoolsService/createCustomPool") { json("{'id': 'p9'}") }
        nulls("ComputePoolsService/updateCustomPool", "ComputePoolsService/updateState", "ComputePoolsService/updatePriorityForAllEditablePools",
            "ComputePoolsService/attachWorkersToPool", "ComputePoolsService/updateProjectConfiguration")
        assertEquals(ComputePoolIdentifier("p9"), pools.createCustomPool(ComputePoolFormDTO("gpu", 3)))
        // Each argument goes under a key named after its parameter, so the form ends up nested
        // under 'form'.
        assertEquals(json("{'form': {'name': 'gpu', 'priority': 3}}"), sent("ComputePoolsService/createCustomPool"))
        pools.updateCustomPool(id, ComputePoolFormDTO("cpu", 1))
        // The identifier is sent as an object with an id field, not as a bare string.
        assertEquals(json("{'computePoolId': {'id': 'p1'}, 'form': {'name': 'cpu', 'priority': 1}}"), sent("ComputePoolsService/updateCustomPool"))
        pools.updateState(id, ComputePoolStateDTO(false))
        assertEquals(json("{'computePoolId': {'id': 'p1'}, 'state': {'enabled': false}}"), sent("ComputePoolsService/updateState"))
        pools.updatePriorityForAllEditablePools(5)
        assertEquals(json("{'defaultPriority': 5}"), sent("ComputePoolsService/updatePriorityForAllEditablePools"))
        pools.attachWorkersToPool(id, listOf("w2", "w1"))
        // Worker ids keep their given order, w2 before w1.
        assertEquals(json("{'computePoolId': {'id': 'p1'}, 'workerIds': ['w2', 'w1']}"), sent("ComputePoolsService/attachWorkersToPool"))
        pools.updateProjectConfiguration(project, listOf(ComputePoolProjectConfigurationItemDTO(id, 7)))
        // The override list is sent as an array of items, each holding its pool id object and its
        // priority.
        assertEquals(json("{'projectId': {'className': 'Key', 'key': 'ABC'}, 'configurationOverride': [{'computePoolId': {'id': 'p1'}, 'priority': 7}]}"),
            sent("ComputePoolsService/updateProjectConfiguration"))
    }

    @Test
    fun `compute pools are read, and found with their pushed changes`() = runBlocking {
        val pools = service.computePoolsService()
        server.handle("ComputePoolsService/findEditable") { json("[$pool]") }
        server.handle("ComputePoolsService/resolveEditableProjectConfiguration") { json("{'configurationOverride': [{'computePoolId': {'id': 'p1'}, 'priority': 2}]}") }
        // find and findAll are subscriptions, so their replies are registered under the flux/
        // prefix.
        server.handle("flux/ComputePoolsService/find") { json(pool) }
        server.handle("flux/ComputePoolsService/findAll") { json("[$pool]") }
        assertEquals(listOf(pool1), pools.findEditable())
        assertEquals(ComputePoolProjectConfigurationDTO(listOf(ComputePoolProjectConfigurationItemDTO(ComputePoolIdentifier("p1"), 2))),
            pools.resolveEditableProjectConfiguration(ProjectIdentifier.Id("7")))
        // The Id variant is sent with className 'Id' and an id field, where Key has a key field.
        assertEquals(json("{'projectId': {'className': 'Id', 'id': '7'}}"), sent("ComputePoolsService/resolveEditableProjectConfiguration"))
        val one = pools.find(lifetime, ComputePoolIdentifier("p1"))
        assertEquals(json("{'computePoolId': {'id': 'p1'}}"), sent("flux/ComputePoolsService/find"))
        // initial is the handler's reply parsed into a ComputePoolDTO.
        assertEquals(pool1, one.initial)
        // The pushed payload wraps the pool under 'pool'; priority 4 instead of 3 shows that the
        // channel gets the pushed value and not a repeat of the initial one.
        push("flux/ComputePoolsService/find", "{'pool': {'id': 'p1', 'name': 'gpu', 'priority': 4}}")
        assertEquals(ComputePoolChangedEvent(pool1.copy(priority = 4)), one.channel.receive())
        val all = pools.findAll(lifetime)
        assertEquals(listOf(pool1), all.initial)
        push("flux/ComputePoolsService/findAll", "[]")
        // An empty pushed array comes out of the channel as an empty list.
        assertEquals(emptyList(), all.channel.receive())
    }

    @Test
    fun `DSL evaluation gives its config, the latest status and pushed ones, and reruns`() = runBlocking {
        val dsl = service.dslEvaluationService()
        val key = ProjectKey("ABC")
        server.handle("DslEvaluationService/config") { json("{'scriptFileName': '.automation.kts'}") }
        server.handle("DslEvaluationService/rerunScriptEvaluation") { null }
        // All three latest-status paths get the same Running reply, so each initial value can be
        // checked the same way in the loop below.
        for (m in listOf("Blob", "Branch", "Commit")) server.handle("flux/DslEvaluationService/latestStatusBy$m") { json("{'className': 'Running', 'id': 'e1'}") }
        assertEquals(DslEvaluationConfig(".automation.kts"), dsl.config())
        val byBlob = dsl.latestStatusByBlob(lifetime, key, "repo", "b1")
        val byBranch = dsl.latestStatusByBranch(lifetime, key, "repo", Branch("main"))
        val byCommit = dsl.latestStatusByCommit(lifetime, key, "repo", "c1")
        assertEquals(json("{'projectKey': {'key': 'ABC'}, 'repoName': 'repo', 'blob': 'b1'}"), sent("flux/DslEvaluationService/latestStatusByBlob"))
        // ProjectKey is sent as a plain object with no className, and Branch as an object with its
        // name.
        assertEquals(json("{'projectKey': {'key': 'ABC'}, 'repoName': 'repo', 'branch': {'name': 'main'}}"), sent("flux/DslEvaluationService/latestStatusByBranch"))
        assertEquals(json("{'projectKey': {'key': 'ABC'}, 'repoName': 'repo', 'commit': 'c1'}"), sent("flux/DslEvaluationService/latestStatusByCommit"))
        // Each pushed error text names its channel (for example 'bad Branch'), so the assertion
        // fails if a push reaches the wrong subscription.
        for ((m, c) in listOf("Blob" to byBlob, "Branch" to byBranch, "Commit" to byCommit)) {
            assertEquals(Running("e1"), c.initial)
            push("flux/DslEvaluationService/latestStatusBy$m", "{'className': 'Finished', 'id': 'e1', 'error': 'bad $m'}")
            assertEquals(Finished("e1", "bad $m"), c.channel.receive())
        }
        dsl.rerunScriptEvaluation("e1")
        // The evaluation id is sent under the parameter name finishedScriptEvaluationId.
        assertEquals(json("{'finishedScriptEvaluationId': 'e1'}"), sent("DslEvaluationService/rerunScriptEvaluation"))
    }

    @Test
    fun `resource status lists come back with their pushed updates`() = runBlocking {
        val status = service.resourcesStatusService()
        // The reply items carry no className; the element type comes from the method called, and
        // each method's reply uses its own id key.
        server.handle("flux/ResourcesStatusService/jobExecutionsResourcesStatus") { json("[{'jobExecutionId': 'x1', 'available': true}]") }
        server.handle("flux/ResourcesStatusService/jobsResourcesStatus") { json("[{'jobId': 'j1', 'available': false}]") }
        server.handle("flux/ResourcesStatusService/stepExecutionsResourcesStatus") { json("[{'stepExecutionId': 's1', 'available': true}]") }
        // Ids are sent in the given order, x2 before x1, and the reply only has to hold x1.
        val executions = status.jobExecutionsResourcesStatus(lifetime, listOf("x2", "x1"))
        assertEquals(json("{'jobExecutionIds': ['x2', 'x1']}"), sent("flux/ResourcesStatusService/jobExecutionsResourcesStatus"))
        assertEquals(listOf(ResourcesStatusDTO.JobExecution("x1", true)), executions.initial)
        push("flux/ResourcesStatusService/jobExecutionsResourcesStatus", "[{'jobExecutionId': 'x1', 'available': false}]")
        assertEquals(listOf(ResourcesStatusDTO.JobExecution("x1", false)), executions.channel.receive())
        // Besides the job ids, this method takes the project, sent as a Key with className, and
        // the branch.
        val jobs = status.jobsResourcesStatus(lifetime, listOf("j1"), project, Branch("main"))
        assertEquals(json("{'jobIds': ['j1'], 'project': {'className': 'Key', 'key': 'ABC'}, 'branch': {'name': 'main'}}"), sent("flux/ResourcesStatusService/jobsResourcesStatus"))
        assertEquals(listOf(ResourcesStatusDTO.Job("j1", false)), jobs.initial)
        push("flux/ResourcesStatusService/jobsResourcesStatus", "[{'jobId': 'j1', 'available': true}]")
        assertEquals(listOf(ResourcesStatusDTO.Job("j1", true)), jobs.channel.receive())
        // Steps are looked up by a single job execution id, not by a list.
        val steps = status.stepExecutionsResourcesStatus(lifetime, "x1")
        assertEquals(json("{'jobExecutionId': 'x1'}"), sent("flux/ResourcesStatusService/stepExecutionsResourcesStatus"))
        assertEquals(listOf(ResourcesStatusDTO.StepExecution("s1", true)), steps.initial)
        push("flux/ResourcesStatusService/stepExecutionsResourcesStatus", "[]")
        assertEquals(emptyList(), steps.channel.receive())
    }

    @Test
    fun `project automation settings are changed, and read with their pushed updates`() = runBlocking {
        val settings = service.automationProjectSettingsService()
        server.handle("AutomationProjectSettingsService/changeEnabledStateForRepo") { null }
        server.handle("flux/AutomationProjectSettingsService/getConfigPerProject") { json("{'disabledRepositories': ['old']}") }
        server.handle("flux/AutomationProjectSettingsService/getProjectState") { json("{'enabled': true, 'runningJobs': 2}") }
        // Positional arguments: false is sent as 'enabled' and true as 'stopAllIfDisable'.
        settings.changeEnabledStateForRepo(ProjectKey("ABC"), "repo", false, true)
        assertEquals(json("{'projectKey': {'key': 'ABC'}, 'repository': 'repo', 'enabled': false, 'stopAllIfDisable': true}"),
            sent("AutomationProjectSettingsService/changeEnabledStateForRepo"))
        val config = settings.getConfigPerProject(lifetime, ProjectKey("ABC"))
        assertEquals(json("{'projectKey': {'key': 'ABC'}}"), sent("flux/AutomationProjectSettingsService/getConfigPerProject"))
        assertEquals(AutomationProjectConfig(listOf("old")), config.initial)
        // Pushing an empty disabledRepositories array gives a config with an empty list.
        push("flux/AutomationProjectSettingsService/getConfigPerProject", "{'disabledRepositories': []}")
        assertEquals(AutomationProjectConfig(emptyList()), config.channel.receive())
        val state = settings.getProjectState(lifetime, project)
        assertEquals(json("{'project': {'className': 'Key', 'key': 'ABC'}}"), sent("flux/AutomationProjectSettingsService/getProjectState"))
        assertEquals(AutomationProjectState(true, 2), state.initial)
        push("flux/AutomationProjectSettingsService/getProjectState", "{'enabled': false, 'runningJobs': 0}")
        assertEquals(AutomationProjectState(false, 0), state.channel.receive())
    }

    @Test
    fun `a DSL evaluation is picked by className, its absent error is null, and a missing or unknown className fails`() = runBlocking {
        val context = CallContext(service)
        // A Finished entry without an 'error' key parses with a null error.
        assertNull((parse_AbstractDslEvaluationDTO(element("{'className': 'Finished', 'id': 'e1'}"), context) as Finished).error)
        // Leaving out className fails with IllegalStateException, and so does an unrecognized
        // className such as 'Queued'.
        assertFailsWith<IllegalStateException> { parse_AbstractDslEvaluationDTO(element("{'id': 'e1'}"), context) }
        assertFailsWith<IllegalStateException> { parse_AbstractDslEvaluationDTO(element("{'className': 'Queued', 'id': 'e1'}"), context) }
        // Ends the block with Unit so that runBlocking, and therefore the test function, returns
        // Unit instead of the caught exception, since test methods must return void.
        Unit
    }
}
