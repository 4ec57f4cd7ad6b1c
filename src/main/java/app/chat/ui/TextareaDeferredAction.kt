/*
 * Bundles many unrelated deferred operations into one function object, chosen by the kind passed
 * at construction. On each call, invoke casts state to the type its branch expects, so a kind
 * paired with the wrong state throws ClassCastException. Branches run only for their side effects
 * return Unit. The rest return a value: a hash, a database helper, a provider, a map, a file, an
 * array or an iterator. Any kind above 26 (or below 0) falls through to the final branch, which
 * reads a type from a TypeArgumentRef.
 */
package app.chat.ui

import android.database.sqlite.SQLiteOpenHelper
import android.webkit.WebChromeClient
import android.view.View
import annotations.ArgumentNames
import annotations.ClassRef
import annotations.ClassRefHolder
import annotations.MapConstants
import app.mail.MailCallback
import app.contacts.MessageView
import app.contacts.TalkerClickListener
import app.contacts.TalkerClickListener as TalkerItem
import app.attach.AppUtils
import binary.BinaryClass
import builtins.BuiltInNames
import builtins.CapabilityKeys
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.fragments.BlackListFragment
import com.alladex.app.cyrinex.ui.MailActivity
import com.alladex.app.cyrinex.ui.welsarix.fragments.WelsarixEditFragment
import com.alladex.app.cyrinex.ui.welsarix.fragments.WelsarixFragment
import components.ResolverComponents
import connection.Holder2
import constants.EnumValue
import datastore.FileCache
import datastore.SavedStateHolder
import descriptors.LazyWrapper
import descriptors.ModuleHolder
import javaclasses.ProviderRef
import javaelements.ClassRefList
import javaelements.ClassRefSimple
import jvmbuiltins.ModuleLoader
import lazyjava.PropertyRefs
import lazyjava.ResolverHolder
import lazyvalues.PathHelper
import modules.CompositeProvider
import app.descriptors.impl.ModuleDescriptorImpl
import modules.PackageDescriptor
import app.descriptors.impl.ValueParameter
import naming.ClassId
import naming.Name
import rendering.OptionProperty
import rendering.ReflectHolder
import rendering.RenderOptions
import scopes.Scope
import serial.Element
import serialdescriptors.ElementDescriptor
import sqlite.DatabaseConfig
import sqlite.DatabaseHelper
import sqlite.HelperOptions
import storage.InterfaceUtils
import support.ViewModelProviderImpl
import types.TypeArgumentRef
import util.ListUtils
import java.io.File
import java.lang.reflect.Modifier
import java.security.cert.X509Certificate
import java.util.ArrayList
import java.util.Arrays
import androidx.navigation.fragment.NavHostFragment

