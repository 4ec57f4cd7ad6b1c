/*
 * Builds an editing form from models passed in the fragment arguments: biography widgets, a
 * biography list, an optional avatar preview and a list of widgets, each paired by index with an
 * optional access-settings model. Every model renders its own view, and the fragment stacks these
 * views in a vertical container. Access controls are either laid over a widget in a frame or
 * embedded at the end of a text input. While the views are built, indexByName records which widget
 * index each named text, list or date field came from. Photo picking goes through a lazily built
 * AttachPicker, whose activity results return through pickerLauncher to onActivityResult. Event 49
 * from ListenerRegistry sends a photoDelete API request, and collectParams walks the finished view
 * tree to gather name–value pairs.
 */
package com.alladex.app.cyrinex.ui.welsarix.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import app.welsarix.tasks.WelsarixEditClickListener
import welsarix.FieldFocusCallback
import app.welsarix.tasks.WelsarixMessageHandler as PhotoDeleteCallback
import app.welsarix.tasks.PictureResultHandler
import androidx.fragment.app.setFragmentResultListener
import app.contracts.StartActivityContract
import com.bumptech.glide.e_2
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.classes.api.ApiRequest
import com.alladex.app.cyrinex.models.TextInputModel
import com.alladex.app.cyrinex.models.acl.ACLSettingsModel
import com.alladex.app.cyrinex.models.base.BaseModel
import com.alladex.app.cyrinex.models.files.PreviewPictureModel
import com.alladex.app.cyrinex.models.files.attach.AttachModel
import com.alladex.app.cyrinex.models.user.welsarix.WelsarixDatingEditModel
import com.alladex.app.cyrinex.models.user.welsarix.biography.BiographyListModel
import com.alladex.app.cyrinex.views.acl.ACLSettingsView
import com.alladex.app.cyrinex.views.base.ButtonView
import com.alladex.app.cyrinex.views.base.DatePicker
import com.alladex.app.cyrinex.views.base.DropDownView
import com.alladex.app.cyrinex.views.base.TextInputView
import com.alladex.app.cyrinex.views.user.welsarix.AvatarEditView
import app.attach.AppUtils
import app.attach.AttachPicker
import app.attach.EventListener
import app.attach.ListenerRegistry
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection
import app.widgets.ListItemView
import logging.Logger2
import app.upload.RequestParams
import app.responses.ResponseHandler
import app.dispatch2.ActionRunnable
import app.chat.ui.PullToRefreshFragment
import app.chat.ui.TextareaDeferredAction
import app.chat.format.CitySelectorView
import upload.UploadListener

class WelsarixEditFragment : PullToRefreshFragment(), UploadListener, EventListener {

    /**
     * View references are cleared in onDestroyView; the model fields below outlive the view, so a
     * recreated view is rebuilt from them.
     */
    @JvmField
    var avatarView: AvatarEditView? = null
    @JvmField
    var scrollView: NestedScrollView? = null
    @JvmField
    var container: LinearLayout? = null
    /**
     * widgetAccesses must have at least as many entries as this list, because onCreateView reads
     * both at the same index.
     */
    @JvmField
    var widgets: ArrayList<BaseModel>? = null
    @JvmField
    var widgetAccesses: ArrayList<ACLSettingsModel?>? = null
    @JvmField
    var biographyWidgets: ArrayList<BaseModel>? = null
    @JvmField
    var biographyList: BiographyListModel? = null
    @JvmField
    var avatarWidget: PreviewPictureModel? = null
    /**
     * Maps a field name to its index in widgets. A repeated name keeps the last index, and entries
     * are not cleared when the view is destroyed.
     */
    @JvmField
    val indexByName = LinkedHashMap<String, Int>()
    /**
     * This is created on first use by getAttachHelper and reused after that.
     */
    @JvmField
    var attachHelper: AttachPicker? = null
    @JvmField
    var type = 0
    @JvmField
    var photoId = 0
    /**
     * The launcher is registered while the fragment is being constructed, as
     * registerForActivityResult requires, and it unpacks each result into onActivityResult.
     */
    @JvmField
    val pickerLauncher = registerForActivityResult(StartActivityContract()) {
        onActivityResult(it.requestCode, it.resultCode, it.data)
    }

    /** The avatar editor under the name the avatar tasks use. */
    val avatarEditView: AvatarEditView? get() = avatarView

