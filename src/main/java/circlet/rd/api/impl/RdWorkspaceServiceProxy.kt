/*
 * A client-side proxy for a workspace service. Each call is turned into a JSON request: the
 * arguments are written into a fresh Jackson object tree under fixed key names, wrapped as a
 * JsonObject and sent through the ApiService with the service and method names. The reply is
 * parsed back into the declared return type by a matching parse_ function. Calls that return
 * nothing are fire-and-wait with no parser. The four channel methods differ: they first register
 * an update channel under a generated flux id and then make an initial call tagged with that id,
 * returning both as one InitializedChannel.
 */
package circlet.rd.api.impl

import circlet.client.api.ProjectIdentifier
import circlet.client.api.ProjectKey
import circlet.platform.api.FluxId
import circlet.platform.api.InitializedChannel
import circlet.platform.api.PacketMeta
import circlet.platform.api.Ref
import circlet.platform.client.ApiService
import circlet.platform.client.CallContext
import circlet.platform.client.ParseResult
import circlet.platform.client.channel
import circlet.rd.api.OpenInIDELinks
import circlet.rd.api.RdCreateWorkspaceRequest
import circlet.rd.api.RdWorkspaceOwnerFilter
import circlet.rd.api.RdWorkspacePreview
import circlet.rd.api.RdWorkspaceService
import circlet.rd.api.RdWorkspaceState
import circlet.rd.api.RdWorkspaceStateFilter
import circlet.rd.api.Rd_Workspace
import circlet.rd.api.RunningWorkspacesInRepositoryInitialRecord
import circlet.rd.api.RunningWorkspacesInRepositoryUpdate
import circlet.rd.api.WorkspaceIdentifier
import circlet.rd.api.WorkspaceInProjectUpdate
import circlet.rd.api.WorkspacesInProjectInitialRecord
import circlet.rd.api.ide.versions.PreferredIdeVersion

import com.fasterxml.jackson.databind.node.ArrayNode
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
 * Implements the interface entirely by delegation to __service, which carries the transport, the
 * id counter and the registry handed to every nested serializer. Apart from __service the class
 * holds no state. Each method builds its own factory, root node and builder, so concurrent calls
 * never share a request tree.
 */
internal class RdWorkspaceServiceProxy(val __service: ApiService) : RdWorkspaceService {
  init {
    // This runs once per proxy, in the constructor, so the service name and its version string are
    // registered with __service before any method on this instance can issue a call.
    __service.registerVersion("RdWorkspaceService", "ecb332fa9c5afec485cc592c38be3a57ebc6b209")
  }

  /**
   * The payload is {"workspaceId": <id>}. makeCall is given no parser here, so no reply body is
   * read and the method simply returns Unit once the call completes.
   */
  override suspend fun activateWorkspace(workspaceId: String): Unit {
    // Jackson's JsonNodeFactory(false) only changes how BigDecimal values are normalised. No
    // request in this class writes a decimal, so the flag has no visible effect on these payloads.
    val factory = JsonNodeFactory(false)
    val rootNode = factory.objectNode()
    val builder = JsonBuilderContext(rootNode, factory, jackson)
    builder.put("workspaceId", workspaceId)
    // The builder wrote straight into rootNode, so wrapping it here captures every put made above.
    // Anything added to rootNode after this line would still show up, because the wrapper holds
    // the same tree.
    val _payload:JsonObject = JsonObjectWrapper(rootNode)
    __service.makeCall("RdWorkspaceService", "activateWorkspace", _payload, true, null)
  }

  /**
   * Sends the whole list in one request and returns the reply parsed as a list of strings.
   * makeCallNotNull is used, so the declared result is non-null.
   */
  override suspend fun canOpenInIde(workspaceIds: List<String>): List<String> {
    val factory = JsonNodeFactory(false)
    val rootNode = factory.objectNode()
    val builder = JsonBuilderContext(rootNode, factory, jackson)
    val idsNode = builder.__factory.arrayNode()
    // The array is attached to the root before it is filled. That works because Jackson stores the
    // node by reference, so the pushes below still land in the payload.
    builder.__node.set<ArrayNode>("workspaceIds", idsNode)
    val idsBuilder = JsonArrayBuilderContext(idsNode, builder.__factory, builder.__mapper)
    // Elements are pushed in list order, and duplicates are sent as they are. For ["a","b"] the
    // payload is {"workspaceIds":["a","b"]}. An empty list still sends "workspaceIds": [], because
    // the key is attached unconditionally above.
    for (workspaceId in workspaceIds) {
      idsBuilder.push(workspaceId)
    }
    val _payload:JsonObject = JsonObjectWrapper(rootNode)
    return __service.makeCallNotNull("RdWorkspaceService", "canOpenInIde", _payload, true, null) { json, context ->
      parse_List_String(json, context)
    }
  }

