/*
 * Passes on the number of value parameters: kind 0 needs none, and every other kind needs exactly
 * one, so kind 2 also means one. The two shared instances cover both cases.
 */
package special.signatures

import descriptors.FunctionDescriptor

class ValueParameterCheck(
    message: String, val kind: Int
) : FastScroller(message, 1) {
    override fun checkSignature(functionDescriptor: FunctionDescriptor): Boolean {
        return when (kind) {
            0 -> functionDescriptor.valueParameters.isEmpty()
            else -> functionDescriptor.valueParameters.size == 1
        }
    }

    companion object {
        @JvmField
        val NO_VALUE_PARAMETERS = ValueParameterCheck("must have no value parameters", 0)

        @JvmField
        val SINGLE_VALUE_PARAMETER = ValueParameterCheck("must have a single value parameter", 1)
    }
}
