/*
 * Bundles many unrelated one-argument callbacks into a single function object, with the
 * constructor's caseIndex choosing which body invoke runs and first and second carrying that
 * body's captured values. The bodies cover UI reactions for mail dialogs, dropdowns, radio groups,
 * city pickers, attachments and complaints, navigation option and back-stack handling, completing
 * a future from a finished task, and name-based resolution of classes, members and enum entries
 * from Java and Kotlin metadata. Each body casts first, second and the argument to the types it
 * expects, so whoever builds an instance must pair the index with matching values. Bodies that
 * produce nothing return Unit, and lookup bodies return the found object or null.
 */
package app.chats.async

import activities.FragmentHost
import activityresults.ActivityHost

import android.app.Activity
import android.content.DialogInterface
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup

import annotated.KotlinAnnotation
import type.annotations.TypeAnnotationContext
import annotations.ProcessedValue

import app.attach.HideProcessor
import app.attach.ItemActionCallback
import callbacks.CompletionCallback as ActionHandler
import app.chat.format.CitySelectorView
import app.chat.handlers.MultiTaskRunnable
import app.classids.ClassIdUtil
import app.collections.CollectionUtils
import app.core.DispatchRunnable
import app.core2.MailApiHelper
import lazyjava.JavaResolverContext as ContactDao
import app.filepage.FilePageVisibilityAction
import app.results.Holder
import app.upload.RequestParams
import app.util.BundleUtils
import app.utils.KotlinClassReader
import logging.Logger2
import app.complaints.ComplaintSender
import app.widgets.RadioGroupView

import builtins.BuiltInTypes
import builtins.TypeNames

import app.disk.DiskEditor
import app.drm.DrmSession as FileHandle

import classloading.ClassLoading

import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.CheckBoxModel
import com.alladex.app.cyrinex.models.CityModel
import com.alladex.app.cyrinex.models.CountryModel
import com.alladex.app.cyrinex.models.acl.ACLEditorModel
import com.alladex.app.cyrinex.models.base.SortedModel
import com.alladex.app.cyrinex.models.files.FilePageModel
import com.alladex.app.cyrinex.models.files.MusicTrackModel
import com.alladex.app.cyrinex.models.files.attach.AttachModel
import com.alladex.app.cyrinex.models.mail.ContactModel
import com.alladex.app.cyrinex.models.mail.MailSettingsModel
import com.alladex.app.cyrinex.models.mail.MessageModel
import com.alladex.app.cyrinex.models.services.CitySelectorModel
import com.alladex.app.cyrinex.services.AudioService
import com.alladex.app.cyrinex.ui.mail_dialog.fragments.TalkControlFragment
import com.alladex.app.cyrinex.views.base.ButtonView
import com.alladex.app.cyrinex.views.base.DropDownView
import com.alladex.app.cyrinex.views.base.RightRadioButton
import com.alladex.app.cyrinex.views.containers.AttachmentsContainer

import coroutines.PendingValue

import descriptorbase.ClassDescriptor
import descriptorbase.NoSource

import descriptors.DescriptorRef
import app.descriptors.impl.ModuleDescriptorRef
import descriptors.ResolverUtils

import deserialization.DeserializationParts
import deserialized.ClassFrame
import deserialized.LazyAnnotations

import app.chat.ui.AclGroupDialog
import app.chat.ui.ShareDialogFragment
import app.chats.async.MailSettingsDialogFragment as MailSettingsDialog

import errors.UnmatchedBranchException

import futures.Completer

import headers.ClassKind

import java.io.IOException
import java.util.LinkedHashMap
import java.util.TimerTask
import java.util.concurrent.CancellationException

import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

import kotlinclasses.ClassDescriptorRef

import lazyjava.ClassRequest
import lazyjava.ConstantValue
import lazyjava.MemberScopeLambda
import lazyjava.MemberScopeResolver
import lazyjava.ResolverFrame
import lazyjava.ResolverHolder
import lazyjava.ResolverResults
import lazyjava.ResultValue
import lazyjava.SyntheticClassResult