  /**
   * Builds two nested objects, "projectKey" and "createWorkspace", in that order, and returns the
   * non-null reference parsed from the reply.
   */
  override suspend fun createWorkspace(projectKey: ProjectKey, createWorkspace: RdCreateWorkspaceRequest): Ref<Rd_Workspace> {
    val factory = JsonNodeFactory(false)
    val rootNode = factory.objectNode()
    val builder = JsonBuilderContext(rootNode, factory, jackson)
    // putContext reserves the key. The child object is then built separately with the context's
    // own factory and mapper, and in this code the only step that links projectKeyNode to the root
    // is the nodeSetter call after jsonify. Moving or dropping that call would leave the
    // serialised key out of the request tree built here.
    val projectKeyContext = builder.putContext("projectKey")
    val projectKeyNode = projectKeyContext.factory.objectNode()
    val projectKeyBuilder = JsonBuilderContext(projectKeyNode, projectKeyContext.factory, projectKeyContext.mapper)
    jsonify_ProjectKey(projectKey, projectKeyBuilder, __service.registry)
    projectKeyContext.nodeSetter(projectKeyNode)
    val requestContext = builder.putContext("createWorkspace")
    val requestNode = requestContext.factory.objectNode()
    val requestBuilder = JsonBuilderContext(requestNode, requestContext.factory, requestContext.mapper)
    // The same pattern as projectKey, but the request body goes under the key "createWorkspace",
    // which is the parameter name rather than the type name.
    jsonify_RdCreateWorkspaceRequest(createWorkspace, requestBuilder, __service.registry)
    requestContext.nodeSetter(requestNode)
    val _payload:JsonObject = JsonObjectWrapper(rootNode)
    return __service.makeCallNotNull("RdWorkspaceService", "createWorkspace", _payload, true, null) { json, context ->
      parse_Ref_Rd_Workspace(json, context)
    }
  }

  /**
   * The key is "workspaceTid", unlike the "workspaceId" key used by activate, hibernate, restart
   * and the other single-id calls. A method copied from one of those would therefore send a
   * different request.
   */
  override suspend fun deleteWorkspace(workspaceTid: String): Unit {
    val factory = JsonNodeFactory(false)
    val rootNode = factory.objectNode()
    val builder = JsonBuilderContext(rootNode, factory, jackson)
    builder.put("workspaceTid", workspaceTid)
    val _payload:JsonObject = JsonObjectWrapper(rootNode)
    __service.makeCall("RdWorkspaceService", "deleteWorkspace", _payload, true, null)
  }

  /**
   * This uses makeCall with a parser rather than makeCallNotNull. That is why the declared result
   * is nullable, and the caller receives whatever null makeCall yields without any further check
   * here.
   */
  override suspend fun getByExternalId(externalId: String): Ref<Rd_Workspace>? {
    val factory = JsonNodeFactory(false)
    val rootNode = factory.objectNode()
    val builder = JsonBuilderContext(rootNode, factory, jackson)
    builder.put("externalId", externalId)
    val _payload:JsonObject = JsonObjectWrapper(rootNode)
    return __service.makeCall("RdWorkspaceService", "getByExternalId", _payload, true, null) { json, context ->
      parse_Ref_Rd_Workspace(json, context)
    }
  }

  /**
   * The same nullable lookup shape as getByExternalId. The only difference is the single key,
   * "id".
   */
  override suspend fun getById(id: String): Ref<Rd_Workspace>? {
    val factory = JsonNodeFactory(false)
    val rootNode = factory.objectNode()
    val builder = JsonBuilderContext(rootNode, factory, jackson)
    builder.put("id", id)
    val _payload:JsonObject = JsonObjectWrapper(rootNode)
    return __service.makeCall("RdWorkspaceService", "getById", _payload, true, null) { json, context ->
      parse_Ref_Rd_Workspace(json, context)
    }
  }

  /**
   * The project key is nested as an object, and workspaceNumber is written as a JSON number. For
   * example, 7 becomes "workspaceNumber": 7, not a string. The result is nullable because makeCall
   * is used.
   */
  override suspend fun getByNumberInProject(projectKey: ProjectKey, workspaceNumber: Int): Ref<Rd_Workspace>? {
    val factory = JsonNodeFactory(false)
    val rootNode = factory.objectNode()
    val builder = JsonBuilderContext(rootNode, factory, jackson)
    val projectKeyContext = builder.putContext("projectKey")
    val projectKeyNode = projectKeyContext.factory.objectNode()
    val projectKeyBuilder = JsonBuilderContext(projectKeyNode, projectKeyContext.factory, projectKeyContext.mapper)
    jsonify_ProjectKey(projectKey, projectKeyBuilder, __service.registry)
    projectKeyContext.nodeSetter(projectKeyNode)
    builder.put("workspaceNumber", workspaceNumber)
    val _payload:JsonObject = JsonObjectWrapper(rootNode)
    return __service.makeCall("RdWorkspaceService", "getByNumberInProject", _payload, true, null) { json, context ->
      parse_Ref_Rd_Workspace(json, context)
    }
  }

