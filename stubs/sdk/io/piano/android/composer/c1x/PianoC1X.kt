// Stand-in for the Piano C1X SDK (not served by any registry): init only keeps its arguments.
package io.piano.android.composer.c1x

import android.content.Context
import io.piano.android.composer.Composer

object PianoC1X {
    var aid: String? = null
        private set
    var token: String? = null
        private set
    var endpoint: Composer.Endpoint? = null
        private set

    fun init(context: Context, mAppAid: String, mAppToken: String, mAppEndpoint: Composer.Endpoint) {
        aid = mAppAid
        token = mAppToken
        endpoint = mAppEndpoint
    }
}
