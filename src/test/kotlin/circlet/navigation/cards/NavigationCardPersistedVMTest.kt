/*
 * Checks that NavigationCardPersistedVM properties persist loaded values as strings in a map and
 * restore them. A Card built on a loaded model writes each property through its encoder into the
 * map. A later Card sharing that map but built on a still-loading delegate decodes and shows the
 * stored values. Once the delegate loads, the live value replaces the stored one, and a failure
 * passes through as is.
 */
package circlet.navigation.cards

import runtime.reactive.LoadingProperty
import runtime.reactive.LoadingValue
import runtime.reactive.MutableProperty
import runtime.reactive.Property
import kotlin.test.Test
import kotlin.test.assertEquals

private object Scope : NavigationCardScope

/**
 * Every property defaults to Loading, so each test supplies only the ones it checks.
 */
private class Model(val count : Property<LoadingValue<Int>> = MutableProperty(LoadingValue.Loading),
                    val item : Property<LoadingValue<Item?>> = MutableProperty(LoadingValue.Loading),
                    val items : Property<LoadingValue<List<Item>>> = MutableProperty(LoadingValue.Loading)
) : NavigationCardVM<Scope>

private data class Item(override val value : String) : NavigationCardItemVM<String>

private class Card(override val delegate : LoadingProperty<Model>, override val persistence : MutableMap<String, String>) :
    NavigationCardPersistedVM<Scope, Model> {
    val count = persistedProperty("count", { it.count }, Int::toString, String::toInt)
    /**
     * A null item is stored as an empty string, and an empty string is read back as null, so
     * Loaded(null) survives the round trip.
     */
    val item = persistedItemProperty("item", { it.item }, { it ?: "" }, { it.ifEmpty { null } }) { _, v -> v?.let(::Item) }
    /**
     * The list is stored comma-joined and split on commas when read, so a value that itself
     * contains a comma would not round-trip.
     */
    val items = persistedItemsProperty("items", { it.items }, { it.joinToString(",") }, { it.split(",") }) { _, v -> Item(v) }
}

class NavigationCardPersistedVMTest {
    private fun loaded(model : Model) = MutableProperty<LoadingValue<Model>>(LoadingValue.Loaded(model))

    @Test
    fun persistedProperty() {
        val store = mutableMapOf<String, String>()
        val delegate = MutableProperty<LoadingValue<Model>>(LoadingValue.Loading)
        // With an empty store and a loading delegate, there is nothing to restore, so the value is
        // Loading.
        assertEquals(LoadingValue.Loading, Card(delegate, store).count.value)
        // This Card is built only for its side effect: its loaded model writes "1" under "count"
        // into the shared store.
        Card(loaded(Model(count = MutableProperty(LoadingValue.Loaded(1)))), store)
        val card = Card(delegate, store)
        // The new card's delegate is still loading, so the value comes from the stored "1".
        assertEquals(LoadingValue.Loaded(1), card.count.value)
        delegate.value = LoadingValue.Loaded(Model(count = MutableProperty(LoadingValue.Loaded(2))))
        assertEquals(LoadingValue.Loaded(2), card.count.value)
        assertEquals("2", store["count"])
        val error = IllegalStateException("no model")
        // A failed delegate is reported as that failure, not replaced by the stored "2".
        delegate.value = LoadingValue.Failure(error)
        assertEquals(LoadingValue.Failure(error), card.count.value)
    }

    @Test
    fun persistedItemPropertyAndItemsProperty() {
        val store = mutableMapOf<String, String>()
        // This first card stores "a" for item and the joined "c,b" for items.
        Card(loaded(Model(item = MutableProperty(LoadingValue.Loaded(Item("a"))),
                          items = MutableProperty(LoadingValue.Loaded(listOf(Item("c"), Item("b")))))), store)
        val delegate = MutableProperty<LoadingValue<Model>>(LoadingValue.Loading)
        val card = Card(delegate, store)
        assertEquals(LoadingValue.Loaded(Item("a")), card.item.value)
        // Restoring from "c,b" keeps the stored order.
        assertEquals(LoadingValue.Loaded(listOf(Item("c"), Item("b"))), card.items.value)
        delegate.value = LoadingValue.Loaded(Model(item = MutableProperty(LoadingValue.Loaded(null))))
        assertEquals(LoadingValue.Loaded(null), card.item.value)
        assertEquals("", store["item"])
    }
}