  /**
   * Only projectIdentifier is always written. Every other parameter is added only when non-null,
   * so null means the key is absent from the payload, never an explicit JSON null.
   */
  override suspend fun getProjectWorkspaces(
    projectIdentifier: ProjectIdentifier,
    states: Collection<RdWorkspaceState>?,
    ideTypeId: String?,
    batchInfo: BatchInfo?,
    ownerFilter: RdWorkspaceOwnerFilter?
  ): Batch<Ref<Rd_Workspace>> {
    val factory = JsonNodeFactory(false)
    val rootNode = factory.objectNode()
    val builder = JsonBuilderContext(rootNode, factory, jackson)
    val projectContext = builder.putContext("projectIdentifier")
    val projectNode = projectContext.factory.objectNode()
    val projectBuilder = JsonBuilderContext(projectNode, projectContext.factory, projectContext.mapper)
    jsonify_ProjectIdentifier(projectIdentifier, projectBuilder, __service.registry)
    projectContext.nodeSetter(projectNode)
    // A null states collection omits the key entirely, while an empty collection sends "states":
    // []. On the wire these are two distinct requests.
    if (states != null) {
      val statesNode = builder.__factory.arrayNode()
      builder.__node.set<ArrayNode>("states", statesNode)
      val statesBuilder = JsonArrayBuilderContext(statesNode, builder.__factory, builder.__mapper)
      for (state in states) {
        // pushContext opens one slot in the array for each element, and jsonify_RdWorkspaceState
        // fills it. The array order is whatever order the Collection iterates in, so a Set may not
        // keep the caller's order.
        val stateContext = statesBuilder.pushContext()
        jsonify_RdWorkspaceState(state, stateContext, __service.registry)
      }
    }
    if (ideTypeId != null) {
      builder.put("ideTypeId", ideTypeId)
    }
    // batchInfo uses the same reserve, build and attach sequence as projectIdentifier, so
    // nodeSetter must follow jsonify_BatchInfo.
    if (batchInfo != null) {
      val batchInfoContext = builder.putContext("batchInfo")
      val batchInfoNode = batchInfoContext.factory.objectNode()
      val batchInfoBuilder = JsonBuilderContext(batchInfoNode, batchInfoContext.factory, batchInfoContext.mapper)
      jsonify_BatchInfo(batchInfo, batchInfoBuilder, __service.registry)
      batchInfoContext.nodeSetter(batchInfoNode)
    }
    if (ownerFilter != null) {
      // Unlike batchInfo, no separate object node is created here. The context itself is handed to
      // jsonify_RdWorkspaceOwnerFilter, which receives whatever putContext returned.
      val ownerFilterContext = builder.putContext("ownerFilter")
      jsonify_RdWorkspaceOwnerFilter(ownerFilter, ownerFilterContext, __service.registry)
    }
    val _payload:JsonObject = JsonObjectWrapper(rootNode)
    // The reply is parsed as one batch of workspace references. Paging is driven only by the
    // optional batchInfo sent above.
    return __service.makeCallNotNull("RdWorkspaceService", "getProjectWorkspaces", _payload, true, null) { json, context ->
      parse_Batch_Ref_Rd_Workspace(json, context)
    }
  }

  /**
   * Builds the same request as getProjectWorkspaces, plus an optional "repositoryId" written right
   * after projectIdentifier. Null parameters are again omitted, not sent as null.
   */
  override suspend fun getProjectWorkspacesByRepositoryId(
    projectIdentifier: ProjectIdentifier,
    repositoryId: String?,
    states: Collection<RdWorkspaceState>?,
    ideTypeId: String?,
    batchInfo: BatchInfo?,
    ownerFilter: RdWorkspaceOwnerFilter?
  ): Batch<Ref<Rd_Workspace>> {
    val factory = JsonNodeFactory(false)
    val rootNode = factory.objectNode()
    val builder = JsonBuilderContext(rootNode, factory, jackson)
    val projectContext = builder.putContext("projectIdentifier")
    val projectNode = projectContext.factory.objectNode()
    val projectBuilder = JsonBuilderContext(projectNode, projectContext.factory, projectContext.mapper)
    jsonify_ProjectIdentifier(projectIdentifier, projectBuilder, __service.registry)
    projectContext.nodeSetter(projectNode)
    // Here repositoryId is nullable and skipped when null. In
    // getRunningWorkspacesInRepositoryChannel it is required and always written.
    if (repositoryId != null) {
      builder.put("repositoryId", repositoryId)
    }
    if (states != null) {
      val statesNode = builder.__factory.arrayNode()
      builder.__node.set<ArrayNode>("states", statesNode)
      val statesBuilder = JsonArrayBuilderContext(statesNode, builder.__factory, builder.__mapper)
      for (state in states) {
        val stateContext = statesBuilder.pushContext()
        jsonify_RdWorkspaceState(state, stateContext, __service.registry)
      }
    }
    if (ideTypeId != null) {
      builder.put("ideTypeId", ideTypeId)
    }
    if (batchInfo != null) {
      val batchInfoContext = builder.putContext("batchInfo")
      val batchInfoNode = batchInfoContext.factory.objectNode()
      val batchInfoBuilder = JsonBuilderContext(batchInfoNode, batchInfoContext.factory, batchInfoContext.mapper)
      jsonify_BatchInfo(batchInfo, batchInfoBuilder, __service.registry)
      batchInfoContext.nodeSetter(batchInfoNode)
    }
    if (ownerFilter != null) {
      val ownerFilterContext = builder.putContext("ownerFilter")
      jsonify_RdWorkspaceOwnerFilter(ownerFilter, ownerFilterContext, __service.registry)
    }
    val _payload:JsonObject = JsonObjectWrapper(rootNode)
    return __service.makeCallNotNull("RdWorkspaceService", "getProjectWorkspacesByRepositoryId", _payload, true, null) { json, context ->
      parse_Batch_Ref_Rd_Workspace(json, context)
    }
  }

