/*
 * Android entry point that builds the billing, game-service and push-message clients for this
 * activity. It passes them, with the analytics instance, to SymmetryGame and starts the libGDX
 * application. It then sets up ads. The push provider is also added as a lifecycle listener so it
 * hears pause and resume events.
 */
package com.lanmerel.symmetry

import android.os.Bundle

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.backends.android.AndroidApplication
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration
import com.badlogic.gdx.pay.android.googlebilling.PurchaseManagerGoogleBilling
import com.lanmerel.symmetry.ads.AdsController
import com.lanmerel.symmetry.ads.AdsProviderFactory
import com.lanmerel.symmetry.analytic.FirebaseAnalyzer

import de.golfgl.gdxgamesvcs.GpgsClient
import de.golfgl.gdxgamesvcs.IGameServiceClient
import de.golfgl.gdxpushmessages.FcmMessageProvider

class AndroidLauncher : AndroidApplication() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val config = AndroidApplicationConfiguration()
        val gsClient: IGameServiceClient = GpgsClient().initialize(this, true)
        val billing = PurchaseManagerGoogleBilling(this)
        val pushMessageProvider = FcmMessageProvider(this)
        val symmetryGame = SymmetryGame(
            billing,
            gsClient,
            FirebaseAnalyzer.getInstance(this),
            pushMessageProvider
        )
        initialize(symmetryGame, config)
        // Gdx.app is assigned by initialize above, so this registration has to come after that
        // call.
        Gdx.app.addLifecycleListener(pushMessageProvider)

        AdsController.init(AdsProviderFactory.getProvider(this))
    }

}
