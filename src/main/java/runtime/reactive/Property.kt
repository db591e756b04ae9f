package runtime.reactive

/** A value that tells its listeners each time it changes. */
interface Property<out T> {
    val value : T

    /** Calls listener after every change of value; the returned function stops that. */
    fun onChange(listener : () -> Unit) : () -> Unit
}

/** A Property whose value is set by its owner; setting an equal value notifies nobody. */
class MutableProperty<T>(initial : T) : Property<T> {
    private val listeners = mutableListOf<() -> Unit>()

    override var value : T = initial
        set(newValue) {
            if (field == newValue) return
            field = newValue
            listeners.toList().forEach { it() }
        }

    override fun onChange(listener : () -> Unit) : () -> Unit {
        listeners += listener
        return { listeners.remove(listener) }
    }
}

/** A Property computed by compute, run again whenever a property it read with getLive changes. */
internal class DerivedProperty<T>(private val compute : XTrackableLifetimed.() -> T) : Property<T> {
    private var scope = XTrackableLifetimed(::update)
    private val property = MutableProperty(scope.compute())

    override val value : T get() = property.value

    override fun onChange(listener : () -> Unit) : () -> Unit = property.onChange(listener)

    private fun update() {
        scope.end()
        scope = XTrackableLifetimed(::update)
        property.value = scope.compute()
    }
}
