// Stand-in for the sign-in library's results (the library is served by no registry; the sign-in service is not
// rebuilt). Only what the app calls: a success carries the access token, a failure its error.
package io.piano.android.id

sealed class SignInResult

class SignInToken(val accessToken: String)

class SignInSuccess(val token: SignInToken?) : SignInResult()

class SignInFailure(val error: Throwable) : SignInResult()
