package rankpage

import app.route.Navigator

/**
 * The ranking page's back action: it only navigates home.
 */
object RankBackAction :() -> Unit {
    override fun invoke() = Navigator.navigateHome()
}
