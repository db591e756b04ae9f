/*
 * Builds card view-model properties whose values come from the model loaded into `delegate` and
 * are kept under a string key through persistLoadingProperty, using caller-supplied serialize and
 * deserialize functions. Each helper reads `delegate` live. Its Loading and Failure states are
 * passed on unchanged, and once it is Loaded the caller's `calc` property is read from the model.
 * The item variants store only the raw values unwrapped from NavigationCardItemVM, then rebuild
 * the items with `toCardItem` in a derived loading property.
 */
package circlet.navigation.cards

import runtime.reactive.IVMBase
import runtime.reactive.LoadingProperty
import runtime.reactive.LoadingValue
import runtime.reactive.PersistedVM
import runtime.reactive.Property
import runtime.reactive.XTrackableLifetimed
import runtime.reactive.flatten
import runtime.reactive.persistLoadingProperty

interface NavigationCardPersistedVM<TScope : NavigationCardScope, TModel : NavigationCardVM<TScope>> :
    NavigationCardVM<TScope>,
    PersistedVM,
    IVMBase {

    /**
     * The source model for every helper below; `calc` runs only after this reports Loaded.
     */
    val delegate : LoadingProperty<TModel>

    fun <T> persistedProperty(key : String,
                              calc : (model : TModel) -> Property<LoadingValue<T>>,
                              serialize : (T) -> String,
                              deserialize : (String) -> T
    ) : LoadingProperty<T> =
        persistLoadingProperty(key, serialize, deserialize) {
            // Wrapping the `calc` result in Loaded gives a loading value inside a loading value,
            // and flatten merges the two into one level for persistence.
            getLive(delegate).let { delegateValue ->
                when (delegateValue) {
                    is LoadingValue.Loaded -> LoadingValue.Loaded(getLive(calc(delegateValue.value)))
                    is LoadingValue.Loading -> LoadingValue.Loading
                    is LoadingValue.Failure -> LoadingValue.Failure(delegateValue.error)
                }
            }.flatten()
        }

    fun <T : Any> persistedItemProperty(key : String,
                                        calc : (model : TModel) -> Property<LoadingValue<NavigationCardItemVM<T>?>>,
                                        serialize : (T?) -> String,
                                        deserialize : (String) -> T?,
                                        toCardItem : (lifetime : XTrackableLifetimed, value : T?) -> NavigationCardItemVM<T>?
    ) : LoadingProperty<NavigationCardItemVM<T>?> {
        // The explicit `T?` type lets a missing item be serialized and persisted as null.
        val item = persistLoadingProperty<T?>(key, serialize, deserialize) {
            getLive(delegate).let { delegateValue ->
                when (delegateValue) {
                    is LoadingValue.Loaded -> LoadingValue.Loaded(getLive(calc(delegateValue.value)))
                    is LoadingValue.Loading -> LoadingValue.Loading
                    is LoadingValue.Failure -> LoadingValue.Failure(delegateValue.error)
                }
            }.flatten().let { innerValue ->
                when (innerValue) {
                    is LoadingValue.Loaded -> LoadingValue.Loaded(innerValue.value?.value)
                    is LoadingValue.Loading -> LoadingValue.Loading
                    is LoadingValue.Failure -> LoadingValue.Failure(innerValue.error)
                }
            }
        }
        // `toCardItem` receives this derived scope as its lifetime, so it builds a fresh item from
        // the persisted value whenever `item` changes.
        return derivedLoading {
            toCardItem(this, getLiveLoaded(item))
        }
    }

    fun <T : Any> persistedItemsProperty(key : String,
                                         calc : (model : TModel) -> Property<LoadingValue<List<NavigationCardItemVM<T>>>>,
                                         serialize : (List<T>) -> String,
                                         deserialize : (String) -> List<T>,
                                         toCardItem : (lifetime : XTrackableLifetimed, value : T) -> NavigationCardItemVM<T>
    ) : LoadingProperty<List<NavigationCardItemVM<T>>> {
        // Only the unwrapped values are stored, so two loaded card items persist as a list of two
        // plain `T`.
        val items = persistLoadingProperty(key, serialize, deserialize) {
            getLive(delegate).let { delegateValue ->
                when (delegateValue) {
                    is LoadingValue.Loaded -> LoadingValue.Loaded(getLive(calc(delegateValue.value)))
                    is LoadingValue.Loading -> LoadingValue.Loading
                    is LoadingValue.Failure -> LoadingValue.Failure(delegateValue.error)
                }
            }.flatten().let { innerValue ->
                when (innerValue) {
                    is LoadingValue.Loaded -> LoadingValue.Loaded(innerValue.value.map { it.value })
                    is LoadingValue.Loading -> LoadingValue.Loading
                    is LoadingValue.Failure -> LoadingValue.Failure(innerValue.error)
                }
            }
        }
        return derivedLoading {
            // `map` keeps the persisted order and count, building one card item per stored value.
            getLiveLoaded(items).map {
                toCardItem(this, it)
            }
        }
    }
}