  /**
   * Builds the same request as getProjectWorkspacesByRepositoryId, except that the repository is
   * named and the name is mandatory.
   */
  override suspend fun getProjectWorkspacesByRepositoryName(
    projectIdentifier: ProjectIdentifier,
    repositoryName: String,
    states: Collection<RdWorkspaceState>?,
    ideTypeId: String?,
    batchInfo: BatchInfo?,
    ownerFilter: RdWorkspaceOwnerFilter?
  ): Batch<Ref<Rd_Workspace>> {
    val factory = JsonNodeFactory(false)
    val rootNode = factory.objectNode()
    val builder = JsonBuilderContext(rootNode, factory, jackson)
    val projectContext = builder.putContext("projectIdentifier")
    val projectNode = projectContext.factory.objectNode()
    val projectBuilder = JsonBuilderContext(projectNode, projectContext.factory, projectContext.mapper)
    jsonify_ProjectIdentifier(projectIdentifier, projectBuilder, __service.registry)
    projectContext.nodeSetter(projectNode)
    // This is written unconditionally. An empty string is still sent as "repositoryName": "".
    builder.put("repositoryName", repositoryName)
    if (states != null) {
      val statesNode = builder.__factory.arrayNode()
      builder.__node.set<ArrayNode>("states", statesNode)
      val statesBuilder = JsonArrayBuilderContext(statesNode, builder.__factory, builder.__mapper)
      for (state in states) {
        val stateContext = statesBuilder.pushContext()
        jsonify_RdWorkspaceState(state, stateContext, __service.registry)
      }
    }
    if (ideTypeId != null) {
      builder.put("ideTypeId", ideTypeId)
    }
    if (batchInfo != null) {
      val batchInfoContext = builder.putContext("batchInfo")
      val batchInfoNode = batchInfoContext.factory.objectNode()
      val batchInfoBuilder = JsonBuilderContext(batchInfoNode, batchInfoContext.factory, batchInfoContext.mapper)
      jsonify_BatchInfo(batchInfo, batchInfoBuilder, __service.registry)
      batchInfoContext.nodeSetter(batchInfoNode)
    }
    if (ownerFilter != null) {
      val ownerFilterContext = builder.putContext("ownerFilter")
      jsonify_RdWorkspaceOwnerFilter(ownerFilter, ownerFilterContext, __service.registry)
    }
    val _payload:JsonObject = JsonObjectWrapper(rootNode)
    return __service.makeCallNotNull("RdWorkspaceService", "getProjectWorkspacesByRepositoryName", _payload, true, null) { json, context ->
      parse_Batch_Ref_Rd_Workspace(json, context)
    }
  }

