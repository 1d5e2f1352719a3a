/*
 * Starts process-wide state: onCreate builds the Dagger graph into component, which activities use
 * to inject themselves, then initialises the Facebook SDK.
 */
package com.zenlaria.zenlaria

import android.app.Application
import android.content.Context
import com.facebook.FacebookSdk
import dagger.BindsInstance
import dagger.Component
import javax.inject.Singleton

class App : Application() {
    lateinit var component: AppComponent

    override fun onCreate() {
        super.onCreate()
        // component is lateinit, so reading it before this line throws; it is set before any
        // activity is created.
        component = DaggerAppComponent.factory().create(this)
        @Suppress("DEPRECATION")
        FacebookSdk.sdkInitialize(this)
    }

    companion object {
        /** The page the user was on when sign-in began. */
        var lastUrl: String? = null
            private set

        fun setLastUrl(url: String?) {
            lastUrl = url
        }
    }
}

@Singleton
@Component
interface AppComponent {
    fun inject(activity: WebViewActivity)

    @Component.Factory
    interface Factory {
        fun create(@BindsInstance context: Context): AppComponent
    }
}
