/*
 * Tests the pipeline service proxies against StandInServer: logs, compute-task logs, job
 * estimation, job parameters and compute-task execution. Most live calls go through flux, which
 * registers the initial reply, makes the call and checks the path and body of the last request. It
 * then pushes one update to that call's fluxId and returns the initial value paired with the first
 * received update. One LifetimeSource field is shared by the subscriptions in a test, and only the
 * job-parameter test terminates it.
 */
package circlet.pipelines.api.impl

import circlet.pipelines.api.*
import circlet.platform.api.InitializedChannel
import kotlinx.coroutines.runBlocking
import libraries.coroutines.extra.LifetimeSource
import stubs.StandInServer
import testing.json
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith

class Pipelines1Test {
    private val server = StandInServer()
    private val api = server.connect()
    private val lifetime = LifetimeSource()

    /** Answers [path] with [reply], checks the request sent, pushes [update] to the call's flux id: (initial, update). */
    private suspend fun <T, I> flux(path: String, request: String, reply: String, update: String, call: suspend () -> InitializedChannel<T, I>): Pair<I, T> {
        server.handle(path) { json(reply) }
        val result = call()
        // The call under test must be the last request the server got, since nothing else is sent
        // between call() and this read.
        val sent = server.received.last()
        assertEquals(path, sent.path)
        assertEquals(json(request), sent.payload.node)
        // The !! make the test fail if the request carried no meta or no fluxId, that is, if it
        // was not made as a live subscription.
        server.push(sent.meta!!.fluxId!!, json(update))
        // receive suspends until the pushed update is delivered, so the pair holds the reply's
        // value and then the first pushed event.
        return result.initial to result.channel.receive()
    }

    private val logs = "{'lines': ['a', 'b'], 'hasMore': true}"
    private val newLogs = "{'lines': ['c']}"
    /**
     * The initial reply maps to LogsDTO with hasMore true, and the update, which has only lines,
     * maps to NewLogsEvent.
     */
    private val expectedLogs = LogsDTO(listOf("a", "b"), true) to NewLogsEvent(listOf("c"))

    @Test
    fun `log tails give the initial logs and then pushed new-log events`() = runBlocking {
        val s = api.logService()
        suspend fun check(method: String, request: String, call: suspend () -> InitializedChannel<NewLogsEvent, LogsDTO?>) =
            assertEquals(expectedLogs, flux("flux/LogService/$method", request, logs, newLogs, call))
        check("getJobTail", "{'jobExecutionId': 'j', 'size': 2}") { s.getJobTail(lifetime, "j", 2) }
        check("getStepTail", "{'jobExecutionId': 'j', 'stepExecutionId': 's', 'size': 2}") { s.getStepTail(lifetime, "j", "s", 2) }
        // The service query is sent as a nested object holding both serviceExecutionId and
        // serviceName.
        check("getServiceTail", "{'jobExecutionId': 'j', 'stepExecutionId': 's', 'query': {'serviceExecutionId': 'x', 'serviceName': 'db'}, 'size': 2}") {
            s.getServiceTail(lifetime, "j", "s", ServiceContainerQuery("x", "db"), 2)
        }
        check("getWorkerServiceLogsTail", "{'workerId': 'w', 'size': 2}") { s.getWorkerServiceLogsTail(lifetime, "w", 2) }
        check("getStepActionTail", "{'jobExecutionId': 'j', 'stepExecutionId': 's', 'stepExecutionActionId': 'a', 'size': 2}") {
            s.getStepActionTail(lifetime, "j", "s", "a", 2)
        }
        check("getEvaluationTail", "{'evaluationId': 'e', 'size': 2}") { s.getEvaluationTail(lifetime, "e", 2) }
    }

    @Test
    fun `compute-task log tails give the initial logs and then pushed new-log events`() = runBlocking {
        val s = api.computeTaskLogService()
        // Here the initial type is a non-null LogsDTO, whereas LogService tails declare LogsDTO?
        // as the initial value.
        suspend fun check(method: String, request: String, call: suspend () -> InitializedChannel<NewLogsEvent, LogsDTO>) =
            assertEquals(expectedLogs, flux("flux/ComputeTaskLogService/$method", request, logs, newLogs, call))
        check("getComputeExecutionTail", "{'computeTaskId': 't', 'size': 5}") { s.getComputeExecutionTail(lifetime, "t", 5) }
        check("getComputeStepTail", "{'computeTaskId': 't', 'stepExecutionId': 's', 'size': 5}") { s.getComputeStepTail(lifetime, "t", "s", 5) }
        // With a null serviceExecutionId, the query object carries only serviceName.
        check("getComputeServiceTail", "{'computeTaskId': 't', 'stepExecutionId': 's', 'query': {'serviceName': 'db'}, 'size': 5}") {
            s.getComputeServiceTail(lifetime, "t", "s", ServiceContainerQuery(null, "db"), 5)
        }
        // The last compute-task tail request must carry flux version 1 in its meta.
        assertEquals(1, server.received.last().meta!!.fluxVersion)
    }

    @Test
    fun `the estimation channel gives the initial estimates and a pushed change`() = runBlocking {
        val s = api.jobEstimationService()
        // remainMillis 9000000000 is above the Int maximum of 2147483647, so a correct result
        // shows it is decoded as a Long; the second estimate omits it and gets null.
        val (initial, change) = flux("flux/JobEstimationService/estimationChannel", "{'executionId': 'x'}",
            "[{'stepExecutionId': 's1', 'remainMillis': 9000000000}, {'stepExecutionId': 's2'}]",
            "{'estimates': [{'stepExecutionId': 's1', 'remainMillis': 500}]}") { s.estimationChannel(lifetime, "x") }
        assertEquals(listOf(RemainTimeDTO("s1", 9000000000), RemainTimeDTO("s2", null)), initial)
        assertEquals(RemainTimeChangedEvent(listOf(RemainTimeDTO("s1", 500))), change)
    }

