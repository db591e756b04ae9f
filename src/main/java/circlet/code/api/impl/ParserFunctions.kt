/*
 * Converts the code and checks API types to and from JSON. Three private helpers cover the
 * repeated shapes: a string list under a key, an array whose elements may be null, and a batch
 * page. The internal jsonify_ and parse_ functions near the top forward to the client API's own
 * serializers, so ProjectKey, ProfileIdentifier, ProjectIdentifier and project lists are written
 * and read the same way in both packages. Batches are read from "next", an optional "totalCount"
 * and a "data" array whose items go through the element parser that is passed in.
 */
package circlet.code.api.impl

import circlet.client.api.PR_Project
import circlet.client.api.ProfileIdentifier
import circlet.client.api.ProjectIdentifier
import circlet.client.api.ProjectKey
import circlet.client.api.impl.parse_PR_Project
import circlet.code.api.EncodingDefinition
import circlet.code.api.ExecutionStatus
import circlet.code.api.ExternalCheckChangedEvent
import circlet.code.api.ExternalCheckDTO
import circlet.code.api.GitCommitBranchHeads
import circlet.code.api.GitCommitWithGraph
import circlet.code.api.GitCommitWithMessageUnfurls
import circlet.code.api.GitCommitWithProject
import circlet.code.api.GitCommitWithReviewNumber
import circlet.platform.api.CallContext
import circlet.platform.api.Ref
import circlet.platform.api.serialization.ExtendableSerializationRegistry
import runtime.batch.Batch
import runtime.batch.BatchInfo
import runtime.json.JsonBuilderContext
import runtime.json.JsonElement
import runtime.json.JsonValueBuilderContext
import runtime.json.asArray
import runtime.json.asObject
import runtime.json.asValue
import runtime.json.elements
import runtime.json.field
import runtime.json.get
import runtime.json.intValue
import runtime.json.longValue
import runtime.json.string
import runtime.json.stringValue

/**
 * Reads the array under key and takes each element's string form; it is used for heads, parents
 * and unfurls.
 */
private fun JsonElement.strings(key: String): List<String> = field(key).asArray().elements().map { it.asValue().stringValue() }

/** Each element parsed by [parse], a JSON null kept as null. */
private suspend fun <T> JsonElement.listOfNullable(parse: suspend (JsonElement) -> T): List<T?> =
    asArray().elements().map { if (it.node.isNull) null else parse(it) }

/**
 * {"next": "5", "totalCount": 10, "data": [a, b]} becomes Batch("5", 10, [parse(a), parse(b)]).
 * Without "totalCount" the count is null, while "next" and "data" are read as required fields.
 */
private suspend fun <T> JsonElement.batch(parse: suspend (JsonElement) -> T): Batch<T> =
    Batch(string("next"), asObject()["totalCount"]?.asValue()?.intValue(), field("data").asArray().elements().map { parse(it) })

internal fun jsonify_ProjectKey(value: ProjectKey, __builder: JsonBuilderContext, __registry: ExtendableSerializationRegistry) =
    circlet.client.api.impl.jsonify_ProjectKey(value, __builder, __registry)

internal fun jsonify_ProfileIdentifier(value: ProfileIdentifier, __builder: JsonBuilderContext, __registry: ExtendableSerializationRegistry) =
    circlet.client.api.impl.jsonify_ProfileIdentifier(value, __builder, __registry)

/**
 * Extension form of the client serializer, so code here calls it on a ProjectIdentifier receiver.
 */
internal fun ProjectIdentifier.jsonify_ProjectIdentifier(__builder: JsonBuilderContext, __registry: ExtendableSerializationRegistry) =
    circlet.client.api.impl.jsonify_ProjectIdentifier(this, __builder, __registry)

internal suspend fun parse_List_Ref_PR_Project(json: JsonElement, context: CallContext): List<Ref<PR_Project>> =
    circlet.client.api.impl.parse_List_Ref_PR_Project(json, context)

/**
 * offset is written only when it is not null, while batchSize is always written. BatchInfo("2", 3)
 * becomes {"offset": "2", "batchSize": 3}, and a BatchInfo with no offset sends only batchSize.
 */
fun jsonify_BatchInfo(value: BatchInfo, __builder: JsonBuilderContext, __registry: ExtendableSerializationRegistry) {
    value.offset?.let { __builder.put("offset", it) }
    __builder.put("batchSize", value.batchSize)
}

suspend fun parse_EncodingDefinition(json: JsonElement, context: CallContext): EncodingDefinition =
    EncodingDefinition(json.string("name"), json.string("displayName"))

