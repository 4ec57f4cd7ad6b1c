// Stand-ins for kotlin-reflect's annotation qualifier applicability and argument readers under invented
// names (app.chats.async.DispatchLambda kind 23): findArgument gives an annotation's argument by name,
// valuesOf the enum entry names that argument lists.
package qualifierutils

enum class QualifierKind { METHOD_RETURN_TYPE, VALUE_PARAMETER, FIELD, TYPE_USE, TYPE_PARAMETER_BOUNDS, TYPE_PARAMETER }

/** An annotation whose arguments are known by name. */
interface AnnotationArguments {
    fun argument(name: Any?): Any?
}

object TypeUtils {
    @JvmStatic
    fun findArgument(annotation: Any?, name: Any?): Any? = (annotation as? AnnotationArguments)?.argument(name)

    @JvmStatic
    fun valuesOf(argument: Any?, onlyValue: Boolean): List<Any?> = when (argument) {
        is Collection<*> -> argument.toList()
        null -> emptyList()
        else -> listOf(argument)
    }
}
