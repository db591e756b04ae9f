/*
 * Converts the workspace API types to and from JSON. The jsonify functions write fields into a
 * JsonBuilderContext, or an enum's name into a JsonValueBuilderContext, and leave optional fields
 * out when they are null. The parse functions read a JsonElement back. They build Ref values
 * through the CallContext's registry and compose the list, batch and record parsers from
 * parse_Rd_Workspace. Project keys, project identifiers and project lists are handed to the
 * same-named functions in circlet.client.api.impl. A missing required field fails with a
 * NullPointerException thrown by the field readers in runtime.json.
 */
@file:Suppress("FunctionName")

package circlet.rd.api.impl

import circlet.client.api.PR_Project
import circlet.client.api.ProjectIdentifier
import circlet.client.api.ProjectKey
import circlet.platform.api.CallContext
import circlet.platform.api.Ref
import circlet.platform.api.serialization.ExtendableSerializationRegistry
import circlet.rd.api.OpenInIDELinks
import circlet.rd.api.PersonalWorkspaceUpdate
import circlet.rd.api.PersonalWorkspacesForWidgets
import circlet.rd.api.PersonalWorkspacesInitialRecord
import circlet.rd.api.RdCreateWorkspaceRequest
import circlet.rd.api.RdWorkspaceOwnerFilter
import circlet.rd.api.RdWorkspacePreview
import circlet.rd.api.RdWorkspaceState
import circlet.rd.api.RdWorkspaceStateFilter
import circlet.rd.api.Rd_Workspace
import circlet.rd.api.RunningWorkspacesInRepositoryInitialRecord
import circlet.rd.api.RunningWorkspacesInRepositoryUpdate
import circlet.rd.api.WorkspaceIdentifier
import circlet.rd.api.WorkspaceInProjectUpdate
import circlet.rd.api.WorkspacesInProjectInitialRecord
import circlet.rd.api.ide.versions.PreferredIdeVersion
import runtime.batch.Batch
import runtime.batch.BatchInfo
import runtime.json.JsonBuilderContext
import runtime.json.JsonElement
import runtime.json.JsonValueBuilderContext
import runtime.json.asArray
import runtime.json.asObject
import runtime.json.asValue
import runtime.json.bool
import runtime.json.elements
import runtime.json.field
import runtime.json.get
import runtime.json.int
import runtime.json.intValue
import runtime.json.string
import runtime.json.stringOrNull
import runtime.json.stringValue

internal fun jsonify_ProjectKey(value: ProjectKey, __builder: JsonBuilderContext, __registry: ExtendableSerializationRegistry) =
    circlet.client.api.impl.jsonify_ProjectKey(value, __builder, __registry)

internal fun jsonify_ProjectIdentifier(value: ProjectIdentifier, __builder: JsonBuilderContext, __registry: ExtendableSerializationRegistry) =
    circlet.client.api.impl.jsonify_ProjectIdentifier(value, __builder, __registry)

internal suspend fun parse_List_Ref_PR_Project(json: JsonElement, context: CallContext): List<Ref<PR_Project>> =
    circlet.client.api.impl.parse_List_Ref_PR_Project(json, context)

/**
 * Reads each element with asText, so a numeric element becomes its decimal text instead of
 * failing.
 */
suspend fun parse_List_String(json: JsonElement, context: CallContext): List<String> =
    json.asArray().elements().map { it.asValue().stringValue() }

/**
 * A null offset is left out, so the request asks for the first page; for example, BatchInfo(null,
 * 20) writes {"batchSize":20} and BatchInfo("40", 20) writes {"offset":"40","batchSize":20}.
 */
fun jsonify_BatchInfo(value: BatchInfo, __builder: JsonBuilderContext, __registry: ExtendableSerializationRegistry) {
    value.offset?.let { __builder.put("offset", it) }
    __builder.put("batchSize", value.batchSize)
}

// Enums travel as their name.
fun jsonify_RdWorkspaceState(value: RdWorkspaceState, __builder: JsonValueBuilderContext, __registry: ExtendableSerializationRegistry) =
    __builder.value(value.name)

/**
 * Renaming a constant of either filter changes the value sent on the wire.
 */
fun jsonify_RdWorkspaceStateFilter(value: RdWorkspaceStateFilter, __builder: JsonValueBuilderContext, __registry: ExtendableSerializationRegistry) =
    __builder.value(value.name)

fun jsonify_RdWorkspaceOwnerFilter(value: RdWorkspaceOwnerFilter, __builder: JsonValueBuilderContext, __registry: ExtendableSerializationRegistry) =
    __builder.value(value.name)

/**
 * Only branch is optional; the two other fields are always written.
 */
fun jsonify_RdCreateWorkspaceRequest(value: RdCreateWorkspaceRequest, __builder: JsonBuilderContext, __registry: ExtendableSerializationRegistry) {
    __builder.put("repositoryName", value.repositoryName)
    value.branch?.let { __builder.put("branch", it) }
    __builder.put("ideTypeId", value.ideTypeId)
}

/** Written with its "className", as every polymorphic type. */
fun jsonify_WorkspaceIdentifier(value: WorkspaceIdentifier, __builder: JsonBuilderContext, __registry: ExtendableSerializationRegistry) {
    // simpleName gives the nested class name, so WorkspaceIdentifier.Id("w1") becomes
    // {"className":"Id","id":"w1"}; for these named nested classes simpleName is never null.
    __builder.put("className", value::class.simpleName!!)
    when (value) {
        is WorkspaceIdentifier.Id -> __builder.put("id", value.id)
        is WorkspaceIdentifier.ExternalId -> __builder.put("externalId", value.externalId)
    }
}

