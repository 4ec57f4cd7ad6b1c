// Stand-in for kotlin-reflect's BuiltinMethodsWithSpecialGenericSignature table: JVM signatures of builtin
// members that take special names on the JVM, by signature.
package app.builtins

object BuiltinMethods {
    @JvmField val PREDEFINED_FUNCTION_NAMES: Map<String, String> = mapOf(
        "java/lang/Number.toByte()B" to "byteValue",
        "java/lang/Number.toShort()S" to "shortValue",
        "java/lang/Number.toInt()I" to "intValue",
        "java/lang/Number.toLong()J" to "longValue",
        "java/lang/Number.toFloat()F" to "floatValue",
        "java/lang/Number.toDouble()D" to "doubleValue",
        "java/lang/CharSequence.get(I)C" to "charAt",
        "java/util/List.removeAt(I)Ljava/lang/Object;" to "remove",
    )
}
