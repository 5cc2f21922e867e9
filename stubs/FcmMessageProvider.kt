// Stand-in for Firebase Cloud Messaging's provider (de.golfgl.gdxpushmessages.FcmMessageProvider),
// a push service that can't be had here. It keeps the listener and follows the app lifecycle; no
// server sends it anything.
package de.golfgl.gdxpushmessages

import android.app.Activity
import com.badlogic.gdx.LifecycleListener

class FcmMessageProvider(activity: Activity) : IPushMessageProvider, LifecycleListener {
    var listener: IPushMessageListener? = null
        private set
    var paused = false
        private set

    override fun initService(listener: IPushMessageListener): Boolean {
        this.listener = listener
        return true
    }

    override fun getRegistrationToken(): String? = null

    override fun getProviderId(): String = "FCM"

    override fun isInitialized(): Boolean = listener != null

    override fun pause() {
        paused = true
    }

    override fun resume() {
        paused = false
    }

    override fun dispose() {
        listener = null
    }
}
