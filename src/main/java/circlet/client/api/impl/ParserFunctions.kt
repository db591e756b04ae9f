/*
 * Converts the client API's data types to and from the JSON tree sent over the wire. The jsonify_
 * functions write a value's fields into a builder that comes with a serialization registry. The
 * parse_ functions build a value from a JsonElement using a CallContext. List parsers apply the
 * single-element parser to each array item, and lists of records go through
 * context.registry.deserializeRef, which turns each item into a Ref with the record parser passed
 * along. Required fields are read with string or bool, while optional ones, such as a badge name,
 * are read through a nullable lookup.
 */
package circlet.client.api.impl

import circlet.client.api.ChannelStatusUpdate
import circlet.client.api.ExternalEntityPattern
import circlet.client.api.ExternalLinkPattern
import circlet.client.api.PR_Project
import circlet.client.api.ProfileIdentifier
import circlet.client.api.ProjectIdentifier
import circlet.client.api.ProjectKey
import circlet.client.api.TD_Location
import circlet.client.api.TD_MemberProfile
import circlet.client.api.TD_Team
import circlet.client.api.UserPresenceStatus
import circlet.client.api.UserPresenceUpdate
import circlet.client.api.UserStatusBadge
import circlet.client.api.UserStatusUpdate
import circlet.client.api.apps.AppUiExtensionInternal
import circlet.client.api.apps.AppUiExtensionUpdate
import circlet.common.star.StarredItemKind
import circlet.platform.api.ATimeZone
import circlet.platform.api.CallContext
import circlet.platform.api.Ref
import circlet.platform.api.serialization.ExtendableSerializationRegistry
import runtime.json.JsonBuilderContext
import runtime.json.JsonElement
import runtime.json.JsonValueBuilderContext
import runtime.json.asArray
import runtime.json.asObject
import runtime.json.asValue
import runtime.json.bool
import runtime.json.elements
import runtime.json.get
import runtime.json.string
import runtime.json.stringValue

/**
 * Writes a ProjectKey as an object that holds only its key, e.g. {"key": "DEMO"}, which is the
 * shape parse_ProjectKey reads back.
 */
fun jsonify_ProjectKey(value: ProjectKey, __builder: JsonBuilderContext, __registry: ExtendableSerializationRegistry) {
    __builder.put("key", value.key)
}

suspend fun parse_ProjectKey(json: JsonElement, context: CallContext): ProjectKey = ProjectKey(json.string("key"))

/** Written with its "className", as every polymorphic type. */
fun jsonify_ProjectIdentifier(value: ProjectIdentifier, __builder: JsonBuilderContext, __registry: ExtendableSerializationRegistry) {
    // ProjectIdentifier.Key("DEMO") is written as {"className": "Key", "key": "DEMO"}; simpleName
    // is not null for these named nested classes.
    __builder.put("className", value::class.simpleName!!)
    // A new ProjectIdentifier subclass needs its own branch here so that its field is written.
    when (value) {
        is ProjectIdentifier.Id -> __builder.put("id", value.id)
        is ProjectIdentifier.Key -> __builder.put("key", value.key)
    }
}

fun jsonify_ProfileIdentifier(value: ProfileIdentifier, __builder: JsonBuilderContext, __registry: ExtendableSerializationRegistry) {
    // Uses the same layout as for projects: Username("u1") becomes {"className": "Username",
    // "username": "u1"}.
    __builder.put("className", value::class.simpleName!!)
    when (value) {
        is ProfileIdentifier.Id -> __builder.put("id", value.id)
        is ProfileIdentifier.Username -> __builder.put("username", value.username)
    }
}

/**
 * The key is a nested object read by parse_ProjectKey, as in {"id": "p1", "key": {"key": "DEMO"},
 * "name": "Demo"}. A missing "key" fails at the !! with a NullPointerException.
 */
suspend fun parse_PR_Project(json: JsonElement, context: CallContext): PR_Project =
    PR_Project(json.string("id"), parse_ProjectKey(json.asObject()["key"]!!, context), json.string("name"))

suspend fun parse_TD_MemberProfile(json: JsonElement, context: CallContext): TD_MemberProfile =
    TD_MemberProfile(json.string("id"), json.string("username"))

suspend fun parse_TD_Team(json: JsonElement, context: CallContext): TD_Team = TD_Team(json.string("id"), json.string("name"))

suspend fun parse_TD_Location(json: JsonElement, context: CallContext): TD_Location = TD_Location(json.string("id"), json.string("name"))

/**
 * Each element goes to the registry's deserializeRef with parse_PR_Project as the record parser;
 * the member, team and location lists below follow the same pattern.
 */
suspend fun parse_List_Ref_PR_Project(json: JsonElement, context: CallContext): List<Ref<PR_Project>> =
    json.asArray().elements().map { context.registry.deserializeRef(it, context, ::parse_PR_Project) }

