package circlet.client.api.impl

import circlet.client.api.PR_Project
import circlet.client.api.ProfileIdentifier
import circlet.client.api.ProjectIdentifier
import circlet.client.api.ProjectKey
import circlet.client.api.TD_Location
import circlet.client.api.TD_MemberProfile
import circlet.client.api.TD_Team
import circlet.platform.api.CallContext
import circlet.platform.api.Ref
import circlet.platform.api.serialization.ExtendableSerializationRegistry
import runtime.json.JsonBuilderContext
import runtime.json.JsonElement
import runtime.json.asArray
import runtime.json.asObject
import runtime.json.asValue
import runtime.json.elements
import runtime.json.get
import runtime.json.stringValue

private fun JsonElement.string(key: String): String = asObject()[key]!!.asValue().stringValue()

fun jsonify_ProjectKey(value: ProjectKey, __builder: JsonBuilderContext, __registry: ExtendableSerializationRegistry) {
    __builder.put("key", value.key)
}

suspend fun parse_ProjectKey(json: JsonElement, context: CallContext): ProjectKey = ProjectKey(json.string("key"))

/** Written with its "className", as every polymorphic type. */
fun jsonify_ProjectIdentifier(value: ProjectIdentifier, __builder: JsonBuilderContext, __registry: ExtendableSerializationRegistry) {
    __builder.put("className", value::class.simpleName!!)
    when (value) {
        is ProjectIdentifier.Id -> __builder.put("id", value.id)
        is ProjectIdentifier.Key -> __builder.put("key", value.key)
    }
}

fun jsonify_ProfileIdentifier(value: ProfileIdentifier, __builder: JsonBuilderContext, __registry: ExtendableSerializationRegistry) {
    __builder.put("className", value::class.simpleName!!)
    when (value) {
        is ProfileIdentifier.Id -> __builder.put("id", value.id)
        is ProfileIdentifier.Username -> __builder.put("username", value.username)
    }
}

suspend fun parse_PR_Project(json: JsonElement, context: CallContext): PR_Project =
    PR_Project(json.string("id"), parse_ProjectKey(json.asObject()["key"]!!, context), json.string("name"))

suspend fun parse_TD_MemberProfile(json: JsonElement, context: CallContext): TD_MemberProfile =
    TD_MemberProfile(json.string("id"), json.string("username"))

suspend fun parse_TD_Team(json: JsonElement, context: CallContext): TD_Team = TD_Team(json.string("id"), json.string("name"))

suspend fun parse_TD_Location(json: JsonElement, context: CallContext): TD_Location = TD_Location(json.string("id"), json.string("name"))

suspend fun parse_List_Ref_PR_Project(json: JsonElement, context: CallContext): List<Ref<PR_Project>> =
    json.asArray().elements().map { context.registry.deserializeRef(it, context, ::parse_PR_Project) }

suspend fun parse_List_Ref_TD_MemberProfile(json: JsonElement, context: CallContext): List<Ref<TD_MemberProfile>> =
    json.asArray().elements().map { context.registry.deserializeRef(it, context, ::parse_TD_MemberProfile) }

suspend fun parse_List_Ref_TD_Team(json: JsonElement, context: CallContext): List<Ref<TD_Team>> =
    json.asArray().elements().map { context.registry.deserializeRef(it, context, ::parse_TD_Team) }

suspend fun parse_List_Ref_TD_Location(json: JsonElement, context: CallContext): List<Ref<TD_Location>> =
    json.asArray().elements().map { context.registry.deserializeRef(it, context, ::parse_TD_Location) }
