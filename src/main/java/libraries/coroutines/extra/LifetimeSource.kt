package libraries.coroutines.extra

/** A scope that ends once: what was added to it runs, newest first, when it is terminated. */
class LifetimeSource {
    private val actions = ArrayList<() -> Unit>()
    var isTerminated = false
        private set

    fun add(action: () -> Unit) {
        val now = synchronized(this) { isTerminated.also { if (!it) actions.add(action) } }
        if (now) action()
    }

    fun terminate() {
        val toRun = synchronized(this) {
            if (isTerminated) return
            isTerminated = true
            actions.reversed().also { actions.clear() }
        }
        toRun.forEach { it() }
    }
}
