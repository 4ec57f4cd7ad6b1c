/*
 * Receives the seven results of the edit-widgets request and hands them, with the owning section
 * view and edit type, to a ShowDatingEditRunnable posted to the main thread, which does the
 * navigation.
 */
package app.welsarix.ui

import com.alladex.app.cyrinex.models.files.PreviewPictureModel
import com.alladex.app.cyrinex.models.user.welsarix.WelsarixDatingEditModel
import com.alladex.app.cyrinex.models.user.welsarix.biography.BiographyListModel
import app.attach.AppUtils
import kotlin.jvm.internal.Lambda

import java.util.ArrayList

/**
 * 履历编辑回调类
 * 处理编辑组件请求的成功响应，在主线程中执行导航到编辑页面
 * @param owner 拥有该回调的父容器视图
 * @param type 编辑类型
 */
class BiographyEditCallback(
    private val owner: WelsarixSectionView,
    private val type: Int
) : Lambda<Unit>(7), Function7<ArrayList<*>, BiographyListModel, ArrayList<*>,
        ArrayList<*>, PreviewPictureModel, Int, WelsarixDatingEditModel, Unit> {
    
    override fun invoke(
        biographyWidgets: ArrayList<*>,
        biographyList: BiographyListModel,
        widgets: ArrayList<*>,
        widgetsAccesses: ArrayList<*>,
        avatarWidget: PreviewPictureModel,
        photoId : Int,
        datingEdit: WelsarixDatingEditModel
    ){
        // The runnable is posted rather than run here because navigation works on views and must
        // happen on the main thread; the runnable takes datingEdit before photoId, the reverse of
        // invoke's order.
        AppUtils.postToMainThread(ShowDatingEditRunnable(
            owner, type, biographyWidgets, biographyList, widgets,
            widgetsAccesses, avatarWidget, datingEdit, photoId))
    }
}
