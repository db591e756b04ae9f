package circlet.platform.api.services.impl

import circlet.platform.api.CallContext
import circlet.platform.api.KDateTime
import circlet.platform.api.Packet
import circlet.platform.api.PacketMeta
import circlet.platform.api.ServerStats
import circlet.platform.api.oauth.TokenInfo
import circlet.platform.api.serialization.ExtendableSerializationRegistry
import circlet.platform.api.services.ArenaResponse
import runtime.FailureInfo
import runtime.json.JsonBuilderContext
import runtime.json.JsonElement
import runtime.json.asObject
import runtime.json.asValue
import runtime.json.get
import runtime.json.stringValue

fun Packet.jsonify_Packet(__builder: JsonBuilderContext, __registry: ExtendableSerializationRegistry) {
    val builder = __builder
    // Copying each property to a local lets the null check smart-cast it for the put call.
    val epoch = this.epoch
    if (epoch != null) builder.put("epoch", epoch)
    val failure = this.failure
    if (failure != null) builder.putValue("failure") { value { failure.jsonify_FailureInfo(this, __registry) } }
    builder.put("id", this.id)
    val limitsTokensRemaining = this.limitsTokensRemaining
    if (limitsTokensRemaining != null) builder.put("limitsTokensRemaining", limitsTokensRemaining)
    val mac = this.mac
    if (mac != null) builder.put("mac", mac)
    val meta = this.meta
    if (meta != null) builder.putValue("meta") { value { meta.jsonify_PacketMeta(this, __registry) } }
    val mid = this.mid
    if (mid != null) builder.put("mid", mid)
    builder.put("path", this.path)
    builder.put("payload", this.payload)
    val stats = this.stats
    if (stats != null) builder.putValue("stats") { value { stats.jsonify_ServerStats(this, __registry) } }
    val updates = this.updates
    // A null updates list omits the key, but an empty list still writes an empty array.
    if (updates != null) builder.putArray("updates") {
        for (item in updates) {
            pushValue { value { item.jsonify_Update(this, __registry) } }
        }
    }
}
/**
 * accessToken and logoutUrl are required, so a missing key throws a NullPointerException at the
 * !!. A missing expires or refreshToken yields null.
 */
suspend fun JsonElement.parse_TokenInfo(context: CallContext): TokenInfo = TokenInfo(
    this.asObject()["accessToken"]!!.asValue().stringValue(),
    this.asObject()["expires"]?.parse_KDateTime(context),
    this.asObject()["refreshToken"]?.asValue()?.stringValue(),
    this.asObject()["logoutUrl"]!!.asValue().stringValue())
/**
 * The null fields expires and refreshToken are left out rather than written as JSON null, which
 * parse_TokenInfo reads back as null.
 */
fun circlet.platform.api.oauth.TokenInfo.jsonify_TokenInfo(__builder: JsonBuilderContext, __registry: ExtendableSerializationRegistry) {
    val builder = __builder
    builder.put("accessToken", this.accessToken)
    val expires = this.expires
    if (expires != null) builder.putValue("expires") { value { expires.jsonify_KDateTime(this, __registry) } }
    builder.put("logoutUrl", this.logoutUrl)
    val refreshToken = this.refreshToken
    if (refreshToken != null) builder.put("refreshToken", refreshToken)
}
