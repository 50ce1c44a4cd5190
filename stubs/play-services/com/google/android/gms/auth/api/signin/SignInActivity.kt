/*
 * Stand-in for Google Play services' sign-in screen, which only the Google Play services app shows
 * and which cannot run here: it signs in the device's first Google account with the scopes in its
 * intent for an hour, and answers with no data when the device has none.
 */
package com.google.android.gms.auth.api.signin

import android.accounts.AccountManager
import android.app.Activity
import android.content.Intent
import android.os.Bundle

class SignInActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val account = AccountManager.get(this).getAccountsByType("com.google").firstOrNull()
        if (account == null) {
            setResult(RESULT_CANCELED)
        } else {
            val signedIn = Intent()
                .putExtra(GoogleSignIn.EXTRA_EMAIL, account.name)
                .putExtra(GoogleSignIn.EXTRA_SCOPES, intent.getStringArrayExtra(GoogleSignIn.EXTRA_SCOPES))
                .putExtra(GoogleSignIn.EXTRA_EXPIRES_AT, System.currentTimeMillis() + 3_600_000)
            GoogleSignIn.store(this, signedIn)
            setResult(RESULT_OK, signedIn)
        }
        finish()
    }
}