  /**
   * Builds the request payload first, then registers the update channel, and only then makes the
   * initial call. The initial snapshot and the live updates are returned together.
   */
  override suspend fun getProjectWorkspacesChannel(
    lifetime: LifetimeSource,
    projectKey: ProjectKey,
    states: Collection<RdWorkspaceState>?,
    ideTypeId: String?,
    initialBatchSize: Int?,
    ownerFilter: RdWorkspaceOwnerFilter?
  ): InitializedChannel<WorkspaceInProjectUpdate, WorkspacesInProjectInitialRecord> {
    val factory = JsonNodeFactory(false)
    val rootNode = factory.objectNode()
    val builder = JsonBuilderContext(rootNode, factory, jackson)
    val projectKeyContext = builder.putContext("projectKey")
    val projectKeyNode = projectKeyContext.factory.objectNode()
    val projectKeyBuilder = JsonBuilderContext(projectKeyNode, projectKeyContext.factory, projectKeyContext.mapper)
    jsonify_ProjectKey(projectKey, projectKeyBuilder, __service.registry)
    projectKeyContext.nodeSetter(projectKeyNode)
    if (states != null) {
      val statesNode = builder.__factory.arrayNode()
      builder.__node.set<ArrayNode>("states", statesNode)
      val statesBuilder = JsonArrayBuilderContext(statesNode, builder.__factory, builder.__mapper)
      for (state in states) {
        val stateContext = statesBuilder.pushContext()
        jsonify_RdWorkspaceState(state, stateContext, __service.registry)
      }
    }
    if (ideTypeId != null) {
      builder.put("ideTypeId", ideTypeId)
    }
    // Only null omits this key. A value of 0 is non-null, so it is sent as "initialBatchSize": 0.
    if (initialBatchSize != null) {
      builder.put("initialBatchSize", initialBatchSize)
    }
    if (ownerFilter != null) {
      val ownerFilterContext = builder.putContext("ownerFilter")
      jsonify_RdWorkspaceOwnerFilter(ownerFilter, ownerFilterContext, __service.registry)
    }
    val _payload:JsonObject = JsonObjectWrapper(rootNode)
    // The id joins the service name, the method name and the next value of __service.nextId(). If
    // nextId returned 12, the id would be "RdWorkspaceService::getProjectWorkspacesChannel/12".
    // Distinct counter values keep two channels from the same proxy apart.
    val fluxId = FluxId<WorkspaceInProjectUpdate>("RdWorkspaceService::getProjectWorkspacesChannel/${__service.nextId()}")
    // The update channel is opened before the initial call, so no update sent in between is lost
    val updates = channel<WorkspaceInProjectUpdate>(fluxId, __service, lifetime) { packet ->
      val context = CallContext(__service)
      // Every incoming packet gets a fresh CallContext, so parsing state from one update is not
      // carried into the next. ParseResult returns the parsed update together with that context.
      val update = parse_WorkspaceInProjectUpdate(packet.payload, context)
      ParseResult(update, context)
    }
    // The meta carries the same id string the channel was registered under. This is what ties the
    // initial call to the update stream opened above.
    val meta = PacketMeta(fluxId = fluxId.fluxId)
    // Channel calls go to the "flux/"-prefixed service name with false and the meta. Plain calls
    // in this class pass true and null instead.
    val initial = __service.makeCallNotNull("flux/RdWorkspaceService", "getProjectWorkspacesChannel", _payload, false, meta) { json, context ->
      parse_WorkspacesInProjectInitialRecord(json, context)
    }
    // The caller gets the live update channel, already bound to lifetime, together with the parsed
    // initial record.
    return InitializedChannel<WorkspaceInProjectUpdate, WorkspacesInProjectInitialRecord>(updates, initial)
  }

  /**
   * Follows the same register-then-call sequence as getProjectWorkspacesChannel. Here repositoryId
   * is required and written unconditionally, and the initial value is parsed as a list of records
   * rather than a single record.
   */
  override suspend fun getRunningWorkspacesInRepositoryChannel(
    lifetime: LifetimeSource,
    projectKey: ProjectKey,
    repositoryId: String
  ): InitializedChannel<RunningWorkspacesInRepositoryUpdate, List<RunningWorkspacesInRepositoryInitialRecord>> {
    val factory = JsonNodeFactory(false)
    val rootNode = factory.objectNode()
    val builder = JsonBuilderContext(rootNode, factory, jackson)
    val projectKeyContext = builder.putContext("projectKey")
    val projectKeyNode = projectKeyContext.factory.objectNode()
    val projectKeyBuilder = JsonBuilderContext(projectKeyNode, projectKeyContext.factory, projectKeyContext.mapper)
    jsonify_ProjectKey(projectKey, projectKeyBuilder, __service.registry)
    projectKeyContext.nodeSetter(projectKeyNode)
    builder.put("repositoryId", repositoryId)
    val _payload:JsonObject = JsonObjectWrapper(rootNode)
    // The id format is the same as in the other channel methods, with this method's name in the
    // middle.
    val fluxId = FluxId<RunningWorkspacesInRepositoryUpdate>("RdWorkspaceService::getRunningWorkspacesInRepositoryChannel/${__service.nextId()}")
    val updates = channel<RunningWorkspacesInRepositoryUpdate>(fluxId, __service, lifetime) { packet ->
      val context = CallContext(__service)
      // As in the other channels, a new CallContext is created for each packet before the update
      // is parsed.
      val update = parse_RunningWorkspacesInRepositoryUpdate(packet.payload, context)
      ParseResult(update, context)
    }
    val meta = PacketMeta(fluxId = fluxId.fluxId)
    // The initial call is tagged with the same flux id as the channel registered just above.
    val initial = __service.makeCallNotNull("flux/RdWorkspaceService", "getRunningWorkspacesInRepositoryChannel", _payload, false, meta) { json, context ->
      parse_List_RunningWorkspacesInRepositoryInitialRecord(json, context)
    }
    return InitializedChannel<RunningWorkspacesInRepositoryUpdate, List<RunningWorkspacesInRepositoryInitialRecord>>(updates, initial)
  }

  /**
   * This is a nullable call. makeCall with parse_RdWorkspacePreview yields either the parsed
   * preview or null, and that is returned unchanged.
   */
  override suspend fun getWorkspacePreview(workspaceId: String): RdWorkspacePreview? {
    val factory = JsonNodeFactory(false)
    val rootNode = factory.objectNode()
    val builder = JsonBuilderContext(rootNode, factory, jackson)
    builder.put("workspaceId", workspaceId)
    val _payload:JsonObject = JsonObjectWrapper(rootNode)
    return __service.makeCall("RdWorkspaceService", "getWorkspacePreview", _payload, true, null) { json, context ->
      parse_RdWorkspacePreview(json, context)
    }
  }

