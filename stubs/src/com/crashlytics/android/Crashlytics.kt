// Stand-in for Crashlytics (not served by any registry; crash reporting is not rebuilt here).
package com.crashlytics.android

import io.fabric.sdk.android.Kit

class Crashlytics : Kit()
