/*
 * Collects unrelated static helpers for a chat client and for shared utility code, alongside an
 * abstract base whose subclasses receive class descriptors one at a time or in pairs. The two
 * network helpers fill RequestParams with a session key, pass them to a request builder and attach
 * response handlers; blocking is guarded by the shared BanDialogFragment.dialogOpen flag.
 * createReflectClass feeds each declared annotation of a class into one HeaderVisitor and only
 * afterwards turns the collected fields into a ClassHeader. lookAheadMode keeps six running cost
 * totals while reading characters and calls findMinimum to round and compare them, using the
 * character tests defined beside it. The remaining helpers handle spans, drawables, collection
 * merging, in-place bitmap blurring, TLS session summaries, name prefixes and rounding.
 */
package app.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.text.SpannableStringBuilder
import app.annotations.KnownAnnotations
import app.chat.async.BlockUserResponseHandler
import app.chat.async.ChatRoomResponseHandler
import app.chat.ui.BanDialogFragment
import app.collections.CompactList
import app.core2.MailApiHelper
import app.descriptors.ClassDescriptor
import app.dispatch.DispatchVisitor
import androidx.appcompat.widget.AppCompatDrawableManager as DrawableManager
import app.glue.MediaViewerActivity
import app.header.ClassHeader
import app.headers.HeaderArgumentVisitor
import app.kinds.KindVisitor
import app.lambdas.StringUtils
import app.lambdas.StringUtils2
import app.lists.EmptyLists
import app.lookup.ClassIdLookup
import app.metadata.HeaderKind
import app.metadata.HeaderVisitor
import app.names.SimpleName
import app.netutil.NetUtils
import app.protocols.TlsVersionParser
import app.ranges.IndexRange
import app.reflect.ReflectClass
import logging.Logger2 as SessionParamHelper
import app.suppliers.ValueSupplier
import app.text.CaseUtils
import app.tls.TlsCipherSuite
import app.tls.TlsHandshake
import app.types.EmptyTypeEntry
import app.types.TypeEntry
import app.upload.RequestParams
import app.versions.MetadataVersion
import app.versions.StringsValidator
import app.visitors.AnnotationArgumentVisitor
import app.chat.callbacks.CallbackDispatcher as ChatListFragment
import com.alladex.app.cyrinex.SpacesChatsApp
import com.alladex.app.cyrinex.models.author.AuthorUserModel
import com.alladex.app.cyrinex.models.mail.MessageModel
import java.io.IOException
import java.security.cert.Certificate
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.SSLSession
import kotlin.math.ceil

/**
 * Subclasses must supply the single and paired descriptor handlers; addMembers is the only member
 * with a default body.
 */
abstract class ChatHelpers {

    abstract fun handleMember(classDescriptor: ClassDescriptor)

    abstract fun handleMemberPair(classDescriptor: ClassDescriptor, classDescriptor2: ClassDescriptor)

    /**
     * The default just hands the whole collection to the descriptor's addAll; overriding it
     * changes how members are added without touching the two abstract handlers.
     */
    open fun addMembers(member: ClassDescriptor, collection: Collection<*>) {
        member.addAll(collection)
    }

