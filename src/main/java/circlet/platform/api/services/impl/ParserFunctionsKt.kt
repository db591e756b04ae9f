@file:JvmName("ParserFunctionsKt")
@file:Suppress("USELESS_CAST", "FunctionName")

package circlet.platform.api.services.impl

import circlet.platform.api.CallContext
import circlet.platform.api.DBQueryStat
import circlet.platform.api.ExternalAPICallStat
import circlet.platform.api.ServerStats
import circlet.platform.api.services.ArenaResponse
import runtime.json.JsonElement
import runtime.json.asArray
import runtime.json.asObject
import runtime.json.asSelf
import runtime.json.asValue
import runtime.json.boolValue
import runtime.json.elements
import runtime.json.get
import runtime.json.intValue
import runtime.json.longValue
import runtime.json.stringValue

/**
 * Elements are parsed in array order, and an empty JSON array yields an empty array.
 */
suspend fun parse_Array_ExternalAPICallStat(element: JsonElement, context: CallContext): Array<ExternalAPICallStat> = 
    element.asArray().elements().map{ it -> parse_ExternalAPICallStat(it, context) }.toTypedArray()

suspend fun parse_ServerStats(element: JsonElement, context: CallContext): ServerStats {
    // Each required field is read with !!, so a payload where get yields null for any of these
    // keys throws NullPointerException and no ServerStats is built.
    val o_requestPath = ((element.asObject()).get("requestPath"))!!.asValue().stringValue()  
    // requestPayload is not converted to a value; the element itself is kept.
    val o_requestPayload = ((element.asObject()).get("requestPayload"))!!.asSelf()  
    val o_responseSize = ((element.asObject()).get("responseSize"))!!.asValue().intValue()  
    val o_limitsTokensRemaining = ((element.asObject()).get("limitsTokensRemaining"))!!.asValue().longValue()  
    val o_timeSpent = ((element.asObject()).get("timeSpent"))!!.asValue().intValue()  
    val o_dbQueries = parse_Array_DBQueryStat(((element.asObject()).get("dbQueries"))!!, context)  
    val o_externalCalls = parse_Array_ExternalAPICallStat(((element.asObject()).get("externalCalls"))!!, context)  
    // Unlike the fields above, clientTime and concurrentCalls are optional: when get yields null
    // they stay null instead of throwing.
    val o_clientTime = (element.asObject()).get("clientTime")?.asValue()?.longValue()
    val o_concurrentCalls = (element.asObject()).get("concurrentCalls")?.asValue()?.intValue()
    return ServerStats(
        requestPath=o_requestPath,
        requestPayload=o_requestPayload,
        responseSize=o_responseSize,
        limitsTokensRemaining=o_limitsTokensRemaining,
        timeSpent=o_timeSpent,
        dbQueries=o_dbQueries,
        externalCalls=o_externalCalls,
        clientTime=o_clientTime,
        concurrentCalls=o_concurrentCalls);
}

/**
 * arenaId, etag, records and full are all required; any whose get yields null throws via !!.
 */
suspend fun parse_Update(element: JsonElement, context: CallContext): ArenaResponse.Update {
    val o_arenaId = ((element.asObject()).get("arenaId"))!!.asValue().stringValue()  
    val o_etag = ((element.asObject()).get("etag"))!!.asValue().stringValue()  
    val o_records = parse_List_JsonObject(((element.asObject()).get("records"))!!, context)  
    val o_full = ((element.asObject()).get("full"))!!.asValue().boolValue()  
    return ArenaResponse.Update(
        arenaId=o_arenaId,
        etag=o_etag,
        records=o_records,
        full=o_full);
}

suspend fun parse_Array_Update(element: JsonElement, context: CallContext): Array<ArenaResponse.Update> = 
    element.asArray().elements().map{ it -> parse_Update(it, context) }.toTypedArray()
