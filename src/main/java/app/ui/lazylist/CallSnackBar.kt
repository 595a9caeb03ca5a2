/*
 * Shows an incoming-call panel in a floating window over the current top activity. show runs on
 * the main thread: it builds a ComposeView holding InComingCallView, passes it to showSnackBar for
 * configuration, then calls u on the result. close passes the same tag from CallWindowKeys to
 * ka.a_2.b, so show and close must keep using that one key.
 */
package app.ui.lazylist

import android.app.Activity
import android.view.Gravity
import androidx.compose.ui.platform.ComposeView
import com.blankj.utilcode.util.ActivityUtils
import com.lanrezo.data.models.CallChannel
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import app.support.AppLogger
import android.view.View
import app.window.animation.DefaultSideAnimatorFactory
import androidx.activity.ComponentActivity
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.lifecycle.setViewTreeViewModelStoreOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner
import app.support.dpToPx

// Tag of the incoming-call floating window.
object CallWindowKeys {
    fun snackBar() = "callSnackBar"
}

// A ComposeView in a floating window needs the activity's lifecycle, view model and saved-state owners.
private fun attach(view: View, activity: Activity) {
    // Views hosted by anything other than a ComponentActivity get no owners, and setup continues
    // without them.
    val owner = activity as? ComponentActivity ?: return
    view.setViewTreeLifecycleOwner(owner)
    view.setViewTreeViewModelStoreOwner(owner)
    view.setViewTreeSavedStateRegistryOwner(owner)
}

object CallSnackBar {

    //建造SnackBar
    private fun showSnackBar(
        activity: Activity,
        view: ComposeView,
        onClose:()->Unit
    ): ka.a_2.a_3 {
        // The tag set here is the same string that close passes, which links the two calls.
        val snackBarBuilder: ka.a_2.a_3 = ka.a_2.c(activity).o(view)
            .m { attach(it, activity) }
            .r(oa.a_2.CURRENT_ACTIVITY)
            .t(CallWindowKeys.snackBar())
            .j(true)
            .d(false)
            .k(Gravity.TOP, 0, 0)
            .q(true, false)
            .g(DefaultSideAnimatorFactory())

        val topInset = sa.b_2.g(activity)
        // The drag bounds below are centred on topInset. For example, topInset 80 px and dragRange
        // 330 px give a top of -250 and a bottom of 410.
        val dragRange = dpToPx(110.0f)
        snackBarBuilder.p(0, topInset)
        snackBarBuilder.s(oa.b_2.RESULT_HALF_RECOVER)
        snackBarBuilder.l(true)
        //限制上下拖动范围
        snackBarBuilder.i(top = -dragRange + topInset, bottom = dragRange + topInset)

        //callbacks
        return snackBarBuilder.e {
            a { _, _, _ -> }
            m { }
            l { }
            // onClose is wired only to this b callback. Every other callback is an empty lambda.
            b { onClose.invoke() }
            n { view, motionEvent -> }
            c { view, motionEvent -> }
            d { }
        }
    }


    //关闭snackBar
    fun close (){
        // Each call creates a new MainScope that is never cancelled, and the block runs on the
        // main dispatcher.
        MainScope().launch {
            AppLogger.error("CallSnackBar.close()")
            ka.a_2.b(CallWindowKeys.snackBar())
        }
    }

    //展示snackBar
    fun show(
        channel: CallChannel,
        onClose:()->Unit,
        onTap: () -> Unit,
        onHangup: () -> Unit,
        onAnswer: (Boolean) -> Unit){
        MainScope().launch {
            // The !! throws a NullPointerException inside the coroutine if no activity is on top.
            val ctx=ActivityUtils.getTopActivity()!!
            val incomingCallView= ComposeView(ctx)
            incomingCallView.setContent {
                InComingCallView(
                    channel,
                    onTap,onHangup,onAnswer)
            }

            ///实现小弹窗
            val snackBar=showSnackBar(ctx,incomingCallView,onClose)
            snackBar.u()
            AppLogger.error("inCallComing showing snack bar ")
        }
    }

}
