// Stand-in for Google Play Games Services' client (de.golfgl.gdxgamesvcs.GpgsClient), a sign-in
// service that can't be had here. It runs on the library's MockGameServiceClient and keeps the
// unlocked achievements and the saved game states in memory, so a restore returns what was saved.
package de.golfgl.gdxgamesvcs

import android.app.Activity
import com.badlogic.gdx.utils.Array
import de.golfgl.gdxgamesvcs.achievement.IAchievement
import de.golfgl.gdxgamesvcs.gamestate.ILoadGameStateResponseListener
import de.golfgl.gdxgamesvcs.gamestate.ISaveGameStateResponseListener
import de.golfgl.gdxgamesvcs.leaderboard.ILeaderBoardEntry

class GpgsClient : MockGameServiceClient(0.2f) {
    private val unlocked = LinkedHashSet<String>()
    private val states = HashMap<String, ByteArray>()
    private var loading: String? = null

    /**
     * Ignores both arguments and sets nothing up, unlike the library's GpgsClient, which prepares
     * its Google Play Games connection here.
     */
    fun initialize(activity: Activity, enableDriveAPI: Boolean): GpgsClient = this

    override fun getGameServiceId(): String = IGameServiceClient.GS_GOOGLEPLAYGAMES_ID

    override fun unlockAchievement(achievementId: String): Boolean {
        synchronized(unlocked) { unlocked.add(achievementId) }
        return super.unlockAchievement(achievementId)
    }

    override fun saveGameState(fileId: String, gameState: ByteArray, progressValue: Long,
                               listener: ISaveGameStateResponseListener?) {
        synchronized(states) { states[fileId] = gameState.copyOf() }
        super.saveGameState(fileId, gameState, progressValue, listener)
    }

    override fun loadGameState(fileId: String, listener: ILoadGameStateResponseListener) {
        loading = fileId
        super.loadGameState(fileId, listener)
    }

    override fun getGameState(): ByteArray? = synchronized(states) { states[loading]?.copyOf() }

    override fun getGameStates(): Array<String> = synchronized(states) { Array(states.keys.toTypedArray()) }

    override fun getAchievements(): Array<IAchievement> = synchronized(unlocked) {
        Array(unlocked.map { id -> UnlockedAchievement(id) }.toTypedArray<IAchievement>())
    }

    override fun getLeaderboardEntries(): Array<ILeaderBoardEntry> = Array()

    /**
     * Always gives the fixed name Player, where the library returns the signed-in player's display
     * name.
     */
    override fun getPlayerName(): String = "Player"

    private class UnlockedAchievement(private val id: String) : IAchievement {
        override fun getAchievementId() = id
        override fun isAchievementId(achievementId: String?) = id == achievementId
        override fun getTitle() = id
        override fun getDescription() = ""
        override fun getCompletionPercentage() = 1f
        override fun isUnlocked() = true
        override fun getIconUrl(): String? = null
    }
}
