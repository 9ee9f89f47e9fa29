/*
 * Lists the three app screens, each carrying its title text.
 */
package ro.teldanor.minispvpos

enum class ScreenTab(val title: String) {
    Sale("Sale"),
    Reports("Reports"),
    Settings("Settings"),
}
