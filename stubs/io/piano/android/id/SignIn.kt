// Stand-in for the sign-in library's request and activity-result contract (the library is served by no registry;
// the sign-in service is not rebuilt). b_2.a.b().s() makes the request; c_2 asks a sign-in screen (ACTION_SIGN_IN)
// for the token and turns its answer into g_2 (success), e_2 (failure, EXTRA_ERROR) or null (cancel).
package io.piano.android.id

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import ha.SignInResult
import ha.SignInToken
import ha.e_2
import ha.g_2

class b_2 private constructor() {
    fun s(): b_2 = this

    companion object a {
        fun b(): b_2 = b_2()
    }
}

class c_2 : ActivityResultContract<b_2, SignInResult?>() {
    override fun createIntent(context: Context, input: b_2): Intent = Intent(ACTION_SIGN_IN)

    override fun parseResult(resultCode: Int, intent: Intent?): SignInResult? {
        if (resultCode != Activity.RESULT_OK) return null
        val error = intent?.getStringExtra(EXTRA_ERROR)
        return if (error != null) e_2(Exception(error)) else g_2(intent?.getStringExtra(EXTRA_TOKEN)?.let { SignInToken(it) })
    }

    companion object {
        const val ACTION_SIGN_IN = "io.piano.android.id.SIGN_IN"
        const val EXTRA_TOKEN = "token"
        const val EXTRA_ERROR = "error"
    }
}