import listbuild.ListBuilder

import app.attach.DenyActionListener

import app.chat.async.BaseSyncController
import app.chat.async.MessageListLoader

import lookup.LookupResult

import metadata.MetadataVersion

import names.ClassId
import names.Name

import navhelpers.NavigationHelper

import navigation.NavBackStackEntry
import navigation.NavDestination
import navigation.NavGraph
import navigation.NavOptionsScope
import navigation.NavPredicates
import navigation.Navigator
import navigation.NavigatorExtras
import navigation.NavControllerParts as RequestManager

import protos.ValueDescriptor

import qualifiers.IntEntry
import qualifiers.IntMap
import qualifiers.TypeHolder

import qualifierutils.QualifierKind
import qualifierutils.TypeUtils

import reflectjava.FieldDescriptor
import reflectjava.JavaClassMapper
import reflectjava.JavaClassWrapper

import requestcodes.RequestCodes

import resolver.ResolverContext

import androidx.activity.result.ActivityResult

import scope.contributors.CompositeScopeContributor

import sdk.SdkState

import sequences.SequenceHelpers

import storage.LazyValue
import storage.LockStorage

import stringext.StringExtensions

import app.lambdas.StringUtils

import text.TextJoiner

import type.annotations.AnnotationVisitorSlot

import types.KotlinType

