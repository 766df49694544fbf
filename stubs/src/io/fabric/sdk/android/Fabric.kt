// Stand-in for Fabric (not served by any registry; crash reporting is not rebuilt here): it
// only keeps the kits it was started with.
package io.fabric.sdk.android

import android.content.Context

abstract class Kit

class Fabric private constructor(val kits: List<Kit>) {
    companion object {
        fun with(context: Context, vararg kits: Kit): Fabric = Fabric(kits.toList())
    }
}
