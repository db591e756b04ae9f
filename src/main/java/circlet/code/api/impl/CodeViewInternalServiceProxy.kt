/*
 * Client-side proxy that turns each CodeViewInternalService call into a JSON request sent through
 * an ApiService, then parses the reply into typed results. Every method builds a fresh Jackson
 * object tree from its arguments and wraps it as a JsonObject. It then calls makeCall or
 * makeCallNotNull with the service name, method name and a parse_ function for the reply. Nested
 * argument types are written into child nodes by jsonify_ helpers, and string lists become JSON
 * arrays. The only shared state is the injected __service, whose registry the jsonify_ helpers
 * use. The subscription method also opens a flux channel keyed by a fresh id before asking for the
 * initial snapshot.
 */
package circlet.code.api.impl

import circlet.client.api.PR_Project
import circlet.client.api.ProfileIdentifier
import circlet.client.api.ProjectKey
import circlet.code.api.CodeViewInternalService
import circlet.code.api.EncodingDefinition
import circlet.code.api.GitCommitBranchHeads
import circlet.code.api.GitCommitWithGraph
import circlet.code.api.GitCommitWithMessageUnfurls
import circlet.code.api.GitCommitWithProject
import circlet.code.api.GitCommitWithReviewNumber
import circlet.platform.api.FluxId
import circlet.platform.api.InitializedChannel
import circlet.platform.api.KotlinXDate
import circlet.platform.api.PacketMeta
import circlet.platform.api.Ref
import circlet.platform.api.getInternalCompat
import circlet.platform.client.ApiService
import circlet.platform.client.CallContext
import circlet.platform.client.ParseResult
import circlet.platform.client.channel

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.JsonNodeFactory

import libraries.coroutines.extra.LifetimeSource

import runtime.batch.Batch
import runtime.batch.BatchInfo
import runtime.json.JsonArrayBuilderContext
import runtime.json.JsonBuilderContext
import runtime.json.JsonObject
import runtime.json.JsonObjectWrapper
import runtime.json.jackson

/**
 * Implements the service interface purely by delegation, so every method suspends on __service and
 * holds no state between calls. The init block registers a version string under the service name
 * once per proxy instance, before any call can be made through it.
 */
internal class CodeViewInternalServiceProxy(val __service: ApiService) : CodeViewInternalService {
    init {
        __service.registerVersion("CodeViewInternalService", "dc6115ad997b432dc00eecee8bb3c24d1664db93")
    }
    
    /**
     * Sends the member as a nested object and the two dates under "from" and "to", and returns the
     * non-null parsed list of project refs.
     */
    override suspend fun commitActivityProjects(member : ProfileIdentifier, from : KotlinXDate, to : KotlinXDate) : List<Ref<PR_Project>> {
        // The false argument is Jackson's bigDecimalExact flag, so decimal values are not kept in
        // exact BigDecimal form; each call gets its own factory and root node, so calls share no
        // tree.
        val __factory = JsonNodeFactory(false)
        val __root = __factory.objectNode()
        val _builder = JsonBuilderContext(__root, __factory, jackson)
        // putContext reserves the "member" key on the root, the helper fills a detached object
        // node, and nodeSetter attaches it only after it is complete; every nested argument in
        // this class uses the same four steps.
        run {
            val _tmpBuilder = _builder.putContext("member")
            val _tmpNode = _tmpBuilder.factory.objectNode()
            val _tmpContext = JsonBuilderContext(_tmpNode, _tmpBuilder.factory, _tmpBuilder.mapper)
            jsonify_ProfileIdentifier(member, _tmpContext, __service.registry)
            _tmpBuilder.nodeSetter(_tmpNode)
        }
        // Dates pass through getInternalCompat before being stored, so the payload holds that
        // converted value rather than the KotlinXDate object itself.
        _builder.put("from", getInternalCompat(from))
        _builder.put("to", getInternalCompat(to))
        val _payload : JsonObject = JsonObjectWrapper(__root)
        // The lambda receives the reply JSON and a call context and must produce the declared
        // type; makeCallNotNull is used because the return type is non-nullable.
        return __service.makeCallNotNull("CodeViewInternalService", "commitActivityProjects", _payload, true) { json, context -> parse_List_Ref_PR_Project(json, context)}
    }
    
