/*
 * Shows one section of the questionnaire screen: setModel sets the title, with a pencil icon when
 * editing is allowed, and rebuilds the container from the model's widgets, choosing a view by
 * widget class. loadWidgets separately sends a getEditWidgets request for an edit type, with a
 * BiographyEditCallback wrapped in a CallbackDispatcher as its success callback. That callback
 * posts navigation to the edit screen, using this view to find its fragment, so the view must
 * still be attached when the response arrives.
 */
package app.welsarix.ui

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import app.attach.AppUtils as AppSession
import app.attach.DenyActionListener
import app.chat.callbacks.CallbackDispatcher
import app.contacts.MultiClickListener
import app.upload.RequestParams
import app.attach.AppUtils
import com.alladex.app.cyrinex.R
import com.bumptech.glide.e_2
import com.alladex.app.cyrinex.models.LabelModel
import com.alladex.app.cyrinex.models.LinkModel
import com.alladex.app.cyrinex.models.user.welsarix.WelsarixSectionModel
import com.alladex.app.cyrinex.views.base.ButtonView
import com.alladex.app.cyrinex.views.index.MainPageTitleView

/**
 * 问卷章节视图类
 * 用于显示问卷的某个章节内容，包括标题和编辑组件
 * @param context 应用上下文
 */
class WelsarixSectionView(context: Context) : LinearLayout(context) {
    
    /**
     * 标题视图
     * 显示章节标题，需要编辑时同时显示编辑图标
     */
    val titleView: MainPageTitleView
    
    /**
     * 编辑组件容器
     * 存放该章节包含的所有组件视图
     */
    val container: LinearLayout
    
    init {
        LayoutInflater.from(context).inflate(R.layout.welsarix_section_view, this, true)
        titleView = findViewById(R.id.titleView_welsarix_section_title_view)
        container = findViewById(R.id.linearLayout_welsarix_section_container)
    }

    /**
     * 加载编辑组件
     * 从服务器获取该章节的所有可编辑组件数据
     * @param type 编辑类型
     */
    fun loadWidgets(type: Int) {
        // The callback keeps this view, which ShowDatingEditRunnable later uses to find the
        // fragment to navigate from.
        val callback = BiographyEditCallback(this, type)
        val params = RequestParams().apply {
            // The edit type goes to the server under parameter S.
            add("S", type)
        }
        val request = e_2.L(e_2.t("api/welsarix"), "getEditWidgets", params)
        request.successCallback = CallbackDispatcher(11, callback)
        request.execute()
    }
    
    /**
     * 设置模型数据
     * 根据模型内容更新视图显示，包括标题和各个组件
     * @param model 问卷章节模型，包含章节标题和组件
     */
    fun setModel(model: WelsarixSectionModel) {
        // Editable sections get the pencil icon with a DenyActionListener bound to this view and
        // the model; other sections get a plain title.
        if(model.needEdit)
            titleView.setTitleWithIcon(model.title, AppUtils.getDrawable(R.drawable.pencil_icon),
                DenyActionListener(this, 20, model))
        else titleView.setTitle(model.title)
        // The container is cleared first, so calling setModel again replaces the widget views
        // instead of adding to them.
        container.removeAllViews()
        for (addressModel in model.widgets){
            // Null entries in the widget list are skipped.
            if(addressModel == null)
                continue
            if(addressModel is LinkModel){
                // A null link text becomes an empty label.
                val button = ButtonView(context,
                    R.drawable.myip_staff_icon, addressModel.getText().orEmpty(), 0).apply {
                    applyIconTint(R.color.gray_4e5954, false)
                }
                container.addView(button)
                // The click listener gets this view and the whole section model, not the link
                // entry.
                button.setOnClickListener(MultiClickListener(this, 3, model))
            } else if(addressModel is LabelModel) {
                // Label entries become a horizontal row on a rounded background: a 56dp square
                // icon with 10dp padding, then the text.
                container.addView(LinearLayout(context).apply {
                    orientation = LinearLayout.HORIZONTAL
                    background = AppUtils.getDrawable(R.drawable.rounded_rectange_button_background)
                    addView(AppCompatImageView(context).apply {
                        setImageDrawable(addressModel.getStandardIcon())
                        val padding = AppSession.dpToPxInt(10)
                        setPadding(padding, padding, padding, padding)
                        LinearLayout.LayoutParams(AppSession.dpToPxInt(56), AppSession.dpToPxInt(56)).apply {
                            layoutParams = this
                        }
                    })
                    addView(TextView(context).apply {
                        text = addressModel.getText()
                        setPadding(0, AppSession.dpToPxInt(5), AppSession.dpToPxInt(10),
                            AppSession.dpToPxInt(10))
                        // getDimension returns pixels, so the unit is PX to avoid scaling the size
                        // a second time.
                        setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            AppUtils.getDimension(R.dimen.file_preview_text_size))
                    })
                })
            } else addressModel.display(context)?.let { container.addView(it) }
        }
    }
}
