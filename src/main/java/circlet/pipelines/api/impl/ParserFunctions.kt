/*
 * Converts the pipelines API DTOs to and from the runtime.json tree: parse_ functions read a
 * JsonElement into a DTO, and jsonify_ functions write a value's fields into a JsonBuilderContext.
 * Larger parsers are built from smaller ones; for example, parse_ContainerOverviewFullDTO calls
 * parse_ContainerOverviewDTO and parse_ContainerFinishDTO. Required fields are read with !!, so a
 * missing key throws a NullPointerException. Optional fields use ?. and become null when the key
 * is absent. Sealed types are chosen by their "className" field, and the suppression allows the
 * underscore-style function names.
 */
@file:Suppress("FunctionName")

package circlet.pipelines.api.impl

import circlet.client.api.ProjectIdentifier
import circlet.client.api.ProjectKey
import circlet.pipelines.api.AbstractDslEvaluationDTO
import circlet.pipelines.api.AutomationProjectConfig
import circlet.pipelines.api.AutomationProjectState
import circlet.pipelines.api.ComputePoolChangedEvent
import circlet.pipelines.api.ComputePoolDTO
import circlet.pipelines.api.ComputePoolFormDTO
import circlet.pipelines.api.ComputePoolIdentifier
import circlet.pipelines.api.ComputePoolProjectConfigurationDTO
import circlet.pipelines.api.ComputePoolProjectConfigurationItemDTO
import circlet.pipelines.api.ComputePoolStateDTO
import circlet.pipelines.api.ContainerFinishDTO
import circlet.pipelines.api.ContainerOverviewDTO
import circlet.pipelines.api.ContainerOverviewFullDTO
import circlet.pipelines.api.ContainerStepDTO
import circlet.pipelines.api.DslEvaluationConfig
import circlet.pipelines.api.ExecParameterDTO
import circlet.pipelines.api.ExecutionDTOBase
import circlet.pipelines.api.ExecutionStepFinishStateDTO
import circlet.pipelines.api.LogsDTO
import circlet.pipelines.api.NewLogsEvent
import circlet.pipelines.api.NewUpdate
import circlet.pipelines.api.RemainTimeChangedEvent
import circlet.pipelines.api.RemainTimeDTO
import circlet.pipelines.api.ResourcesStatusDTO
import circlet.pipelines.api.ServiceContainerQuery
import circlet.pipelines.api.ServiceExecutionOverviewDTOBase
import circlet.pipelines.api.StepExecutionOverviewDTOBase
import circlet.pipelines.types.Branch
import circlet.platform.api.CallContext
import circlet.platform.api.serialization.ExtendableSerializationRegistry
import runtime.json.JsonBuilderContext
import runtime.json.JsonElement
import runtime.json.asArray
import runtime.json.asObject
import runtime.json.asValue
import runtime.json.boolValue
import runtime.json.elements
import runtime.json.get
import runtime.json.intValue
import runtime.json.longValue
import runtime.json.stringValue

/**
 * Both keys are required: each element of "lines" must be a string value, and "hasMore" must be a
 * boolean. An empty array gives an empty line list.
 */
suspend fun parse_LogsDTO(json: JsonElement, context: CallContext): LogsDTO {
    val o = json.asObject()
    val lines = o["lines"]!!.asArray().elements().map { it.asValue().stringValue() }
    val hasMore = o["hasMore"]!!.asValue().boolValue()
    return LogsDTO(lines = lines, hasMore = hasMore)
}

/**
 * Reads "lines" the same way as parse_LogsDTO, but has no hasMore flag.
 */
suspend fun parse_NewLogsEvent(json: JsonElement, context: CallContext): NewLogsEvent =
    NewLogsEvent(lines = json.asObject()["lines"]!!.asArray().elements().map { it.asValue().stringValue() })

/** A null id or name leaves its key out. */
fun jsonify_ServiceContainerQuery(value: ServiceContainerQuery, __builder: JsonBuilderContext, __registry: ExtendableSerializationRegistry) {
    // For ServiceContainerQuery(null, "db"), only serviceName is written, giving
    // {"serviceName":"db"}.
    value.serviceExecutionId?.let { __builder.put("serviceExecutionId", it) }
    value.serviceName?.let { __builder.put("serviceName", it) }
}

/**
 * This is an extension on JsonElement, so parse_List_RemainTimeDTO can call it on each array
 * element.
 */
suspend fun JsonElement.parse_RemainTimeDTO(context: CallContext): RemainTimeDTO {
    val o = asObject()
    val stepExecutionId = o["stepExecutionId"]!!.asValue().stringValue()
    // A missing remainMillis gives null, which RemainTimeDTO uses for a step that cannot be
    // estimated yet.
    val remainMillis = o["remainMillis"]?.asValue()?.longValue()
    return RemainTimeDTO(stepExecutionId = stepExecutionId, remainMillis = remainMillis)
}

