/*
 * Builds a settings panel as a single-column scene2d Table, with every row and listener created
 * once in the constructor. The rows are, in order: a hidden notice label, music and sound toggles,
 * a row of music theme icons, vibration, a common-settings header, auto-next level and, for some
 * users only, an ads-widget toggle. Each control reads its starting state from Sounds, Settings or
 * Purchaser when the panel is built. Its click listener writes the new value back and changes the
 * control's alpha, so a dimmed control means off. The theme icons share the notice label, which
 * they fade in when a locked theme is tapped.
 */
package com.lanmerel.symmetry.stage.screen.settings

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.ui.Container
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import com.badlogic.gdx.utils.Align
import com.lanmerel.symmetry.analytic.EventType
import com.lanmerel.symmetry.purchase.Purchaser
import com.lanmerel.symmetry.stage.asset.Assets
import com.lanmerel.symmetry.stage.game.energy.EnchantmentManager
import com.lanmerel.symmetry.stage.screen.BaseScreen.Companion.GAME_WORLD_WIDTH
import com.lanmerel.symmetry.stage.screen.BaseScreen.Companion.WIDGET_ROW_SPACE
import com.lanmerel.symmetry.stage.ui.LanguageUtils
import com.lanmerel.symmetry.stage.ui.UI
import com.lanmerel.symmetry.util.Settings
import com.lanmerel.symmetry.util.Sounds
import com.lanmerel.symmetry.util.StatisticAnalyzer

/**
 * The panel has no methods or fields of its own, so it is used by adding it to a parent actor as
 * it is.
 */
class SettingsPanel : Table() {

