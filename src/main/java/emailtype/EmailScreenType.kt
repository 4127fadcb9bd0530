package emailtype

import mobi.valremex.R

/**
 * What an e-mail confirmation screen waits for, with its title.
 */
enum class EmailScreenType(val title: Int) {
    CHANGE_EMAIL(R.string.new_email_address),
}
