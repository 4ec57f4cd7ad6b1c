// Stand-in for kotlin-reflect's computeJvmSignature: a member's JVM signature.
package app.signatures

import app.descriptors.impl.ModuleDescriptorRef

object SignatureUtils {
    @JvmStatic fun signatureOf(descriptor: ModuleDescriptorRef): String = descriptor.jvmSignature
}
