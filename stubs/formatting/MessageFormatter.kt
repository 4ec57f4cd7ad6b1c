// Guava's lenient "%s" formatting under the name app.holder.MultiRoleHolder.setCookie calls it by.
package formatting

import com.google.common.base.Strings

object MessageFormatter {
    @JvmStatic fun format(template: String, vararg args: Any?): String = Strings.lenientFormat(template, *args)
}
