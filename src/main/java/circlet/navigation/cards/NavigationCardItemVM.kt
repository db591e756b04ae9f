package circlet.navigation.cards

/** View model of one item on a navigation card, built for its value. */
interface NavigationCardItemVM<T> {
    val value : T
}