// Several one-argument lambdas merged into one class; caseIndex selects the body that runs.
class DispatchLambda(val first: Any?, val caseIndex: Int, val second: Any?): Lambda<Any?>(1), Function1<Any?, Any?> {
  /**
   * Every branch casts param_, first and second itself, so a wrong pairing of caseIndex and
   * captured values fails with a ClassCastException at call time rather than at construction.
   */
  override fun invoke(param_: Any?): Any? {
    // Shared holder for the nullable results of the lookup branches (2, 8, 20 and 21); it stays
    // null when a lookup finds nothing.
    var result: Any? = null

    // The when is the returned value; branches 22 and 23 instead leave early with return, and any
    // index not listed falls to the else branch.
    return when (caseIndex) {
      0 -> {
        val model = param_ as MailSettingsModel
        val app = SpacesChatsApp.instance!!
        // The dialog is shown only when the application has a current callback host; otherwise the
        // model is dropped and the optional follow-up function in second is not called.
        if (app.currentCallback != null) {
          val arguments = first as Bundle
          // The model is put into the Bundle captured in first, so that same Bundle object becomes
          // the dialog's arguments and is changed for anyone else holding it.
          arguments.putParcelable("model", model)
          val dialog = MailSettingsDialog()
          dialog.arguments = arguments
          val app1 = SpacesChatsApp.instance!!
          val fragmentHost = app1.currentCallback!!
          // The class name serves as the fragment tag, so every dialog of this type shares one
          // tag.
          dialog.show(fragmentHost.supportFragmentManager, MailSettingsDialog::class.java.name)

          (second as kotlin.jvm.functions.Function0<*>?)?.invoke()
        }
        Unit
      }
      1 -> {
        val options = param_ as NavOptionsScope

        // Animation fields are overwritten on every navigation built through this branch, whatever
        // options the caller set earlier.
        options.builder.apply {
          this.enterAnim = 0
          this.exitAnim = 0
          this.popEnterAnim = -1
          this.popExitAnim = -1
        }

        val destination = first as NavDestination
        // Only a graph destination can trigger popUpTo; a plain destination leaves the pop
        // settings untouched.
        if (destination is NavGraph) {
          // Pops up to the graph's start destination unless the current destination's parent is in this hierarchy
          val iterator = SequenceHelpers.generate(NavPredicates.PARENT, destination).iterator()
          while (true) {
            val controller = second as RequestManager
            // Running out of parents means the current destination's parent was never met, so the
            // back stack is popped inclusively up to the deepest start destination, found by
            // following start destinations from the graph's start node.
            if (!iterator.hasNext()) {
              val graph = controller.graph
                ?: throw IllegalStateException("You must call setGraph() before calling getGraph()")
              val startNode = graph.findNode(graph.startIdField, true)
              options.popUpToId = (SequenceHelpers.last(SequenceHelpers.generate(NavPredicates.START_DESTINATION, startNode)) as NavDestination).id
              options.popUpToInclusive = true
              break
            }
            val node = iterator.next()
            // Meeting the current destination's parent stops the walk with no popUpTo set, so
            // navigation stays within the current hierarchy.
            if (node == controller.currentDestination()?.parent) break
          }
        }
        Unit
      }
      2 -> {
        val entry = param_ as NavBackStackEntry

        val destination = entry.destination as? NavDestination
        if (destination != null) {
          val bundle = entry.arguments
          val extras = second as NavigatorExtras
          val navigator = first as Navigator
          // The navigator may redirect: a null target yields a null result, the same destination
          // reuses the original entry, and a different one gets a new entry built from the merged
          // arguments.
          val target = navigator.navigate(destination, bundle, extras)

          if (target != null) {
            if (target == destination) {
              result = entry
            } else {
              val state = navigator.state()
              val targetArgs = target.addInArgs(entry.arguments)
              val manager = state.requestManager
              // The new entry takes its context, callbacks and extras from the navigator state's
              // request manager, so it belongs to the same controller as the original entry.
              result = NavigationHelper.createEntry(manager.context, target, targetArgs, manager.getCallbacks(), manager.extras)
            }
          }
        }
        result
      }
      3 -> {
        val defaultAvatarUrl = param_ as String

        // The UI update is posted to the main thread because this callback can run elsewhere; the
        // final argument selects the runnable's own branch.
        SpacesChatsApp.postToMainThread(
          DispatchRunnable(first as ButtonView, second as TalkControlFragment, defaultAvatarUrl, 7)
        )
        Unit
      }
      4 -> {
        val error = param_ as Throwable?
        val completer = first as Completer

        // Three outcomes feed the future: a CancellationException cancels it, any other error
        // fails it, and a null error completes it with the pending value.
        if (error != null) {
          if (error is CancellationException) {
            // done is set before touching the future in each branch, so the completer counts as
            // finished even when the future rejects the outcome.
            completer.done = true
            val future = completer.future
            if (future != null && future.future.cancel(true)) {
              // References are cleared only when the future accepted the outcome (the call
              // returned true); if it was already completed they stay in place.
              completer.tag = null
              completer.future = null
              completer.cancellationFuture = null
            }
          } else {
            completer.done = true
            val future = completer.future
            if (future != null && future.future.setException(error)) {
              completer.tag = null
              completer.future = null
              completer.cancellationFuture = null
            }
          }
        } else {
          // The value is read only on success, so a failed task never reads the pending value.
          val value = (second as PendingValue).getValue()
          completer.done = true
          val future = completer.future
          if (future != null && future.future.set(value)) {
            completer.tag = null
            completer.future = null
            completer.cancellationFuture = null
          }
        }
        Unit
      }
      5 -> {
        param_ as Boolean

        val country = second as CountryModel
        val outerId = country.outerId
        val name = country.name

        // Each of the three city-picker branches passes its own fixed code to applySelection
        // together with an id and a display text.
        CitySelectorView.applySelection(first as CitySelectorView, 4, outerId, name)
        Unit
      }
      6 -> {
        param_ as Boolean

        val city = second as CityModel
        val outerId = city.outerId
        // For example, a city with a non-empty countryName gets the joined country text appended
        // to its name, while an empty or null countryName appends an empty string, leaving just
        // the name.
        val title = StringUtils.concat(city.name, if (!TextUtils.isEmpty(city.countryName)) TextJoiner.join(", ", city.countryName) else "")

        CitySelectorView.applySelection(first as CitySelectorView, 2, outerId, title)
        Unit
      }
      7 -> {
        param_ as Boolean

        val emptyText = (second as CitySelectorModel).emptyText

        // Resetting the selection uses id 0 with the model's empty text instead of a real place.
        CitySelectorView.applySelection(first as CitySelectorView, 1, 0, emptyText)
        Unit
      }
      8 -> {
        val name = param_ as Name

        val slot = first as AnnotationVisitorSlot
        // Only names present in the slot's map produce an enum entry; an unknown name yields null.
        val entry = (slot.map as LinkedHashMap<Name, ValueDescriptor>)[name]

        if (entry != null) {
          val frame = second as ClassFrame
          result = ResolverUtils.createEnumEntry(
            (frame.context.holder as DeserializationParts).storage, frame, name, slot.lazyNames as LazyValue,
            LazyAnnotations((frame.context.holder as DeserializationParts).storage, DenyActionListener(frame, 6, entry)),
            NoSource.INSTANCE
          )
        }
        result
      }
      9 -> {
        param_ as Boolean

        val dropDown = first as DropDownView
        // Picking an option collapses the dropdown first, then shows the chosen title and, when
        // present, its icon on the drop button.
        dropDown.optionsContainer.setVisibility(View.GONE)
        dropDown.expanded = false
        val model = second as CheckBoxModel

        dropDown.currentValue = model.value
        val title = model.title
        val dropButton = dropDown.dropButton
        dropButton.setText(title)

        val icon = model.icon
        if (icon != null) {
          dropButton.setIcon(icon)
        }

        val optionsContainer: ViewGroup = dropDown.optionsContainer

        // Only RightRadioButton children count; other views in the container are skipped.
        val list = (0 until optionsContainer.childCount)
            .map { optionsContainer.getChildAt(it) }
            .filterIsInstance<RightRadioButton>()

        for (button in list) {
          // Buttons whose checkId differs from the chosen value are unchecked; the matching button
          // is left as it is, so its checked state must come from the click itself.
          if (button.checkId != model.value) {
            button.checked = false
          }
        }
        Unit
      }
      10 -> {
        param_ as Boolean

        val model = second as CheckBoxModel
        val value = model.value

        val radioGroup = first as RadioGroupView
        // Same clearing as the dropdown branch but without collapsing anything, since a radio
        // group keeps its items visible.
        radioGroup.currentValue = value

        val optionsContainer: ViewGroup = radioGroup.itemsContainer

        val list = (0 until optionsContainer.childCount)
            .map { optionsContainer.getChildAt(it) }
            .filterIsInstance<RightRadioButton>()

        for (button in list) {
          if (button.checkId != model.value) {
            button.checked = false
          }
        }
        Unit
      }
      11 -> {
        val model = param_ as SortedModel

        if (model is ContactModel) {
          val found = second as Ref.BooleanRef
          val contact = first as ContactModel

          // A match needs both the same outerId and the same list; the flag is only ever set to
          // true, so once any model matches it stays true for later calls.
          if (model.outerId == contact.outerId && contact.list == model.list) found.element = true
        }
        Unit
      }
      12 -> {
        val model = param_ as SortedModel

        if (model is MessageModel) {
          val message = first as MessageModel

          // Messages are matched by hashCode, so the update task is posted for any model whose
          // hash equals the captured message's.
          if (model.hashCode() == message.hashCode()) {
            val loader = second as MessageListLoader
            val task = MultiTaskRunnable(message, loader, null, null)
            // The task is posted to the loader's handler rather than run directly, so it runs on
            // that handler's thread after the current work.
            loader.handler.post(task)
          }
        }
        Unit
      }
      13 -> {
        val model = param_ as SortedModel

        val controller = first as BaseSyncController
        // Models whose outerId is still pending in the controller are skipped; the rest go into
        // the collecting set, where a duplicate add is ignored.
        if (!controller.pendingIds.contains(model.outerId)) (second as MutableSet<SortedModel>).add(model)
        Unit
      }
      14 -> {
        val view = param_ as View

        val container = first as AttachmentsContainer
        val attach = second as AttachModel
        // The clicked view goes along with the model so the container can remove that exact view.
        container.removeAttachment(attach, view)
        Unit
      }
      15 -> {
        val model = param_ as ACLEditorModel

        val dialog = first as AclGroupDialog
        // The result callback is optional, but the dialog is dismissed in either case.
        dialog.resultCallback?.invoke(model)
        val dialogInterface = second as DialogInterface

        dialogInterface.dismiss()
        Unit
      }
      16 -> {
        val message = param_ as MessageModel

        val button = first as ButtonView
        val manager = MailApiHelper.requestManagerFor(button)
        val contact = message.contact
        // The contact is passed under the key data with standard_back set to true, and the share
        // dialog is dismissed only after navigation has been requested.
        manager.navigate(2131362955,
          BundleUtils.bundleOf(Pair("data", contact), Pair("standard_back", true)),
          null)

        (second as ShareDialogFragment).dismiss()
        Unit
      }
      17 -> {
        val reasons = param_ as java.util.ArrayList<*>

        val page = first as FilePageModel

        // The selected reasons are sent with an action bound to the page and the hide processor,
        // which runs when the report completes.
        ComplaintSender.report(page.type, page.outerId, reasons, RequestParams(),
          FilePageVisibilityAction(page, second as HideProcessor, 0))
        Unit
      }
      18 -> {
        val reasons = param_ as java.util.ArrayList<*>

        val attach = first as AttachModel

        ComplaintSender.report(attach.type, attach.outerId, reasons, RequestParams(),
          ItemActionCallback(attach, second as HideProcessor, 0))
        Unit
      }
      19 -> {
        val name = param_ as Name

        val descriptor: DescriptorRef = first as ModuleDescriptorRef

        // A name equal to the descriptor's own name takes the first path; any other name merges
        // the class members with the extra members from the member scope.
        val members: Collection<*> = if (descriptor.name == name) {
          com.bumptech.glide.e_2.I(descriptor) as Collection<*>
        } else {
          val memberScope = second as MemberScopeResolver
          CollectionUtils.combine(MemberScopeResolver.classMembers(memberScope, name), MemberScopeResolver.extraMembers(memberScope, name))
        }

        members
      }
      20 -> {
        val name = param_ as Name

        val memberScope = first as MemberScopeResolver
        val isNested = (memberScope.nestedClassNames.invoke() as Set<Name>).contains(name)
        val context = second as ContactDao
        val owner = memberScope.scope

        // Lookup order is fixed: nested class names first, then generated names, then enum entries
        // from the class map; a name in none of them returns null.
        if (isNested) {
          val finder = (context.components as ResolverContext).classFinder
          val ownerId = ClassIdUtil.classIdOf(owner)!!
          val nestedId = ownerId.nested(name)
          val packageName = nestedId.packageFqName()
          val relativeName = StringExtensions.replaceChar(nestedId.relativeClassName().asString(), '.', '$')
          // The binary class name is built by swapping dots for dollar signs in the relative name;
          // for example, package a.b with Outer.Inner gives a.b.Outer$Inner, and a root package
          // gives just Outer$Inner.
          val fullName = if (!packageName.isRoot()) packageName.asString() + "." + relativeName else relativeName
          val loaded = ClassLoading.tryLoadClass(finder.classLoader as ClassLoader, fullName)
          val jClass = if (loaded != null) JavaClassWrapper(loaded) else null

          // If the class loader cannot find the class, no frame is made and the result stays null.
          if (jClass != null) {
            result = ResolverFrame(context, owner, jClass, null)
          }
        } else if ((memberScope.extraNames.invoke() as Set<Name>).contains(name)) {
          val generated = ListBuilder()

          ((context.components as ResolverContext).syntheticParts as CompositeScopeContributor)
              .generateNestedClass(context, owner, name, generated)

          val classes = com.bumptech.glide.e_2.c(generated)
          val count = classes.count()

          // No generated class means null, exactly one becomes the result, and two or more throw,
          // since one name must map to a single class.
          if (count != 0) {
            if (count != 1) {
              throw IllegalStateException("Multiple classes with same name are generated: $classes")
            }
            result = CollectionUtils.single(classes) as ClassDescriptor
          }
        } else {
          val field = (memberScope.classMap.invoke() as Map<Name, FieldDescriptor>)[name]

          if (field != null) {
            val storage = (context.components as ResolverContext).storage
            val namesLambda = MemberScopeLambda(memberScope, 2)
            val lockStorage = storage as LockStorage
            // The entry's name list is lazy, computed through the resolver's lock storage the
            // first time it is requested.
            val lazyNames = LazyValue(lockStorage, namesLambda)
            val components = context.components as ResolverContext
            val annotations = MailApiHelper.annotationsFor(context, field)
            val source = components.sourceFactory.sourceOf(field)

            result = ResolverUtils.createEnumEntry(components.storage, memberScope.scope, name, lazyNames, annotations, source)
          }
        }
        result
      }
      21 -> {
        val request = param_ as ClassRequest

        val packageScope = first as ResolverHolder
        val classId = ClassId(packageScope.packageFragment.fqName, request.name)
        val context = second as ContactDao
        val ownContext = packageScope.context
        var jClass = request.jClass

        val found: Holder?
        if (jClass != null) {
          val finder = (context.components as ResolverContext).kotlinClassFinder
          val className = jClass.fqName().asString()
          val loaded = ClassLoading.tryLoadClass(finder.classLoader as ClassLoader, className)
          found = if (loaded != null) {
            val readClass = KotlinClassReader.create(loaded)
            if (readClass != null) Holder(17, readClass) else null
          } else null
        } else {
          val finder = (context.components as ResolverContext).kotlinClassFinder
          found = finder.findKotlinClass(classId, MetadataVersion.DEFAULT)
        }

        val kotlinClass = if (found != null) found.value as ClassDescriptorRef else null
        val kotlinClassId = if (kotlinClass != null) JavaClassMapper.classIdOf(kotlinClass.klass) else null

        // Only top-level, non-local classes are looked up here
        if (kotlinClassId == null || (kotlinClassId.relativeFqName.parent().isRoot() && !kotlinClassId.isLocal)) {
          var lookup: LookupResult = ResolverResults.NOT_FOUND

          if (kotlinClass != null) {
            // Only CLASS-kind metadata is deserialized into a descriptor; any other kind is marked
            // synthetic, which later leaves the result null.
            if (kotlinClass.header.kind == ClassKind.CLASS) {
              val descriptorResolver = (ownContext.components as ResolverContext).descriptorResolver
              val classData = descriptorResolver.readClassData(kotlinClass)
              val descriptor = if (classData == null) null else {
                val parts = descriptorResolver.components()
                parts.classDeserializer.deserializeClass(JavaClassMapper.classIdOf(kotlinClass.klass), classData)
              }
              if (descriptor != null) {
                lookup = ResultValue(descriptor)
              }
            } else {
              lookup = SyntheticClassResult.INSTANCE
            }
          }

          if (lookup is ResultValue) {
            result = lookup.descriptor
          } else if (lookup !is SyntheticClassResult) {
            // Any other lookup outcome is treated as unmatched and throws.
            if (lookup !is ResolverResults) throw UnmatchedBranchException(0, 0)

            // With no Kotlin descriptor found, the code falls back to loading the Java class by
            // its binary name, built the same way as in the nested-class branch.
            if (jClass == null) {
              val finder = (context.components as ResolverContext).classFinder
              val packageName = classId.packageFqName()
              val relativeName = StringExtensions.replaceChar(classId.relativeClassName().asString(), '.', '$')
              val fullName = if (!packageName.isRoot()) packageName.asString() + "." + relativeName else relativeName
              val loaded = ClassLoading.tryLoadClass(finder.classLoader as ClassLoader, fullName)
              jClass = if (loaded != null) JavaClassWrapper(loaded) else null
            }

            val fqName = jClass?.fqName()
            if (fqName != null && !fqName.isRoot()) {
              val parentName = fqName.parent()
              val owner = packageScope.packageFragment
              // The Java class is accepted only when its parent name equals this package
              // fragment's name, so classes from other packages resolve to null.
              if (parentName == owner.fqName) {
                result = ResolverFrame(context, owner, jClass!!, null)
              }
            }
          }
        }

        result
      }
      22 -> {
        val index: Int = (param_ as Number).toInt()
        val table = first as IntMap?
        if (table != null) {
          val entries = table.entries
          if (entries != null) {
            val entry = entries[index]
            if (entry != null) return entry
          }
        }
        // With no table entry, the index must fall within the array; for example, index 3 with a
        // three-element array fails 3 <= 2 and returns DEFAULT, as does any negative index.
        if (index >= 0) {
          val values = second as Array<IntEntry>
          if (index <= values.size - 1) return values[index]
        }
        IntEntry.DEFAULT
      }
      23 -> {
        val typeMarker = (second as TypeHolder).type
        val annotationContext = first as TypeAnnotationContext
        val annotation = param_ as KotlinAnnotation

        annotation is ProcessedValue
        val isConstant = annotation is ConstantValue

        // A constant value decides early: it returns true when marked, or when the context is
        // type-parameter bounds.
        if (isConstant) {
          if ((annotation as ConstantValue).marked) return true
          if (annotationContext.kind == QualifierKind.TYPE_PARAMETER_BOUNDS) return true
        }

        // Otherwise true requires a primitive classifier and an annotation whose target argument
        // lists TYPE; every other case returns false.
        if (typeMarker != null) {
          val classifier = (typeMarker as KotlinType).typeConstructor().declarationDescriptor()
          if (classifier != null && BuiltInTypes.primitiveTypeOf(classifier) != null) {
            val argument = TypeUtils.findArgument(annotation, TypeNames.TARGET)
            if (argument != null) {
              val values = TypeUtils.valuesOf(argument, false)
              if (!values.isEmpty()) {
                for (value in values) {
                  if ((value as String) == "TYPE") return true
                }
              }
            }
          }
        }

        false
      }
      24 -> {
        param_ as IOException

        val cache = first as DiskEditor
        val editor = second as FileHandle
        // Detaching is done while holding the cache's lock so it does not interleave with other
        // work synchronized on the same cache.
        synchronized(cache) {
            editor.detach()
        }
        Unit
      }
      25 -> {
        val activityResult = param_ as ActivityResult
        val resultCode = activityResult.resultCode

        // Only RESULT_OK is forwarded, after making sure the SDK is initialized; any other code,
        // including cancel, finishes the host.
        if (resultCode == Activity.RESULT_OK) {
          val manager = (first as ActivityHost).callbackManager()
          SdkState.ensureInitialized()
          manager.onActivityResult(RequestCodes.REQUEST_CODE, resultCode, activityResult.data)
        } else {
          (second as FragmentHost).finish()
        }
        Unit
      }
      26 -> {
        val cover = param_ as Bitmap

        val service = first as AudioService

        // Without a media session nothing is updated and the cover bitmap is discarded.
        service.mediaSession?.let {
          val builder = MediaMetadataCompat.Builder()
          val track = second as MusicTrackModel
          builder.putString("android.media.metadata.TITLE", track.title)
          builder.putString("android.media.metadata.ARTIST", track.artist)
          // The duration metadata key is read in milliseconds, so the track's value is multiplied
          // by 1000; a value of 215 becomes 215000.
          builder.putLong("android.media.metadata.DURATION", track.duration * 1000)
          builder.putBitmap("android.media.metadata.ALBUM_ART", cover)
          it.setMetadata(builder.build())
        }
        Unit
      }
      else -> {
        // Any caseIndex not listed above, negative ones included, runs this branch: the timer task
        // is cancelled before the completion handler is notified.
        param_ as Void?

        (first as TimerTask).cancel()
        (second as ActionHandler).onComplete()
        Unit
      }
    }
  }
}
