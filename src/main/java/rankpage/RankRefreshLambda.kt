package rankpage

import app.route.Navigator

/**
 * Refresh action that only navigates home, taking no other action.
 */
object RankRefreshLambda :() -> Unit {
    override fun invoke() = Navigator.navigateHome()
}