suspend fun JsonElement.parse_List_RemainTimeDTO(context: CallContext): List<RemainTimeDTO> =
    asArray().elements().map { it.parse_RemainTimeDTO(context) }

/**
 * The "estimates" array goes through parse_List_RemainTimeDTO. An event object without that key
 * throws.
 */
suspend fun JsonElement.parse_RemainTimeChangedEvent(context: CallContext): RemainTimeChangedEvent =
    RemainTimeChangedEvent(estimates = asObject()["estimates"]!!.parse_List_RemainTimeDTO(context))

suspend fun parse_ExecParameterDTO(json: JsonElement, context: CallContext): ExecParameterDTO {
    val o = json.asObject()
    val key = o["key"]!!.asValue().stringValue()
    val value = o["value"]!!.asValue().stringValue()
    return ExecParameterDTO(key = key, value = value)
}

suspend fun parse_List_ExecParameterDTO(json: JsonElement, context: CallContext): List<ExecParameterDTO> =
    json.asArray().elements().map { parse_ExecParameterDTO(it, context) }

/**
 * The "parameters" array goes to parse_List_ExecParameterDTO, which calls parse_ExecParameterDTO
 * on each element. That call needs both "key" and "value" as strings.
 */
suspend fun parse_NewUpdate(json: JsonElement, context: CallContext): NewUpdate =
    NewUpdate(parameters = parse_List_ExecParameterDTO(json.asObject()["parameters"]!!, context))

suspend fun parse_ContainerOverviewDTO(json: JsonElement, context: CallContext): ContainerOverviewDTO {
    val o = json.asObject()
    val id = o["id"]!!.asValue().stringValue()
    val name = o["name"]!!.asValue().stringValue()
    val image = o["image"]!!.asValue().stringValue()
    return ContainerOverviewDTO(id = id, name = name, image = image)
}

/**
 * exitCode is read as an Int and finishedAt as a Long. Epoch milliseconds today are above the Int
 * range.
 */
suspend fun parse_ContainerFinishDTO(json: JsonElement, context: CallContext): ContainerFinishDTO {
    val o = json.asObject()
    val exitCode = o["exitCode"]!!.asValue().intValue()
    val finishedAt = o["finishedAt"]!!.asValue().longValue()
    return ContainerFinishDTO(exitCode = exitCode, finishedAt = finishedAt)
}

/**
 * Three parsers work together here. overview and each entry of services go through
 * parse_ContainerOverviewDTO. finish goes through parse_ContainerFinishDTO only when its key is
 * present, and an absent finish leaves it null.
 */
suspend fun parse_ContainerOverviewFullDTO(json: JsonElement, context: CallContext): ContainerOverviewFullDTO {
    val o = json.asObject()
    val overview = parse_ContainerOverviewDTO(o["overview"]!!, context)
    val services = o["services"]!!.asArray().elements().map { parse_ContainerOverviewDTO(it, context) }
    val finish = o["finish"]?.let { parse_ContainerFinishDTO(it, context) }
    return ContainerOverviewFullDTO(overview = overview, services = services, finish = finish)
}

suspend fun parse_ContainerStepDTO(json: JsonElement, context: CallContext): ContainerStepDTO {
    val o = json.asObject()
    val id = o["id"]!!.asValue().stringValue()
    val name = o["name"]!!.asValue().stringValue()
    return ContainerStepDTO(id = id, name = name)
}

suspend fun parse_List_ContainerStepDTO(json: JsonElement, context: CallContext): List<ContainerStepDTO> =
    json.asArray().elements().map { parse_ContainerStepDTO(it, context) }

/** The subclass is chosen by "className"; a missing or unknown one is an error. */
suspend fun parse_ServiceExecutionOverviewDTOBase(json: JsonElement, context: CallContext): ServiceExecutionOverviewDTOBase {
    val o = json.asObject()
    // When the key is absent, the elvis raises "Class name is not found" before any field is read.
    val className = o["className"]?.asValue()?.stringValue() ?: error("Class name is not found")
    // The when has no else branch: the matched branch returns, and any other className falls
    // through to the error below. For example,
    // {"className":"Container","id":"s1","name":"db","image":"img"} gives
    // Container("s1","db","img").
    when (className) {
        "Container" -> {
            val id = o["id"]!!.asValue().stringValue()
            val name = o["name"]!!.asValue().stringValue()
            val image = o["image"]!!.asValue().stringValue()
            return ServiceExecutionOverviewDTOBase.Container(id = id, name = name, image = image)
        }
    }
    error("Class name is not recognized")
}

