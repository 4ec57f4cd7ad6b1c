/*
 * Routes a single-argument call to one of 29 numbered bodies, selected by kind, plus a fallback
 * for any other kind, with target as the captured value each body works on. Each body casts arg
 * and target to the types it expects, then does one of three things: returns a derived value,
 * changes target directly, or hands a PairTask, PairRunnable or TargetTask built from target and
 * arg to SpacesChatsApp.post. A mismatch between kind and the runtime types of arg or target
 * surfaces as a ClassCastException from those casts. The object holds no state beyond kind and
 * target, so a single instance can be invoked any number of times.
 */
package app.cyrinex.functions

import android.graphics.Bitmap
import android.text.Html
import android.view.View
import app.complaints.ComplaintSender as ApiClient
import app.upload.RequestParams as ReportCallback
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.fragments.FileFragment
import com.alladex.app.cyrinex.models.chat.ChatAnswerModel
import com.alladex.app.cyrinex.models.chat.ChatMessageModel
import com.alladex.app.cyrinex.models.files.FilePageModel
import com.alladex.app.cyrinex.models.files.attach.AttachModel
import com.alladex.app.cyrinex.models.mail.ContactModel
import com.alladex.app.cyrinex.models.mail.TalkMemberModel
import com.alladex.app.cyrinex.ui.chat.fragments.CommRoomsFragment
import com.alladex.app.cyrinex.ui.contacts.fragments.NewMessageFragment
import com.alladex.app.cyrinex.views.EditTextWithClearFocus
import com.alladex.app.cyrinex.views.FormatPanelView
import app.chat.ui.ChatComposerBase
import composer.ComposerLambda
import app.chat.ui.ReplyViewModel as ComposerViewModel
import composer.FactoryLambda
import composer.LazyLambda
import app.chat.ui.ReplyReasonDialog
import app.chat.handlers.UserInfoDialogFragment
import app.chat.moderation.MessageMenuView
import previews.LinkPreviewView
import producers.ProducerLambda
import app.dispatch.DispatchRunnable as PairRunnable
import app.chat.callbacks.UiActionRunnable as PairTask
import app.chat.callbacks.DispatchTask2 as TargetTask
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.internal.Lambda
import androidx.fragment.app.createViewModelLazy

/**
 * One function object shared by many small callbacks: [kind] selects the body to run,
 * [target] is the value it was created with.
 */