  /**
   * Differs from getProjectWorkspacesByRepositoryId by sending a single stateFilter object instead
   * of a states array. The optional fields are otherwise the same and are omitted when null.
   */
  override suspend fun getWorkspacesByRepositoryId(
    projectIdentifier: ProjectIdentifier,
    repositoryId: String?,
    stateFilter: RdWorkspaceStateFilter?,
    ideTypeId: String?,
    batchInfo: BatchInfo?,
    ownerFilter: RdWorkspaceOwnerFilter?
  ): Batch<Ref<Rd_Workspace>> {
    val factory = JsonNodeFactory(false)
    val rootNode = factory.objectNode()
    val builder = JsonBuilderContext(rootNode, factory, jackson)
    val projectContext = builder.putContext("projectIdentifier")
    val projectNode = projectContext.factory.objectNode()
    val projectBuilder = JsonBuilderContext(projectNode, projectContext.factory, projectContext.mapper)
    jsonify_ProjectIdentifier(projectIdentifier, projectBuilder, __service.registry)
    projectContext.nodeSetter(projectNode)
    if (repositoryId != null) {
      builder.put("repositoryId", repositoryId)
    }
    if (stateFilter != null) {
      // As with ownerFilter, the context from putContext is passed straight to the serializer,
      // with no separate node built here.
      val stateFilterContext = builder.putContext("stateFilter")
      jsonify_RdWorkspaceStateFilter(stateFilter, stateFilterContext, __service.registry)
    }
    if (ideTypeId != null) {
      builder.put("ideTypeId", ideTypeId)
    }
    if (batchInfo != null) {
      val batchInfoContext = builder.putContext("batchInfo")
      val batchInfoNode = batchInfoContext.factory.objectNode()
      val batchInfoBuilder = JsonBuilderContext(batchInfoNode, batchInfoContext.factory, batchInfoContext.mapper)
      jsonify_BatchInfo(batchInfo, batchInfoBuilder, __service.registry)
      batchInfoContext.nodeSetter(batchInfoNode)
    }
    if (ownerFilter != null) {
      val ownerFilterContext = builder.putContext("ownerFilter")
      jsonify_RdWorkspaceOwnerFilter(ownerFilter, ownerFilterContext, __service.registry)
    }
    val _payload:JsonObject = JsonObjectWrapper(rootNode)
    return __service.makeCallNotNull("RdWorkspaceService", "getWorkspacesByRepositoryId", _payload, true, null) { json, context ->
      parse_Batch_Ref_Rd_Workspace(json, context)
    }
  }

  /**
   * The same as getWorkspacesByRepositoryId, but the repository is named, and repositoryName is
   * always written even when it is empty.
   */
  override suspend fun getWorkspacesByRepositoryName(
    projectIdentifier: ProjectIdentifier,
    repositoryName: String,
    stateFilter: RdWorkspaceStateFilter?,
    ideTypeId: String?,
    batchInfo: BatchInfo?,
    ownerFilter: RdWorkspaceOwnerFilter?
  ): Batch<Ref<Rd_Workspace>> {
    val factory = JsonNodeFactory(false)
    val rootNode = factory.objectNode()
    val builder = JsonBuilderContext(rootNode, factory, jackson)
    val projectContext = builder.putContext("projectIdentifier")
    val projectNode = projectContext.factory.objectNode()
    val projectBuilder = JsonBuilderContext(projectNode, projectContext.factory, projectContext.mapper)
    jsonify_ProjectIdentifier(projectIdentifier, projectBuilder, __service.registry)
    projectContext.nodeSetter(projectNode)
    builder.put("repositoryName", repositoryName)
    if (stateFilter != null) {
      val stateFilterContext = builder.putContext("stateFilter")
      jsonify_RdWorkspaceStateFilter(stateFilter, stateFilterContext, __service.registry)
    }
    if (ideTypeId != null) {
      builder.put("ideTypeId", ideTypeId)
    }
    if (batchInfo != null) {
      val batchInfoContext = builder.putContext("batchInfo")
      val batchInfoNode = batchInfoContext.factory.objectNode()
      val batchInfoBuilder = JsonBuilderContext(batchInfoNode, batchInfoContext.factory, batchInfoContext.mapper)
      jsonify_BatchInfo(batchInfo, batchInfoBuilder, __service.registry)
      batchInfoContext.nodeSetter(batchInfoNode)
    }
    if (ownerFilter != null) {
      val ownerFilterContext = builder.putContext("ownerFilter")
      jsonify_RdWorkspaceOwnerFilter(ownerFilter, ownerFilterContext, __service.registry)
    }
    val _payload:JsonObject = JsonObjectWrapper(rootNode)
    return __service.makeCallNotNull("RdWorkspaceService", "getWorkspacesByRepositoryName", _payload, true, null) { json, context ->
      parse_Batch_Ref_Rd_Workspace(json, context)
    }
  }