fun jsonify_PreferredIdeVersion(value: PreferredIdeVersion, __builder: JsonBuilderContext, __registry: ExtendableSerializationRegistry) {
    __builder.put("ideTypeId", value.ideTypeId)
    __builder.put("version", value.version)
}

/**
 * The state text must match an RdWorkspaceState name exactly, or valueOf throws
 * IllegalArgumentException; externalId may be absent or a JSON null.
 */
suspend fun parse_Rd_Workspace(json: JsonElement, context: CallContext): Rd_Workspace = Rd_Workspace(
    id = json.string("id"),
    number = json.int("number"),
    externalId = json.stringOrNull("externalId"),
    name = json.string("name"),
    state = RdWorkspaceState.valueOf(json.string("state"))
)

/**
 * The registry's deserializeRef decides how the Ref is built from the JSON; parse_Rd_Workspace is
 * passed in as the record parser.
 */
suspend fun parse_Ref_Rd_Workspace(json: JsonElement, context: CallContext): Ref<Rd_Workspace> =
    context.registry.deserializeRef(json, context, ::parse_Rd_Workspace)

/**
 * Same as parse_Ref_Rd_Workspace but goes through tryDeserializeRef, which gives a nullable Ref.
 */
suspend fun parse_RefNullable_Rd_Workspace(json: JsonElement, context: CallContext): Ref<Rd_Workspace>? =
    context.registry.tryDeserializeRef(json, context, ::parse_Rd_Workspace)

suspend fun parse_List_Ref_Rd_Workspace(json: JsonElement, context: CallContext): List<Ref<Rd_Workspace>> =
    json.asArray().elements().map { parse_Ref_Rd_Workspace(it, context) }

/**
 * next is required and read as text, and data must be an array; totalCount is optional, because a
 * missing key or a JSON null gives null, so {"next":"20","data":[]} parses to Batch("20", null,
 * emptyList()).
 */
suspend fun parse_Batch_Ref_Rd_Workspace(json: JsonElement, context: CallContext): Batch<Ref<Rd_Workspace>> = Batch(
    next = json.string("next"),
    totalCount = json.asObject()["totalCount"]?.asValue()?.intValue(),
    data = parse_List_Ref_Rd_Workspace(json.field("data"), context)
)

/**
 * Fails the same way as parse_Rd_Workspace when the state name is unknown.
 */
suspend fun parse_RdWorkspacePreview(json: JsonElement, context: CallContext): RdWorkspacePreview =
    RdWorkspacePreview(json.string("workspaceId"), json.string("name"), RdWorkspaceState.valueOf(json.string("state")))

/**
 * browserLink may be missing or null, while ideLink is required.
 */
suspend fun parse_OpenInIDELinks(json: JsonElement, context: CallContext): OpenInIDELinks =
    OpenInIDELinks(json.string("ideLink"), json.stringOrNull("browserLink"))

/**
 * Both fields are required; the workspace goes through the registry as in parse_Ref_Rd_Workspace.
 */
suspend fun parse_WorkspaceInProjectUpdate(json: JsonElement, context: CallContext): WorkspaceInProjectUpdate =
    WorkspaceInProjectUpdate(parse_Ref_Rd_Workspace(json.field("workspace"), context), json.bool("removed"))

suspend fun parse_WorkspacesInProjectInitialRecord(json: JsonElement, context: CallContext): WorkspacesInProjectInitialRecord =
    WorkspacesInProjectInitialRecord(parse_List_Ref_Rd_Workspace(json.field("workspaces"), context), json.int("totalCount"))

suspend fun parse_RunningWorkspacesInRepositoryUpdate(json: JsonElement, context: CallContext): RunningWorkspacesInRepositoryUpdate =
    RunningWorkspacesInRepositoryUpdate(parse_Ref_Rd_Workspace(json.field("workspace"), context), json.bool("running"))

/**
 * Each element carries its own workspace and an optional branch, and an empty array gives an empty
 * list.
 */
suspend fun parse_List_RunningWorkspacesInRepositoryInitialRecord(json: JsonElement, context: CallContext): List<RunningWorkspacesInRepositoryInitialRecord> =
    json.asArray().elements().map {
        RunningWorkspacesInRepositoryInitialRecord(parse_Ref_Rd_Workspace(it.field("workspace"), context), it.stringOrNull("branch"))
    }

suspend fun parse_PersonalWorkspaceUpdate(json: JsonElement, context: CallContext): PersonalWorkspaceUpdate =
    PersonalWorkspaceUpdate(parse_Ref_Rd_Workspace(json.field("workspace"), context), json.bool("removed"))

suspend fun parse_PersonalWorkspacesInitialRecord(json: JsonElement, context: CallContext): PersonalWorkspacesInitialRecord =
    PersonalWorkspacesInitialRecord(parse_List_Ref_Rd_Workspace(json.field("workspaces"), context), json.int("totalCount"))

/**
 * Has the same JSON shape as the personal initial record.
 */
suspend fun parse_PersonalWorkspacesForWidgets(json: JsonElement, context: CallContext): PersonalWorkspacesForWidgets =
    PersonalWorkspacesForWidgets(parse_List_Ref_Rd_Workspace(json.field("workspaces"), context), json.int("totalCount"))