class SpacesChatsLambda(
    @JvmField val kind: Int,
    @JvmField val target: Any?
) : Lambda<Any?>(1), Function1<Any?, Any?> {

    /**
     * Side-effect-only branches return Unit, so callers must not expect a value from them; the
     * unchecked casts on generic collections are not verified at runtime until an element is used.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(arg: Any?): Any? {
        when (kind) {
            0 -> {
                // Looks up target through the module passed in as arg.
                val module = arg as W8.y_2
                return module.m().q(target as T8.k)
            }
            1 -> {
                // The cast only checks the argument's type; the result is always the captured
                // target, whatever arg holds.
                arg as W8.y_2
                return target as M9.x_2
            }
            2 -> {
                val rooms = arg as ArrayList<*>
                val fragment = target as CommRoomsFragment
                // The code 10 together with the rooms list and fragment tells the posted task what
                // to do, so the list is not touched on this thread.
                SpacesChatsApp.post(PairTask(rooms, 10, fragment))
                return Unit
            }
            3 -> {
                val error = arg as String
                val view = target as View?
                if (view != null) {
                    val app = SpacesChatsApp.instance
                    // fromHtml with flag 0 parses the error as HTML, so markup in it is stripped
                    // and entities are decoded before it is shown as plain text.
                    app!!.showMessage(view, Html.fromHtml(error, 0).toString())
                }
                return Unit
            }
            4 -> {
                val error = arg as String
                val dialog = target as UserInfoDialogFragment
                SpacesChatsApp.post(PairTask(dialog, 13, error))
                return Unit
            }
            5 -> {
                val contact = arg as ContactModel
                val fragment = target as NewMessageFragment
                SpacesChatsApp.post(PairTask(fragment, 18, contact))
                return Unit
            }
            6 -> {
                val key = arg as String
                val source = target as E0.v_2
                val names = source.d
                val values = (source.h.value as Map<*, *>).values
                val collected = ArrayList<Any?>()
                for (entry in values as Iterable<E0.s_2>) {
                    collected.addAll(entry.b)
                }
                // Returns true only when key is absent from all three sources combined: names,
                // every b list across the map's values, and the k_2 list. If key is "x" and only
                // one b list holds "x", the result is false.
                return !(names + collected + (source.k_2.value as List<*>)).contains(key)
            }
            7 -> {
                // The text argument may be null and is not used beyond the cast; only the focus
                // view reaches the posted task.
                arg as String?
                val focus = target as EditTextWithClearFocus
                SpacesChatsApp.post(TargetTask(9, focus))
                return Unit
            }
            8 -> {
                val member = arg as TalkMemberModel
                // Two members count as the same when their outerId values are equal, even if other
                // fields differ.
                return member.outerId == (target as TalkMemberModel).outerId
            }
            9 -> {
                val value = arg as String
                (target as ArrayList<String>).add(value)
                return Unit
            }
            10 -> {
                val entry = arg as androidx.navigation.NavBackStackEntry
                val owner = target as androidx.navigation.fragment.FragmentNavigator
                return G0.i_2(owner, entry)
            }
            11 -> {
                val fqName = arg as v9.c_2
                val provider = target as V8.p_2
                // Returns the object found for fqName after passing it provider.d, or null when
                // the lookup finds nothing.
                val fragment = provider.d(fqName)
                if (fragment != null) {
                    fragment.c1(provider.d)
                    return fragment
                }
                return null
            }
            12 -> {
                val key = arg as I9.f_2
                val classes = target as I9.g_2
                val components = classes.a
                val classId = key.a
                // The first factory that knows the class wins.
                for (factory in components.k_2) {
                    val created = (factory as Y8.c_2).c(classId)
                    if (created != null) {
                        return created
                    }
                }
                // Ids in this shared set are never built here, even when class data for them
                // exists.
                if (I9.g_2.c.contains(classId)) {
                    return null
                }
                // Explicit class data carried by the key is preferred, and the components lookup
                // is only a fallback; if both are missing the result is null.
                val classData = key.b ?: components.d.f(classId) ?: return null
                val outerClassId = classId.g()
                val nameResolver = classData.a
                val classProto = classData.b
                val metadataVersion = classData.c
                val context: v7.e_2
                // A class without an outer id builds a fresh context from a package fragment,
                // while a nested class reuses the context of its resolved outer class.
                if (outerClassId == null) {
                    val packageFqName = classId.h()
                    var fragment: W8.D_2? = null
                    for (candidate in Y1.h_2.A(components.f, packageFqName)) {
                        val current = candidate as W8.D_2
                        // A candidate that is not a J9.d_2 is accepted at once; a J9.d_2 is
                        // accepted only if its name set holds the short name classId.j().
                        if (current !is J9.d_2 || (current.y0() as K9.q_2).m().contains(classId.j())) {
                            fragment = current
                            break
                        }
                    }
                    if (fragment == null) {
                        return null
                    }
                    val typeTable = classProto.V
                    val versionRequirementTable = classProto.X
                    val versionRequirements =
                        if (versionRequirementTable.s.size == 0) s9.g_2.a else s9.g_2()
                    context = components.a(
                        fragment, nameResolver, B3.j(typeTable), versionRequirements, metadataVersion, null
                    )
                } else {
                    // Resolving the outer class goes back through classes.a, so outer classes are
                    // resolved first; a result that is not a K9.j gives null.
                    val outerClass = classes.a(outerClassId, null) as? K9.j ?: return null
                    // The nested class must appear among its outer class's names, otherwise
                    // nothing is built.
                    if (!outerClass.w().m().contains(classId.j())) {
                        return null
                    }
                    context = outerClass.C
                }
                return K9.j(context, classProto, nameResolver, metadataVersion, classData.d)
            }
            13 -> {
                arg as v9.b_2
                val value = (target as J9.d_2).y
                // A null y falls back to W8.O_2.a, so this branch never returns null unless that
                // shared value is null.
                return value ?: W8.O_2.a
            }
            14 -> {
                val bitmap = arg as Bitmap?
                (target as LinkPreviewView).backgroundView.setImageBitmap(bitmap)
                return Unit
            }
            15 -> {
                val link = arg as String
                (target as FormatPanelView).linkUrl = link
                return Unit
            }
            16 -> {
                val supertypes = arg as M9.f_2
                val owner = target as M9.h_2
                // owner.d() runs before the supertypes are read or replaced.
                owner.d()
                var superTypes: Collection<M9.x_2> = supertypes.a
                // When no supertypes were computed, the owner's default type, if present, becomes
                // a one-element list; otherwise the list stays empty.
                if (superTypes.isEmpty()) {
                    val defaultType = owner.c()
                    val defaultList = if (defaultType != null) com.bumptech.glide.e_2.I(defaultType) else null
                    superTypes = (defaultList ?: emptyList<M9.x_2>()) as Collection<M9.x_2>
                }
                // A value that is already a List is reused without copying; any other collection
                // is copied.
                val list = superTypes as? List<M9.x_2> ?: superTypes.toList()
                supertypes.b = owner.g(list)
                return Unit
            }
            17 -> {
                val kotlinTypeRefiner = arg as N9.f_2
                return (target as M9.w_2).d(kotlinTypeRefiner).b()
            }
            18 -> {
                val type = arg as M9.x_2
                // The wrapped function's result is turned into a String, so a null result becomes
                // the text "null".
                return (target as Function1<Any?, Any?>).invoke(type).toString()
            }
            19 -> {
                val info = arg as M9.P_2
                val typeParameter = info.a
                val eraser = target as v7.c_2
                val attributes = info.b
                val visited = attributes.e
                // Once typeParameter.b() is in the visited set, the whole substitution is skipped
                // and the eraser's fallback from eraser.m(attributes) is returned.
                if (visited == null || !visited.contains(typeParameter.b())) {
                    val defaultType = typeParameter.k()
                    val parameters = LinkedHashSet<W8.S_2>()
                    com.bumptech.glide.e_2.r(defaultType, defaultType, parameters, visited)
                    val capacity = w8.x_2.F(w8.l_2.h0(parameters))
                    // The map starts with a capacity of at least 16, so if F yields 4 for the
                    // collected parameters, 16 is used.
                    val map = LinkedHashMap<Any?, M9.Q_2>(if (capacity >= 16) capacity else 16)
                    for (parameter in parameters) {
                        val projection: M9.Q_2
                        // A parameter already in the visited set gets a direct projection instead
                        // of being erased again.
                        if (visited != null && visited.contains(parameter)) {
                            projection = M9.a0_2.l(parameter, attributes)
                        } else {
                            val current = attributes.e
                            // The nested erase adds typeParameter to the visited set, so a
                            // parameter that leads back to it hits the check above and stops.
                            val erased = eraser.n(
                                parameter,
                                k9.a_2.a(
                                    attributes, 0, false,
                                    if (current != null) current + typeParameter else setOf(typeParameter),
                                    null, 47
                                )
                            )
                            eraser.b as O1.j
                            projection = O1.j.i(parameter, attributes, eraser, erased)
                        }
                        map[parameter.x()] = projection
                    }
                    val substitutor = M9.Y_2.e(M9.N_2(map, false))
                    val upperBounds = typeParameter.upperBounds
                    val bounds = eraser.y(substitutor, upperBounds, attributes)
                    // Only a non-empty bound result is returned here, and it must hold exactly one
                    // bound, otherwise require throws IllegalArgumentException with the message
                    // given.
                    if (!bounds.b.isEmpty()) {
                        eraser.s as M9.e_2
                        require(bounds.b.z == 1) {
                            "Should only be one computed upper bound if no need to intersect all bounds"
                        }
                        return bounds.single() as M9.x_2
                    }
                }
                return eraser.m(attributes)
            }
            20 -> {
                val answerModel = arg as ChatAnswerModel
                val message = target as ChatMessageModel
                // The answer model and message are handed off with code 15 rather than applied on
                // the calling thread.
                SpacesChatsApp.post(PairRunnable(message, 15, answerModel))
                return Unit
            }
            21 -> {
                val error = arg as String
                val menu = target as MessageMenuView
                SpacesChatsApp.post(PairRunnable(menu, 16, error))
                return Unit
            }
            22 -> {
                val error = arg as String
                val dialog = target as ReplyReasonDialog
                // The error text is posted with code 22 to the dialog and not shown here.
                SpacesChatsApp.post(PairRunnable(dialog, 22, error))
                return Unit
            }
            23 -> {
                val filePageModel = arg as FilePageModel
                val fragment = target as FileFragment
                // The loaded page is delivered to the fragment with code 23 through the posted
                // runnable.
                SpacesChatsApp.post(PairRunnable(fragment, 23, filePageModel))
                return Unit
            }
            24 -> {
                val attachment = arg as AttachModel
                val composer = target as ChatComposerBase
                val ownerProducer = ComposerLambda(4, composer)
                val owner = lazy(LazyThreadSafetyMode.NONE, ProducerLambda(ownerProducer, 6))
                // The view model is looked up on every call through the composer's lazy helpers,
                // with the owner built lazily from ComposerLambda and no thread synchronisation.
                val viewModel = composer.createViewModelLazy(
                    ComposerViewModel::class,
                    LazyLambda(owner, 8), LazyLambda(owner, 9), FactoryLambda(composer, owner, 4)
                ).value as ComposerViewModel
                // Items are keyed by the chat id's string form, so the item changed is the one for
                // this composer's chat.
                val key = composer.chatId.toString()
                val attachments = viewModel.getItem(key).attachments
                // When no list is present, nothing is removed, but the null value is still set
                // again below.
                val current = attachments.value as MutableList<Any?>?
                current?.remove(attachment)
                // The value is written back after the removal, whether or not a list was present.
                attachments.value = attachments.value
                return Unit
            }
            25 -> {
                arg as String
                // Returns the counter's value before the increment; the string argument only has
                // to pass the cast.
                return ((target as android.support.v4.media.session.p_2).t as AtomicInteger).getAndIncrement()
            }
            26 -> {
                val reasons = arg as ArrayList<*>
                val page = target as FilePageModel
                // The page's type and outerId identify what is reported, together with the
                // selected reasons and a new ReportCallback.
                ApiClient.report(page.type, page.outerId, reasons, ReportCallback(), null)
                return Unit
            }
            27 -> {
                val descriptor = arg as W8.d_2
                // Only descriptors whose N() returns 1 are checked; any other value gives false at
                // once.
                if (descriptor.N() == 1) {
                    target as V8.o_2
                    val classDescriptor = descriptor.n_3() as W8.f_2
                    val fqName = y9.d_2.g(classDescriptor)
                    // True only when the class's name is a key in the shared j_2 map.
                    if (V8.d_2.j_2.containsKey(fqName)) {
                        return true
                    }
                }
                return false
            }
            28 -> {
                // The argument is ignored entirely and the wrapped function's result is returned.
                return (target as Function0<Any?>).invoke()
            }
            else -> {
                // Any kind not matched above, including negative values, ends here and is looked
                // up through the module's h.
                val module = arg as W8.y_2
                return module.m().h((target as T8.i_2).u())
            }
        }
    }
}
