/*
 * Lets a fragment pick files to attach, and turns the results into AttachModel lists whose uploads
 * are started at once. The constructor records the picker in the companion's pickers map and
 * registers six result launchers on the fragment. The launch methods either open the system
 * document picker through the hosting fragment's own launcher or navigate to an in-app picker
 * screen with a bundle. dispatchToUploadFragment stores the request code in pendingRequest, and
 * activityResult later passes that code to fragment.onActivityResult. parseResult and parseBundle
 * map the code to an upload type, build one model per picked file and queue its upload; both clear
 * _pendingUri when they finish.
 */
package app.attach

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.SparseArray
import app.chat.callbacks.UiActionRunnable
import app.chat.ui.ChatComposerBase
import callbacks.CompletionCallback
import app.core.DispatchRunnable
import app.files.FilePathHelper
import upload.UploadListener
import app.upload.RequestParams
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.files.attach.AttachModel
import com.alladex.app.cyrinex.models.files.attach.AttachModelFactory
import com.alladex.app.cyrinex.models.files.pick.FilePickModel
import com.alladex.app.cyrinex.ui.welsarix.fragments.WelsarixEditFragment
import com.alladex.app.cyrinex.ui.welsarix.fragments.WelsarixFragment
import com.alladex.app.cyrinex.ui.mail_dialog.fragments.TalkControlFragment
import java.io.File
import java.util.WeakHashMap
import java.lang.ref.WeakReference
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.NavHostFragment
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