    /**
     * Sends project, repository and the commit list, and gets back pairs of a string and a
     * possibly null commit with message unfurls.
     */
    override suspend fun findRebasedCommits(project : ProjectKey, repository : String, commits : List<String>) : List<kotlin.Pair<String, GitCommitWithMessageUnfurls?>> {
        val __factory = JsonNodeFactory(false)
        val __root = __factory.objectNode()
        val _builder = JsonBuilderContext(__root, __factory, jackson)
        run {
            val _tmpBuilder = _builder.putContext("project")
            val _tmpNode = _tmpBuilder.factory.objectNode()
            val _tmpContext = JsonBuilderContext(_tmpNode, _tmpBuilder.factory, _tmpBuilder.mapper)
            jsonify_ProjectKey(project, _tmpContext, __service.registry)
            _tmpBuilder.nodeSetter(_tmpNode)
        }
        _builder.put("repository", repository)
        run {
            // The empty array is attached to the root under "commits" before it is filled; Jackson
            // stores the node by reference, so the pushes below still land in the payload. An
            // empty list is sent as "commits": [] rather than omitted.
            val _tmpBuilder = _builder.__factory.arrayNode()
            _builder.__node.set<JsonNode>("commits", _tmpBuilder)
            val _tmpListBuilder = JsonArrayBuilderContext(_tmpBuilder, _builder.__factory, _builder.__mapper)
            for(item in commits) {
                _tmpListBuilder.push(item)
            }
        }
        val _payload : JsonObject = JsonObjectWrapper(__root)
        return __service.makeCallNotNull("CodeViewInternalService", "findRebasedCommits", _payload, true) { json, context -> parse_List_Pair_String_GitCommitWithMessageUnfurls(json, context)}
    }
    
    /**
     * The only lookup here whose result may be absent: it returns null when the parsed reply
     * yields no commit.
     */
    override suspend fun getCommitWithReviewId(project : ProjectKey, repository : String, commit : String) : GitCommitWithReviewNumber? {
        val __factory = JsonNodeFactory(false)
        val __root = __factory.objectNode()
        val _builder = JsonBuilderContext(__root, __factory, jackson)
        run {
            val _tmpBuilder = _builder.putContext("project")
            val _tmpNode = _tmpBuilder.factory.objectNode()
            val _tmpContext = JsonBuilderContext(_tmpNode, _tmpBuilder.factory, _tmpBuilder.mapper)
            jsonify_ProjectKey(project, _tmpContext, __service.registry)
            _tmpBuilder.nodeSetter(_tmpNode)
        }
        _builder.put("repository", repository)
        _builder.put("commit", commit)
        val _payload : JsonObject = JsonObjectWrapper(__root)
        // Uses makeCall rather than makeCallNotNull so that a null result can reach the caller
        // instead of being treated as required.
        return __service.makeCall("CodeViewInternalService", "getCommitWithReviewId", _payload, true) { json, context -> parse_GitCommitWithReviewNumber(json, context)}
    }
    
    /**
     * Same payload shape as findRebasedCommits, but the result is a list of nullable commits
     * without the paired string.
     */
    override suspend fun getCommits(project : ProjectKey, repository : String, commits : List<String>) : List<GitCommitWithMessageUnfurls?> {
        val __factory = JsonNodeFactory(false)
        val __root = __factory.objectNode()
        val _builder = JsonBuilderContext(__root, __factory, jackson)
        run {
            val _tmpBuilder = _builder.putContext("project")
            val _tmpNode = _tmpBuilder.factory.objectNode()
            val _tmpContext = JsonBuilderContext(_tmpNode, _tmpBuilder.factory, _tmpBuilder.mapper)
            jsonify_ProjectKey(project, _tmpContext, __service.registry)
            _tmpBuilder.nodeSetter(_tmpNode)
        }
        _builder.put("repository", repository)
        run {
            val _tmpBuilder = _builder.__factory.arrayNode()
            _builder.__node.set<JsonNode>("commits", _tmpBuilder)
            val _tmpListBuilder = JsonArrayBuilderContext(_tmpBuilder, _builder.__factory, _builder.__mapper)
            for(item in commits) {
                _tmpListBuilder.push(item)
            }
        }
        val _payload : JsonObject = JsonObjectWrapper(__root)
        return __service.makeCallNotNull("CodeViewInternalService", "getCommits", _payload, true) { json, context -> parse_List_GitCommitWithMessageUnfurls(json, context)}
    }
    
