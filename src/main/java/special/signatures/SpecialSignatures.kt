/*
 * Holds a fixed table of signature rules. Each SignatureEntry pairs a name or group of names from
 * AppState with an array of checks, and four entries also carry an extra argument from
 * AccountHelper. Every entry starts with ChatConstants.COMMON except the SPECIAL_NAME entry, which
 * uses ChatConstants.SPECIAL instead. Each entry that uses SINGLE_VALUE_PARAMETER follows it with
 * MailCallback.LEADING. The three bounded count entries place a CountCheck between LEADING and
 * TRAILING.
 */
package special.signatures

import checks.AnalyticsManager

abstract class SpecialSignatures : AnalyticsManager() {
    companion object {
        // Each entry pairs one or more names with the checks a matching declaration must pass
        @JvmField
        val SPECIAL_SIGNATURES = listOf(
            SignatureEntry(AppState.ONE_COUNT_NAME, arrayOf(ChatConstants.COMMON, CountCheck(1))),
            SignatureEntry(AppState.TWO_COUNT_NAME, arrayOf(ChatConstants.COMMON, CountCheck(2)), AccountHelper.TWO_COUNT_EXTRA),

            SignatureEntry(AppState.BOUNDED_TWO_COUNT_NAME, arrayOf(ChatConstants.COMMON, MailCallback.LEADING, CountCheck(2), MailCallback.TRAILING)),
            SignatureEntry(AppState.BOUNDED_THREE_COUNT_NAME, arrayOf(ChatConstants.COMMON, MailCallback.LEADING, CountCheck(3), MailCallback.TRAILING)),
            SignatureEntry(AppState.BOUNDED_DEFAULT_COUNT_NAME, arrayOf(ChatConstants.COMMON, MailCallback.LEADING, CountCheck(), MailCallback.TRAILING)),

            SignatureEntry(AppState.COMMON_NAME, arrayOf(ChatConstants.COMMON)),

            SignatureEntry(AppState.SINGLE_PARAMETER_TALK_NAME, arrayOf(ChatConstants.COMMON, ValueParameterCheck.SINGLE_VALUE_PARAMETER, MailCallback.LEADING, TalkClickListener.INSTANCE)),

            SignatureEntry(AppState.NO_PARAMETER_NAME, arrayOf(ChatConstants.COMMON, ValueParameterCheck.NO_VALUE_PARAMETERS)),
            SignatureEntry(AppState.PARAMETERLESS_NAME, arrayOf(ChatConstants.COMMON, ValueParameterCheck.NO_VALUE_PARAMETERS)),

            SignatureEntry(AppState.NO_PARAMETER_TALK_NAME, arrayOf(ChatConstants.COMMON, ValueParameterCheck.NO_VALUE_PARAMETERS, TalkClickListener.INSTANCE)),

            SignatureEntry(AppState.SINGLE_PARAMETER_NAME, arrayOf(ChatConstants.COMMON, ValueParameterCheck.SINGLE_VALUE_PARAMETER, MailCallback.LEADING)),
            SignatureEntry(AppState.ONE_PARAMETER_NAME, arrayOf(ChatConstants.COMMON, ValueParameterCheck.SINGLE_VALUE_PARAMETER, MailCallback.LEADING)),

            SignatureEntry(
                AppState.SPECIAL_NAME,
                arrayOf(ChatConstants.SPECIAL),
                AccountHelper.SPECIAL_EXTRA
            ),

            SignatureEntry(AppState.EXTRA_CHECKED_NAME, arrayOf(ChatConstants.COMMON, ExtraCheck.INSTANCE, ValueParameterCheck.SINGLE_VALUE_PARAMETER, MailCallback.LEADING)),

            SignatureEntry(AppState.SINGLE_PARAMETER_NAMES, arrayOf(ChatConstants.COMMON, ValueParameterCheck.SINGLE_VALUE_PARAMETER, MailCallback.LEADING)),
            SignatureEntry(AppState.NO_PARAMETER_NAMES, arrayOf(ChatConstants.COMMON, ValueParameterCheck.NO_VALUE_PARAMETERS)),

            SignatureEntry(listOf(AppState.GROUPED_NAME, AppState.PAIRED_NAME), arrayOf(ChatConstants.COMMON), AccountHelper.GROUPED_EXTRA),

            SignatureEntry(AppState.STATUS_CHECKED_NAMES, arrayOf(ChatConstants.COMMON, OnlineStatusStore.INSTANCE, ValueParameterCheck.SINGLE_VALUE_PARAMETER, MailCallback.LEADING)),

            SignatureEntry(AppState.NAME_REGEX, arrayOf(ChatConstants.COMMON, ValueParameterCheck.NO_VALUE_PARAMETERS), AccountHelper.REGEX_EXTRA)
        )
    }
}
