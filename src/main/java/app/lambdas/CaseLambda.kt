/*
 * Runs many unrelated one-argument callbacks through one class: each instance holds a branch
 * number and one captured object, and invoke picks the branch and casts both the argument and the
 * capture to the types that branch expects. The branches slice strings, build package,
 * type-parameter and member-scope objects, filter reflected members, load annotations from a
 * reflected class, finish jobs and file caches, send complaints, and run UI and player callbacks.
 * No state is shared between instances; the only shared state touched is the lock and open-file
 * set of FileCache. The branch number and the capture must match, because any mismatch fails at
 * the first cast.
 */
package app.lambdas

import android.graphics.Bitmap
import android.support.v4.media.session.p_2
import android.view.View
import app.annotations.lazy.LazyAnnotations
import app.annotations.mapping.AnnotationMapper
import app.annotations.storage.AnnotationStorage
import app.annotations.storage.MemberSignatureKey
import kotlinx.coroutines.CompletableDeferred
import app.builtins.BuiltinMethods
import app.cache.DiskCache
import app.chat.ui.PictureViewerFragment
import app.collections.CompactSet
import app.complaints.ComplaintSender
import app.annotations.BinaryAnnotationLoader as AnnotationLoader
import app.core2.AnnotationArguments
import app.core2.SessionHolder
import app.descriptors.java.LazyResolverContext as ContactDao
import app.descriptors.ClassDescriptor
import app.descriptors.ClassifierDescriptor
import app.descriptors.TypeParameterRef
import app.descriptors.impl.LazyPackageDescriptor
import app.descriptors.impl.ModuleDescriptorImpl
import app.descriptors.impl.ModuleDescriptorRef
import app.descriptors.impl.ValueParameterRef
import app.descriptors.java.DeclaredMemberIndex
import app.descriptors.java.JavaClassDescriptor
import app.descriptors.java.JavaClassMemberScope
import app.descriptors.java.LazyTypeParameter
import app.descriptors.util.DescriptorResolver
import app.descriptors.java.TypeParameterResolver as SortedModelList
import app.names.FqName
import app.names.SimpleName
import app.names.SpecialNameConstants
import app.naming.FqNameUtils
import okhttp3.Call
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import app.player.impl.YouTubePlayerImpl
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener
import app.providers.MediaRepositoryProvider
import app.reflect.JavaAnnotation
import app.reflect.JavaClassRef
import app.reflect.JavaClassifierTypeRef
import app.reflect.JavaMember
import app.reflect.JavaTypeParameter
import app.reflect.JavaValueParameter
import app.reflect.ReflectClassUtil
import app.reflect.runtime.ReflectAnnotationSource
import app.reflect.runtime.ReflectClass
import app.signatures.SignatureUtils
import app.storage.ErrorState
import app.storage.FileCache
import app.types.TypeArgumentRef
import app.types.TypeConstructorRef
import app.types.qualifiers.TypeWithQualifiers
import app.types.refinement.RefinementContext
import app.types.refinement.RefinementSettings
import app.upload.RequestParams
import app.view.ViewTransitions
import app.work.JobFuture
import com.bumptech.glide.d_2
import type.annotations.TypeAnnotationContext
import ui.users.EmptyInvokeFunction
import ui.users.ModeSelectView
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.files.VideoModel
import com.alladex.app.cyrinex.models.user.UserPageModel
import com.alladex.app.cyrinex.services.AudioServiceLT30
import java.io.IOException
import java.lang.reflect.Method
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Lambda
import components.Components
import containers.ContainerContext
import markers.TypeMarker

/** One-argument function whose behaviour is selected by [switchId]; [capture] holds the captured value. */
class CaseLambda(val switchId: Int, val capture: Any?) : Lambda<Any?>(1), Function1<Any?, Any?> {

    /**
     * Only the classifier is kept, as the capture of branch 15; the settings, type constructor and
     * context arguments are accepted and then dropped.
     */
    constructor(
        classifier: ClassifierDescriptor?,
        settings: RefinementSettings?,
        typeConstructor: TypeConstructorRef?,
        context: RefinementContext?,
    ) : this(15, classifier)

