/*
 * Checks that a derived loading property passes Loading, Loaded and Failure through, and reruns
 * only when a property read in its latest run changes.
 */
package runtime.reactive

import kotlin.test.Test
import kotlin.test.assertEquals

class DerivedLoadingTest {
    @Test
    fun rerunsOnChangeOfWhatTheLastRunRead() {
        val loading = MutableProperty<LoadingValue<Int>>(LoadingValue.Loading)
        val useLoading = MutableProperty(true)
        val plain = MutableProperty(10)
        var runs = 0
        val derived = object : IVMBase {}.derivedLoading {
            runs++
            if (getLive(useLoading)) getLiveLoaded(loading) else getLive(plain)
        }
        assertEquals(LoadingValue.Loading, derived.value)
        loading.value = LoadingValue.Loaded(1)
        assertEquals(LoadingValue.Loaded(1), derived.value)
        val error = IllegalStateException()
        loading.value = LoadingValue.Failure(error)
        assertEquals(LoadingValue.Failure(error), derived.value)
        useLoading.value = false
        // The plain value 10 comes back as Loaded(10).
        assertEquals(LoadingValue.Loaded(10), derived.value)
        loading.value = LoadingValue.Loaded(2)
        // Four runs are the first run plus the Loaded(1), Failure and useLoading changes. The last
        // loading change adds none, because the latest run read only useLoading and plain.
        assertEquals(4, runs)
    }
}