    /**
     * The first of three paged calls: batchInfo is serialized as a nested object first, then
     * member and the converted date range, and the reply is parsed as a Batch.
     */
    override suspend fun listCommitActivity(batchInfo : BatchInfo, member : ProfileIdentifier, from : KotlinXDate, to : KotlinXDate) : Batch<GitCommitWithProject> {
        val __factory = JsonNodeFactory(false)
        val __root = __factory.objectNode()
        val _builder = JsonBuilderContext(__root, __factory, jackson)
        run {
            val _tmpBuilder = _builder.putContext("batchInfo")
            val _tmpNode = _tmpBuilder.factory.objectNode()
            val _tmpContext = JsonBuilderContext(_tmpNode, _tmpBuilder.factory, _tmpBuilder.mapper)
            jsonify_BatchInfo(batchInfo, _tmpContext, __service.registry)
            _tmpBuilder.nodeSetter(_tmpNode)
        }
        run {
            val _tmpBuilder = _builder.putContext("member")
            val _tmpNode = _tmpBuilder.factory.objectNode()
            val _tmpContext = JsonBuilderContext(_tmpNode, _tmpBuilder.factory, _tmpBuilder.mapper)
            jsonify_ProfileIdentifier(member, _tmpContext, __service.registry)
            _tmpBuilder.nodeSetter(_tmpNode)
        }
        _builder.put("from", getInternalCompat(from))
        _builder.put("to", getInternalCompat(to))
        val _payload : JsonObject = JsonObjectWrapper(__root)
        return __service.makeCallNotNull("CodeViewInternalService", "listCommitActivity", _payload, true) { json, context -> parse_Batch_GitCommitWithProject(json, context)}
    }
    
    /**
     * Pages through commits of one repository and can narrow them with an optional query string.
     */
    override suspend fun listCommits(batchInfo : BatchInfo, project : ProjectKey, repository : String, query : String?) : Batch<GitCommitWithGraph> {
        val __factory = JsonNodeFactory(false)
        val __root = __factory.objectNode()
        val _builder = JsonBuilderContext(__root, __factory, jackson)
        run {
            val _tmpBuilder = _builder.putContext("batchInfo")
            val _tmpNode = _tmpBuilder.factory.objectNode()
            val _tmpContext = JsonBuilderContext(_tmpNode, _tmpBuilder.factory, _tmpBuilder.mapper)
            jsonify_BatchInfo(batchInfo, _tmpContext, __service.registry)
            _tmpBuilder.nodeSetter(_tmpNode)
        }
        run {
            val _tmpBuilder = _builder.putContext("project")
            val _tmpNode = _tmpBuilder.factory.objectNode()
            val _tmpContext = JsonBuilderContext(_tmpNode, _tmpBuilder.factory, _tmpBuilder.mapper)
            jsonify_ProjectKey(project, _tmpContext, __service.registry)
            _tmpBuilder.nodeSetter(_tmpNode)
        }
        _builder.put("repository", repository)
        // When query is null the key is left out entirely rather than sent as JSON null, so the
        // payload has no "query" field.
        if (query != null) {
            _builder.put("query", query)
        }
        val _payload : JsonObject = JsonObjectWrapper(__root)
        return __service.makeCallNotNull("CodeViewInternalService", "listCommits", _payload, true) { json, context -> parse_Batch_GitCommitWithGraph(json, context)}
    }
    
