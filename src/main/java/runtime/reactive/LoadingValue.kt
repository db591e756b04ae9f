package runtime.reactive

/** A value that may still be loading or may have failed to load. */
sealed class LoadingValue<out T> {
    data class Loaded<out T>(val value : T) : LoadingValue<T>()
    data object Loading : LoadingValue<Nothing>()
    data class Failure(val error : Throwable) : LoadingValue<Nothing>()
}

typealias LoadingProperty<T> = Property<LoadingValue<T>>

/** The inner value when the outer one is Loaded, else the outer Loading or Failure. */
fun <T> LoadingValue<LoadingValue<T>>.flatten() : LoadingValue<T> = when (this) {
    is LoadingValue.Loaded -> value
    is LoadingValue.Loading -> LoadingValue.Loading
    is LoadingValue.Failure -> this
}
