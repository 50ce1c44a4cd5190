/*
 * Stand-in for Google Play services' sign-in, a sign-in service: play-services-auth is served, but it
 * signs in only through the Google Play services app, which cannot run here.
 * The sign-in screen is SignInActivity: it signs in the device's first Google account with the
 * scopes asked for, and keeps it as the last signed-in account in the app's preferences.
 */
package com.google.android.gms.auth.api.signin

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Scope
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object GoogleSignIn {
    internal const val EXTRA_EMAIL = "email"
    internal const val EXTRA_SCOPES = "scopes"
    internal const val EXTRA_EXPIRES_AT = "expiresAt"
    private const val PREFERENCES = "google_sign_in"
    private const val SIGN_IN_CANCELLED = 12501

    fun getLastSignedInAccount(context: Context): GoogleSignInAccount? {
        val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        val scopes = preferences.getStringSet(EXTRA_SCOPES, null) ?: return null
        return GoogleSignInAccount(
            preferences.getString(EXTRA_EMAIL, null),
            scopes.map(::Scope).toSet(),
            preferences.getLong(EXTRA_EXPIRES_AT, 0),
        )
    }

    fun hasPermissions(account: GoogleSignInAccount?, vararg scopes: Scope): Boolean =
        account != null && account.grantedScopes.containsAll(scopes.toList())

    fun getClient(activity: Activity, options: GoogleSignInOptions): GoogleSignInClient =
        GoogleSignInClient(activity, options)

    /**
     * The account the sign-in screen handed back; no data means the user cancelled.
     */
    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        val scopes = data?.getStringArrayExtra(EXTRA_SCOPES)
            ?: return Tasks.forException(ApiException(Status(SIGN_IN_CANCELLED)))
        return Tasks.forResult(
            GoogleSignInAccount(
                data.getStringExtra(EXTRA_EMAIL),
                scopes.map(::Scope).toSet(),
                data.getLongExtra(EXTRA_EXPIRES_AT, 0),
            ),
        )
    }

    internal fun store(context: Context, account: Intent) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
            .putString(EXTRA_EMAIL, account.getStringExtra(EXTRA_EMAIL))
            .putStringSet(EXTRA_SCOPES, account.getStringArrayExtra(EXTRA_SCOPES)!!.toSet())
            .putLong(EXTRA_EXPIRES_AT, account.getLongExtra(EXTRA_EXPIRES_AT, 0))
            .apply()
    }
}

class GoogleSignInAccount(
    val email: String?,
    val grantedScopes: Set<Scope>,
    private val expiresAt: Long,
) {
    val isExpired: Boolean
        get() = System.currentTimeMillis() >= expiresAt
}

class GoogleSignInOptions(internal val scopes: Set<Scope>) {
    class Builder(options: GoogleSignInOptions) {
        private val scopes = options.scopes.toMutableSet()

        fun requestScopes(scope: Scope, vararg more: Scope): Builder {
            scopes += scope
            scopes += more
            return this
        }

        fun build(): GoogleSignInOptions = GoogleSignInOptions(scopes)
    }

    companion object {
        val DEFAULT_SIGN_IN = GoogleSignInOptions(emptySet())
    }
}

class GoogleSignInClient(private val activity: Activity, private val options: GoogleSignInOptions) {
    val signInIntent: Intent
        get() = Intent(activity, SignInActivity::class.java)
            .putExtra(GoogleSignIn.EXTRA_SCOPES, options.scopes.map { it.scopeUri }.toTypedArray())
}