    companion object {

        // Replaces an identical exclusive-exclusive span on the same range before setting the new one
        @JvmStatic
        fun replaceSpan(spannableStringBuilder: SpannableStringBuilder, obj: Any, start: Int, end: Int) {
            // getSpans returns every span of the new object's class that overlaps the range, so
            // the next check narrows removal to spans with exactly the same bounds and flag value
            // 33; overlapping spans with other bounds or flags stay in place.
            for (obj2 in spannableStringBuilder.getSpans(start, end, obj.javaClass)) {
                if (spannableStringBuilder.getSpanStart(obj2) == start && spannableStringBuilder.getSpanEnd(obj2) == end && spannableStringBuilder.getSpanFlags(obj2) == 33) {
                    spannableStringBuilder.removeSpan(obj2)
                }
            }
            spannableStringBuilder.setSpan(obj, start, end, 33)
        }

        @JvmStatic
        fun blockMessageAuthor(activity: MediaViewerActivity, message: MessageModel, model: AuthorUserModel) {
            // The !! throws a NullPointerException when the message has no author, before any
            // request is built.
            val author = message.author!!
            // isTalk selects between two object type codes, which blockUser sends as the Ot
            // parameter.
            val type = if (author.isTalk) 80 else 19
            blockUser(activity, type, message.outerId, model)
        }

        @JvmStatic
        fun blockUser(activity: MediaViewerActivity, type: Int, objId: Int, userModel: AuthorUserModel) {
            // While the shared flag is true, the call returns without sending anything; the flag
            // is set before the request is built, so a second tap during the same attempt is
            // ignored.
            val dialogOpen = BanDialogFragment.dialogOpen
            if (!dialogOpen) {
                BanDialogFragment.dialogOpen = true
                val params = RequestParams()
                // A null user name throws here, after the flag has already been set to true.
                val name = userModel.name!!
                params.add("user", name)
                params.add("Ot", type)
                params.add("Oid", objId)
                // The session key goes into the same params under "CK", so it travels with user,
                // Ot and Oid in one request.
                SessionParamHelper.addSessionKey(SpacesChatsApp.instance, params, "CK")
                val request = com.bumptech.glide.e_2.L(com.bumptech.glide.e_2.t("api/blacklist"), "objectMessage", params)
                // The success handler receives the same object id, type and user model that were
                // sent, and failures are routed to the dispatcher built with code 22 and the
                // activity.
                request.successCallback = BlockUserResponseHandler(objId, type, userModel)
                request.errorCallback = ChatListFragment(22, activity)
                request.execute()
            }
        }

        @JvmStatic
        fun changeRemarkTime(userId: String, chatId: Int, time: Int) {
            val url = com.bumptech.glide.e_2.t("api/remarks")
            val params = RequestParams()
            // Unlike blockUser, the session key is read from the app instance here and added
            // directly under "CK".
            params.add("user", userId)
            params.add("Remark", chatId)
            // The !! throws if the application instance has not been set yet.
            val app = SpacesChatsApp.instance!!
            params.add("CK", app.getSessionKey())
            params.add("Time", time)
            val apiRequest = com.bumptech.glide.e_2.L(url, "changeTime", params)
            // Only a success handler is attached; no error callback is set on this request.
            apiRequest.successCallback = ChatRoomResponseHandler(chatId, 0)
            apiRequest.execute()
        }

        @JvmStatic
        fun loadDrawable(context: Context, resId: Int): Drawable? {
            // Resolution goes through AppCompat's shared drawable manager; the nullable result is
            // passed straight to the caller.
            return DrawableManager.get().getDrawable(context, resId)
        }

        @Suppress("UNCHECKED_CAST")
        @JvmStatic
        fun <T> mergeCollections(components: Collection<T>?, collection: Collection<T>): Collection<T>? {
            if (collection.isEmpty()) {
                return components
            }
            if (components == null) {
                return collection
            }
            if (components is LinkedHashSet<*>) {
                (components as LinkedHashSet<T>).addAll(collection)
                return components
            }
            val linkedHashSet = LinkedHashSet<T>(components)
            linkedHashSet.addAll(collection)
            return linkedHashSet
        }

        @JvmStatic
        fun blurBitmap(context: Context, bitmap: Bitmap, blurRadius: Int) {
            var renderScript: RenderScript? = null
            var inputAllocation: Allocation? = null
            var outputAllocation: Allocation? = null
            var scriptIntrinsicBlur: ScriptIntrinsicBlur? = null
            try {
                renderScript = RenderScript.create(context)
                renderScript.setMessageHandler(RenderScript.RSMessageHandler())
                // Usage flag 1 is Allocation.USAGE_SCRIPT, and no mipmaps are generated for the
                // input.
                inputAllocation = Allocation.createFromBitmap(renderScript, bitmap, Allocation.MipmapControl.MIPMAP_NONE, 1)
                // The output allocation copies the input's type, so both have the bitmap's size
                // and format.
                outputAllocation = Allocation.createTyped(renderScript, inputAllocation.type)
                // The U8_4 element means four 8-bit channels per pixel; the platform rejects blur
                // radii that are not greater than 0 and at most 25.
                scriptIntrinsicBlur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript))
                scriptIntrinsicBlur.setInput(inputAllocation)
                scriptIntrinsicBlur.setRadius(blurRadius.toFloat())
                scriptIntrinsicBlur.forEach(outputAllocation)
                outputAllocation.copyTo(bitmap)
            } finally {
                // Each resource is null-checked because creation can fail partway through the try
                // block, leaving later ones unset.
                renderScript?.destroy()
                inputAllocation?.destroy()
                outputAllocation?.destroy()
                scriptIntrinsicBlur?.destroy()
            }
        }

        @JvmStatic
        fun createReflectClass(klass: Class<*>): ReflectClass? {
            // All visitor fields are reset before scanning, so the header is built only from this
            // class's annotations.
            val visitor = HeaderVisitor()
            visitor.versionArray = null
            visitor.extraString = null
            visitor.flags = 0
            visitor.data = null
            visitor.strings = null
            visitor.incompatibleData = null
            visitor.kind = null
            visitor.extraStrings = null
            for (annotation in klass.declaredAnnotations) {
                val annotationClass = annotation.annotationClass.java
                val classId = ClassIdLookup.forClass(annotationClass)
                val qualifiedName = classId.asQualifiedName()
                val argumentVisitor: AnnotationArgumentVisitor? =
                    if (qualifiedName == KnownAnnotations.headerAnnotation) {
                        HeaderArgumentVisitor(visitor)
                    } else if (qualifiedName == KnownAnnotations.alternateHeaderAnnotation) {
                        DispatchVisitor(22, visitor)
                    } else if (!HeaderVisitor.skipKindLookup && visitor.kind == null) {
                        val kind = HeaderVisitor.kindsByClassId.get(classId) as HeaderKind?
                        if (kind != null) {
                            visitor.kind = kind
                            KindVisitor(19, visitor)
                        } else {
                            null
                        }
                    } else {
                        null
                    }
                if (argumentVisitor != null) {
                    // Visiting the annotation's arguments is what fills the visitor's version,
                    // data, strings and flags that are read after the loop.
                    MailApiHelper.visitArguments(argumentVisitor, annotation, annotationClass)
                }
            }
            val current = MetadataVersion.current
            val kind = visitor.kind
            val versionArray = visitor.versionArray
            var header: ClassHeader? = null
            // A header is built only when both a kind and a version array were found; otherwise
            // the method returns null.
            if (kind != null && versionArray != null) {
                // Flag bit 8 is passed to MetadataVersion as its second argument.
                val version = MetadataVersion(versionArray, (visitor.flags and 8) != 0)
                if (!version.isCompatible(current)) {
                    // An unreadable version keeps its data aside instead of exposing it
                    visitor.incompatibleData = visitor.data
                    visitor.data = null
                } else if ((kind == HeaderKind.CLASS || kind == HeaderKind.FILE_FACADE || kind == HeaderKind.MULTIFILE_CLASS_PART)
                    && visitor.data == null) {
                    return null
                }
                val extraStrings = visitor.extraStrings
                if (extraStrings != null) {
                    // The extra strings are validated before the header is built, so a failure
                    // here stops construction.
                    StringsValidator.validate(extraStrings)
                }
                header = ClassHeader(kind, version, visitor.data, visitor.incompatibleData, visitor.strings, visitor.extraString, visitor.flags)
            }
            if (header == null) {
                return null
            }
            return ReflectClass(klass, header)
        }

        // Rounds every cost up into counts, marks the positions holding the minimum and returns that minimum
        @JvmStatic
        fun findMinimum(costs: FloatArray, counts: IntArray, minCounts: ByteArray): Int {
            // Every mark is reset when a lower minimum appears, so at the end each position equal
            // to the minimum holds 1 and all others hold 0. Only the first six entries are read.
            // Example: costs [1.2, 2, 0.5, 2, 2, 2.25] give counts [2, 2, 1, 2, 2, 3], minimum 1
            // and marks [0, 0, 1, 0, 0, 0].
            minCounts.fill(0)
            var min = Int.MAX_VALUE
            for (index in 0 until 6) {
                val rounded = ceil(costs[index]).toInt()
                counts[index] = rounded
                if (min > rounded) {
                    minCounts.fill(0)
                    min = rounded
                }
                if (min == rounded) {
                    minCounts[index]++
                }
            }
            return min
        }

        @JvmStatic
        @Throws(IOException::class)
        fun createHandshake(session: SSLSession): TlsHandshake {
            val emptyCertificates: List<Certificate> = EmptyLists.EMPTY
            // A null cipher suite makes checkNotNull throw IllegalStateException with the given
            // message.
            val cipherSuite = checkNotNull(session.cipherSuite) { "cipherSuite == null" }
            // The two null-encryption suite names are rejected with IOException before the
            // registry lookup.
            when (cipherSuite) {
                "TLS_NULL_WITH_NULL_NULL", "SSL_NULL_WITH_NULL_NULL" -> throw IOException("cipherSuite == $cipherSuite")
            }
            val suite = TlsCipherSuite.registry.forJavaName(cipherSuite)
            val protocol = checkNotNull(session.protocol) { "tlsVersion == null" }
            // A protocol of "NONE" is rejected here, before it reaches the version parser.
            if ("NONE" == protocol) {
                throw IOException("tlsVersion == NONE")
            }
            val tlsVersion = TlsVersionParser.parse(protocol)
            // An unverified peer gives an empty certificate list instead of an exception, so the
            // handshake can still be built.
            val peerCertificatesCopy: List<Certificate> = try {
                val peerCertificates = session.peerCertificates
                if (peerCertificates != null) NetUtils.immutableListOf(*peerCertificates) else emptyCertificates
            } catch (e: SSLPeerUnverifiedException) {
                emptyCertificates
            }
            // Local certificates may be null, for example when none were sent, and then the shared
            // empty list is used.
            val localCertificates = session.localCertificates
            return TlsHandshake(
                tlsVersion,
                suite,
                if (localCertificates != null) NetUtils.immutableListOf(*localCertificates) else emptyCertificates,
                ValueSupplier(4, peerCertificatesCopy)
            )
        }

        @JvmStatic
        fun throwIllegalCharacter(c: Char) {
            val hexString = Integer.toHexString(c.code)
            // The hex digits are left-padded with zeros to four: 'é' has code e9, which becomes
            // "00e9" and gives the message "Illegal character: é (0x00e9)". A Char code never
            // exceeds ffff, so there are at most four digits and the substring bounds hold.
            val padded = "0000".substring(0, 4 - hexString.length) + hexString
            throw IllegalArgumentException("Illegal character: $c (0x$padded)")
        }

        @JvmStatic
        fun isDigit(c: Char): Boolean {
            return c >= '0' && c <= '9'
        }

        @JvmStatic
        fun isExtendedAscii(c: Char): Boolean {
            // This covers codes 0x80 to 0xFF, which every mode in lookAheadMode charges extra for.
            return c >= '\u0080' && c <= '\u00ff'
        }

        @JvmStatic
        fun isSafeCharacter(c: Char): Boolean {
            // This is the set that lookAheadMode charges mode 3 the low rate for, and the set its
            // tie-break scan walks through.
            return c == '\r' || c == '*' || c == '>' || c == ' ' || c >= '0' && c <= '9' || c >= 'A' && c <= 'Z'
        }

        @JvmStatic
        fun isDebugBuild(): Boolean {
            return DebugFlags.enabled
        }

        @JvmStatic
        fun withoutEmptyEntries(list: ArrayList<*>): CompactList<TypeEntry> {
            val result = CompactList<TypeEntry>()
            for (element in list) {
                // A non-null element that is not a TypeEntry throws ClassCastException; nulls and
                // the shared empty instance, matched by identity, are skipped, keeping the
                // remaining order.
                val entry = element as TypeEntry?
                if (entry != null && entry !== EmptyTypeEntry.INSTANCE) {
                    result.add(entry)
                }
            }
            return result
        }

        // Weighs the six modes over the upcoming characters and returns the cheapest one
        @JvmStatic
        fun lookAheadMode(str: String, startPos: Int, currentMode: Int): Int {
            // At or past the end of the string there is nothing to weigh, so the current mode is
            // kept.
            if (startPos >= str.length) {
                return currentMode
            }
            val costs = FloatArray(6)
            // The starting costs charge for leaving the current mode. From mode 0, the other modes
            // start at 1, and mode 5 at 1.25. From any other mode, mode 0 starts at 1, the others
            // at 2 or 2.25, and the current mode at 0.
            if (currentMode == 0) {
                costs[0] = 0.0f
                costs[1] = 1.0f
                costs[2] = 1.0f
                costs[3] = 1.0f
                costs[4] = 1.0f
                costs[5] = 1.25f
            } else {
                costs[0] = 1.0f
                costs[1] = 2.0f
                costs[2] = 2.0f
                costs[3] = 2.0f
                costs[4] = 2.0f
                costs[5] = 2.25f
                costs[currentMode] = 0.0f
            }
            var charsProcessed = 0
            while (true) {
                val pos = startPos + charsProcessed
                // At the end of the input, mode 0 wins whenever it ties for the minimum. Otherwise
                // a unique minimum picks 5, 4, 2 or 3 in that order, and everything else falls to
                // 1. Example: "AB" from mode 0 ends with costs [2, 2.33, 3.67, 2.33, 2.5, 3.25],
                // rounded to [2, 3, 4, 3, 3, 4], so 0 is returned.
                if (pos == str.length) {
                    val minCounts = ByteArray(6)
                    val counts = IntArray(6)
                    val min = findMinimum(costs, counts, minCounts)
                    var minTotal = 0
                    for (index in 0 until 6) {
                        minTotal += minCounts[index]
                    }
                    if (counts[0] == min) {
                        return 0
                    }
                    if (minTotal == 1 && minCounts[5] > 0) {
                        return 5
                    }
                    if (minTotal == 1 && minCounts[4] > 0) {
                        return 4
                    }
                    if (minTotal == 1 && minCounts[2] > 0) {
                        return 2
                    }
                    if (minTotal == 1 && minCounts[3] > 0) {
                        return 3
                    }
                    return 1
                }
                val c = str[pos]
                charsProcessed++
                if (isDigit(c)) {
                    // Digits add half a unit, so two digits share one. Other characters first
                    // round a pending half up: "1A" gives 0.5, then ceil(0.5) + 1 = 2.
                    costs[0] += 0.5f
                } else if (isExtendedAscii(c)) {
                    costs[0] = ceil(costs[0]) + 2.0f
                } else {
                    costs[0] = ceil(costs[0]) + 1.0f
                }
                // Mode 1 is cheap for space, digits and uppercase letters, and mode 2 for space,
                // digits and lowercase letters. Mode 3 uses the safe set, mode 4 the range from
                // space to '^', and mode 5 charges a flat 1 per character.
                if (c != ' ' && (c < '0' || c > '9') && (c < 'A' || c > 'Z')) {
                    if (isExtendedAscii(c)) {
                        costs[1] += 2.6666667f
                    } else {
                        costs[1] += 1.3333334f
                    }
                } else {
                    costs[1] += 0.6666667f
                }
                if (c != ' ' && (c < '0' || c > '9') && (c < 'a' || c > 'z')) {
                    if (isExtendedAscii(c)) {
                        costs[2] += 2.6666667f
                    } else {
                        costs[2] += 1.3333334f
                    }
                } else {
                    costs[2] += 0.6666667f
                }
                if (isSafeCharacter(c)) {
                    costs[3] += 0.6666667f
                } else if (isExtendedAscii(c)) {
                    costs[3] += 4.3333335f
                } else {
                    costs[3] += 3.3333333f
                }
                if (c >= ' ' && c <= '^') {
                    costs[4] += 0.75f
                } else if (isExtendedAscii(c)) {
                    costs[4] += 4.25f
                } else {
                    costs[4] += 3.25f
                }
                costs[5] += 1.0f
                // From the fourth character on, the totals are compared after every character, so
                // a decision can come before the end of the string.
                if (charsProcessed >= 4) {
                    val counts = IntArray(6)
                    val minCounts = ByteArray(6)
                    findMinimum(costs, counts, minCounts)
                    var minTotal = 0
                    for (index in 0 until 6) {
                        minTotal += minCounts[index]
                    }
                    val firstCost = counts[0]
                    val lastCost = counts[5]
                    // Mode 0 returns only when it is strictly cheaper than all five other modes.
                    if (firstCost < lastCost && firstCost < counts[1] && firstCost < counts[2] && firstCost < counts[3] && firstCost < counts[4]) {
                        return 0
                    }
                    // Mode 5 is returned when it is strictly cheaper than mode 0, or when none of
                    // modes 1 to 4 shares the minimum.
                    if (lastCost >= firstCost) {
                        val secondMins = minCounts[1]
                        val thirdMins = minCounts[2]
                        val fourthMins = minCounts[3]
                        val fifthMins = minCounts[4]
                        if (secondMins + thirdMins + fourthMins + fifthMins != 0) {
                            // A unique minimum at mode 4, 2 or 3 returns that mode; mode 1 has no
                            // such shortcut and must pass the stricter test below.
                            if (minTotal == 1 && fifthMins > 0) {
                                return 4
                            }
                            if (minTotal == 1 && thirdMins > 0) {
                                return 2
                            }
                            if (minTotal == 1 && fourthMins > 0) {
                                return 3
                            }
                            val secondCost = counts[1]
                            val secondCostPlusOne = secondCost + 1
                            // Mode 1 needs a margin of one full unit over modes 0, 5, 4 and 2. It
                            // then wins outright against a higher mode 3, and a tie with mode 3 is
                            // settled by the scan.
                            if (secondCostPlusOne < firstCost && secondCostPlusOne < lastCost && secondCostPlusOne < counts[4] && secondCostPlusOne < counts[2]) {
                                val fourthCost = counts[3]
                                if (secondCost < fourthCost) {
                                    return 1
                                }
                                if (secondCost == fourthCost) {
                                    // The scan starts one position past the next unread character
                                    // and walks over safe characters. The first CR, '*' or '>' it
                                    // meets returns 3, while an unsafe character or the end of the
                                    // string returns 1.
                                    var nextPos = startPos + charsProcessed + 1
                                    while (nextPos < str.length) {
                                        val nextChar = str[nextPos]
                                        if (nextChar == '\r' || nextChar == '*' || nextChar == '>') {
                                            return 3
                                        }
                                        if (!isSafeCharacter(nextChar)) {
                                            break
                                        }
                                        nextPos++
                                    }
                                    return 1
                                }
                            }
                            // No mode has won yet, so another character is read and added to the
                            // totals.
                            continue
                        }
                    }
                    return 5
                }
            }
        }

        // Bit 4 of mask turns on decapitalizing the rest, bit 8 drops addPrefix
        @JvmStatic
        fun nameWithoutPrefix(name: SimpleName, prefix: String, addPrefix: String?, mask: Int): SimpleName? {
            val decapitalize = (mask and 4) != 0
            var newPrefix = addPrefix
            if ((mask and 8) != 0) {
                newPrefix = null
            }
            // Special names are never rewritten and give null.
            if (!name.isSpecial) {
                val identifier = name.asString()
                // The name must be strictly longer than the prefix, so a name equal to the prefix
                // gives null.
                if (StringUtils2.startsWith(identifier, prefix, false) && identifier.length != prefix.length) {
                    val next = identifier[prefix.length]
                    // The character after the prefix must lie outside 'a' to 'z', since '{'
                    // follows 'z'. With prefix "get", "getX" passes but "getter" gives null.
                    if ('a' > next || next >= '{') {
                        if (newPrefix != null) {
                            // When a replacement prefix survives the mask, it is joined to the
                            // remainder and returned without decapitalizing or validating it.
                            return SimpleName.identifier(newPrefix + StringUtils.removePrefix(prefix, identifier))
                        }
                        if (!decapitalize) {
                            return name
                        }
                        var result = StringUtils.removePrefix(prefix, identifier)
                        if (result.length != 0 && CaseUtils.isUpperCaseAt(0, result)) {
                            // With two leading capitals, the run of capitals is lowered except its
                            // last letter, which starts the next word. In "URLParser" the first
                            // non-upper index is 4, so splitAt is 3 and the result is "urlParser".
                            // A name that is entirely capitals is lowered whole.
                            if (result.length != 1 && CaseUtils.isUpperCaseAt(1, result)) {
                                val iterator = IndexRange(0, result.length - 1, 1).iterator()
                                var firstNotUpper: Int? = null
                                while (iterator.hasMore) {
                                    val index = iterator.next() as Int
                                    if (!CaseUtils.isUpperCaseAt(index, result)) {
                                        firstNotUpper = index
                                        break
                                    }
                                }
                                if (firstNotUpper != null) {
                                    val splitAt = firstNotUpper - 1
                                    result = CaseUtils.toLowerCase(result.substring(0, splitAt)) + result.substring(splitAt)
                                } else {
                                    result = CaseUtils.toLowerCase(result)
                                }
                            } else if (result.length != 0) {
                                val first = result[0]
                                // A single leading capital is lowered only if it lies between 'A'
                                // and 'Z', since '[' follows 'Z'.
                                if ('A' <= first && first < '[') {
                                    result = Character.toLowerCase(first) + result.substring(1)
                                }
                            }
                        }
                        // A result that is not a valid identifier gives null instead of a name.
                        if (SimpleName.isValidIdentifier(result)) {
                            return SimpleName.identifier(result)
                        }
                    }
                }
            }
            return null
        }

        @JvmStatic
        fun roundSafely(value: Float): Int {
            // NaN is rejected explicitly because Math.round would quietly turn it into 0.
            if (value.isNaN()) {
                throw IllegalArgumentException("Cannot round NaN value.")
            }
            // Math.round rounds halves toward positive infinity, so 2.5 gives 3 and -2.5 gives -2.
            // Infinities and out-of-range values clamp to Int.MAX_VALUE or Int.MIN_VALUE.
            return Math.round(value)
        }
    }
}
