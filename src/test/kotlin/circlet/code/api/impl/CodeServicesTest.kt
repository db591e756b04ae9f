/*
 * Exercises the CodeViewInternalService and ExternalChecksService client proxies against
 * StandInServer. Each test registers a JSON reply per "Service/method" path with reply or
 * server.handle, then calls the proxy. It compares both the decoded result and the request body
 * the proxy sent, which it reads back with sent. Live methods use a "flux/"-prefixed path: their
 * reply becomes the channel's initial value, and the test pushes updates to the call's fluxId,
 * receives them and then terminates the lifetime. server.received keeps growing across calls, and
 * sent picks the latest request for a path, so each body check must come before that path is
 * called again.
 */
package circlet.code.api.impl

import circlet.client.api.PR_Project
import circlet.client.api.ProfileIdentifier
import circlet.client.api.ProjectIdentifier
import circlet.client.api.ProjectKey
import circlet.code.api.*
import circlet.code.api.ExecutionStatus.RUNNING
import circlet.platform.api.Ref
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.LocalDate
import libraries.coroutines.extra.LifetimeSource
import runtime.batch.Batch
import runtime.batch.BatchInfo
import runtime.json.asValue
import runtime.json.get
import runtime.json.jackson
import runtime.json.stringValue
import stubs.StandInServer
import testing.json
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNull

class CodeServicesTest {
    private val server = StandInServer()
    private val api = server.connect()
    private val code = api.codeViewInternalService()
    private val checks = api.externalChecksService()
    private val key = ProjectKey("ABC")
    private val project = ProjectIdentifier.Key("ABC")
    /**
     * checkJson and check are the wire form and the decoded form of the same external check; the
     * trailing null matches the description that checkJson leaves out.
     */
    private val checkJson = "{'taskId': 't', 'taskName': 'build', 'externalServiceName': 'ci', 'executionStatus': 'RUNNING', 'url': 'u', 'timestamp': 5}"
    private val check = ExternalCheckDTO("t", "build", "ci", RUNNING, "u", 5, null)

    private fun reply(path: String, text: String) = server.handle(path) { json(text) }
    /** Read back from its text, so that a Long the proxy wrote equals the small number json() reads. */
    private fun sent(path: String) = jackson.readTree(server.received.last { it.path == path }.payload.node.toString())
    /**
     * commitJson and commit build matching reply text and expected value for one commit id, e.g.
     * "a" gives id 'a', message 'ma' and unfurls ['x'].
     */
    private fun commitJson(id: String) = "{'id': '$id', 'message': 'm$id', 'unfurls': ['x']}"
    private fun commit(id: String) = GitCommitWithMessageUnfurls(id, "m$id", listOf("x"))

    @Test
    fun `browse commits`() = runBlocking {
        val s = "CodeViewInternalService"
        reply("$s/listCommits", "{'next': '2', 'totalCount': 5, 'data': [{'id': 'a', 'message': 'ma', 'parents': ['b']}]}")
        reply("$s/listCommitsBetweenBranches", "{'next': '0', 'data': []}")
        // The reply is positional: null for the unknown id 'z' stays first, so the result lines up
        // one-to-one with the requested ids.
        reply("$s/getCommits", "[null, ${commitJson("b")}, ${commitJson("a")}]")
        reply("$s/findRebasedCommits", "[{'first': 'y', 'second': null}, {'first': 'x', 'second': ${commitJson("a")}}]")
        // This handler looks at the request's commit field: for "a" it answers a commit with
        // review number 7, and for anything else it returns null, which the proxy hands back as a
        // null result.
        server.handle("$s/getCommitWithReviewId") {
            if (it["commit"]!!.asValue().stringValue() == "a") json("{'id': 'a', 'message': 'ma', 'reviewNumber': 7}") else null
        }
        // With a null offset and a null query, the request body holds only batchSize and omits
        // query entirely, as the following body check shows.
        assertEquals(Batch("2", 5, listOf(GitCommitWithGraph("a", "ma", listOf("b")))), code.listCommits(BatchInfo(null, 10), key, "repo", null))
        assertEquals(json("{'batchInfo': {'batchSize': 10}, 'project': {'key': 'ABC'}, 'repository': 'repo'}"), sent("$s/listCommits"))
        code.listCommits(BatchInfo("2", 10), key, "repo", "fix")
        // Once offset '2' and query 'fix' are given, both appear in the body.
        assertEquals(json("{'batchInfo': {'offset': '2', 'batchSize': 10}, 'project': {'key': 'ABC'}, 'repository': 'repo', 'query': 'fix'}"), sent("$s/listCommits"))
        // The reply has no totalCount, so the batch's total decodes as null.
        assertEquals(Batch("0", null, emptyList()), code.listCommitsBetweenBranches(BatchInfo(null, 5), key, "repo", "feature", "main"))
        assertEquals(json("{'batchInfo': {'batchSize': 5}, 'project': {'key': 'ABC'}, 'repository': 'repo', 'sourceBranch': 'feature', 'targetBranch': 'main'}"),
            sent("$s/listCommitsBetweenBranches"))
        assertEquals(listOf(null, commit("b"), commit("a")), code.getCommits(key, "repo", listOf("z", "b", "a")))
        assertEquals(json("{'project': {'key': 'ABC'}, 'repository': 'repo', 'commits': ['z', 'b', 'a']}"), sent("$s/getCommits"))
        // Each first/second object becomes a Pair, and a null second stays null rather than
        // failing.
        assertEquals(listOf("y" to null, "x" to commit("a")), code.findRebasedCommits(key, "repo", listOf("y", "x")))
        assertEquals(json("{'project': {'key': 'ABC'}, 'repository': 'repo', 'commits': ['y', 'x']}"), sent("$s/findRebasedCommits"))
        assertEquals(GitCommitWithReviewNumber("a", "ma", 7), code.getCommitWithReviewId(key, "repo", "a"))
        assertNull(code.getCommitWithReviewId(key, "repo", "b"))
        // Only the latest request on this path is checked, which is the one for commit 'b'.
        assertEquals(json("{'project': {'key': 'ABC'}, 'repository': 'repo', 'commit': 'b'}"), sent("$s/getCommitWithReviewId"))
    }

