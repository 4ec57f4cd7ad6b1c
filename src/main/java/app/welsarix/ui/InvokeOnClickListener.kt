/*
 * A click listener that runs the given no-argument action on each click; every mode value, 0, 1 or
 * any other, runs it the same way, and the clicked view is ignored.
 */
package app.welsarix.ui

import android.view.View

/**
 * 调用点击监听器类
 * 在点击事件中调用指定的方法
 * @param onClickAction 无参数的动作，在点击时被调用
 */
class InvokeOnClickListener(
    private val onClickAction: Function0<*>,
    private val mode: Int
) : View.OnClickListener {
    
    override fun onClick(view: View?) {
        when(mode){
            0 -> onClickAction.invoke()
            1 -> onClickAction.invoke()
            else -> onClickAction.invoke()
        }
    }
}