class TextareaDeferredAction(val kind: Int, val state: Any) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        // findNavController throws if the fragment is not hosted in a navigation graph; the
        // popBackStack result is dropped.
        0 -> { NavHostFragment.findNavController(state as BlackListFragment).popBackStack(); Unit }
        // Code 26 picks which MailCallback behaviour runs for this item, and the callback is
        // posted to the main thread.
        1 -> { AppUtils.postToMainThread(MailCallback(26, state as TalkerItem)); Unit }
        2 -> {
            val c = state as ChatComposerBase
            // The empty check is needed because Kotlin's removeLast throws NoSuchElementException
            // on an empty list.
            if (!c.summaryList.isEmpty()) c.summaryList.removeLast()
            Unit
        }
        3 -> {
            // hash of the map entries, array values hashed by content
            var h = 0
            for ((k, v) in state as Map<*, *>) {
                // Keys must be Strings, and a null value throws at the !! below.
                val key = k as String
                val kh = key.hashCode()
                val vh = when (v) {
                    is BooleanArray -> Arrays.hashCode(v)
                    is CharArray -> Arrays.hashCode(v)
                    is ByteArray -> Arrays.hashCode(v)
                    is ShortArray -> Arrays.hashCode(v)
                    is IntArray -> Arrays.hashCode(v)
                    is FloatArray -> Arrays.hashCode(v)
                    is LongArray -> Arrays.hashCode(v)
                    is DoubleArray -> Arrays.hashCode(v)
                    is Array<*> -> Arrays.hashCode(v)
                    else -> v!!.hashCode()
                }
                // Summing entries makes the result independent of iteration order; e.g. key "a"
                // (hash 97) with Int value 1 adds 1 xor 12319 = 12318.
                h += vh xor (kh * 127)
            }
            h
        }
        // A missing capability comes back null, and the cast to a non-null type then throws.
        4 -> ((state as ModuleHolder).getCapability(CapabilityKeys.key) as PackageDescriptor).value
        5 -> { val d = state as DatabaseConfig
            val helper: SQLiteOpenHelper = when {
                // Only a named database with the no-backup flag set is placed, by absolute path,
                // in the no-backup directory; otherwise d.name is passed through unchanged.
                d.name != null && d.useNoBackupDirectory -> {
                    val f = File(d.context.getNoBackupFilesDir(), d.name)
                    val n = f.getAbsolutePath()
                    DatabaseHelper(d.context, n, HelperOptions(), d.callback, d.allowDataLoss)
                }
                else -> { DatabaseHelper(d.context, d.name, HelperOptions(), d.callback, d.allowDataLoss) }
            }
            // Write-ahead logging is set on the helper before it is handed back.
            helper.setWriteAheadLoggingEnabled(d.writeAheadLoggingEnabled)
            helper
        }
        6 -> { val l = state as ModuleLoader
            // Runs the initializer once and clears it afterwards, so a second invoke hits this
            // AssertionError; if the block throws, the initializer stays set.
            val block = l.initializer ?: throw AssertionError("JvmBuiltins instance has not been initialized properly")
            val result = block()
            l.initializer = null
            result
        }
        // Applies the stored factory to the stored input.
        7 -> { val l = state as LazyWrapper; l.factory.invoke(l.input) }
        8 -> state
        // Looks up the target in the source and returns the unwrapped result.
        9 -> { val x = state as ProviderRef; x.source.find(x.target).unwrap() }
        10 -> { val v = state as MessageView
            // If the reference or its target is gone, nothing happens.
            val flag = v.talkerClickListener
            if (flag != null) {
                val listener = flag.get() as TalkerClickListener?
                if (listener != null) {
                    val talkerName = v.talkerName
                    // Throws ClassCastException if the listener is any other TalkerClickListener.
                    val t0 = listener as MailActivity.MailInputFragment
                    val field = t0.inputField
                    if (field != null) {
                        val text = field.text.toString()
                        val prefix = "@$talkerName"
                        // The mention is added only if the text doesn't already contain it, e.g.
                        // name "bob" and text "hi" give "@bob, hi", while "hey @bob" stays as it
                        // is; the substring test also treats "@bobby" as present.
                        val newText = if (!text.contains(prefix)) "@$talkerName, $text" else text
                        field.setText(newText)
                    }
                }
            }
            Unit
        }
        11 -> { val m = state as ModuleDescriptorImpl
            // Dependencies must be set first, and assertValid runs before the providers are
            // gathered.
            val deps = m.dependencies ?: throw AssertionError("Dependencies of module ${m.name} were not set before querying module content")
            m.assertValid()
            val modules = deps.allModules as List<ModuleDescriptorImpl>
            m in modules
            // Combines the provider of every dependency module, this one included if listed; a
            // module without a provider throws at the !!.
            CompositeProvider(modules.map { it.provider!! }, "CompositeProvider@ModuleDescriptor for ${m.name}")
        }
        12 -> (state as ValueParameter).cachedValues.value as List<*>
        // Looks up the saved-state handles view model in the owner's store, under the fixed key
        // and with this factory.
        13 -> { val s = state as androidx.lifecycle.ViewModelStoreOwner; ViewModelProviderImpl(s, support.SavedStateHandlesFactory()).get("androidx.lifecycle.internal.SavedStateHandlesVM", support.SavedStateHandlesVM::class.java) }
        14 -> InterfaceUtils(state as SavedStateHolder)
        15 -> { val d = (state as ClassRef).argument
            val simple = if (d is ClassRefSimple) d else null
            // Only a simple class reference whose entry name is found in enumEntries produces a
            // value; anything else ends in an empty map.
            val mapped = if (simple != null) MapConstants.enumEntries[Name.of(simple.entry.name).asString()] else null
            val enumValue = if (mapped != null) {
                EnumValue(ClassId.of(BuiltInNames.enumClass), Name.of(mapped.name))
            } else {
                null
            }
            val map = if (enumValue != null) mapOf(Pair(ArgumentNames.enumArgument, enumValue)) else null
            // The map, when present, has one entry: the enum argument name mapped to an EnumValue
            // of the built-in enum class.
            map ?: emptyMap<Any, Any>()
        }
        16 -> {
            val m = state as ClassRefHolder
            val cls = m.argument
            // A list reference contributes all its elements, a simple one a one-element list; any
            // other kind gives an empty map.
            val values = when (cls) {
                is ClassRefList -> {
                    MapConstants.createValue(cls.elements())
                }
                is ClassRefSimple -> {
                    MapConstants.createValue(listOf(cls))
                }
                else -> null
            }
            val map = if (values != null) mapOf(Pair(ArgumentNames.listArgument, values)) else null
            map ?: emptyMap<Any, Any>()
        }
        17 -> {
            val fi = state as FileCache
            val f = fi.fileProducer.invoke() as File
            val a = f.getAbsolutePath()
            val absolutePath = a
            // The check and the add happen under one shared lock, so two callers can't both
            // register the same path; a second registration throws until the path is removed.
            synchronized(FileCache.lock) {
                val f3 = FileCache.activePaths
                if (!f3.contains(absolutePath)) f3.add(absolutePath)
                else throw IllegalStateException("There are multiple DataStores active for the same file: $f. You should either maintain your DataStore as a singleton or confirm that there is no two DataStore's active on the same file (by confirming that the scope is cancelled).")
            }
            // Returns the file itself, not the path string.
            f
        }
        18 -> { val o = state as ResolverHolder
            // Reads the package's binary classes through its first delegated property and keeps
            // only the map's values.
            val vals = (PathHelper.getValue(o.packageFragment.binaryClasses, PropertyRefs.delegatedProperties[0]) as Map<*, *>).values
            val k = ArrayList<Scope>()
            for (binaryClass in vals as Iterable<BinaryClass>) {
                val scope = (o.context.components as ResolverComponents).resolver.createScope(o.packageFragment, binaryClass)
                // Classes for which no scope can be created are skipped.
                if (scope != null) {
                    k.add(scope)
                }
            }
            ListUtils.compact(k).toTypedArray()
        }
        // Returns an all-null array of the same length as the input elements.
        19 -> { val s = state as Array<Element>; arrayOfNulls<ElementDescriptor>(s.size) }
        20 -> { val c = state as WebChromeClient.CustomViewCallback; c.onCustomViewHidden(); Unit }
        21 -> {
            // The session must be present, and every peer certificate must be an X509Certificate
            // or the cast throws.
            val e = (state as Holder2).session!!
            val s = e.peerCertificates()
            s.map { it as X509Certificate }
        }
        // Iterator over the array's elements.
        22 -> kotlin.jvm.internal.iterator(state as Array<Any?>)
        23 -> (state as Iterable<*>).iterator()
        24 -> { val m = state as ReflectHolder
            // Builds a fresh RenderOptions whose option properties start from the source's initial
            // values, not its current ones, and are bound to the copy.
            val options = m.options
            val copy = RenderOptions()
            val declaredFields = RenderOptions::class.java.declaredFields
            for (field in declaredFields) {
                // only instance fields are copied
                if ((field.modifiers and Modifier.STATIC) == 0) {
                    field.isAccessible = true
                    val property = field.get(options) as? OptionProperty
                    if (property != null) {
                        val name = field.name
                        name.startsWith("is", false)
                        val ownerClass = RenderOptions::class
                        val propertyName = field.name
                        var getterSuffix = field.name
                        if (getterSuffix.length > 0) {
                            getterSuffix = Character.toUpperCase(getterSuffix[0]) + getterSuffix.substring(1)
                        }
                        kotlin.jvm.internal.PropertyReference1Impl(ownerClass, propertyName, "get$getterSuffix")
                        // The new property keeps the source's initial value but is bound to the
                        // copy, so changes on either side stay separate.
                        field.set(copy, OptionProperty(property.initialValue, copy))
                    }
                }
            }
            // Two more built-in names are excluded, and the copy is then locked before it is
            // wrapped.
            copy.excludedNames = copy.excludedNames + listOf(BuiltInNames.firstExcluded, BuiltInNames.secondExcluded)
            copy.locked = true
            ReflectHolder(copy)
        }
        25 -> { val f = state as WelsarixEditFragment
            // Only one attachment may be picked; the last argument of the dialog call depends on
            // whether attachments already exist.
            f.getAttachHelper().limit = 1
            if(f.existingCount > 0){
                f.getAttachHelper().showPickDialog(R.id.fabEdit, -2, 23)
            }else{
                f.getAttachHelper().showPickDialog(R.id.fabEdit, -2, 7)
            }
            Unit
        }
        26 -> { val d = state as WelsarixFragment
            // Hides the progress view if it exists.
            d.progressView?.setVisibility(View.GONE)
            Unit }
        else -> { val q = state as TypeArgumentRef; q.type }
    }
}
