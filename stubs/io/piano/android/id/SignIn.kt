// Stand-in for the sign-in library's request and activity-result contract (the library is served by no registry;
// the sign-in service is not rebuilt). SignInClient.getInstance().signIn() makes the request; SignInContract asks a
// sign-in screen (ACTION_SIGN_IN) for the token and turns its answer into SignInSuccess, SignInFailure (EXTRA_ERROR)
// or null (cancel).
package io.piano.android.id

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract

class SignInClient private constructor() {
    fun signIn(): SignInRequest = SignInRequest()

    companion object {
        fun getInstance(): SignInClient = SignInClient()
    }
}

class SignInRequest internal constructor()

class SignInContract : ActivityResultContract<SignInRequest, SignInResult?>() {
    override fun createIntent(context: Context, input: SignInRequest): Intent = Intent(ACTION_SIGN_IN)

    override fun parseResult(resultCode: Int, intent: Intent?): SignInResult? {
        if (resultCode != Activity.RESULT_OK) return null
        val error = intent?.getStringExtra(EXTRA_ERROR)
        return if (error != null) SignInFailure(Exception(error)) else SignInSuccess(intent?.getStringExtra(EXTRA_TOKEN)?.let { SignInToken(it) })
    }

    companion object {
        const val ACTION_SIGN_IN = "io.piano.android.id.SIGN_IN"
        const val EXTRA_TOKEN = "token"
        const val EXTRA_ERROR = "error"
    }
}
