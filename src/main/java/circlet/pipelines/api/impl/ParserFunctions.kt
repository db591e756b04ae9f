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
import circlet.pipelines.api.DslEvaluationConfig
import circlet.pipelines.api.ResourcesStatusDTO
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
import runtime.json.stringValue

internal fun jsonify_ProjectKey(value: ProjectKey, __builder: JsonBuilderContext, __registry: ExtendableSerializationRegistry) =
    circlet.client.api.impl.jsonify_ProjectKey(value, __builder, __registry)

internal fun jsonify_ProjectIdentifier(value: ProjectIdentifier, __builder: JsonBuilderContext, __registry: ExtendableSerializationRegistry) =
    circlet.client.api.impl.jsonify_ProjectIdentifier(value, __builder, __registry)

fun jsonify_Branch(value: Branch, __builder: JsonBuilderContext, __registry: ExtendableSerializationRegistry) {
    __builder.put("name", value.name)
}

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
    return when (className) {
        "Running" -> AbstractDslEvaluationDTO.Running(id = o["id"]!!.asValue().stringValue())
        "Finished" -> AbstractDslEvaluationDTO.Finished(
            id = o["id"]!!.asValue().stringValue(),
            error = o["error"]?.asValue()?.stringValue()
        )
        else -> error("Class name is not recognized")
    }
}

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

suspend fun parse_AutomationProjectConfig(json: JsonElement, context: CallContext): AutomationProjectConfig =
    AutomationProjectConfig(
        disabledRepositories = json.asObject()["disabledRepositories"]!!.asArray().elements().map { it.asValue().stringValue() }
    )

suspend fun parse_AutomationProjectState(json: JsonElement, context: CallContext): AutomationProjectState {
    val o = json.asObject()
    return AutomationProjectState(enabled = o["enabled"]!!.asValue().boolValue(), runningJobs = o["runningJobs"]!!.asValue().intValue())
}