    /**
     * The argument and the capture are cast to what the chosen branch needs, so a wrong pairing
     * throws ClassCastException rather than returning a value.
     */
    override fun invoke(p1: Any?): Any? {

        when (switchId) {
            0 -> {
                // IntRange is inclusive at both ends, so "hello" with 1..3 gives "ell".
                return (capture as CharSequence).substring(p1 as IntRange)
            }
            1 -> {
                p1 as FqName
                capture as ModuleDescriptorImpl
                // Each call builds a new package descriptor for the name, sharing the module's own
                // storage manager.
                return LazyPackageDescriptor(capture, p1, capture.storageManager)
            }
            2 -> {
                p1 as Throwable?
                val value1 = Unit
                capture as CompletableDeferred<Unit>
                // The throwable is ignored, so the deferred completes with Unit whether the
                // awaited work failed or not.
                capture.complete(value1)
                return value1
            }
            3 -> {
                // The callback fires only on true and passes 1 in short mode, otherwise 0; an
                // unset callback is skipped.
                if ((p1 as Boolean)) {
                    val view = capture as ModeSelectView
                    view.onModeSelected?.invoke(if (view.shortMode) 1 else 0)
                }
                return Unit
            }
            4 -> {
                p1 as ArrayList<String>
                capture as UserPageModel
                // The complaint category is fixed at 11 here, unlike branches 24 and 25, which
                // take it from the model, and the callback is EmptyInvokeFunction instead of null.
                ComplaintSender.send(11, capture.outerId, p1, RequestParams(), EmptyInvokeFunction.instance)
                return Unit
            }
            5 -> {
                p1 as Method

                // Synthetic methods are always rejected before the enum check is made.
                if (p1.isSynthetic) return false

                capture as JavaClassRef
                // For a class that is not an enum, every non-synthetic method is kept.
                if (!capture.klass.isEnum) return true
                // On an enum, values() with no parameters and valueOf(String) are rejected and
                // every other method is kept, so an overloaded valueOf(int) would still pass.
                return when (p1.name) {
                    "values" -> p1.parameterTypes.isEmpty()
                    "valueOf" -> p1.parameterTypes.contentEquals(arrayOf(String::class.java))
                    else -> false
                }.not()
            }
            6 -> {
                capture as ModuleDescriptorRef
                // The argument is not used; the answer depends only on whether the capture's
                // signature is a key of the predefined function table.
                return BuiltinMethods.PREDEFINED_FUNCTION_NAMES.containsKey(SignatureUtils.signatureOf(capture))
            }
            7 -> {
                p1 as FqName
                capture as SessionHolder

                // Keys are kept only when they equal the name or its parent; a root name has no
                // parent, so only an exact match can survive.
                val filteredMap =
                    (capture.values as Map<FqName, Any?>).filterKeys { key ->
                        p1 == key || (if (p1.isRoot()) null else p1.parent()) == key
                    }

                // minBy throws on an empty map, so the empty case returns null first; otherwise
                // the kept key whose tail against the name is the shortest string wins.
                val foundEntry =
                    if (filteredMap.isEmpty()) null
                    else filteredMap.minBy { (key, _) -> FqNameUtils.tail(key, p1).asString().length }
                return foundEntry?.value
            }
            8 -> {
                // A non-null throwable is passed to the error handler before the file is
                // unregistered.
                p1 as Throwable?
                if (p1 != null) {
                    (capture as FileCache).errorHandler.handle(ErrorState(p1))
                }

                // The path is removed from the shared open-file set even after an error, so the
                // same file can be opened again later.
                val cache = capture as FileCache
                synchronized(FileCache.lock) {
                    FileCache.openFiles.remove(cache.file().absolutePath)
                }
                return Unit
            }
            9 -> {
                p1 as Throwable?
                capture as JobFuture
                // A null throwable means normal completion, and the future is required to be done
                // already, or require throws IllegalArgumentException. Cancellation cancels the
                // future, and any other failure sets its cause, or the throwable itself when it
                // has no cause.
                if (p1 == null) {
                    require(capture.future.isDone)
                } else if (p1 is CancellationException) {
                    capture.future.cancel(true)
                } else capture.future.setFailure(p1.cause ?: p1)
                return Unit
            }
            10 -> {
                p1 as Throwable?
                capture as Call
                // Any completion, with or without an error, cancels the HTTP call.
                capture.cancel()
                return Unit
            }
            11 -> {
                val annotations = capture as LazyAnnotations
                // The capture supplies the two extra arguments to the mapper through its first and
                // second members.
                return AnnotationMapper.mapAnnotation(p1 as JavaAnnotation, annotations.first, annotations.second)
            }
            12 -> {
                val javaTypeParameter = p1 as JavaTypeParameter
                capture as SortedModelList<*>

                // A type parameter that is not in the index map yields null instead of a
                // descriptor.
                val indexedValue = capture.indices[javaTypeParameter] ?: return null
                val index = indexedValue as Int

                // A child resolver is built from the capture's components and lazy context, then
                // given the capture's annotations, so each parameter resolves within its owner.
                val containingClassLazyResolverForChildren =
                    ContactDao(capture.context.components, capture, capture.context.lazy)

                val typeParameterResolver =
                    MediaRepositoryProvider.withAnnotations(
                        containingClassLazyResolverForChildren,
                        capture.annotations.annotations,
                    )
                // The position is the capture's offset plus the local index, for example offset 2
                // and index 1 give 3.
                return LazyTypeParameter(
                    typeParameterResolver,
                    javaTypeParameter,
                    capture.offset + index,
                    capture.annotations,
                )
            }
            13 -> {
                p1 as JavaMember
                capture as DeclaredMemberIndex
                // The capture's own filter must accept the member first; a rejected member never
                // reaches the Object-method check.
                if (!(capture.filter.invoke(p1) as Boolean)) return false

                // Methods of java.lang.Object redeclared in an interface are skipped
                val declaringClass = (p1.member as Method).declaringClass
                // Only methods declared on an interface are checked: toString or hashCode with no
                // parameters, or equals whose first parameter's classifier is the class named
                // java.lang.Object.
                val isObjectMethodInInterface = declaringClass.isInterface && when (p1.name.asString()) {
                    "toString", "hashCode" -> p1.valueParameters.isEmpty()
                    "equals" -> {
                        // Only the first parameter is looked at, so an equals with any further
                        // parameters still counts as long as the first is Object.
                        val parameter = p1.valueParameters.firstOrNull() as JavaValueParameter?
                        val parameterType = parameter?.type as? JavaClassifierTypeRef
                        val classifier = parameterType?.classifier
                        classifier is JavaClassRef && classifier.fqName.asString() == "java.lang.Object"
                    }
                    else -> false
                }
                // Matching members are excluded by returning false, and all others pass.
                return !isObjectMethodInInterface
            }
            14 -> {
                capture as JavaClassDescriptor
                // The boolean says whether the descriptor has an additional supertype.
                return JavaClassMemberScope(
                    capture.dao,
                    capture,
                    capture.classOrPackage,
                    capture.additionalSupertype != null,
                    capture.ownerType,
                )
            }
            15 -> {
                // The classifier is resolved for its side effect only, and the branch always
                // returns null.
                val descriptor = capture as ClassifierDescriptor?
                if (descriptor != null) DescriptorResolver.resolve(descriptor)
                return null
            }
            16 -> {
                // Listeners are added straight to the implementation's list, so a player of
                // another class fails the cast.
                p1 as YouTubePlayer
                (p1 as YouTubePlayerImpl).listeners.add(capture as YouTubePlayerListener)
                return Unit
            }
            17 -> {
                p1 as TypeWithQualifiers
                capture as TypeAnnotationContext

                // A null type leads to a null result, unless the flexible branch below has already
                // returned null.
                val type = p1.type as TypeMarker?

                if (capture.isFlexible) {
                    val flexibleType = if (type != null) d_2.f(type) else null
                    val delegate = if (flexibleType != null) d_2.h(flexibleType) else null

                    // For a flexible context, a type that yields a delegate gives null instead of
                    // a list.
                    if (delegate != null) return null
                }

                if (type == null) return null

                val classifier = d_2.i(type)
                    ?: d_2.f(type)?.let { d_2.k0(it) }
                    ?: d_2.i(type)!!

                // Without a class for the classifier, no per-argument list can be built, so null
                // is returned.
                val clazz = d_2.A0(classifier) ?: return null

                val typeParameters = d_2.F(clazz) as Iterable<*>
                val typeArguments = d_2.w(type) as Iterable<*>

                // zip stops at the shorter of the two lists, so extra parameters or arguments are
                // silently dropped.
                return typeParameters.zip(typeArguments) { parameter, argument ->
                    val typeArgument = argument as TypeArgumentRef
                    val typeParameter = parameter as TypeParameterRef

                    // When this check holds, the argument gets a null type and the outer
                    // qualifiers unchanged; otherwise the outer qualifiers are resolved against
                    // the argument type's own annotations.
                    if (d_2.e0(typeArgument)) {
                        TypeWithQualifiers(null, p1.qualifiers, typeParameter)
                    } else {
                        val registersCode = d_2.I(typeArgument)

                        val qualifiers = ((capture.context as ContainerContext).components as Components).annotationResolver
                            .resolve(p1.qualifiers, registersCode.annotations)
                        TypeWithQualifiers(registersCode, qualifiers, typeParameter)
                    }
                }
            }
            18 -> {
                p1 as ClassDescriptor
                capture as ValueParameterRef
                // The parameter type is read by index from the given class's value parameters, so
                // an index past their end throws.
                return p1.valueParameters[capture.index].type
            }
            19 -> {
                p1 as ReflectClass
                val loader = capture as AnnotationLoader
                // The three maps become the result; the visitor fills the first two as members are
                // visited.
                val memberAnnotations = HashMap<Any?, Any?>()
                val propertyConstants = HashMap<Any?, Any?>()
                val defaultValues = HashMap<Any?, Any?>()
                val memberVisitor = p_2(loader, memberAnnotations, propertyConstants)
                val klass = p1.klass

                for (method in klass.declaredMethods) {
                    val methodName = SimpleName.identifier(method.name)
                    // The descriptor is built as an opening parenthesis, each parameter type's
                    // descriptor, a closing parenthesis, then the return type's descriptor.
                    val builder = StringBuilder("(")
                    for (parameterType in method.parameterTypes) {
                        builder.append(ReflectClassUtil.desc(parameterType))
                    }
                    val desc = builder.append(")").append(ReflectClassUtil.desc(method.returnType)).toString()
                    val visitor = memberVisitor.L(methodName, desc)
                    for (annotation in method.declaredAnnotations) {
                        val annotationType = annotation.annotationClass.java
                        // Method annotations are loaded into the visitor's result list, and their
                        // arguments are copied only when the loader returns an argument visitor.
                        val argumentVisitor = ((visitor.outer as p_2).s as AnnotationLoader).loadAnnotation(
                            ReflectClassUtil.classId(annotationType),
                            ReflectAnnotationSource(annotation),
                            visitor.result as ArrayList<Any?>,
                        )
                        if (argumentVisitor != null) {
                            AnnotationArguments.visit(argumentVisitor, annotation, annotationType)
                        }
                    }
                    val parameterAnnotations = method.parameterAnnotations
                    for (index in parameterAnnotations.indices) {
                        for (annotation in parameterAnnotations[index]) {
                            val annotationType = annotation.annotationClass.java
                            val argumentVisitor = visitor.visitParameterAnnotation(
                                index,
                                ReflectClassUtil.classId(annotationType),
                                ReflectAnnotationSource(annotation),
                            )
                            if (argumentVisitor != null) {
                                AnnotationArguments.visit(argumentVisitor, annotation, annotationType)
                            }
                        }
                    }
                    // visitEnd is called once per method, after its own annotations and its
                    // parameter annotations are both recorded.
                    visitor.visitEnd()
                }

                for (constructor in klass.declaredConstructors) {
                    val constructorName = SpecialNameConstants.CONSTRUCTOR
                    val builder = StringBuilder("(")
                    for (parameterType in constructor.parameterTypes) {
                        builder.append(ReflectClassUtil.desc(parameterType))
                    }
                    // Constructors always get the return descriptor V, and their name is the
                    // special constructor name rather than an identifier.
                    val desc = builder.append(")V").toString()
                    val visitor = memberVisitor.L(constructorName, desc)
                    for (annotation in constructor.declaredAnnotations) {
                        val annotationType = annotation.annotationClass.java
                        val argumentVisitor = ((visitor.outer as p_2).s as AnnotationLoader).loadAnnotation(
                            ReflectClassUtil.classId(annotationType),
                            ReflectAnnotationSource(annotation),
                            visitor.result as ArrayList<Any?>,
                        )
                        if (argumentVisitor != null) {
                            AnnotationArguments.visit(argumentVisitor, annotation, annotationType)
                        }
                    }
                    val parameterAnnotations = constructor.parameterAnnotations
                    if (parameterAnnotations.isNotEmpty()) {
                        // Annotations may cover only the trailing parameters; align indices to them
                        val shift = constructor.parameterTypes.size - parameterAnnotations.size
                        // For example, a constructor with 3 parameter types but 2 annotation
                        // arrays gets shift 1, so array 0 is recorded for parameter 1.
                        for (index in parameterAnnotations.indices) {
                            for (annotation in parameterAnnotations[index]) {
                                val annotationType = annotation.annotationClass.java
                                val argumentVisitor = visitor.visitParameterAnnotation(
                                    index + shift,
                                    ReflectClassUtil.classId(annotationType),
                                    ReflectAnnotationSource(annotation),
                                )
                                if (argumentVisitor != null) {
                                    AnnotationArguments.visit(argumentVisitor, annotation, annotationType)
                                }
                            }
                        }
                    }
                    visitor.visitEnd()
                }

                for (field in klass.declaredFields) {
                    val fieldName = SimpleName.identifier(field.name)
                    val desc = ReflectClassUtil.desc(field.type)
                    // Fields are keyed as name, then #, then the type descriptor, with no
                    // parentheses.
                    val signature = MemberSignatureKey(fieldName.asString() + "#" + desc)
                    val result = ArrayList<Any?>()
                    for (annotation in field.declaredAnnotations) {
                        val annotationType = annotation.annotationClass.java
                        val argumentVisitor = (memberVisitor.s as AnnotationLoader).loadAnnotation(
                            ReflectClassUtil.classId(annotationType),
                            ReflectAnnotationSource(annotation),
                            result,
                        )
                        if (argumentVisitor != null) {
                            AnnotationArguments.visit(argumentVisitor, annotation, annotationType)
                        }
                    }
                    // A field's list is stored under its signature only when at least one
                    // annotation was recorded, so fields without annotations leave no entry.
                    if (result.isNotEmpty()) {
                        (memberVisitor.t as HashMap<Any?, Any?>)[signature] = result
                    }
                }

                return AnnotationStorage(memberAnnotations, propertyConstants, defaultValues)
            }
            20 -> {
                // Any IOException marks the disk cache as closed and returns Unit.
                p1 as IOException
                (capture as DiskCache).closed = true
                return Unit
            }
            21 -> {
                val (_, value) = p1 as Map.Entry<*, *>
                // The entry's key is ignored; the entry matches when its view's transition name is
                // in the captured collection.
                return (capture as Collection<*>).contains(ViewTransitions.getTransitionName(value as View))
            }
            22 -> {
                // The bitmap itself is not used; its arrival only makes the service rebuild its
                // notification.
                p1 as Bitmap
                (capture as AudioServiceLT30).updateNotification()
                return Unit
            }
            23 -> {
                return when {
                    // Identity is compared, so a collection that contains itself prints a marker
                    // instead of recursing.
                    p1 === capture -> "(this Collection)"
                    else -> p1.toString()
                }
            }
            24 -> {
                p1 as ArrayList<String>
                capture as PictureViewerFragment
                capture.apply {
                    // Category, id and list parameters come from the current picture, and no
                    // completion callback is given.
                    ComplaintSender.send(currentPicture.type, currentPicture.outerId, p1, currentPicture.listParams, null)
                }
                return Unit
            }
            25 -> {
                p1 as ArrayList<String>
                capture as VideoModel
                // The video model supplies category, id and list parameters, with no completion
                // callback.
                ComplaintSender.send(capture.type, capture.outerId, p1, capture.listParams, null)
                return Unit
            }
            26 -> {
                capture as CompactSet
                // The argument is added to the captured set and Unit is returned.
                capture.add(p1)
                return Unit
            }
            else -> {
                p1 as String
                capture as SpacesChatsApp
                return Unit
            }
        }
    }
}
