/*
 * A Runnable that navigates from the fragment holding the given section view to the dating edit
 * destination, packing the edit type and all fetched edit data into the arguments bundle.
 */
package app.welsarix.ui

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.findFragment
import androidx.navigation.fragment.findNavController
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.models.files.PreviewPictureModel
import com.alladex.app.cyrinex.models.user.welsarix.WelsarixDatingEditModel
import com.alladex.app.cyrinex.models.user.welsarix.biography.BiographyListModel

import java.util.ArrayList

/**
 * 显示编辑页面的Runnable类
 * 执行导航到编辑页面的操作
 * 将从服务器获取的编辑相关数据传递给编辑页面
 * @param owner 拥有该Runnable的父容器视图
 * @param type 编辑类型
 * @param biographyWidgets 履历编辑组件列表
 * @param biographyList 履历列表模型
 * @param widgets 通用编辑组件列表
 * @param widgetsAccesses 组件访问权限列表
 * @param avatarWidget 头像编辑组件
 * @param datingEdit 约会编辑模型
 * @param photoId 照片ID
 */
class ShowDatingEditRunnable(
    private val owner: WelsarixSectionView,
    private val type: Int,
    private val biographyWidgets: ArrayList<*>,
    private val biographyList: BiographyListModel,
    private val widgets: ArrayList<*>,
    private val widgetsAccesses: ArrayList<*>,
    private val avatarWidget: PreviewPictureModel,
    private val datingEdit: WelsarixDatingEditModel,
    private val photoId: Int
) : Runnable {
    override fun run() {
        // findFragment throws IllegalStateException if owner is not inside a fragment's view, so
        // this must run while the view is attached; bundleOf throws IllegalArgumentException for
        // values a Bundle cannot hold, and these keys must match the ones the destination reads;
        // null nav options means default navigation.
        owner.findFragment<Fragment>().findNavController().navigate(R.id.datingEditFragment,
            bundleOf("type" to type, "biography_widgets" to biographyWidgets,
                "list" to biographyList, "widgets" to widgets,
                "widgets_accesses" to widgetsAccesses, "avatar_widget" to avatarWidget,
                "dating_edit" to datingEdit, "photo_id" to photoId), null)
    }
}