    init {
        val unavailableLabel = Label(LanguageUtils.get("unavailable_message"), UI.midGrayTextStyle)
        // The label starts fully transparent, so it takes its layout space without showing. The
        // only thing that makes it visible is the fade action added by a locked theme's listener.
        unavailableLabel.color.a = 0f
        unavailableLabel.setWrap(true)
        unavailableLabel.setAlignment(Align.center)
        add(unavailableLabel).width(GAME_WORLD_WIDTH * 0.8f).spaceBottom(WIDGET_ROW_SPACE / 2f).row()

        //music
        val musicTable = Table()
        musicTable.add(Label(LanguageUtils.get("music_setting_name"), UI.smallTextStyle)).space(WIDGET_ROW_SPACE / 2f).left().expandX()
        val musicButton = ImageButton(TextureRegionDrawable(Assets.findRegion("music")))
        // Alpha 1 means enabled and 0.4 means disabled. The listener recomputes the alpha from
        // Sounds after toggling instead of flipping it, so the icon shows whatever Sounds reports.
        musicButton.color.a = if(Sounds.musicEnabled()) 1f else 0.4f
        val soundButton = ImageButton(TextureRegionDrawable(Assets.findRegion("sound")))
        soundButton.color.a = if(Sounds.soundEnabled()) 1f else 0.4f
        musicButton.addListener(object : ClickListener(){
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                // The toggle reads the current state and stores its inverse, so each click flips
                // it once.
                Sounds.music(!Sounds.musicEnabled())
                musicButton.color.a = if(Sounds.musicEnabled()) 1f else 0.4f
            }
        })
        soundButton.addListener(object : ClickListener(){
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                Sounds.sound(!Sounds.soundEnabled())
                soundButton.color.a = if(Sounds.soundEnabled()) 1f else 0.4f
            }
        })
        musicTable.add(musicButton).size(WIDGET_ROW_SPACE / 2f).right().space(WIDGET_ROW_SPACE / 3f)
        musicTable.add(soundButton).size(WIDGET_ROW_SPACE / 2f).right().row()
        add(musicTable).width(GAME_WORLD_WIDTH * 0.8f).center().row()
        add(Image(Assets.findRegion("underline"))).height(WIDGET_ROW_SPACE / 64f).width(GAME_WORLD_WIDTH * 0.8f).spaceTop(WIDGET_ROW_SPACE / 16f).spaceBottom(WIDGET_ROW_SPACE / 2f).row()

        // table with music
        val themeTable = Table()
        // Each entry's key is a theme number compared with Sounds.themeNumber. Its value is the
        // icon actor, wrapped in a Container so the wrapper can be dimmed when the theme is not
        // opened.
        for(entry in EnchantmentManager.music.entries){
            val container = Container(entry.value)
            if(!entry.value.opened) { container.color.a = 0.4f }
            entry.value.selected(Sounds.themeNumber == entry.key) // sync music icon selections
            themeTable.add(container).space(WIDGET_ROW_SPACE / 8f).width(GAME_WORLD_WIDTH / 8f).expand()
            container.addListener(object : ClickListener(){
                override fun clicked(event: InputEvent, x: Float, y: Float) {
                    super.clicked(event, x, y)

                    if(!entry.value.opened) {
                        // A locked theme leaves the current theme alone. The label fades in over
                        // 0.5 s, holds for 2 s and fades out over 0.5 s, about 3 s in all. Each
                        // tap adds another sequence alongside any that is still running.
                        unavailableLabel.addAction(Actions.sequence(Actions.alpha(1f, 0.5f), Actions.delay(2f), Actions.alpha(0f, 0.5f)))
                    } else {
                        // The old icon must be deselected before updateTheme, because after that
                        // call the previous theme number is no longer available. If that number
                        // has no entry, the safe call skips the deselection.
                        EnchantmentManager.music.get(Sounds.themeNumber)?.selected(false)
                        Sounds.updateTheme(entry.key)
                        entry.value.selected(true)
                        // The theme number is updated before playTheme, so the newly chosen theme
                        // is the one that plays.
                        Sounds.playTheme()
                    }
                }
            })
        }

        add(themeTable).width(GAME_WORLD_WIDTH * 0.7f).center().spaceBottom(WIDGET_ROW_SPACE / 2f).row()

        //vibration
        val vibrationTable = Table()
        vibrationTable.add(Label(LanguageUtils.get("vibration_name"), UI.smallTextStyle)).spaceBottom(WIDGET_ROW_SPACE / 2f).left().expandX()
        val vibrationOn = TextButton(LanguageUtils.get("button_on"), UI.smallButtonStyle)
        // This is a pair of buttons rather than one toggle. The active choice sits at alpha 1 and
        // the other at 0.6, and the listeners set both alphas directly instead of reading the
        // state back.
        vibrationOn.color.a = if(Sounds.vibrationEnabled()) 1f else 0.6f
        val vibrationOff = TextButton(LanguageUtils.get("button_off"), UI.smallButtonStyle)
        vibrationOff.color.a = if(Sounds.vibrationEnabled()) 0.6f else 1f
        vibrationOn.addListener(object : ClickListener(){
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                vibrationOff.color.a = 0.6f
                vibrationOn.color.a = 1f
                Sounds.vibration(true)
                // A 50 ms vibration gives feedback only when switching on, after the setting has
                // been stored.
                Gdx.input.vibrate(50)
            }
        })
        vibrationOff.addListener(object : ClickListener(){
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                vibrationOn.color.a = 0.6f
                vibrationOff.color.a = 1f
                Sounds.vibration(false)
            }
        })
        vibrationTable.add(vibrationOn).right().space(WIDGET_ROW_SPACE / 3f)
        vibrationTable.add(vibrationOff).right()
        add(vibrationTable).width(GAME_WORLD_WIDTH * 0.7f).center().spaceBottom(WIDGET_ROW_SPACE).row()

        // autonext level toggle
        val autonextTable = Table()
        autonextTable.add(Label(LanguageUtils.get("autonext_level_name"), UI.smallTextStyle)).spaceBottom(WIDGET_ROW_SPACE / 2f).left().expandX()
        val autoOn = TextButton(LanguageUtils.get("button_on"), UI.smallButtonStyle)
        // Same on/off pattern as vibration, but backed by Settings.autonext.
        autoOn.color.a = if(Settings.autonext()) 1f else 0.6f
        val autoOff = TextButton(LanguageUtils.get("button_off"), UI.smallButtonStyle)
        autoOff.color.a = if(Settings.autonext()) 0.6f else 1f
        autoOn.addListener(object : ClickListener(){
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                autoOff.color.a = 0.6f
                autoOn.color.a = 1f
                Settings.autonext(true)
            }
        })
        autoOff.addListener(object : ClickListener(){
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                autoOn.color.a = 0.6f
                autoOff.color.a = 1f
                Settings.autonext(false)
            }
        })
        autonextTable.add(autoOn).right().space(WIDGET_ROW_SPACE / 3f)
        autonextTable.add(autoOff).right()
        // The header and underline are added after the auto-next table is built but before that
        // table is added, so they appear above the auto-next row.
        add(Label(LanguageUtils.get("common_settings_name"), UI.smallTextStyle)).width(GAME_WORLD_WIDTH * 0.8f).center().row()
        add(Image(Assets.findRegion("underline"))).height(WIDGET_ROW_SPACE / 64f).width(GAME_WORLD_WIDTH * 0.8f).spaceTop(WIDGET_ROW_SPACE / 16f).spaceBottom(WIDGET_ROW_SPACE / 2f).row()
        add(autonextTable).width(GAME_WORLD_WIDTH * 0.7f).center().spaceBottom(WIDGET_ROW_SPACE / 2f).row()

        // The ads row exists only when the user is neither VIP nor no-ads. This is decided once at
        // construction, so a purchase made while the panel exists does not remove the row.
        if(!Purchaser.vipUser() && !Purchaser.noADSUser()) {
            val adsTable = Table()
            adsTable.add(Label(LanguageUtils.get("show_ads_widget_name"), UI.smallTextStyle)).spaceBottom(WIDGET_ROW_SPACE / 2f).left().expandX()
            val adsOn = TextButton(LanguageUtils.get("button_on"), UI.smallButtonStyle)
            adsOn.color.a = if (Settings.showAdsWidget()) 1f else 0.6f
            val adsOff = TextButton(LanguageUtils.get("button_off"), UI.smallButtonStyle)
            adsOff.color.a = if (Settings.showAdsWidget()) 0.6f else 1f
            adsOn.addListener(object : ClickListener() {
                override fun clicked(event: InputEvent, x: Float, y: Float) {
                    adsOff.color.a = 0.6f
                    adsOn.color.a = 1f
                    Settings.showAdsWidget(true)
                    // The enum name is logged as both arguments, so the same string is recorded
                    // for the on action.
                    StatisticAnalyzer.logEvent(EventType.ADS_WARN_ENABLED.name, EventType.ADS_WARN_ENABLED.name)
                }
            })
            adsOff.addListener(object : ClickListener() {
                override fun clicked(event: InputEvent, x: Float, y: Float) {
                    adsOn.color.a = 0.6f
                    adsOff.color.a = 1f
                    Settings.showAdsWidget(false)
                    // Mirrors the on listener with the disabled event, keeping the stored setting
                    // and the analytics log in step.
                    StatisticAnalyzer.logEvent(EventType.ADS_WARN_DISABLED.name, EventType.ADS_WARN_DISABLED.name)
                }
            })
            adsTable.add(adsOn).right().space(WIDGET_ROW_SPACE / 3f)
            adsTable.add(adsOff).right()
            add(adsTable).width(GAME_WORLD_WIDTH * 0.7f).center().row()
        }
    }
}
