// Stand-in for kotlin-reflect's Check.invoke default (the failure message of a check) under the name
// special.signatures.ReturnTypeCheck calls.
package helpers

import descriptors.FunctionDescriptor
import special.signatures.HtmlField

object BaseHelper {
    @JvmStatic fun invalidMessage(check: HtmlField, functionDescriptor: FunctionDescriptor): String? =
        if (check.checkSignature(functionDescriptor)) null else check.message
}
