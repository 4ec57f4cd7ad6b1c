/*
 * A percentage bar with a caption that hides itself once complete: init fixes the bar's max at
 * 100, and setModel either updates the bar and caption or hides the container.
 */
package app.welsarix.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import app.attach.AppUtils
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.models.user.welsarix.ProgressWelsarixModel

/**
 * 问卷进度视图类
 * 用于显示用户问卷填写的完成进度
 * @param context 应用上下文
 */
class WelsarixProgressView(context: Context) : LinearLayout(context) {
    
    /**
     * 进度条视图
     * 显示问卷完成百分比
     */
    val progressBar: ProgressBar
    
    /**
     * 内容容器
     * 包含进度条和进度文本的布局容器
     */
    val container: LinearLayout
    
    /**
     * 进度文本视图
     * 显示文本形式的进度信息（如完成百分比）
     */
    val progressText: TextView
    
    init {
        LayoutInflater.from(context).inflate(R.layout.welsarix_progress_view, this, true)
        progressBar = findViewById(R.id.progressBar_welsarix_progress_progress)
        // Model progress values are read as percentages of this maximum.
        progressBar.max = 100
        container = findViewById(R.id.linearLayout_welsarix_progress_container)
        progressText = findViewById(R.id.textView_welsarix_progress_text)
    }

    /**
     * 设置进度模型
     * 根据模型内容更新进度条和进度文本显示，进度达到100时隐藏
     * @param model 问卷进度模型，包含当前进度百分比信息
     */
    fun setModel(model: ProgressWelsarixModel) {
        // Visibility is reset to visible on each call, so a view hidden at 100 shows again if a
        // later model reports less.
        var visibility = View.VISIBLE
        // At 100 or above, the caption and bar keep their previous values; e.g. progress 40 sets
        // the bar to 40 of 100 and formats 40 into the caption, while 100 only hides the
        // container.
        if(model.progress < 100){
            val text = AppUtils.getFormattedString(R.string.welsarix_progress_text, model.progress)
            progressText.text = text
            progressBar.progress = model.progress
        } else visibility = View.GONE
        container.visibility = visibility
    }
}