suspend fun parse_ExecutionStepFinishStateDTO(json: JsonElement, context: CallContext): ExecutionStepFinishStateDTO {
    val o = json.asObject()
    val succeeded = o["succeeded"]!!.asValue().boolValue()
    // exitCode is optional, which fits a step that never ran.
    val exitCode = o["exitCode"]?.asValue()?.intValue()
    return ExecutionStepFinishStateDTO(succeeded = succeeded, exitCode = exitCode)
}

/** The subclass is chosen by "className"; a missing or unknown one is an error. */
suspend fun parse_StepExecutionOverviewDTOBase(json: JsonElement, context: CallContext): StepExecutionOverviewDTOBase {
    val o = json.asObject()
    val className = o["className"]?.asValue()?.stringValue() ?: error("Class name is not found")
    // Dispatches the same way as parse_ServiceExecutionOverviewDTOBase, and also reads an optional
    // finish through parse_ExecutionStepFinishStateDTO.
    when (className) {
        "Container" -> {
            val id = o["id"]!!.asValue().stringValue()
            val name = o["name"]!!.asValue().stringValue()
            val image = o["image"]!!.asValue().stringValue()
            val finish = o["finish"]?.let { parse_ExecutionStepFinishStateDTO(it, context) }
            return StepExecutionOverviewDTOBase.Container(id = id, name = name, image = image, finish = finish)
        }
    }
    error("Class name is not recognized")
}

/** A Step is read by its fields alone: the list's element type already names the subclass. */
suspend fun parse_Step(json: JsonElement, context: CallContext): ExecutionDTOBase.Step {
    val o = json.asObject()
    val id = o["id"]!!.asValue().stringValue()
    val name = o["name"]!!.asValue().stringValue()
    val finish = o["finish"]?.let { parse_ExecutionStepFinishStateDTO(it, context) }
    return ExecutionDTOBase.Step(id = id, name = name, finish = finish)
}

suspend fun parse_List_Step(json: JsonElement, context: CallContext): List<ExecutionDTOBase.Step> =
    json.asArray().elements().map { parse_Step(it, context) }

/**
 * Forwards to the function of the same name in circlet.client.api.impl, so code in this package
 * can call it without qualifying it.
 */
internal fun jsonify_ProjectKey(value: ProjectKey, __builder: JsonBuilderContext, __registry: ExtendableSerializationRegistry) =
    circlet.client.api.impl.jsonify_ProjectKey(value, __builder, __registry)

internal fun jsonify_ProjectIdentifier(value: ProjectIdentifier, __builder: JsonBuilderContext, __registry: ExtendableSerializationRegistry) =
    circlet.client.api.impl.jsonify_ProjectIdentifier(value, __builder, __registry)

/**
 * Only the branch name is written, as {"name": ...}.
 */
fun jsonify_Branch(value: Branch, __builder: JsonBuilderContext, __registry: ExtendableSerializationRegistry) {
    __builder.put("name", value.name)
}

/**
 * Writes a single "id" key, the same shape that parse_ComputePoolIdentifier reads back.
 */
fun jsonify_ComputePoolIdentifier(value: ComputePoolIdentifier, __builder: JsonBuilderContext, __registry: ExtendableSerializationRegistry) {
    __builder.put("id", value.id)
}

suspend fun parse_ComputePoolIdentifier(json: JsonElement, context: CallContext): ComputePoolIdentifier =
    ComputePoolIdentifier(id = json.asObject()["id"]!!.asValue().stringValue())

fun jsonify_ComputePoolFormDTO(value: ComputePoolFormDTO, __builder: JsonBuilderContext, __registry: ExtendableSerializationRegistry) {
    __builder.put("name", value.name)
    __builder.put("priority", value.priority)
}

fun jsonify_ComputePoolStateDTO(value: ComputePoolStateDTO, __builder: JsonBuilderContext, __registry: ExtendableSerializationRegistry) {
    __builder.put("enabled", value.enabled)
}

/**
 * All three fields are required, and priority must be an integer value.
 */
suspend fun parse_ComputePoolDTO(json: JsonElement, context: CallContext): ComputePoolDTO {
    val o = json.asObject()
    return ComputePoolDTO(
        id = o["id"]!!.asValue().stringValue(),
        name = o["name"]!!.asValue().stringValue(),
        priority = o["priority"]!!.asValue().intValue()
    )
}

suspend fun parse_List_ComputePoolDTO(json: JsonElement, context: CallContext): List<ComputePoolDTO> =
    json.asArray().elements().map { parse_ComputePoolDTO(it, context) }

