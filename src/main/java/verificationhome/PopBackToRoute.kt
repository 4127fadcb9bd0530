package verificationhome

import androidx.navigation.NavHostController

/**
 * Goes back to the screen of route; when it is not on the back stack, onNotFound runs instead.
 */
fun popBackToRoute(navController: NavHostController, route: String, onNotFound: () -> Unit) {
    if (!navController.popBackStack(route, false)) {
        onNotFound()
    }
}