class AttachPicker(
    val context: Context?,
    val fragment: Fragment,
    var _limit: Int,
    val destination: Int
) {
    /**
     * Capture target read when a result carries no data, and for codes handled through
     * addFileModel; every parse call resets it to null, even when the call throws.
     */
    var _pendingUri: Uri? = null
    /**
     * Replaced by the listener passed to each parse call.
     */
    var _callback: UploadListener? = null
    /**
     * Set to false in init and never changed; sent as the active_attach extra on every intent that
     * dispatchToUploadFragment launches.
     */
    val _activeAttach: Boolean
    /**
     * Folder id from the last showPickDialog call, copied into each model that addFileModel
     * uploads; -1 until a dialog has been requested.
     */
    var dirId = -1
    val _imageLauncher: ActivityResultLauncher<Intent>
    val _audioLauncher: ActivityResultLauncher<Intent>
    val _videoLauncher: ActivityResultLauncher<Intent>
    val _documentLauncher: ActivityResultLauncher<Intent>
    val _cameraLauncher: ActivityResultLauncher<Intent>
    val _fileLauncher: ActivityResultLauncher<Intent>
    /**
     * Completion callbacks keyed by permission request code; onPermissionResult removes the entry
     * and runs it only when every permission was granted.
     */
    val _pendingCallbacks = SparseArray<CompletionCallback>()
    // The names the fragments use for the pending capture URI and the file limit.
    var pendingUri: Uri? by this::_pendingUri
    /**
     * Reads and writes go straight to _limit, so the limit put into the picker bundles follows any
     * change made through this name.
     */
    var limit: Int by this::_limit
    /** The request code of the pick in flight: the system picker's answer does not carry it back. */
    var pendingRequest: Int? = null

    init {
        _activeAttach = false
        // A later picker built for the same fragment replaces this entry, and activityResult then
        // reads that picker's pendingRequest.
        pickers[fragment] = WeakReference(this)
        // The activity result API accepts registerForActivityResult only before the fragment
        // reaches STARTED, so the picker must be constructed early in the fragment's life. Each
        // callback is tagged 0 to 5 in the order below.
        _imageLauncher = fragment.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            CaptureResultCallback(this, 0)
        ) as ActivityResultLauncher<Intent>
        _audioLauncher = fragment.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            CaptureResultCallback(this, 1)
        ) as ActivityResultLauncher<Intent>
        _videoLauncher = fragment.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            CaptureResultCallback(this, 2)
        ) as ActivityResultLauncher<Intent>
        _documentLauncher = fragment.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            CaptureResultCallback(this, 3)
        ) as ActivityResultLauncher<Intent>
        _cameraLauncher = fragment.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            CaptureResultCallback(this, 4)
        ) as ActivityResultLauncher<Intent>
        _fileLauncher = fragment.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            CaptureResultCallback(this, 5)
        ) as ActivityResultLauncher<Intent>
    }

    /**
     * max selects what may be picked: 7 images, 25 video, 6 audio, and any other value all files.
     * The code travels with the request so that the answer can be matched to it.
     */
    fun launchImagePicker(code: Int, max: Int, multi: Boolean) {
        val mimeType: String
        // Only on API 30 and above is the system document picker used; older versions use the
        // in-app picker screen.
        if (Build.VERSION.SDK_INT > 29) {
            mimeType = when (max) {
                7 -> "image/*"
                25 -> "video/*"
                6 -> "audio/*"
                else -> "*/*"
            }
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            intent.setType(mimeType)
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multi)
            // dispatchToUploadFragment reads this extra into pendingRequest before launching.
            intent.putExtra("code", code)
            dispatchToUploadFragment(intent)
        } else {
            // The in-app picker gets the type, limit, destination and code in its arguments; "ret"
            // is set so that it returns its selection.
            val navManager: androidx.navigation.NavController = NavHostFragment.findNavController(fragment)
            val pickerType = max
            val bundle: Bundle = bundleOf(
                "ret" to true,
                "type" to pickerType,
                "limit" to _limit,
                "destination" to destination,
                "code" to code
            )
            navManager.navigate(2131362962, bundle, null)
        }
    }

    /**
     * Navigates to a separate picker screen with the same arguments as the in-app image picker,
     * plus the given id.
     */
    fun launchFfPeersPicker(code: Int, max: Int, id: Int) {
        val navManager: androidx.navigation.NavController = NavHostFragment.findNavController(fragment)
        val bundle: Bundle = bundleOf(
            "ret" to true,
            "type" to max,
            "id" to id,
            "limit" to _limit,
            "destination" to destination,
            "code" to code
        )
        navManager.navigate(2131362965, bundle, null)
    }

    fun launchPickerWithId(buttonId: Int, dialogDirId: Int, mask: Int) = showPickDialog(buttonId, dialogDirId, mask)

    /**
     * Builds and shows a chooser dialog for one of four button ids and returns true; any other id
     * shows nothing and returns false. intList holds the source flag of each row, in row order, so
     * AttachDialogListener can map a clicked row index back to its flag.
     */
    fun showPickDialog(buttonId: Int, dialogDirId: Int, mask: Int): Boolean {
        // Stored before the button check, so dirId changes even when no dialog is shown.
        dirId = dialogDirId
        // Source flags of the dialog entries, in the order of the items
        val intList = ArrayList<Int>(3)
        val builder: Dialog
        // Each mask bit adds one row. For example, mask 5 sets bits 1 and 4, giving two rows and
        // intList [1, 4]; mask 0 gives an empty dialog.
        if (buttonId == 2131362739) {
            val itemsList = ArrayList<String>(3)
            if (mask and 1 != 0) {
                val resString = SpacesChatsApp.getString2(2132017463)
                itemsList.add(resString)
                intList.add(1)
            }
            if (mask and 2 != 0) {
                val resString = SpacesChatsApp.getString2(2132018343)
                itemsList.add(resString)
                intList.add(2)
            }
            if (mask and 4 != 0) {
                val resString = SpacesChatsApp.getString2(2132018155)
                itemsList.add(resString)
                intList.add(4)
            }
            if (mask and 8 != 0) {
                val resString = SpacesChatsApp.getString2(2132017910)
                itemsList.add(resString)
                intList.add(8)
            }
            if (mask and 16 != 0) {
                val resString = SpacesChatsApp.getString2(2132017580)
                itemsList.add(resString)
                intList.add(16)
            }
            val items: Array<CharSequence> = itemsList.toTypedArray<CharSequence>()
            val dialogBuilder = AlertDialog.Builder(context!!, 2132083450)
            dialogBuilder.setIcon(2131231053)
            dialogBuilder.setTitle(2132018154)
            val listener: DialogInterface.OnClickListener = AttachDialogListener(intList, this, dialogDirId, 2)
            dialogBuilder.setItems(items, listener)
            builder = dialogBuilder.create()
        } else if (buttonId == 2131362333) {
            // Fixed two rows with flags 1 and 4; mask is not consulted here or in the next branch.
            val items: Array<CharSequence> = arrayOf(
                SpacesChatsApp.getString2(2132017463),
                SpacesChatsApp.getString2(2132017748)
            )
            intList.add(1)
            intList.add(4)
            val dialogBuilder = AlertDialog.Builder(context!!, 2132083450)
            dialogBuilder.setIcon(2131231106)
            dialogBuilder.setTitle(2132017737)
            val listener: DialogInterface.OnClickListener = AttachDialogListener(intList, this, dialogDirId, 3)
            dialogBuilder.setItems(items, listener)
            builder = dialogBuilder.create()
        } else if (buttonId == 2131361970) {
            val items: Array<CharSequence> = arrayOf(
                SpacesChatsApp.getString2(2132017463),
                SpacesChatsApp.getString2(2132018053)
            )
            intList.add(1)
            intList.add(4)
            val dialogBuilder = AlertDialog.Builder(context!!, 2132083450)
            dialogBuilder.setIcon(2131231072)
            dialogBuilder.setTitle(2132018047)
            val listener: DialogInterface.OnClickListener = AttachDialogListener(intList, this, dialogDirId, 0)
            dialogBuilder.setItems(items, listener)
            builder = dialogBuilder.create()
        } else if (buttonId == 2131363091) {
            // Three fixed rows with flags 1, 2 and 4; a fourth row with flag 8 is added only when
            // mask has bit 8.
            val itemsList = arrayListOf<String>(
                SpacesChatsApp.getString2(2132017463),
                SpacesChatsApp.getString2(2132018344),
                SpacesChatsApp.getString2(2132018436)
            )
            intList.add(1)
            intList.add(2)
            intList.add(4)
            if (mask and 8 != 0) {
                val resString = SpacesChatsApp.getString2(2132017910)
                itemsList.add(resString)
                intList.add(8)
            }
            val items: Array<CharSequence> = itemsList.toTypedArray<CharSequence>()
            val dialogBuilder = AlertDialog.Builder(context!!, 2132083450)
            dialogBuilder.setIcon(2131231227)
            dialogBuilder.setTitle(2132018430)
            val listener: DialogInterface.OnClickListener = AttachDialogListener(intList, this, dialogDirId, 1)
            dialogBuilder.setItems(items, listener)
            builder = dialogBuilder.create()
        } else {
            return false
        }
        builder.show()
        return true
    }

    /**
     * Precondition: a callback must have been registered under code, since the !! throws
     * otherwise.
     */
    fun onPermissionResult(code: Int, permissions: Array<String>, grantResults: IntArray?) {
        val callback = _pendingCallbacks[code]
        // The entry is removed before the grants are checked, so a callback runs at most once per
        // request, even when permission is refused.
        _pendingCallbacks.remove(code)
        callback!!
        // An empty result array, which Android returns when the request is interrupted, runs
        // nothing; any single denial also runs nothing.
        if (grantResults!!.size != 0) {
            for (grantResult in grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    return
                }
            }
            callback.onComplete()
        }
    }

    /**
     * Returns the models whose upload was queued, or models taken as they are from the result. An
     * empty list means nothing was picked, an unknown code was given, or a new picker was
     * launched.
     */
    fun parseResult(code: Int, data: Intent?, callback: UploadListener?): ArrayList<AttachModel?> {
        try {
            _callback = callback
            val models = ArrayList<AttachModel?>()

            // With neither a result intent nor a pending capture URI there is nothing to read, so
            // the user is told and an empty list is returned.
            if (data == null && _pendingUri == null) {
                SpacesChatsApp.instance!!.showToastResource(2132017827)
                return models
            }
            if (data != null) {
                // The in-app picker can ask for the system content chooser instead. The chooser is
                // launched under the code matching the requested type, so its answer is parsed
                // later as a normal pick.
                if (data.getBooleanExtra("action", false)) {
                    val type = data.getIntExtra("type", 5)
                    val mimeType: String
                    val index: Int
                    if (type == 7) {
                        mimeType = "image/*"
                        index = 1000
                    } else if (type == 25) {
                        mimeType = "video/*"
                        index = 1004
                    } else if (type == 6) {
                        mimeType = "audio/*"
                        index = 1005
                    } else {
                        mimeType = "*/*"
                        index = 1002
                    }
                    val intent = Intent(Intent.ACTION_GET_CONTENT)
                    intent.type = mimeType
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                    val chooser = Intent.createChooser(intent, null)
                    chooser.putExtra("code", index)
                    dispatchToUploadFragment(chooser)
                    return models
                }
            }

            // The request code selects the upload type of the model
            val model: AttachModel?
            when (code) {
                // Codes map to upload types in groups: 1000, 1001 and 1006 give 7; 1002 and 1007
                // give 5; 1003, 1004 and 1008 give 25; 1005 and 1009 give 6. For example, 1004
                // gives type 25.
                1000, 1001, 1006 -> {
                    model = AttachModelFactory.createModel(7)
                }
                1002, 1007 -> {
                    model = AttachModelFactory.createModel(5)
                }
                1003, 1004, 1008 -> {
                    model = AttachModelFactory.createModel(25)
                }
                1005, 1009 -> {
                    model = AttachModelFactory.createModel(6)
                }
                else -> {
                    model = null
                }
            }
            if (model == null) {
                return models
            }

            // This model is the template: each picked file gets its own clone, and the template
            // itself is used only for a single captured file.
            model.setContext(context)
            when (code) {
                1000, 1002, 1004, 1005 -> {
                    if (data != null) {
                        // Entries from the in-app picker come with their own preview URI and go
                        // through addFileModel, which requires the file to exist.
                        val flist = data
                            .getParcelableArrayListExtra<FilePickModel>("list")
                        if (flist != null) {
                            for (fm in flist) {
                                val cloned =
                                    model.cloneOrNull() as AttachModel?
                                if (cloned != null) {
                                    cloned.fillFromFilePick(fm)
                                    if (addFileModel(cloned, fm.previewUri, code)) {
                                        models.add(cloned)
                                    }
                                }
                            }
                        } else {
                            // A system picker result holds several URIs in clipData, or a single
                            // one in data; both end up in the same list.
                            val uris = ArrayList<Uri>()
                            val uri = data.clipData
                            if (uri != null) {
                                val count = uri.itemCount
                                for (x in 0 until count) {
                                    val item = uri.getItemAt(x)
                                    uris.add(item.uri)
                                }
                            } else {
                                val dataUri = data.data
                                if (dataUri != null) {
                                    uris.add(dataUri)
                                }
                            }
                            for (procUri in uris) {
                                // The helper's path string is parsed as a URI; a URI it cannot
                                // resolve is skipped.
                                val path =
                                    FilePathHelper.getPath(context, procUri)
                                if (path == null) continue
                                val previewUri = Uri.parse(path)
                                val cloned =
                                    model.cloneOrNull() as AttachModel?
                                if (cloned == null) continue
                                var filePath: String? = null
                                // A content URI needs resolving to get a file path; otherwise the
                                // URI's own path is used. The path only supplies the display name.
                                if ("content" == previewUri.scheme) {
                                    filePath = AppUtils.getPathFromUri(previewUri)
                                } else {
                                    filePath = previewUri.path
                                }
                                if (filePath != null) {
                                    val f = File(filePath)
                                    // Audio is named "artist - title" from its metadata, with a
                                    // stored string standing in for a missing field. If reading
                                    // fails the name stays unset, and the retriever is released
                                    // either way.
                                    if (cloned.uploadType == 6) {
                                        val retriever =
                                            MediaMetadataRetriever()
                                        try {
                                            retriever.setDataSource(
                                                SpacesChatsApp.instance!!,
                                                previewUri
                                            )
                                            val title =
                                                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE)
                                                    ?: SpacesChatsApp.getString2(
                                                        2132017842
                                                    )
                                            val artist =
                                                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
                                                    ?: SpacesChatsApp.getString2(
                                                        2132018416
                                                    )
                                            cloned.uploadName = "$artist - $title"
                                        } catch (ignored: Exception) {
                                        } finally {
                                            try {
                                                retriever.release()
                                            } catch (ignored: Exception) {
                                            }
                                        }
                                    } else {
                                        cloned.uploadName = f.name
                                    }
                                }
                                // These models go straight to uploadModel with the original URI as
                                // upload source, so a missing local file does not drop them.
                                cloned.setPreviewUri(previewUri)
                                cloned.uploadUri = procUri
                                if (uploadModel(cloned)) {
                                    models.add(cloned)
                                }
                            }
                        }
                    }
                }
                1006, 1007, 1008, 1009 -> {
                    if (data != null) {
                        // Models from this list are returned as they are and no upload is started
                        // for them here.
                        val userPickModels =
                            data.getParcelableArrayListExtra<AttachModel>("list")
                        if (userPickModels != null) {
                            for (i in userPickModels) {
                                models.add(i)
                            }
                        }
                    } else if (addFileModel(model, _pendingUri, code)) {
                        models.add(model)
                    }
                }
                else -> {
                    // Covers 1001 and 1003, the only mapped codes not named above, so the single
                    // file at _pendingUri is uploaded. For example, code 1003 uploads it as a type
                    // 25 model.
                    if (addFileModel(model, _pendingUri, code)) {
                        models.add(model)
                    }
                }
            }
            return models
        } finally {
            // Runs on every return and exception, so a stale capture URI never carries over to the
            // next result.
            _pendingUri = null
        }
    }

    fun process(code: Int, data: Bundle, callback: UploadListener?) = parseBundle(code, data, callback)

    /**
     * Bundle version of parseResult. Unlike it, this gives no toast on empty input and reads only
     * the "list" entries for codes 1000, 1002, 1004 and 1005, with no URI or clip data fallback.
     */
    fun parseBundle(code: Int, data: Bundle, callback: UploadListener?): ArrayList<AttachModel?> {
        _callback = callback
        val models = ArrayList<AttachModel?>()
        try {
            if (data.getBoolean("action", false)) {
                val type = data.getInt("type", 5)
                val mimeType: String
                val index: Int
                if (type == 7) {
                    mimeType = "image/*"
                    index = 1000
                } else if (type == 25) {
                    mimeType = "video/*"
                    index = 1004
                } else if (type == 6) {
                    mimeType = "audio/*"
                    index = 1005
                } else {
                    mimeType = "*/*"
                    index = 1002
                }
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.type = mimeType
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                val chooser = Intent.createChooser(intent, null)
                chooser.putExtra("code", index)
                dispatchToUploadFragment(chooser)
                return models
            }
            val model: AttachModel?
            when (code) {
                1000, 1001, 1006 -> {
                    model = AttachModelFactory.createModel(7)
                }
                1002, 1007 -> {
                    model = AttachModelFactory.createModel(5)
                }
                1003, 1004, 1008 -> {
                    model = AttachModelFactory.createModel(25)
                }
                1005, 1009 -> {
                    model = AttachModelFactory.createModel(6)
                }
                else -> {
                    model = null
                }
            }
            if (model == null) {
                return models
            }
            model.setContext(context)
            when (code) {
                1000, 1002, 1004, 1005 -> {
                    val flist = data.getParcelableArrayList<FilePickModel>("list")
                    if (flist != null) {
                        for (fm in flist) {
                            val cloned = model.cloneOrNull() as AttachModel?
                            if (cloned != null) {
                                cloned.fillFromFilePick(fm)
                                if (addFileModel(cloned, fm.previewUri, code)) {
                                    models.add(cloned)
                                }
                            }
                        }
                    }
                }
                1006, 1007, 1008, 1009 -> {
                    // Models arrive ready-made and are returned without starting an upload.
                    val flist = data.getParcelableArrayList<AttachModel>("list")
                    if (flist != null) {
                        for (i in flist) {
                            models.add(i)
                        }
                    }
                }
                else -> {
                    // Codes 1001 and 1003 upload the file at _pendingUri; any other code has
                    // already returned an empty list.
                    if (addFileModel(model, _pendingUri, code)) {
                        models.add(model)
                    }
                }
            }
        } finally {
            _pendingUri = null
        }
        return models
    }

    /**
     * Launches the intent through the host fragment's own picker launcher, which must be one of
     * the four fragment types below; any other host throws.
     */
    private fun dispatchToUploadFragment(data: Intent) {
        data.putExtra("active_attach", _activeAttach)
        // Set before launching because the launcher's answer does not carry the code; an intent
        // without a code extra records 0.
        pendingRequest = data.getIntExtra("code", 0)
        val fragBase = fragment
        val launcher: ActivityResultLauncher<Intent>
        if (fragBase is ChatComposerBase || fragBase is TalkControlFragment || fragBase is WelsarixEditFragment || fragBase is WelsarixFragment) {
            if (fragBase is ChatComposerBase) {
                launcher = (fragBase as ChatComposerBase).resultLauncher
            } else if (fragBase is TalkControlFragment) {
                launcher = fragBase.pickerLauncher
            } else if (fragBase is WelsarixEditFragment) {
                launcher = fragBase.pickerLauncher
            } else if (fragBase is WelsarixFragment) {
                launcher = fragBase.pickerLauncher
            } else {
                throw Exception("BAD UPLOAD FRAGMENT")
            }
        } else {
            throw Exception("NEED UPLOAD FRAGMENT")
        }
        launcher.launch(data)
    }

    /**
     * Returns true once the upload has been posted to the main thread, not when it finishes.
     */
    private fun uploadModel(model: AttachModel): Boolean {
        // A model needs a local file or an upload URI to be sent.
        if (model.getLoadFile() == null && model.uploadUri == null) {
            return false
        }
        if (model.getType() == 82) {
            return false
        }
        model.onStartUpload()
        try {
            val params = RequestParams()
            params.add("Type", model.uploadType)
            // The work runs later on the main thread, so only errors raised while building and
            // posting it reach the catch below.
            SpacesChatsApp.postToMainThread(DispatchRunnable(params, model, this, 2))
            return true
        } catch (e: Exception) {
            // The model is marked failed, listeners are told, and false tells the caller not to
            // list it.
            model.onError()
            model.fireOnFailed(e)
        }
        return false
    }

    /**
     * Resolves uri to an existing local file and uploads it into the current dirId folder. Returns
     * false for a null URI, an unresolvable path or a missing file.
     */
    private fun addFileModel(model: AttachModel, uri: Uri?, code: Int): Boolean {
        if (uri == null) {
            return false
        }
        val path: String?
        if ("content" == uri.scheme) {
            path = AppUtils.getPathFromUri(uri)
        } else {
            path = uri.path
        }
        if (path == null) {
            return false
        }
        val f = File(path)
        if (!f.exists()) {
            return false
        }

        when (code) {
            // Only codes 1000 to 1005 attach the file; any other code returns false without
            // uploading.
            1000, 1001, 1002, 1003, 1004, 1005 -> {
                model.dirId = dirId
                model.setLoadFile(f)
                uploadModel(model)
                // True even when uploadModel refused the model, so a listed model here may not
                // have been queued.
                return true
            }
            else -> {}
        }

        return false
    }

    companion object {
        // Each upload fragment's picker, so that a launcher's result finds the code of its pick.
        private val pickers = WeakHashMap<Fragment, WeakReference<AttachPicker>>()

        /**
         * Posts the error report to the main thread, so it may be called from any thread.
         */
        @JvmStatic
        fun reportError(fragment: FragmentActivity?, e: Exception) {
            SpacesChatsApp.postToMainThread(UiActionRunnable(fragment, 7, e))
        }

        @JvmStatic
        fun showError(fragment: FragmentActivity?, e: Exception) = reportError(fragment, e)

        /** Hands a launcher's result to the fragment's onActivityResult under the code of the pick in flight. */
        @JvmStatic
        fun activityResult(result: ActivityResult, fragment: Fragment) {
            // Results for a fragment with no live picker are dropped; a picker with no pick in
            // flight reports code 0.
            val picker = pickers[fragment]?.get() ?: return
            fragment.onActivityResult(picker.pendingRequest ?: 0, result.resultCode, result.data)
        }
    }
}