  /**
   * Builds the stateFilter variant of getProjectWorkspaces with no repository field at all. Only
   * projectIdentifier is mandatory.
   */
  override suspend fun getWorkspacesInProject(
    projectIdentifier: ProjectIdentifier,
    stateFilter: RdWorkspaceStateFilter?,
    ideTypeId: String?,
    batchInfo: BatchInfo?,
    ownerFilter: RdWorkspaceOwnerFilter?
  ): Batch<Ref<Rd_Workspace>> {
    val factory = JsonNodeFactory(false)
    val rootNode = factory.objectNode()
    val builder = JsonBuilderContext(rootNode, factory, jackson)
    val projectContext = builder.putContext("projectIdentifier")
    val projectNode = projectContext.factory.objectNode()
    val projectBuilder = JsonBuilderContext(projectNode, projectContext.factory, projectContext.mapper)
    jsonify_ProjectIdentifier(projectIdentifier, projectBuilder, __service.registry)
    projectContext.nodeSetter(projectNode)
    if (stateFilter != null) {
      val stateFilterContext = builder.putContext("stateFilter")
      jsonify_RdWorkspaceStateFilter(stateFilter, stateFilterContext, __service.registry)
    }
    if (ideTypeId != null) {
      builder.put("ideTypeId", ideTypeId)
    }
    if (batchInfo != null) {
      val batchInfoContext = builder.putContext("batchInfo")
      val batchInfoNode = batchInfoContext.factory.objectNode()
      val batchInfoBuilder = JsonBuilderContext(batchInfoNode, batchInfoContext.factory, batchInfoContext.mapper)
      jsonify_BatchInfo(batchInfo, batchInfoBuilder, __service.registry)
      batchInfoContext.nodeSetter(batchInfoNode)
    }
    if (ownerFilter != null) {
      val ownerFilterContext = builder.putContext("ownerFilter")
      jsonify_RdWorkspaceOwnerFilter(ownerFilter, ownerFilterContext, __service.registry)
    }
    val _payload:JsonObject = JsonObjectWrapper(rootNode)
    return __service.makeCallNotNull("RdWorkspaceService", "getWorkspacesInProject", _payload, true, null) { json, context ->
      parse_Batch_Ref_Rd_Workspace(json, context)
    }
  }

  /**
   * This is the stateFilter counterpart of getProjectWorkspacesChannel. It uses the same update
   * and initial-record types and the same register-before-call order.
   */
  override suspend fun getWorkspacesInProjectChannel(
    lifetime: LifetimeSource,
    projectKey: ProjectKey,
    stateFilter: RdWorkspaceStateFilter?,
    ideTypeId: String?,
    initialBatchSize: Int?,
    ownerFilter: RdWorkspaceOwnerFilter?
  ): InitializedChannel<WorkspaceInProjectUpdate, WorkspacesInProjectInitialRecord> {
    val factory = JsonNodeFactory(false)
    val rootNode = factory.objectNode()
    val builder = JsonBuilderContext(rootNode, factory, jackson)
    val projectKeyContext = builder.putContext("projectKey")
    val projectKeyNode = projectKeyContext.factory.objectNode()
    val projectKeyBuilder = JsonBuilderContext(projectKeyNode, projectKeyContext.factory, projectKeyContext.mapper)
    jsonify_ProjectKey(projectKey, projectKeyBuilder, __service.registry)
    projectKeyContext.nodeSetter(projectKeyNode)
    // A null stateFilter omits the key, so the request carries no state restriction from this
    // side.
    if (stateFilter != null) {
      val stateFilterContext = builder.putContext("stateFilter")
      jsonify_RdWorkspaceStateFilter(stateFilter, stateFilterContext, __service.registry)
    }
    if (ideTypeId != null) {
      builder.put("ideTypeId", ideTypeId)
    }
    if (initialBatchSize != null) {
      builder.put("initialBatchSize", initialBatchSize)
    }
    if (ownerFilter != null) {
      val ownerFilterContext = builder.putContext("ownerFilter")
      jsonify_RdWorkspaceOwnerFilter(ownerFilter, ownerFilterContext, __service.registry)
    }
    val _payload:JsonObject = JsonObjectWrapper(rootNode)
    // The method name in the id differs from getProjectWorkspacesChannel. That keeps channels
    // opened by the two methods apart even though their update types match.
    val fluxId = FluxId<WorkspaceInProjectUpdate>("RdWorkspaceService::getWorkspacesInProjectChannel/${__service.nextId()}")
    val updates = channel<WorkspaceInProjectUpdate>(fluxId, __service, lifetime) { packet ->
      val context = CallContext(__service)
      val update = parse_WorkspaceInProjectUpdate(packet.payload, context)
      ParseResult(update, context)
    }
    val meta = PacketMeta(fluxId = fluxId.fluxId)
    // The initial call is tagged with the channel's flux id, like the other channel methods.
    val initial = __service.makeCallNotNull("flux/RdWorkspaceService", "getWorkspacesInProjectChannel", _payload, false, meta) { json, context ->
      parse_WorkspacesInProjectInitialRecord(json, context)
    }
    return InitializedChannel<WorkspaceInProjectUpdate, WorkspacesInProjectInitialRecord>(updates, initial)
  }