suspend fun parse_ComputePoolChangedEvent(json: JsonElement, context: CallContext): ComputePoolChangedEvent =
    ComputePoolChangedEvent(pool = parse_ComputePoolDTO(json.asObject()["pool"]!!, context))

/**
 * The pool id is written under "computePoolId" through jsonify_ComputePoolIdentifier. This is the
 * nested object that parse_ComputePoolProjectConfigurationItemDTO reads back with
 * parse_ComputePoolIdentifier.
 */
fun jsonify_ComputePoolProjectConfigurationItemDTO(value: ComputePoolProjectConfigurationItemDTO, __builder: JsonBuilderContext, __registry: ExtendableSerializationRegistry) {
    __builder.putContext("computePoolId").value { jsonify_ComputePoolIdentifier(value.computePoolId, this, __registry) }
    __builder.put("priority", value.priority)
}

suspend fun parse_ComputePoolProjectConfigurationItemDTO(json: JsonElement, context: CallContext): ComputePoolProjectConfigurationItemDTO {
    val o = json.asObject()
    return ComputePoolProjectConfigurationItemDTO(
        computePoolId = parse_ComputePoolIdentifier(o["computePoolId"]!!, context),
        priority = o["priority"]!!.asValue().intValue()
    )
}

/**
 * configurationOverride is required, but an empty array is accepted and gives an empty list.
 */
suspend fun parse_ComputePoolProjectConfigurationDTO(json: JsonElement, context: CallContext): ComputePoolProjectConfigurationDTO =
    ComputePoolProjectConfigurationDTO(
        configurationOverride = json.asObject()["configurationOverride"]!!.asArray().elements()
            .map { parse_ComputePoolProjectConfigurationItemDTO(it, context) }
    )

suspend fun parse_DslEvaluationConfig(json: JsonElement, context: CallContext): DslEvaluationConfig =
    DslEvaluationConfig(scriptFileName = json.asObject()["scriptFileName"]!!.asValue().stringValue())

/** The subtype is named by "className"; a missing or unknown one is an error. */
suspend fun parse_AbstractDslEvaluationDTO(json: JsonElement, context: CallContext): AbstractDslEvaluationDTO {
    val o = json.asObject()
    val className = o["className"]?.asValue()?.stringValue() ?: error("Class name is not found")
    // Unlike the two sealed-base parsers above, this when is an expression with an else branch.
    // For {"className":"Finished","id":"e1"}, the missing "error" key gives Finished("e1", null),
    // a finish without an error.
    return when (className) {
        "Running" -> AbstractDslEvaluationDTO.Running(id = o["id"]!!.asValue().stringValue())
        "Finished" -> AbstractDslEvaluationDTO.Finished(
            id = o["id"]!!.asValue().stringValue(),
            error = o["error"]?.asValue()?.stringValue()
        )
        else -> error("Class name is not recognized")
    }
}

/**
 * The resources-status lists are read inline, without a parser for each item. Each object needs
 * its id key and "available", and the pair is passed to the constructor by position as (id,
 * available).
 */
suspend fun JsonElement.parse_List_JobExecution(context: CallContext): List<ResourcesStatusDTO.JobExecution> =
    asArray().elements().map {
        val o = it.asObject()
        ResourcesStatusDTO.JobExecution(o["jobExecutionId"]!!.asValue().stringValue(), o["available"]!!.asValue().boolValue())
    }

suspend fun JsonElement.parse_List_Job(context: CallContext): List<ResourcesStatusDTO.Job> =
    asArray().elements().map {
        val o = it.asObject()
        ResourcesStatusDTO.Job(o["jobId"]!!.asValue().stringValue(), o["available"]!!.asValue().boolValue())
    }

suspend fun JsonElement.parse_List_StepExecution(context: CallContext): List<ResourcesStatusDTO.StepExecution> =
    asArray().elements().map {
        val o = it.asObject()
        ResourcesStatusDTO.StepExecution(o["stepExecutionId"]!!.asValue().stringValue(), o["available"]!!.asValue().boolValue())
    }

/**
 * Each entry of "disabledRepositories" must be a string value.
 */
suspend fun parse_AutomationProjectConfig(json: JsonElement, context: CallContext): AutomationProjectConfig =
    AutomationProjectConfig(
        disabledRepositories = json.asObject()["disabledRepositories"]!!.asArray().elements().map { it.asValue().stringValue() }
    )

/**
 * Both fields are required, and runningJobs must be an integer value.
 */
suspend fun parse_AutomationProjectState(json: JsonElement, context: CallContext): AutomationProjectState {
    val o = json.asObject()
    return AutomationProjectState(enabled = o["enabled"]!!.asValue().boolValue(), runningJobs = o["runningJobs"]!!.asValue().intValue())
}