suspend fun parse_List_Ref_TD_MemberProfile(json: JsonElement, context: CallContext): List<Ref<TD_MemberProfile>> =
    json.asArray().elements().map { context.registry.deserializeRef(it, context, ::parse_TD_MemberProfile) }

suspend fun parse_List_Ref_TD_Team(json: JsonElement, context: CallContext): List<Ref<TD_Team>> =
    json.asArray().elements().map { context.registry.deserializeRef(it, context, ::parse_TD_Team) }

suspend fun parse_List_Ref_TD_Location(json: JsonElement, context: CallContext): List<Ref<TD_Location>> =
    json.asArray().elements().map { context.registry.deserializeRef(it, context, ::parse_TD_Location) }

/** An enum travels as its name. */
fun jsonify_StarredItemKind(value: StarredItemKind, __builder: JsonValueBuilderContext, __registry: ExtendableSerializationRegistry) {
    // Written as a bare value, not an object: StarredItemKind.JOB becomes the JSON string "JOB",
    // so renaming a constant changes what is sent.
    __builder.value(value.name)
}

/**
 * Only the zone's id is sent.
 */
fun jsonify_ATimeZone(value: ATimeZone, __builder: JsonBuilderContext, __registry: ExtendableSerializationRegistry) {
    __builder.put("id", value.id)
}

/**
 * Every element must be a JSON value, and its string form is taken.
 */
suspend fun parse_List_String(json: JsonElement, context: CallContext): List<String> =
    json.asArray().elements().map { it.asValue().stringValue() }

/**
 * Parses the array as a list first, then copies it into an array.
 */
suspend fun parse_Array_String(json: JsonElement, context: CallContext): Array<String> =
    parse_List_String(json, context).toTypedArray()

/** A pair travels as an object with "first" and "second". */
suspend fun parse_List_Pair_String_String(json: JsonElement, context: CallContext): List<Pair<String, String>> =
    json.asArray().elements().map { Pair(it.string("first"), it.string("second")) }

suspend fun parse_ChannelStatusUpdate(json: JsonElement, context: CallContext): ChannelStatusUpdate =
    ChannelStatusUpdate(json.string("channelId"), json.string("status"))

suspend fun parse_List_ExternalLinkPattern(json: JsonElement, context: CallContext): List<ExternalLinkPattern> =
    json.asArray().elements().map { ExternalLinkPattern(it.string("pattern"), it.string("linkReplacement")) }

suspend fun parse_List_ExternalEntityPattern(json: JsonElement, context: CallContext): List<ExternalEntityPattern> =
    json.asArray().elements().map { ExternalEntityPattern(it.string("pattern"), it.string("linkReplacement")) }

suspend fun parse_UserPresenceStatus(json: JsonElement, context: CallContext): UserPresenceStatus =
    UserPresenceStatus(json.string("profileId"), json.bool("online"))

suspend fun parse_Array_UserPresenceStatus(json: JsonElement, context: CallContext): Array<UserPresenceStatus> =
    json.asArray().elements().map { parse_UserPresenceStatus(it, context) }.toTypedArray()

/**
 * The "statuses" array is required, since a missing one fails at the !!. It is parsed to an Array
 * and then copied into the List that UserPresenceUpdate holds.
 */
suspend fun parse_UserPresenceUpdate(json: JsonElement, context: CallContext): UserPresenceUpdate =
    UserPresenceUpdate(parse_Array_UserPresenceStatus(json.asObject()["statuses"]!!, context).toList())

/**
 * An absent "name" key gives a null name; profileId and available are read as required fields.
 */
suspend fun parse_UserStatusBadge(json: JsonElement, context: CallContext): UserStatusBadge =
    UserStatusBadge(json.string("profileId"), json.bool("available"), json.asObject()["name"]?.asValue()?.stringValue())

suspend fun parse_List_UserStatusBadge(json: JsonElement, context: CallContext): List<UserStatusBadge> =
    json.asArray().elements().map { parse_UserStatusBadge(it, context) }

/**
 * The "badges" array is required; an empty array gives an update with no badges.
 */
suspend fun parse_UserStatusUpdate(json: JsonElement, context: CallContext): UserStatusUpdate =
    UserStatusUpdate(parse_List_UserStatusBadge(json.asObject()["badges"]!!, context))

suspend fun parse_List_AppUiExtensionInternal(json: JsonElement, context: CallContext): List<AppUiExtensionInternal> =
    json.asArray().elements().map { AppUiExtensionInternal(it.string("appId"), it.string("name")) }

/**
 * An empty "extensions" array yields an empty list, and a missing one fails at the !!.
 */
suspend fun parse_AppUiExtensionUpdate(json: JsonElement, context: CallContext): AppUiExtensionUpdate =
    AppUiExtensionUpdate(json.string("appId"), parse_List_AppUiExtensionInternal(json.asObject()["extensions"]!!, context))
