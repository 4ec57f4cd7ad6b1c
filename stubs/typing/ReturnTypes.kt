// Stand-in for kotlin-reflect's DescriptorUtils.getBuiltIns under the name ReturnTypeCheck calls.
package typing

import descriptors.FunctionDescriptor
import special.signatures.ContactDao

object ReturnTypes {
    @JvmStatic fun of(functionDescriptor: FunctionDescriptor) = ContactDao()
}
