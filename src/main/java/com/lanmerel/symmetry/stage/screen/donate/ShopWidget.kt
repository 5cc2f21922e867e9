/*
 * Builds a full-screen scene2d table for the shop. From top to bottom it shows a header and
 * description, a scrollable column of product cards, then restore and menu buttons. Rows appear in
 * the order init adds them, and the whole widget fades in once they are all built. Each card's
 * listener passes one fixed PurchaseType to Purchaser.purchase. Each price shown comes from
 * Purchaser.getPrice when its card is built. The three state strings are fetched once and returned
 * through the AbstractStateWidget overrides.
 */
package com.lanmerel.symmetry.stage.screen.donate

import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import com.badlogic.gdx.utils.Align
import com.lanmerel.symmetry.purchase.PurchaseType
import com.lanmerel.symmetry.purchase.Purchaser
import com.lanmerel.symmetry.stage.asset.Assets
import com.lanmerel.symmetry.stage.game.level.Chapters
import com.lanmerel.symmetry.stage.screen.BaseScreen
import com.lanmerel.symmetry.stage.screen.ScreenEnum
import com.lanmerel.symmetry.stage.screen.ScreenManager
import com.lanmerel.symmetry.stage.ui.LanguageUtils
import com.lanmerel.symmetry.stage.ui.UI
import com.lanmerel.symmetry.stage.widget.AbstractStateWidget
import com.lanmerel.symmetry.util.Sounds

/**
 * Full-screen shop that lists five products. When embedded is true it sits on top of another
 * screen, and the menu button only removes it instead of switching screens.
 */
class ShopWidget(val chapter: Chapters, val embedded: Boolean = false) : AbstractStateWidget() {
    /**
     * Looked up once when the widget is constructed, so the three getters below return the same
     * stored string on every call instead of asking LanguageUtils again.
     */
    private val stateInProgressLabel = LanguageUtils["state_in_progress"]
    private val stateSuccessfulLabel = LanguageUtils["state_successful"]
    private val stateFailedLabel = LanguageUtils["state_failed"]

    override fun getStateInProgressLabel(): String {
        return stateInProgressLabel
    }

    override fun getStateSuccessfulLabel(): String {
        return stateSuccessfulLabel
    }

    override fun getStateFailedLabel(): String {
        return stateFailedLabel
    }

    /**
     * Must be called after construction for the widget to show anything. Nothing here clears
     * existing children, so a second call would append a duplicate set of rows.
     */
    fun init() {
        background = TextureRegionDrawable(Assets.findRegion(chapter.background))
        setFillParent(true)
        // The info and product rows are added before the buttons because Table lays rows out in
        // the order they are added. Swapping these two calls would put the buttons above the shop
        // content.
        addInfo()
        addButtons()
        // The first action sets alpha to 0 at once and the second animates it to 1 over 0.5
        // seconds, so the widget never appears at full opacity before the fade starts.
        addAction(SequenceAction(Actions.alpha(0f), Actions.alpha(1f, 0.5f)))
    }