    @Test
    fun `commit activity of a member`() = runBlocking {
        val s = "CodeViewInternalService"
        val p2 = "{'id': 'p2', 'key': {'key': 'B'}, 'name': 'Bee'}"
        // A project can arrive either as a bare 'PR_Project:p1' string or as a full object; both
        // decode to a Ref, but only the full object also fills the record.
        reply("$s/commitActivityProjects", "['PR_Project:p1', $p2]")
        reply("$s/listCommitActivity", "{'next': '1', 'totalCount': 2, 'data': [{'id': 'a', 'message': 'ma', 'project': $p2}]}")
        val member = ProfileIdentifier.Username("ann")
        val from = LocalDate(2024, 5, 1)
        val to = LocalDate(2024, 5, 31)
        val refs = code.commitActivityProjects(member, from, to)
        assertEquals(listOf<Ref<PR_Project>>(Ref("p1", "PR_Project"), Ref("p2", "PR_Project")), refs)
        assertEquals(PR_Project("p2", ProjectKey("B"), "Bee"), refs[1].record)
        // The member is sent as an object tagged with className, and the LocalDate bounds as ISO
        // strings such as '2024-05-01'.
        val m = "'member': {'className': 'Username', 'username': 'ann'}, 'from': '2024-05-01', 'to': '2024-05-31'"
        assertEquals(json("{$m}"), sent("$s/commitActivityProjects"))
        val batch = code.listCommitActivity(BatchInfo("0", 1), member, from, to)
        assertEquals(Batch("1", 2, listOf(GitCommitWithProject("a", "ma", Ref("p2", "PR_Project")))), batch)
        // The nested project inside a commit is decoded to a Ref whose record can be read, giving
        // the name 'Bee'.
        assertEquals("Bee", batch.data[0].project.record?.name)
        assertEquals(json("{'batchInfo': {'offset': '0', 'batchSize': 1}, $m}"), sent("$s/listCommitActivity"))
    }

    @Test
    fun `branch heads live and supported encodings`() = runBlocking {
        reply("flux/CodeViewInternalService/subscribeBranchHeadsChanged", "[{'commitId': 'a', 'heads': ['main']}]")
        reply("CodeViewInternalService/supportedEncodings", "[{'name': 'UTF-8', 'displayName': 'Unicode'}]")
        val lifetime = LifetimeSource()
        val heads = code.subscribeBranchHeadsChanged(lifetime, key, "repo", listOf("a", "b"))
        assertEquals(listOf(GitCommitBranchHeads("a", listOf("main"))), heads.initial)
        // The subscribe call is the most recent request, and its meta carries the fluxId that
        // addresses pushes to this subscription.
        val call = server.received.last()
        assertEquals(json("{'project': {'key': 'ABC'}, 'repository': 'repo', 'commitIds': ['a', 'b']}"), call.payload.node)
        // A push to that fluxId shows up on heads.channel, after the initial list from the reply.
        server.push(call.meta!!.fluxId!!, json("{'commitId': 'b', 'heads': ['main', 'dev']}"))
        assertEquals(GitCommitBranchHeads("b", listOf("main", "dev")), heads.channel.receive())
        lifetime.terminate()
        assertEquals(listOf(EncodingDefinition("UTF-8", "Unicode")), code.supportedEncodings())
        // A method with no parameters still sends an empty JSON object.
        assertEquals(json("{}"), sent("CodeViewInternalService/supportedEncodings"))
    }

