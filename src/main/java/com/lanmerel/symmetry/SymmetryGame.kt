/*
 * Main libGDX game. On create it loads assets, prepares screens, purchases, analytics, push
 * messages and the game-service session, then shows the main menu. The class is also the listener
 * for game-service and push callbacks, and every one of those handlers is empty. The game-service
 * session is paused and resumed together with the application lifecycle.
 */
package com.lanmerel.symmetry

import com.badlogic.gdx.Game
import com.badlogic.gdx.pay.PurchaseManager
import com.lanmerel.symmetry.achievement.AchievementManager
import com.lanmerel.symmetry.analytic.Analyzer
import com.lanmerel.symmetry.purchase.Purchaser
import com.lanmerel.symmetry.save.GameSaveManager
import com.lanmerel.symmetry.stage.asset.Assets
import com.lanmerel.symmetry.stage.screen.ScreenEnum
import com.lanmerel.symmetry.stage.screen.ScreenManager
import com.lanmerel.symmetry.util.StatisticAnalyzer

import de.golfgl.gdxgamesvcs.IGameServiceClient
import de.golfgl.gdxgamesvcs.IGameServiceListener
import de.golfgl.gdxpushmessages.IPushMessageListener
import de.golfgl.gdxpushmessages.IPushMessageProvider

class SymmetryGame(private val billing: PurchaseManager,
                   private val gsClient: IGameServiceClient,
                   private val analyzer: Analyzer,
                   private val pushMessageProvider: IPushMessageProvider) :
    Game(), IGameServiceListener, IPushMessageListener {

    override fun create() {
        Assets.init()
        ScreenManager.initialize(this)

        Purchaser.init(billing)
        // Analytics receives a single-element list holding the injected analyzer.
        StatisticAnalyzer.initialize(arrayListOf(analyzer))

        pushMessageProvider.initService(this)
        // The listener is attached before resumeSession so session callbacks from that call reach
        // this object.
        gsClient.setListener(this)
        gsClient.resumeSession()
        // These managers get the client right after the resume request, when the session may not
        // be active yet. AchievementManager therefore checks session state on each call instead of
        // at init.
        AchievementManager.init(gsClient)
        GameSaveManager.init(gsClient)
        ScreenManager.showScreen(ScreenEnum.MAIN_MENU, true)
    }

    override fun pause() {
        super.pause()

        // The session is resumed again in resume(), so each pause is paired with a resume.
        gsClient.pauseSession()
    }

    override fun resume() {
        super.resume()
        gsClient.resumeSession()
    }

    override fun gsOnSessionActive() {}

    override fun gsOnSessionInactive() {}

    override fun gsShowErrorToUser(et: IGameServiceListener.GsErrorType?,
                                   msg: String?,
                                   t: Throwable?) {
    }

    override fun onRegistrationTokenRetrieved(token: String?) {}

    override fun onPushMessageArrived(payload: String?) {}
}