    /**
     * Pages commits for a source and target branch pair; both branch names are required strings
     * and are sent as given.
     */
    override suspend fun listCommitsBetweenBranches(batchInfo : BatchInfo, project : ProjectKey, repository : String, sourceBranch : String, targetBranch : String) : Batch<GitCommitWithGraph> {
        val __factory = JsonNodeFactory(false)
        val __root = __factory.objectNode()
        val _builder = JsonBuilderContext(__root, __factory, jackson)
        run {
            val _tmpBuilder = _builder.putContext("batchInfo")
            val _tmpNode = _tmpBuilder.factory.objectNode()
            val _tmpContext = JsonBuilderContext(_tmpNode, _tmpBuilder.factory, _tmpBuilder.mapper)
            jsonify_BatchInfo(batchInfo, _tmpContext, __service.registry)
            _tmpBuilder.nodeSetter(_tmpNode)
        }
        run {
            val _tmpBuilder = _builder.putContext("project")
            val _tmpNode = _tmpBuilder.factory.objectNode()
            val _tmpContext = JsonBuilderContext(_tmpNode, _tmpBuilder.factory, _tmpBuilder.mapper)
            jsonify_ProjectKey(project, _tmpContext, __service.registry)
            _tmpBuilder.nodeSetter(_tmpNode)
        }
        _builder.put("repository", repository)
        _builder.put("sourceBranch", sourceBranch)
        _builder.put("targetBranch", targetBranch)
        val _payload : JsonObject = JsonObjectWrapper(__root)
        return __service.makeCallNotNull("CodeViewInternalService", "listCommitsBetweenBranches", _payload, true) { json, context -> parse_Batch_GitCommitWithGraph(json, context)}
    }
    
    /**
     * Returns a live channel of branch-head updates together with an initial list for the given
     * commit ids, scoped to the supplied lifetime.
     */
    override suspend fun subscribeBranchHeadsChanged(lifetime : LifetimeSource, project : ProjectKey, repository : String, commitIds : List<String>) : InitializedChannel<GitCommitBranchHeads, List<GitCommitBranchHeads>> {
        val __factory = JsonNodeFactory(false)
        val __root = __factory.objectNode()
        val _builder = JsonBuilderContext(__root, __factory, jackson)
        run {
            val _tmpBuilder = _builder.putContext("project")
            val _tmpNode = _tmpBuilder.factory.objectNode()
            val _tmpContext = JsonBuilderContext(_tmpNode, _tmpBuilder.factory, _tmpBuilder.mapper)
            jsonify_ProjectKey(project, _tmpContext, __service.registry)
            _tmpBuilder.nodeSetter(_tmpNode)
        }
        _builder.put("repository", repository)
        run {
            val _tmpBuilder = _builder.__factory.arrayNode()
            _builder.__node.set<JsonNode>("commitIds", _tmpBuilder)
            val _tmpListBuilder = JsonArrayBuilderContext(_tmpBuilder, _builder.__factory, _builder.__mapper)
            for(item in commitIds) {
                _tmpListBuilder.push(item)
            }
        }
        val _payload : JsonObject = JsonObjectWrapper(__root)
        // The id is the fixed prefix plus the next id from __service; for example, if nextId()
        // yields 7, the id ends in "subscribeBranchHeadsChanged/7". It ties the channel and the
        // initial request together.
        val fluxId = FluxId<GitCommitBranchHeads>("CodeViewInternalService::subscribeBranchHeadsChanged/" + __service.nextId())
        // The channel is set up with the flux id before the initial request goes out. Each
        // incoming packet payload is parsed with its own new CallContext rather than the one from
        // the initial call.
        val channel = channel<GitCommitBranchHeads>(fluxId, __service, lifetime) { packet -> 
            val context = CallContext(__service)
            ParseResult(parse_GitCommitBranchHeads(packet.payload, context), context)
        }
        // The method name is prefixed with "flux/", the boolean is false here, unlike the plain
        // calls, and PacketMeta carries the flux id. The reply is parsed as a list of
        // GitCommitBranchHeads.
        val initial = __service.makeCallNotNull("flux/CodeViewInternalService", "subscribeBranchHeadsChanged", _payload, false, PacketMeta(fluxId = fluxId.fluxId), { json, context -> parse_List_GitCommitBranchHeads(json, context)})
        // The caller receives the channel for later updates paired with the initial list from the
        // request.
        return InitializedChannel(channel, initial)
    }
    
    /**
     * Takes no arguments, so an empty JSON object is sent and no builder context is needed.
     */
    override suspend fun supportedEncodings() : List<EncodingDefinition> {
        val __factory = JsonNodeFactory(false)
        val __root = __factory.objectNode()
        val _payload : JsonObject = JsonObjectWrapper(__root)
        return __service.makeCallNotNull("CodeViewInternalService", "supportedEncodings", _payload, true) { json, context -> parse_List_EncodingDefinition(json, context)}
    }
}