    @Test
    fun `external checks`() = runBlocking {
        val s = "ExternalChecksService"
        // These four methods only need some answer to complete, so each gets the literal null.
        listOf("addExternalCheck", "addStatus", "checkService", "checkServiceOld").forEach { reply("$s/$it", "null") }
        reply("$s/getExternalChecksForCommit", "[$checkJson]")
        reply("$s/getCommitStatusesForCommit", "[]")
        reply("flux/$s/getExternalChecksForCommitChannel", "[$checkJson]")
        // ProjectIdentifier is sent tagged with className, unlike the ProjectKey used by
        // CodeViewInternalService, which sends only key.
        val p = "'project': {'className': 'Key', 'key': 'ABC'}"
        val common = "$p, 'repository': 'repo', 'revision': 'r1', 'executionStatus': 'RUNNING', 'url': 'u', 'externalServiceName': 'ci', 'taskName': 'build', 'taskId': 't'"
        // Branch, changes, timestamp and description are null here, and the expected body holds
        // only the common fields, so null arguments are left out of the request.
        checks.addExternalCheck(project, "repo", null, "r1", null, RUNNING, "u", "ci", "build", "t", null, null)
        assertEquals(json("{$common}"), sent("$s/addExternalCheck"))
        // When those four are given, they appear in the body next to the common fields.
        checks.addStatus(project, "repo", "main", "r1", emptyList(), RUNNING, "u", "ci", "build", "t", 9, "ok")
        assertEquals(json("{$common, 'branch': 'main', 'changes': [], 'timestamp': 9, 'description': 'ok'}"), sent("$s/addStatus"))
        checks.checkService(project)
        checks.checkServiceOld(ProjectIdentifier.Id("p1"))
        assertEquals(json("{$p}"), sent("$s/checkService"))
        assertEquals(json("{'project': {'className': 'Id', 'id': 'p1'}}"), sent("$s/checkServiceOld"))
        assertEquals(listOf(check), checks.getExternalChecksForCommit(project, "repo", "r1"))
        assertEquals(emptyList(), checks.getCommitStatusesForCommit(project, "repo", "r1"))
        assertEquals(json("{$p, 'repository': 'repo', 'revision': 'r1'}"), sent("$s/getCommitStatusesForCommit"))
        val lifetime = LifetimeSource()
        val live = checks.getExternalChecksForCommitChannel(lifetime, project, "repo", "r1")
        assertEquals(listOf(check), live.initial)
        val call = server.received.last()
        assertEquals(json("{$p, 'repository': 'repo', 'revision': 'r1'}"), call.payload.node)
        // The event is built by swapping RUNNING for FAILED in checkJson and dropping its closing
        // brace. Appending ", 'description': 'red'}}" then puts description inside the check
        // object and closes both objects.
        server.push(call.meta!!.fluxId!!, json("{'check': ${checkJson.replace("RUNNING", "FAILED").dropLast(1)}, 'description': 'red'}}"))
        assertEquals(ExternalCheckChangedEvent(check.copy(executionStatus = ExecutionStatus.FAILED, description = "red")), live.channel.receive())
        lifetime.terminate()
    }

    @Test
    fun `a reply missing a required field or naming an unknown status fails, and an unknown method raises`() = runBlocking {
        val s = "ExternalChecksService"
        // Removing taskId leaves a required field absent, and decoding is expected to throw
        // NullPointerException.
        reply("$s/getExternalChecksForCommit", "[${checkJson.replace("'taskId': 't', ", "")}]")
        assertFailsWith<NullPointerException> { checks.getExternalChecksForCommit(project, "repo", "r1") }
        // Renaming the status to LOST, which is not an ExecutionStatus value, is expected to throw
        // IllegalArgumentException.
        reply("$s/getExternalChecksForCommit", "[${checkJson.replace("RUNNING", "LOST")}]")
        assertFailsWith<IllegalArgumentException> { checks.getExternalChecksForCommit(project, "repo", "r1") }
        // This reply lacks reviewNumber, so decoding is expected to throw NullPointerException.
        reply("CodeViewInternalService/getCommitWithReviewId", "{'id': 'a', 'message': 'ma'}")
        assertFailsWith<NullPointerException> { code.getCommitWithReviewId(key, "repo", "a") }
        // No reply is registered for supportedEncodings within this test, and the call is expected
        // to raise IllegalStateException.
        assertFailsWith<IllegalStateException> { code.supportedEncodings() }
        // Ending with Unit makes runBlocking return Unit rather than the last assertFailsWith
        // result, which keeps the test function's return type Unit.
        Unit
    }
}
