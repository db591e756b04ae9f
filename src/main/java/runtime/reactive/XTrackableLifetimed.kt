package runtime.reactive

/**
 * Scope of one run of a derived computation: every property read through it runs the computation
 * again when it changes, until the next run ends this scope.
 */
class XTrackableLifetimed internal constructor(private val rerun : () -> Unit) {
    private val stops = mutableListOf<() -> Unit>()
    private var ended = false

    fun <T> getLive(property : Property<T>) : T {
        stops += property.onChange { if (!ended) rerun() }
        return property.value
    }

    /** The Loaded value of property; otherwise the enclosing derivedLoading shows its Loading or Failure. */
    fun <T> getLiveLoaded(property : LoadingProperty<T>) : T = when (val value = getLive(property)) {
        is LoadingValue.Loaded -> value.value
        is LoadingValue.Loading -> throw NotLoaded(LoadingValue.Loading)
        is LoadingValue.Failure -> throw NotLoaded(value)
    }

    internal fun end() {
        ended = true
        stops.forEach { it() }
    }
}

/** Carries a value that is not Loaded out of a derivedLoading computation. */
internal class NotLoaded(val value : LoadingValue<Nothing>) : Exception(null, null, false, false)