suspend fun parse_List_EncodingDefinition(json: JsonElement, context: CallContext): List<EncodingDefinition> =
    json.asArray().elements().map { parse_EncodingDefinition(it, context) }

suspend fun parse_GitCommitBranchHeads(json: JsonElement, context: CallContext): GitCommitBranchHeads =
    GitCommitBranchHeads(json.string("commitId"), json.strings("heads"))

suspend fun parse_List_GitCommitBranchHeads(json: JsonElement, context: CallContext): List<GitCommitBranchHeads> =
    json.asArray().elements().map { parse_GitCommitBranchHeads(it, context) }

suspend fun parse_GitCommitWithGraph(json: JsonElement, context: CallContext): GitCommitWithGraph =
    GitCommitWithGraph(json.string("id"), json.string("message"), json.strings("parents"))

/**
 * Each "data" item goes through parse_GitCommitWithGraph, and the batch helper reads "next" and
 * "totalCount".
 */
suspend fun parse_Batch_GitCommitWithGraph(json: JsonElement, context: CallContext): Batch<GitCommitWithGraph> =
    json.batch { parse_GitCommitWithGraph(it, context) }

suspend fun parse_GitCommitWithMessageUnfurls(json: JsonElement, context: CallContext): GitCommitWithMessageUnfurls =
    GitCommitWithMessageUnfurls(json.string("id"), json.string("message"), json.strings("unfurls"))

/**
 * A JSON null element becomes null at the same position, so the result keeps the array's length
 * and order: [{...}, null] gives [commit, null].
 */
suspend fun parse_List_GitCommitWithMessageUnfurls(json: JsonElement, context: CallContext): List<GitCommitWithMessageUnfurls?> =
    json.listOfNullable { parse_GitCommitWithMessageUnfurls(it, context) }

/** Each pair travels as {"first": commit id, "second": the commit or null}. */
suspend fun parse_List_Pair_String_GitCommitWithMessageUnfurls(json: JsonElement, context: CallContext): List<Pair<String, GitCommitWithMessageUnfurls?>> =
    json.asArray().elements().map { p -> p.string("first") to p.asObject()["second"]?.let { parse_GitCommitWithMessageUnfurls(it, context) } }

/**
 * The registry turns the "project" field into a Ref with parse_PR_Project, as it does for the
 * project lists.
 */
suspend fun parse_GitCommitWithProject(json: JsonElement, context: CallContext): GitCommitWithProject =
    GitCommitWithProject(json.string("id"), json.string("message"), context.registry.deserializeRef(json.field("project"), context, ::parse_PR_Project))

suspend fun parse_Batch_GitCommitWithProject(json: JsonElement, context: CallContext): Batch<GitCommitWithProject> =
    json.batch { parse_GitCommitWithProject(it, context) }

/**
 * reviewNumber is required and read as an int.
 */
suspend fun parse_GitCommitWithReviewNumber(json: JsonElement, context: CallContext): GitCommitWithReviewNumber =
    GitCommitWithReviewNumber(json.string("id"), json.string("message"), json.field("reviewNumber").asValue().intValue())

/**
 * Written as the constant's name, e.g. ExecutionStatus.RUNNING becomes "RUNNING", which
 * parse_ExternalCheckDTO reads back with valueOf.
 */
fun ExecutionStatus.jsonify_ExecutionStatus(__builder: JsonValueBuilderContext, __registry: ExtendableSerializationRegistry) {
    __builder.value(name)
}

/**
 * executionStatus must match one of the five constant names exactly, because valueOf throws
 * IllegalArgumentException otherwise (e.g. for "running"). timestamp is required here, although
 * the add calls take a nullable one. An absent "description" gives null.
 */
suspend fun JsonElement.parse_ExternalCheckDTO(context: CallContext): ExternalCheckDTO = ExternalCheckDTO(
    taskId = string("taskId"),
    taskName = string("taskName"),
    externalServiceName = string("externalServiceName"),
    executionStatus = ExecutionStatus.valueOf(string("executionStatus")),
    url = string("url"),
    timestamp = field("timestamp").asValue().longValue(),
    description = asObject()["description"]?.asValue()?.stringValue()
)

suspend fun JsonElement.parse_List_ExternalCheckDTO(context: CallContext): List<ExternalCheckDTO> =
    asArray().elements().map { it.parse_ExternalCheckDTO(context) }

/**
 * The changed check sits under "check" and is parsed like any ExternalCheckDTO.
 */
suspend fun JsonElement.parse_ExternalCheckChangedEvent(context: CallContext): ExternalCheckChangedEvent =
    ExternalCheckChangedEvent(field("check").parse_ExternalCheckDTO(context))
