/*
 * Account authenticator whose operations return null, so it offers no properties, accounts,
 * tokens, labels or feature answers. The one exception is account removal, which is left to the
 * base class.
 */
package app.chat.handlers2

import android.accounts.AbstractAccountAuthenticator
import android.accounts.Account
import android.accounts.AccountAuthenticatorResponse
import android.accounts.NetworkErrorException
import android.content.Context
import android.os.Bundle

class StubAccountAuthenticator(context: Context) : AbstractAccountAuthenticator(context) {

    /**
     * Each expression body `= null` has the type Nothing?, which is a subtype of the declared
     * Bundle? or String? return type. This lets these members compile as overrides without naming
     * a return type.
     */
    override fun editProperties(response: AccountAuthenticatorResponse, accountType: String) = null

    override fun addAccount(
            response: AccountAuthenticatorResponse,
            accountType: String,
            authTokenType: String,
            requiredFeatures: Array<out String>,
            options: Bundle
    ) = null

    override fun confirmCredentials(
            response: AccountAuthenticatorResponse,
            account: Account,
            options: Bundle
    ) = null

    override fun getAuthToken(
            response: AccountAuthenticatorResponse,
            account: Account,
            authTokenType: String,
            options: Bundle
    ) = null

    override fun getAuthTokenLabel(authTokenType: String) = null

    override fun updateCredentials(
            response: AccountAuthenticatorResponse,
            account: Account,
            authTokenType: String,
            options: Bundle
    ) = null

    override fun hasFeatures(
            response: AccountAuthenticatorResponse,
            account: Account,
            features: Array<out String>
    ) = null

    @Throws(NetworkErrorException::class)
    override fun getAccountRemovalAllowed(response: AccountAuthenticatorResponse, account: Account): Bundle? {
        // The base implementation returns a Bundle whose KEY_BOOLEAN_RESULT is true, so removing
        // the account is allowed.
        return super.getAccountRemovalAllowed(response, account)
    }
}
