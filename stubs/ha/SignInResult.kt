// Stand-in for the sign-in library's results (the library is served by no registry; the sign-in service is not
// rebuilt). Only what the app calls: g_2 is a success whose a()?.a is the access token, e_2 a failure whose a() is
// the error.
package ha

sealed class SignInResult

class SignInToken(val a: String)

class g_2(private val token: SignInToken?) : SignInResult() {
    fun a(): SignInToken? = token
}

class e_2(private val error: Throwable) : SignInResult() {
    fun a(): Throwable = error
}