    /** A photo is set (photo_id > 0): the chooser then offers to delete it too. */
    val existingCount: Int get() = photoId

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // The form needs its activity: the photo picker is built on it.
        requireActivity()
        // Arguments are only read when they were set
        if (arguments != null) {
            // Missing keys fall back to type 0 and photo_id 0, and missing lists stay null, so
            // onCreateView simply skips those sections.
            type = requireArguments().getInt("type", 0)
            biographyWidgets = requireArguments().getParcelableArrayList("biography_widgets")
            biographyList = requireArguments().getParcelable("list")
            widgets = requireArguments().getParcelableArrayList("widgets")
            widgetAccesses = requireArguments().getParcelableArrayList("widgets_accesses")
            avatarWidget = requireArguments().getParcelable("avatar_widget")
            val datingEditModel: WelsarixDatingEditModel? = requireArguments().getParcelable("dating_edit")
            photoId = requireArguments().getInt("photo_id", 0)
        }
        // With type 1 the picker is built up front rather than on the first pick or error.
        if (type == 1) {
            getAttachHelper()
        }
        // This registration is paired with unregisterKey in onDestroy, so the fragment receives
        // event 49 for its whole lifetime and not just while its view exists.
        ListenerRegistry.addListener(this, 49)
        // The pickers answer with the "upload" result (list, code).
        setFragmentResultListener("upload", PictureResultHandler(this))
    }

    /**
     * Sections are added in a fixed order: biography widgets, then the biography list, then the
     * widgets, with the reset and save buttons wired last.
     */
    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_welsarix_edit, group, false)
        view.also { scrollView = it.findViewById(R.id.scroll_view) }
        view.also { avatarView = it.findViewById(R.id.avatar_edit_view) }
        val avatar = avatarWidget
        if (avatar != null) {
            avatarView?.setAvatar(avatar)
            // The avatar click goes through TextareaDeferredAction with code 25, bound to this
            // fragment.
            avatarView?.setOnClick(TextareaDeferredAction(25, this))
            avatarView?.visibility = View.VISIBLE
        } else {
            avatarView?.visibility = View.GONE
        }
        view.also { this.container = it.findViewById(R.id.container) }
        biographyWidgets?.let {
            for (baseModel in it) {
                // A model whose display returns null adds nothing to the form.
                val displayView = baseModel.display(requireContext())
                if (displayView != null) {
                    container?.let {
                        val layoutParams = LinearLayout.LayoutParams(-1, -2)
                        layoutParams.setMargins(
                            AppUtils.dpToPxInt(12),
                            0,
                            AppUtils.dpToPxInt(12),
                            0
                        )
                        it.addView(displayView, layoutParams)
                    }
                }
            }
        }
        biographyList?.let {
            container?.let { container ->
                val displayView = it.display(requireContext())
                val layoutParams = LinearLayout.LayoutParams(-1, -2)
                layoutParams.setMargins(
                    AppUtils.dpToPxInt(12),
                    0,
                    AppUtils.dpToPxInt(12),
                    0
                )
                container.addView(displayView, layoutParams)
            }
        }
        widgets?.let { widgetList ->
            val count = widgetList.size
            var i = 0
            while (i < count) {
                // This throws if widgetAccesses is null or shorter than widgets.
                val access = widgetAccesses!![i]
                // A widget that has an access model and is not a TextInputModel gets a frame with
                // the access view laid over it. A text input with an access model goes to the else
                // branch instead, where the access view becomes its end widget.
                if (access != null && widgetList[i] !is TextInputModel) {
                    // The access switch is laid over the widget inside a shared frame
                    val frameLayout = FrameLayout(requireContext())
                    val layoutParams = LinearLayout.LayoutParams(-1, -2)
                    layoutParams.setMargins(0, 0, 0, AppUtils.dpToPxInt(8))
                    frameLayout.setLayoutParams(layoutParams)
                    val displayView = widgetList[i].display(requireContext())
                    var isTextInput = false
                    var isDatePicker = false
                    var hasMargins = false
                    if (displayView != null) {
                        // Only text, list-item and date views are recorded in indexByName;
                        // drop-downs and city selectors are not.
                        if (displayView is TextInputView) {
                            indexByName[displayView.name] = i
                            isTextInput = true
                        } else if (displayView is ListItemView) {
                            indexByName[displayView.name] = i
                        } else if (displayView is DatePicker) {
                            indexByName[displayView.name] = i
                            isDatePicker = true
                        }
                        // These view types sit edge to edge in the frame. For them, the access
                        // view is inset 12dp from the right and the frame gets no side margins;
                        // any other view gets 12dp side margins on the frame.
                        if (displayView is DropDownView || displayView is ListItemView || displayView is TextInputView || displayView is DatePicker) {
                            hasMargins = true
                        } else if (displayView is CitySelectorView) {
                            displayView.onFieldFocus = FieldFocusCallback.IN_FRAME
                            hasMargins = true
                        }
                        val layoutParams2 = FrameLayout.LayoutParams(-1, -2)
                        layoutParams2.setMargins(
                            0,
                            AppUtils.dpToPxInt(12),
                            0,
                            AppUtils.dpToPxInt(4)
                        )
                        frameLayout.addView(displayView, layoutParams2)
                    }
                    // This value is non-null because of the access check that chose this branch.
                    val accessModel = widgetAccesses!![i]!!
                    // fragmentMode is set before display so that the rendered access view is built
                    // with it.
                    accessModel.fragmentMode = true
                    val accessView = accessModel.display(requireContext())
                    val layoutParams3 = FrameLayout.LayoutParams(-2, -2)
                    // Text inputs and other widgets use different gravities, so the access view
                    // sits in a different corner of the frame.
                    val gravity = if (isTextInput) 8388693 else 8388661
                    layoutParams3.gravity = gravity
                    if (hasMargins) {
                        // Only date pickers push the access view 8dp down.
                        val topMargin = if (isDatePicker) AppUtils.dpToPxInt(8) else 0
                        layoutParams3.setMargins(
                            0,
                            topMargin,
                            AppUtils.dpToPxInt(12),
                            0
                        )
                    }
                    accessView.layoutParams = layoutParams3
                    frameLayout.addView(accessView)
                    container?.let {
                        val layoutParams4 = LinearLayout.LayoutParams(-1, -2)
                        if (!hasMargins) {
                            layoutParams4.setMargins(AppUtils.dpToPxInt(12), 0, AppUtils.dpToPxInt(12), 0)
                        }
                        it.addView(frameLayout, layoutParams4)
                    }
                } else {
                    val widgetView = widgetList[i].display(requireContext())
                    if (widgetView != null) {
                        // A text input with an access model gets the access view at its end, in
                        // place of a separate frame.
                        if (widgetAccesses!![i] != null && widgetView is TextInputView) {
                            val accessModel = widgetAccesses!![i]!!
                            accessModel.fragmentMode = true
                            widgetView.setEndWidget(accessModel.display(requireContext()))
                        }
                        container?.let {
                            val layoutParams5 = LinearLayout.LayoutParams(-1, -2)
                            // Drop-downs, city selectors, list items and text inputs get no side
                            // margin; every other view gets 12dp on each side.
                            val sideMargin = if (widgetView !is DropDownView && widgetView !is CitySelectorView && widgetView !is ListItemView && widgetView !is TextInputView) AppUtils.dpToPxInt(12) else 0
                            if (widgetView is CitySelectorView) {
                                // A standalone city selector is marked STANDALONE, whereas one
                                // inside an access frame gets IN_FRAME.
                                widgetView.onFieldFocus = FieldFocusCallback.STANDALONE
                            }
                            if (widgetView is TextInputView) {
                                indexByName[widgetView.name] = i
                            } else if (widgetView is ListItemView) {
                                indexByName[widgetView.name] = i
                            } else if (widgetView is DatePicker) {
                                indexByName[widgetView.name] = i
                            }
                            // The last widget gets a 20dp bottom margin instead of 4dp. For
                            // example, with 3 widgets only i = 2 gets 20dp.
                            if (i == widgetList.size - 1) {
                                layoutParams5.setMargins(sideMargin, AppUtils.dpToPxInt(12), sideMargin, AppUtils.dpToPxInt(20))
                            } else {
                                layoutParams5.setMargins(sideMargin, AppUtils.dpToPxInt(12), sideMargin, AppUtils.dpToPxInt(4))
                            }
                            it.addView(widgetView, layoutParams5)
                        }
                    }
                }
                i++
            }
        }
        val buttonView = view.findViewById<ButtonView>(R.id.reset_button)
        buttonView.applyIconTint(2131099746, false)
        // Reset and save share one listener class, told apart by code 0 for reset and 1 for save.
        buttonView.setOnClickListener(WelsarixEditClickListener(this, 0))
        val saveButton = view.findViewById<ButtonView>(R.id.save_button)
        saveButton.applyIconTint(2131099747, false)
        saveButton.setOnClickListener(WelsarixEditClickListener(this, 1))
        return view
    }

    /**
     * Dropping the view references keeps the destroyed hierarchy from being held while the
     * fragment itself lives on.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        container = null
        avatarView = null
        scrollView = null
    }

    override fun onDestroy() {
        // This unregisters key 49 before super runs, undoing the registration made in onCreate.
        ListenerRegistry.unregisterKey(this, 49)
        super.onDestroy()
    }

    override fun reloadContent() {}

    override fun onResume() {
        super.onResume()
        // The refresh layout is held weakly, so if it is gone this call does nothing; otherwise
        // the direction is reapplied on every resume.
        refreshLayoutRef.get()?.setDirection(SwipyRefreshLayoutDirection.TOP)
    }

    override fun getScrollableView(): View? {
        return scrollView
    }

    /**
     * The picker needs an attached activity, because requireActivity throws otherwise. Reading the
     * field into a local gives a non-null value to return, and the throw fires only if the field
     * is cleared between the two reads.
     */
    fun getAttachHelper(): AttachPicker {
        if (attachHelper == null) {
            attachHelper = AttachPicker(requireActivity(), this, 1, 2131362622)
        }
        val helper = attachHelper
        if (helper == null) {
            throw AssertionError("Set to null by another thread")
        }
        return helper
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Permission results that arrive before any picker exists are dropped.
        attachHelper?.onPermissionResult(requestCode, permissions, grantResults)
    }

    override fun onEvent(eventId: Int, vararg args: Any?) {
        // Acts only while the fragment is added and activity is present. activity must be the app's current callback, or
        // the pending one when no current callback exists.
        if (eventId == 49 && isAdded && activity != null) {
            if (activity == SpacesChatsApp.instance!!.getCurrentCallback() || SpacesChatsApp.instance!!.getCurrentCallback() == null && activity == SpacesChatsApp.instance!!.getPendingCallback()) {
                // The response goes to ResponseHandler with code 10, wrapping a
                // PhotoDeleteCallback with code 0 on this fragment.
                val callback = PhotoDeleteCallback(this, 0)
                val params = RequestParams()
                Logger2.putParam(SpacesChatsApp.instance, params, "CK")
                val errorMessageIds = ApiRequest.errorMessageIds
                val request = e_2.L(e_2.t("api/welsarix"), "photoDelete", params)
                // Only a success callback is attached to this request.
                request.successCallback = ResponseHandler(10, callback)
                request.execute()
            }
        }
    }

    override fun onAttach(attachModel: AttachModel) {
        // Attach results are handed to the main thread through ActionRunnable with code 18, not
        // handled on the caller's thread.
        SpacesChatsApp.postToMainThread(ActionRunnable(attachModel, 18, this))
    }

    override fun onError(e: Exception) {
        // This call is made only to make sure the picker exists before the error is reported.
        getAttachHelper()
        AttachPicker.reportError(activity, e)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled or failed pick only clears the pending URI and leaves the avatar unchanged.
        if (Activity.RESULT_OK != resultCode) {
            getAttachHelper()._pendingUri = null
            return
        }
        try {
            val attaches = getAttachHelper().parseResult(requestCode, data, this)
            // Only the first attach is used. If it is not a picture attach or has no thumb link,
            // the avatar receives an empty string.
            if (!attaches.isNullOrEmpty() && avatarView != null) {
                avatarView?.setUploadedAvatar((attaches[0] as? AttachModel.PictureAttachModel)?.picture?.thumbLink ?: "")
            }
            // The pending URI is cleared on every path: here on success, and in the catch block
            // before the error is rethrown.
            getAttachHelper()._pendingUri = null
        } catch (e: Throwable) {
            getAttachHelper()._pendingUri = null
            throw e
        }
    }

    companion object {
        @JvmStatic
        fun collectParams(viewGroup: ViewGroup, linkedHashMap: LinkedHashMap<String, String>) {
            for (i in 0 until viewGroup.childCount) {
                val childAt = viewGroup.getChildAt(i)
                if (childAt is TextInputView) {
                    linkedHashMap.putAll(childAt.params)
                } else if (childAt is DropDownView) {
                    linkedHashMap[childAt.name] = childAt.text
                } else if (childAt is ListItemView) {
                    linkedHashMap[childAt.name] = childAt.text
                } else if (childAt is CitySelectorView) {
                    linkedHashMap.putAll(childAt.params)
                } else if (childAt is DatePicker) {
                    linkedHashMap.putAll(childAt.getParams())
                } else if (childAt is ACLSettingsView) {
                    linkedHashMap.putAll(childAt.params)
                } else if (childAt is FrameLayout) {
                    collectParams(childAt, linkedHashMap)
                }
            }
        }
    }
}
