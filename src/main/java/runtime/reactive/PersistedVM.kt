package runtime.reactive

/** A view model that keeps some of its values in a key-value store, so a later one can show them at once. */
interface PersistedVM {
    /** Serialized values by key, handed in by the implementation. */
    val persistence : MutableMap<String, String>
}

/**
 * The value calc computes; each Loaded one is serialized into persistence under key. While calc is
 * Loading, the value persisted under key is shown instead, if there is one.
 */
fun <T> PersistedVM.persistLoadingProperty(key : String,
                                           serialize : (T) -> String,
                                           deserialize : (String) -> T,
                                           calc : XTrackableLifetimed.() -> LoadingValue<T>
) : LoadingProperty<T> = DerivedProperty {
    when (val live = calc()) {
        is LoadingValue.Loaded -> live.also { persistence[key] = serialize(it.value) }
        is LoadingValue.Loading -> persistence[key]?.let { LoadingValue.Loaded(deserialize(it)) } ?: live
        is LoadingValue.Failure -> live
    }
}
