@file:Suppress("FunctionName")

package circlet.pipelines.api.impl

import circlet.pipelines.api.ContainerFinishDTO
import circlet.pipelines.api.ContainerOverviewDTO
import circlet.pipelines.api.ContainerOverviewFullDTO
import circlet.pipelines.api.ContainerStepDTO
import circlet.pipelines.api.ExecParameterDTO
import circlet.pipelines.api.ExecutionDTOBase
import circlet.pipelines.api.ExecutionStepFinishStateDTO
import circlet.pipelines.api.LogsDTO
import circlet.pipelines.api.NewLogsEvent
import circlet.pipelines.api.NewUpdate
import circlet.pipelines.api.RemainTimeChangedEvent
import circlet.pipelines.api.RemainTimeDTO
import circlet.pipelines.api.ServiceContainerQuery
import circlet.pipelines.api.ServiceExecutionOverviewDTOBase
import circlet.pipelines.api.StepExecutionOverviewDTOBase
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

suspend fun parse_LogsDTO(json: JsonElement, context: CallContext): LogsDTO {
    val o = json.asObject()
    val lines = o["lines"]!!.asArray().elements().map { it.asValue().stringValue() }
    val hasMore = o["hasMore"]!!.asValue().boolValue()
    return LogsDTO(lines = lines, hasMore = hasMore)
}

suspend fun parse_NewLogsEvent(json: JsonElement, context: CallContext): NewLogsEvent =
    NewLogsEvent(lines = json.asObject()["lines"]!!.asArray().elements().map { it.asValue().stringValue() })

/** A null id or name leaves its key out. */
fun jsonify_ServiceContainerQuery(value: ServiceContainerQuery, __builder: JsonBuilderContext, __registry: ExtendableSerializationRegistry) {
    value.serviceExecutionId?.let { __builder.put("serviceExecutionId", it) }
    value.serviceName?.let { __builder.put("serviceName", it) }
}

suspend fun JsonElement.parse_RemainTimeDTO(context: CallContext): RemainTimeDTO {
    val o = asObject()
    val stepExecutionId = o["stepExecutionId"]!!.asValue().stringValue()
    val remainMillis = o["remainMillis"]?.asValue()?.longValue()
    return RemainTimeDTO(stepExecutionId = stepExecutionId, remainMillis = remainMillis)
}

suspend fun JsonElement.parse_List_RemainTimeDTO(context: CallContext): List<RemainTimeDTO> =
    asArray().elements().map { it.parse_RemainTimeDTO(context) }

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

suspend fun parse_NewUpdate(json: JsonElement, context: CallContext): NewUpdate =
    NewUpdate(parameters = parse_List_ExecParameterDTO(json.asObject()["parameters"]!!, context))

suspend fun parse_ContainerOverviewDTO(json: JsonElement, context: CallContext): ContainerOverviewDTO {
    val o = json.asObject()
    val id = o["id"]!!.asValue().stringValue()
    val name = o["name"]!!.asValue().stringValue()
    val image = o["image"]!!.asValue().stringValue()
    return ContainerOverviewDTO(id = id, name = name, image = image)
}

suspend fun parse_ContainerFinishDTO(json: JsonElement, context: CallContext): ContainerFinishDTO {
    val o = json.asObject()
    val exitCode = o["exitCode"]!!.asValue().intValue()
    val finishedAt = o["finishedAt"]!!.asValue().longValue()
    return ContainerFinishDTO(exitCode = exitCode, finishedAt = finishedAt)
}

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
    val className = o["className"]?.asValue()?.stringValue() ?: error("Class name is not found")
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
    val exitCode = o["exitCode"]?.asValue()?.intValue()
    return ExecutionStepFinishStateDTO(succeeded = succeeded, exitCode = exitCode)
}

/** The subclass is chosen by "className"; a missing or unknown one is an error. */
suspend fun parse_StepExecutionOverviewDTOBase(json: JsonElement, context: CallContext): StepExecutionOverviewDTOBase {
    val o = json.asObject()
    val className = o["className"]?.asValue()?.stringValue() ?: error("Class name is not found")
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