  /**
   * Has the same shape as activateWorkspace: one "workspaceId" key and no reply parsing.
   */
  override suspend fun hibernateWorkspace(workspaceId: String): Unit {
    val factory = JsonNodeFactory(false)
    val rootNode = factory.objectNode()
    val builder = JsonBuilderContext(rootNode, factory, jackson)
    builder.put("workspaceId", workspaceId)
    val _payload:JsonObject = JsonObjectWrapper(rootNode)
    __service.makeCall("RdWorkspaceService", "hibernateWorkspace", _payload, true, null)
  }

  /**
   * This is the only single-id call here that returns a value through makeCallNotNull. The result
   * is therefore declared non-null and is parsed by parse_OpenInIDELinks.
   */
  override suspend fun openInIdeLinks(workspaceId: String): OpenInIDELinks {
    val factory = JsonNodeFactory(false)
    val rootNode = factory.objectNode()
    val builder = JsonBuilderContext(rootNode, factory, jackson)
    builder.put("workspaceId", workspaceId)
    val _payload:JsonObject = JsonObjectWrapper(rootNode)
    return __service.makeCallNotNull("RdWorkspaceService", "openInIdeLinks", _payload, true, null) { json, context ->
      parse_OpenInIDELinks(json, context)
    }
  }

  /**
   * Sends only {"workspaceId": <id>} and ignores any reply body.
   */
  override suspend fun postponeDeletion(workspaceId: String): Unit {
    val factory = JsonNodeFactory(false)
    val rootNode = factory.objectNode()
    val builder = JsonBuilderContext(rootNode, factory, jackson)
    builder.put("workspaceId", workspaceId)
    val _payload:JsonObject = JsonObjectWrapper(rootNode)
    __service.makeCall("RdWorkspaceService", "postponeDeletion", _payload, true, null)
  }

  /**
   * The workspace goes in as a nested object under "workspace", built with the reserve, build and
   * attach sequence, rather than as a plain id string.
   */
  override suspend fun reloadWorkspaceConfig(workspace: WorkspaceIdentifier): Unit {
    val factory = JsonNodeFactory(false)
    val rootNode = factory.objectNode()
    val builder = JsonBuilderContext(rootNode, factory, jackson)
    val workspaceContext = builder.putContext("workspace")
    val workspaceNode = workspaceContext.factory.objectNode()
    val workspaceBuilder = JsonBuilderContext(workspaceNode, workspaceContext.factory, workspaceContext.mapper)
    jsonify_WorkspaceIdentifier(workspace, workspaceBuilder, __service.registry)
    workspaceContext.nodeSetter(workspaceNode)
    val _payload:JsonObject = JsonObjectWrapper(rootNode)
    __service.makeCall("RdWorkspaceService", "reloadWorkspaceConfig", _payload, true, null)
  }

  /**
   * Has the same payload shape as hibernateWorkspace. Only the method name passed to makeCall
   * differs.
   */
  override suspend fun restartWorkspace(workspaceId: String): Unit {
    val factory = JsonNodeFactory(false)
    val rootNode = factory.objectNode()
    val builder = JsonBuilderContext(rootNode, factory, jackson)
    builder.put("workspaceId", workspaceId)
    val _payload:JsonObject = JsonObjectWrapper(rootNode)
    __service.makeCall("RdWorkspaceService", "restartWorkspace", _payload, true, null)
  }

  /**
   * The flag is written as a JSON boolean. For example, share("w1", false) sends
   * {"workspaceId":"w1","shared":false}, so false is sent explicitly and never omitted.
   */
  override suspend fun share(workspaceId: String, shared: Boolean): Unit {
    val factory = JsonNodeFactory(false)
    val rootNode = factory.objectNode()
    val builder = JsonBuilderContext(rootNode, factory, jackson)
    builder.put("workspaceId", workspaceId)
    builder.put("shared", shared)
    val _payload:JsonObject = JsonObjectWrapper(rootNode)
    __service.makeCall("RdWorkspaceService", "share", _payload, true, null)
  }

  /**
   * The payload has a plain "workspaceId" first, then a nested "ideVersion" object that is
   * attached through nodeSetter after jsonify_PreferredIdeVersion fills it.
   */
  override suspend fun updateIdeVersion(workspaceId: String, ideVersion: PreferredIdeVersion): Unit {
    val factory = JsonNodeFactory(false)
    val rootNode = factory.objectNode()
    val builder = JsonBuilderContext(rootNode, factory, jackson)
    builder.put("workspaceId", workspaceId)
    val ideVersionContext = builder.putContext("ideVersion")
    val ideVersionNode = ideVersionContext.factory.objectNode()
    val ideVersionBuilder = JsonBuilderContext(ideVersionNode, ideVersionContext.factory, ideVersionContext.mapper)
    jsonify_PreferredIdeVersion(ideVersion, ideVersionBuilder, __service.registry)
    ideVersionContext.nodeSetter(ideVersionNode)
    val _payload:JsonObject = JsonObjectWrapper(rootNode)
    __service.makeCall("RdWorkspaceService", "updateIdeVersion", _payload, true, null)
  }
}