    @Test
    fun `job parameters are listed and their updates pushed`() = runBlocking {
        val s = api.jobParamService()
        server.handle("JobParamService/getAll") { json("[{'key': 'k', 'value': 'v'}]") }
        assertEquals(listOf(ExecParameterDTO("k", "v")), s.getAll("j1"))
        assertEquals(json("{'id': 'j1'}"), server.received.last().payload.node)

        // The handler answers null, and getUpdateChannel yields a channel to receive from
        // directly, without an initial value.
        server.handle("flux/JobParamService/getUpdateChannel") { null }
        val updates = s.getUpdateChannel(lifetime, "j1")
        val sent = server.received.last()
        assertEquals(json("{'jobExecutionId': 'j1'}"), sent.payload.node)
        server.push(sent.meta!!.fluxId!!, json("{'parameters': [{'key': 'k', 'value': 'w'}]}"))
        assertEquals(NewUpdate(listOf(ExecParameterDTO("k", "w"))), updates.receive())
        lifetime.terminate()
        // Terminating the shared lifetime must leave the update channel closed for receiving.
        assert(updates.isClosedForReceive)
    }

    @Test
    fun `compute-task execution gives overviews and steps, with pushed updates`() = runBlocking {
        val s = api.computeTaskExecutionService()
        val ids = "'computeTaskId': 't', 'stepExecutionId': 's'"
        server.handle("ComputeTaskExecutionService/computeExecutionServiceOverview") { json("{'id': 'c', 'name': 'db', 'image': 'pg'}") }
        assertEquals(ContainerOverviewDTO("c", "db", "pg"), s.computeExecutionServiceOverview("t", "s", "c"))
        assertEquals(json("{$ids, 'serviceExecutionId': 'c'}"), server.received.last().payload.node)
        // V2 replies are polymorphic: className 'Container' picks the Container subtype.
        server.handle("ComputeTaskExecutionService/executionServiceOverviewV2") { json("{'className': 'Container', 'id': 'c', 'name': 'db', 'image': 'pg'}") }
        assertEquals(ServiceExecutionOverviewDTOBase.Container("c", "db", "pg"), s.executionServiceOverviewV2("t", "s", "c"))
        assertEquals(json("{$ids, 'serviceExecutionId': 'c'}"), server.received.last().payload.node)

        val path = "flux/ComputeTaskExecutionService/"
        val c = "{'id': 'c', 'name': 'main', 'image': 'alpine'}"
        assertEquals(
            ContainerOverviewFullDTO(ContainerOverviewDTO("c", "main", "alpine"), listOf(), null) to ContainerFinishDTO(1, 1700000000000),
            flux(path + "computeExecutionStepOverviewChannel", "{$ids}", "{'overview': $c, 'services': []}", "{'exitCode': 1, 'finishedAt': 1700000000000}") {
                s.computeExecutionStepOverviewChannel(lifetime, "t", "s")
            })
        assertEquals(
            listOf(ContainerStepDTO("s", "build")) to listOf(ContainerStepDTO("s", "build"), ContainerStepDTO("s2", "test")),
            flux(path + "computeExecutionStepsChannel", "{'computeTaskId': 't'}", "[{'id': 's', 'name': 'build'}]",
                "[{'id': 's', 'name': 'build'}, {'id': 's2', 'name': 'test'}]") { s.computeExecutionStepsChannel(lifetime, "t") })
        assertEquals(
            StepExecutionOverviewDTOBase.Container("c", "main", "alpine", null) to ExecutionStepFinishStateDTO(false, 2),
            flux(path + "executionStepOverviewChannelV2", "{$ids}", "{'className': 'Container', 'id': 'c', 'name': 'main', 'image': 'alpine'}",
                "{'succeeded': false, 'exitCode': 2}") { s.executionStepOverviewChannelV2(lifetime, "t", "s") })
        // A finish object with only succeeded decodes with a null exitCode.
        val done = ExecutionStepFinishStateDTO(true, null)
        assertEquals(
            listOf(ExecutionDTOBase.Step("s", "build", null)) to listOf(ExecutionDTOBase.Step("s", "build", done)),
            flux(path + "executionStepsChannelV2", "{'computeTaskId': 't'}", "[{'id': 's', 'name': 'build'}]",
                "[{'id': 's', 'name': 'build', 'finish': {'succeeded': true}}]") { s.executionStepsChannelV2(lifetime, "t") })
    }

    @Test
    fun `a polymorphic reply without a known className and a reply missing a required field fail`() = runBlocking<Unit> {
        val s = api.computeTaskExecutionService()
        // One reply has no className and the other names 'Vm', which is not a known subtype; both
        // must fail with IllegalStateException.
        for (reply in listOf("{'id': 'c', 'name': 'db', 'image': 'pg'}", "{'className': 'Vm', 'id': 'c'}")) {
            server.handle("ComputeTaskExecutionService/executionServiceOverviewV2") { json(reply) }
            assertFailsWith<IllegalStateException> { s.executionServiceOverviewV2("t", "s", "c") }
        }
        // The reply lacks image, so decoding is expected to throw NullPointerException.
        server.handle("ComputeTaskExecutionService/computeExecutionServiceOverview") { json("{'id': 'c', 'name': 'db'}") }
        assertFailsWith<NullPointerException> { s.computeExecutionServiceOverview("t", "s", "c") }
    }
}