    private fun addButtons() {
        val restoreButton = TextButton(LanguageUtils["button_restore_purchases"], UI.buttonStyle)
        restoreButton.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                // A new RestorePurchasesWidget is created on every click. It is added as a child
                // of this shop before its init runs, so init works on a widget already in the
                // stage tree.
                val restoreWidget = RestorePurchasesWidget()
                this@ShopWidget.addActor(restoreWidget)
                restoreWidget.init()
            }
        })
        // expandX with fillX stretches the button across the table width. bottom keeps it at the
        // lower edge of its cell, and the half row gap separates it from the menu button.
        add(restoreButton).expandX().bottom().fillX().spaceBottom(BaseScreen.WIDGET_ROW_SPACE / 2f).row()
        val menuButton = TextButton(LanguageUtils["button_menu"], UI.buttonStyle)
        menuButton.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                Sounds.playExit()
                // In embedded mode the screen underneath stays active. Otherwise the main menu is
                // shown with the same chapter passed along.
                if (embedded) {
                    this@ShopWidget.remove()
                } else {
                    ScreenManager.showScreen(ScreenEnum.MAIN_MENU, chapter)
                }
            }
        })
        add(menuButton).expandX().bottom().fillX().spaceBottom(BaseScreen.WIDGET_ROW_SPACE / 2f).row()
        add()
    }

    private fun addInfo() {
        val infoTable = Table()
        infoTable.add().row()
        val headerLabel = Label(LanguageUtils["shop_header"], UI.bigStyle)
        infoTable.add(headerLabel).center().expandX().space(BaseScreen.WIDGET_ROW_SPACE / 2f).row()
        val descLabel = Label(LanguageUtils["shop_desc"], UI.midGrayTextStyle)
        descLabel.setWrap(true)
        descLabel.setAlignment(Align.center, Align.center)
        // A wrapping Label needs a fixed cell width to compute its wrapped height. Here that is
        // 90% of GAME_WORLD_WIDTH, the same width the scroll pane gets below.
        infoTable.add(descLabel).top().width(BaseScreen.GAME_WORLD_WIDTH * 0.9f).row()
        add(infoTable).expandX().top().spaceBottom(BaseScreen.WIDGET_ROW_SPACE / 2f).row()
        val products = Table()
        // Underline separators appear only above and below the premium card. The quarter-row
        // spacing keeps them close to the card they frame.
        products.add(Image(Assets.findRegion("underline"))).fillX().expandX().spaceBottom(BaseScreen.WIDGET_ROW_SPACE / 4f).row()
        val premiumCard = ProductCard(
            TextureRegionDrawable(Assets.findRegion("premium")),
            LanguageUtils["premium_header"],
            LanguageUtils["premium_message"],
            Purchaser.getPrice(PurchaseType.PREMIUM)
        )
        products.add(premiumCard).expand().fill().spaceBottom(BaseScreen.WIDGET_ROW_SPACE / 4f).row()
        premiumCard.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                Purchaser.purchase(PurchaseType.PREMIUM)
            }
        })
        products.add(Image(Assets.findRegion("underline"))).fillX().expandX().spaceBottom(BaseScreen.WIDGET_ROW_SPACE / 4f).row()

        val removeAdsCard = ProductCard(
            TextureRegionDrawable(Assets.findRegion("remove_ads")),
            LanguageUtils["no_ads_header"],
            LanguageUtils["no_ads_message"],
            Purchaser.getPrice(PurchaseType.REMOVE_ADS)
        )
        // From this card on, each card uses half-row spacing and has no underline between it and
        // the next.
        products.add(removeAdsCard).expand().fill().spaceBottom(BaseScreen.WIDGET_ROW_SPACE / 2f).row()
        removeAdsCard.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                Purchaser.purchase(PurchaseType.REMOVE_ADS)
            }
        })
        val promptCard = ProductCard(
            TextureRegionDrawable(Assets.findRegion("prompt")),
            LanguageUtils["prompt_header"],
            LanguageUtils["prompt_message"],
            Purchaser.getPrice(PurchaseType.PROMPT_100)
        )
        products.add(promptCard).expand().fill().spaceBottom(BaseScreen.WIDGET_ROW_SPACE / 2f).row()
        promptCard.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                Purchaser.purchase(PurchaseType.PROMPT_100)
            }
        })
        val shardsCard = ProductCard(
            TextureRegionDrawable(Assets.findRegion("energy")),
            LanguageUtils["shards_buy_header"],
            LanguageUtils["shards_buy_message"],
            Purchaser.getPrice(PurchaseType.SHARDS_1000)
        )
        products.add(shardsCard).expand().fill().spaceBottom(BaseScreen.WIDGET_ROW_SPACE / 2f).row()
        shardsCard.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                Purchaser.purchase(PurchaseType.SHARDS_1000)
            }
        })
        val unlockChaptersCard = ProductCard(
            TextureRegionDrawable(Assets.findRegion("unlock_chapters")),
            LanguageUtils["unlock_chapters_header"],
            LanguageUtils["unlock_chapters_message"],
            Purchaser.getPrice(PurchaseType.UNLOCK_CHAPTERS)
        )
        products.add(unlockChaptersCard).expand().fill().spaceBottom(BaseScreen.WIDGET_ROW_SPACE / 2f).row()
        unlockChaptersCard.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                Purchaser.purchase(PurchaseType.UNLOCK_CHAPTERS)
            }
        })
        // Wrapping the products table lets the five cards scroll when their total height is more
        // than the space left between the info block and the buttons. expandY gives this row all
        // the leftover vertical space.
        val scroll = ScrollPane(products)
        add(scroll).expandY().center().spaceBottom(BaseScreen.WIDGET_ROW_SPACE / 2f).width(BaseScreen.GAME_WORLD_WIDTH * 0.9f).row()
    }
}
