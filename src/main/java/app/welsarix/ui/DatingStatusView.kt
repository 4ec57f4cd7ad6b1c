/*
 * A button-only row that shows a dating status: init inflates the layout and styles the button
 * once, and setModel can be called repeatedly to swap its text.
 */
package app.welsarix.ui

import android.content.Context
import android.view.LayoutInflater
import android.widget.LinearLayout
import app.attach.AppUtils
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.models.user.welsarix.WelsarixDatingEditModel
import com.alladex.app.cyrinex.views.base.ButtonView

/**
 * 约会状态视图类
 * 用于显示用户的约会状态（已请求、已屏蔽、已启用、已禁用）
 * @param context 应用上下文
 */
class DatingStatusView(context: Context) : LinearLayout(context){
    
    /**
     * 状态按钮视图
     * 显示当前约会状态的按钮
     */
    val button: ButtonView
    
    init {
        LayoutInflater.from(context).inflate(R.layout.dating_status_view, this, true)
        button = findViewById(R.id.button_dating_status_button)
        button.resetLayout()
        button.setDefaultIcon()
        button.applyIconTint(R.color.colorBlue, false)
    }
    
    /**
     * 设置约会状态模型
     * 根据模型数据更新按钮文本显示对应的状态
     * @param model 约会编辑模型，包含约会状态信息
     */
    fun setModel(model: WelsarixDatingEditModel) {
        // The first match wins: requested, then banned, then value 1 as enabled, else disabled;
        // e.g. with datingRequested and datingBanned both true the requested text shows, and with
        // value 0 and both false the disabled text shows.
        val resourceId = if (model.datingRequested) R.string.dating_requested
        else if (model.datingBanned) R.string.dating_banned_status
        else if(model.value == 1) R.string.dating_enabled
        else R.string.dating_disabled
        button.setText(AppUtils.getString(resourceId))
    }
}
