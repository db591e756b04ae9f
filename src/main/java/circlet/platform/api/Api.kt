package circlet.platform.api

import circlet.platform.api.serialization.ExtendableSerializationRegistry
import kotlinx.coroutines.channels.ReceiveChannel

/** What a parser needs beside the JSON: the registry of the connection it came from. */
interface CallContext {
    val registry: ExtendableSerializationRegistry
}

/** A record that lives in an arena, which by default is named after its class. */
interface ARecord {
    val id: String
    val arenaId: String get() = this::class.simpleName!!
}

/** A reference to a record; [record] is set when the server sent the whole record in its place. */
class Ref<out T : ARecord>(val id: String, val arenaId: String, val record: T? = null) {
    /** The form a reference travels in: "arenaId:id". */
    fun selector(): String = "$arenaId:$id"

    override fun equals(other: Any?) = other is Ref<*> && other.id == id && other.arenaId == arenaId
    override fun hashCode() = selector().hashCode()
    override fun toString() = "Ref(${selector()})"

    companion object {
        fun <T : ARecord> of(record: T): Ref<T> = Ref(record.id, record.arenaId, record)
        fun <T : ARecord> parse(selector: String): Ref<T> =
            Ref(selector.substringAfter(':'), selector.substringBefore(':'))
    }
}

/** The id under which the server pushes the updates of one subscription. */
data class FluxId<T>(val fluxId: String)

/** A subscription's pushed updates and the value its first call returned. */
data class InitializedChannel<out T, out I>(val channel: ReceiveChannel<T>, val initial: I)

typealias KotlinXDate = kotlinx.datetime.LocalDate
typealias KotlinXDateTime = kotlinx.datetime.Instant

/** A date in the form the server takes it: ISO-8601, as "2024-05-31". */
fun getInternalCompat(date: KotlinXDate): String = date.toString()

val KotlinXDateTime.millis: Long get() = toEpochMilliseconds()

data class ATimeZone(val id: String)
