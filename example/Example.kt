/*
 * Runs a demonstration against a local server object: handlers for three service methods are
 * registered first, then workspace and log proxies built from one connection call them and print
 * the results. The handlers must be in place before the calls, since each request is answered by
 * the handler registered under its service/method path. The log tail shows the streaming path: the
 * first reply comes back from the call itself, a later element is pushed by flux id, and the
 * subscription is tied to a LifetimeSource that is terminated at the end.
 */
package example

import circlet.client.api.ProjectIdentifier
import circlet.pipelines.api.impl.logService
import circlet.rd.api.impl.rdWorkspaceService
import kotlinx.coroutines.runBlocking
import libraries.coroutines.extra.LifetimeSource
import runtime.batch.BatchInfo
import runtime.json.asObject
import runtime.json.asValue
import runtime.json.get
import runtime.json.intValue
import runtime.json.jackson
import runtime.json.stringValue
import stubs.StandInServer

/** Calls two services through the stand-in server and prints what comes back. */
fun main() = runBlocking {
    val server = StandInServer()
    val service = server.connect()
    val workspaces = service.rdWorkspaceService()
    val logs = service.logService()

    server.handle("RdWorkspaceService/getById") { request ->
        val id = request["id"]!!.asValue().stringValue()
        jackson.createObjectNode().put("id", id).put("number", 7).put("name", "workspace $id").put("state", "RUNNING")
    }
    server.handle("RdWorkspaceService/getProjectWorkspaces") { request ->
        val batch = request["batchInfo"]!!.asObject()
        // The offset is absent when the BatchInfo has none, because jsonify_BatchInfo writes it
        // only if it is not null; the page then starts at 0. With offset 2 and batchSize 3, the
        // reply lists Rd_Workspace:w2 to w4, with next "5" and totalCount 10.
        val offset = batch["offset"]?.asValue()?.intValue() ?: 0
        val size = batch["batchSize"]!!.asValue().intValue()
        val reply = jackson.createObjectNode().put("next", "${offset + size}").put("totalCount", 10)
        reply.putArray("data").apply { (offset until offset + size).forEach { add("Rd_Workspace:w$it") } }
        reply
    }
    server.handle("flux/LogService/getJobTail") { request ->
        val job = request["jobExecutionId"]!!.asValue().stringValue()
        jackson.createObjectNode().put("hasMore", false).also { it.putArray("lines").add("$job: started") }
    }

    val found = workspaces.getById("w1")
    println("getById: $found -> ${found?.record}")
    val batch = workspaces.getProjectWorkspaces(ProjectIdentifier.Key("DEMO"), null, null, BatchInfo("2", 3), null)
    println("getProjectWorkspaces: ${batch.data} next=${batch.next} of ${batch.totalCount}")
    try {
        workspaces.getByExternalId("ext-1")
    } catch (e: IllegalStateException) {
        println("getByExternalId failed: ${e.message}")
    }

    val lifetime = LifetimeSource()
    val tail = logs.getJobTail(lifetime, "job-1", 100)
    println("getJobTail initial: ${tail.initial}")
    // This takes the flux id from the last request received, so no other call may be sent between
    // getJobTail and this line.
    val fluxId = server.received.last().meta!!.fluxId!!
    server.push(fluxId, jackson.createObjectNode().also { it.putArray("lines").add("job-1: step 1 done") })
    println("pushed to $fluxId: ${tail.channel.receive()}")
    lifetime.terminate()
    println("channel closed after the lifetime ended: ${tail.channel.isClosedForReceive}")
}
