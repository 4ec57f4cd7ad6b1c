/*
 * Passes when a function's return type equals what expectedType yields with
 * ReturnTypes.of(descriptor) as receiver; the message reads "must return" followed by s.
 */
package special.signatures

import descriptors.FunctionDescriptor
import helpers.BaseHelper
import typing.ReturnTypes

abstract class ReturnTypeCheck(
    s: String,
    val expectedType: ContactDao.() -> Any?
) : HtmlField {
    override val message = "must return $s"

    override fun checkSignature(functionDescriptor: FunctionDescriptor): Boolean {
        return functionDescriptor.returnType == expectedType(ReturnTypes.of(functionDescriptor))
    }

    override fun getInvalidMessage(functionDescriptor: FunctionDescriptor): String? {
        return BaseHelper.invalidMessage(this, functionDescriptor)
    }
}
