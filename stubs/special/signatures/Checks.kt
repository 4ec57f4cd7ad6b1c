// Stand-in for kotlin-reflect's operator-signature checks (kotlin.reflect.jvm.internal.impl.util: Check,
// Checks, MemberKindCheck, ValueParameterCountCheck, ReturnsCheck and OperatorNameConventions' names),
// under the names special.signatures uses. Only what SpecialSignatures and its checks reach.
package special.signatures

import descriptors.FunctionDescriptor

// One check a declaration must pass; message says what it requires
interface HtmlField {
    val message: String
    fun checkSignature(functionDescriptor: FunctionDescriptor): Boolean
    fun getInvalidMessage(functionDescriptor: FunctionDescriptor): String? =
        if (checkSignature(functionDescriptor)) null else message
}

abstract class FastScroller(override val message: String, val arity: Int) : HtmlField

// At least count value parameters
class CountCheck(val count: Int = 2) : FastScroller("must have at least $count value parameter(s)", 1) {
    override fun checkSignature(functionDescriptor: FunctionDescriptor) = functionDescriptor.valueParameters.size >= count
}

// A check that passes every declaration (member kind, default-value and property checks)
class PassingCheck(override val message: String) : HtmlField {
    override fun checkSignature(functionDescriptor: FunctionDescriptor) = true
}

object ChatConstants {
    @JvmField val COMMON: HtmlField = PassingCheck("must be a member or an extension function")
    @JvmField val SPECIAL: HtmlField = PassingCheck("must be a member function")
}

object MailCallback {
    @JvmField val LEADING: HtmlField = PassingCheck("should not have varargs or parameters with default values")
    @JvmField val TRAILING: HtmlField = PassingCheck("second parameter must be of type KProperty<*> or its supertype")
}

class TalkClickListener private constructor() : HtmlField by PassingCheck("must return Boolean") {
    companion object { @JvmField val INSTANCE = TalkClickListener() }
}

class ExtraCheck private constructor() : HtmlField by PassingCheck("must return Int") {
    companion object { @JvmField val INSTANCE = ExtraCheck() }
}

class OnlineStatusStore private constructor() : HtmlField by PassingCheck("must return Unit") {
    companion object { @JvmField val INSTANCE = OnlineStatusStore() }
}

// The built-in types a return type is compared with (KotlinBuiltIns)
class ContactDao

// The operator names each entry applies to
object AppState {
    const val ONE_COUNT_NAME = "get"
    const val TWO_COUNT_NAME = "set"
    const val BOUNDED_TWO_COUNT_NAME = "getValue"
    const val BOUNDED_THREE_COUNT_NAME = "setValue"
    const val BOUNDED_DEFAULT_COUNT_NAME = "provideDelegate"
    const val COMMON_NAME = "invoke"
    const val SINGLE_PARAMETER_TALK_NAME = "contains"
    const val NO_PARAMETER_NAME = "iterator"
    const val PARAMETERLESS_NAME = "next"
    const val NO_PARAMETER_TALK_NAME = "hasNext"
    const val SINGLE_PARAMETER_NAME = "rangeTo"
    const val ONE_PARAMETER_NAME = "rangeUntil"
    const val SPECIAL_NAME = "equals"
    const val EXTRA_CHECKED_NAME = "compareTo"
    const val GROUPED_NAME = "inc"
    const val PAIRED_NAME = "dec"
    @JvmField val SINGLE_PARAMETER_NAMES = setOf("times", "plus", "minus", "div", "rem", "and", "or", "xor", "shl", "shr", "ushr")
    @JvmField val NO_PARAMETER_NAMES = setOf("unaryPlus", "unaryMinus", "not", "inv")
    @JvmField val STATUS_CHECKED_NAMES = setOf("timesAssign", "divAssign", "remAssign", "plusAssign", "minusAssign")
    @JvmField val NAME_REGEX = Regex("component\\d+")
}

// Extra checks some entries add; each gives the failure message or null
object AccountHelper {
    @JvmField val TWO_COUNT_EXTRA: (FunctionDescriptor) -> String? = { null }
    @JvmField val SPECIAL_EXTRA: (FunctionDescriptor) -> String? = { null }
    @JvmField val GROUPED_EXTRA: (FunctionDescriptor) -> String? = { null }
    @JvmField val REGEX_EXTRA: (FunctionDescriptor) -> String? = { null }
}

// The names (one, a collection or a pattern) and the checks a matching declaration must pass
class SignatureEntry(
    @JvmField val names: Any,
    @JvmField val checks: Array<out HtmlField>,
    @JvmField val extra: (FunctionDescriptor) -> String? = { null }
)
