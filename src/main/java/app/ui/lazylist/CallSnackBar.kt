package app.ui.lazylist

import android.app.Activity
import android.view.Gravity
import androidx.compose.ui.platform.ComposeView
import com.blankj.utilcode.util.a_2
import com.lanrezo.data.models.CallChannel
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import app.support.AppLogger
import app.support.DateFormatter
import util.SizeConverter

object CallSnackBar {

    //建造SnackBar
    private fun showSnackBar(
        activity: Activity,
        view: ComposeView,
        onClose:()->Unit
    ): ka.a_2.a_3 {
        val snackBarBuilder: ka.a_2.a_3 = ka.a_2.c(activity).o(view)
            .m { DateFormatter.attach(it, activity) }
            .r(oa.a_2.CURRENT_ACTIVITY)
            .t(CallWindowKeys.snackBar())
            .j(true)
            .d(false)
            .k(Gravity.TOP, 0, 0)
            .q(true, false)
            .g(la.c_2())

        val topInset = sa.b_2.g(activity)
        // Drag limits are centred on topInset: with dragRange 110dp in px, the bar may move from
        // topInset - 110dp up to topInset + 110dp.
        val dragRange = SizeConverter.dpToPx(110.0f)
        // Offset the bar down by topInset so it starts below that inset rather than under it.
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
            // Only this callback forwards to the caller; onClose runs when it fires.
            b { onClose.invoke() }
            n { view, motionEvent -> }
            c { view, motionEvent -> }
            d { }
        }
    }


    //关闭snackBar
    fun close (){
        MainScope().launch {
            AppLogger.instance().e("CallSnackBar.close()")
            // Dismisses by the same key used in show(), so close() only reaches the bar created
            // with CallWindowKeys.snackBar().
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
        // MainScope() is created fresh on each call, so the view is built and shown on the main
        // thread; the scope is never cancelled here.
        MainScope().launch {
            // Throws a NullPointerException if no current activity is available.
            val ctx=a_2.a()!!
            val xhView= ComposeView(ctx)
            xhView.setContent {
                incomingCallView(
                    channel,
                    onTap,onHangup,onAnswer)
            }

            ///实现小弹窗
            val snackBar=showSnackBar(ctx,xhView,onClose)
            snackBar.u()
            AppLogger.instance().e("inCallComing showing snack bar ")
        }
    }

}
