package runtime.reactive

/** Base of view models: builds their derived properties. */
interface IVMBase {
    /**
     * Loaded with what block computes; Loading or Failure while a value block reads with
     * getLiveLoaded is Loading or Failure.
     */
    fun <T> derivedLoading(block : XTrackableLifetimed.() -> T) : LoadingProperty<T> = DerivedProperty {
        try {
            LoadingValue.Loaded(block())
        } catch (e : NotLoaded) {
            e.value
        }
    }
}
