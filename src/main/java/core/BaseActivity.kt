package core

import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity

/** The app's activities: an AppCompat activity that shows the given layout. */
abstract class BaseActivity(@LayoutRes layout: Int) : AppCompatActivity(layout)
