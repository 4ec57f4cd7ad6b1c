// Stand-in for the parts of Guava's InternetDomainName that app.holder.MultiRoleHolder.setCookie reads (its
// labels, the index of its registry suffix, its label joiner), computed with Guava's own public suffix data.
package domains

import com.google.common.base.Joiner
import com.google.common.net.InternetDomainName

class DomainName(domain: String) {
    private val parsed: InternetDomainName = InternetDomainName.from(domain)

    @JvmField val name: String = parsed.toString()

    @JvmField val parts: List<String> = parsed.parts()

    // The number of labels before the registry suffix ("a.example.co.uk" gives 2); -1 without a suffix
    @JvmField val suffixIndex: Int =
        if (parsed.hasRegistrySuffix()) parts.size - parsed.registrySuffix()!!.parts().size else -1

    companion object {
        @JvmField val JOINER: Joiner = Joiner.on('.')
    }
}
