/*
 * Builds, entirely in code, a panel for picking a voice effect and strength, switching between
 * original and effect audio, previewing playback and applying the result. The view makes no
 * selection decisions itself: every tap is forwarded to the listener, and the host pushes the
 * resulting state back through updateState, which restyles every control. updateState writes
 * currentEffect and applying, which the inner adapter reads when binding tiles and handling
 * clicks. Children stack vertically: a horizontal effect strip, a preview card with a strength
 * selector, a weighted spacer, then the control row and status line.
 */
package com.aldatro.video.ui.edit.neweditor.handler.music

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.aldatro.video.R
import com.pribelio.sdk.audio.voice.VoiceEffect
import com.pribelio.sdk.audio.voice.VoiceStrength
import voiceeffect.VoiceEffectTexts

class VoiceEffectsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {
    /**
     * Callbacks report only what the user tapped; nothing changes on screen until the host answers
     * with updateState.
     */
    interface VoiceEffectListener {
        fun onEffectSelected(effect: VoiceEffect)
        fun onStrengthSelected(strength: VoiceStrength)
        fun onSourceSelected(original: Boolean)
        fun onPlay()
        fun onApply()
    }

    /**
     * Taps made while no listener is set are dropped by the safe calls in each click handler.
     */
    var listener: VoiceEffectListener? = null
    /**
     * Starts as ORIGINAL, which the adapter highlights on its first bind; updateState compares
     * against it to decide whether the effect strip needs rebinding.
     */
    private var currentEffect = VoiceEffect.ORIGINAL
    private var currentStrength = VoiceStrength.NORMAL
    /**
     * Mirrors the isSaving flag from updateState; the effect tile click handlers read it at tap
     * time, so taps are ignored while saving.
     */
    private var applying = false
    private val selectedColor = Color.rgb(227, 72, 90)
    private val unselectedColor = Color.rgb(162, 162, 168)
    /**
     * Property initializers run before the init block, after the LinearLayout constructor, so
     * text() and dp() can already use context and resources here.
     */
    private val titleView = text(18f, Color.WHITE).apply { setTypeface(null, Typeface.BOLD) }
    private val subtitleView = text(12f, unselectedColor)
    private val statusView = text(11f, unselectedColor).apply { maxLines = 1 }
    /**
     * Filled in VoiceStrength.values() order, so a list index equals the enum index that
     * updateState uses to find the selected strength.
     */
    private val strengthViews = ArrayList<TextView>()
    /**
     * Index 0 is the original-audio option and index 1 the effect option; both the click handler
     * and updateState depend on this order.
     */
    private val sourceViews = ArrayList<TextView>()
    private val effectList = RecyclerView(context)
    private val adapter = EffectAdapter()
    private val playButton = ImageButton(context)
    private val playProgress = ProgressBar(context)
    private val applyButton = text(14f, Color.WHITE).apply {
        gravity = Gravity.CENTER
        setTypeface(null, Typeface.BOLD)
    }
    /**
     * A small spinner placed over the apply button; updateState shows it and blanks the label
     * while saving.
     */
    private val applyProgress = ProgressBar(context, null, android.R.attr.progressBarStyleSmall).apply {
        indeterminateTintList = ColorStateList.valueOf(Color.WHITE)
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
        visibility = View.GONE
    }

    init {
        orientation = VERTICAL
        setBackgroundColor(Color.rgb(20, 20, 22))

        // Side padding with clipToPadding off lets the first and last tiles start inset but still
        // scroll through the padded area.
        effectList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        effectList.setPadding(dp(16), 0, dp(16), 0)
        effectList.clipToPadding = false
        effectList.overScrollMode = View.OVER_SCROLL_NEVER
        effectList.adapter = adapter
        // A fixed 90dp height leaves room for the 82dp tiles built by the adapter.
        addView(effectList, LayoutParams(LayoutParams.MATCH_PARENT, dp(90)).apply { topMargin = dp(8) })

        val preview = LinearLayout(context).apply {
            orientation = VERTICAL
            background = rounded(Color.rgb(32, 32, 36), 14)
            setPadding(dp(12), dp(10), dp(12), dp(10))
        }
        addView(preview, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
            setMargins(dp(16), dp(4), dp(16), 0)
        })
        preview.addView(titleView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        preview.addView(subtitleView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
            topMargin = dp(3)
        })

        val strengthRow = LinearLayout(context).apply { gravity = Gravity.CENTER_VERTICAL }
        preview.addView(strengthRow, LayoutParams(LayoutParams.MATCH_PARENT, dp(36)).apply { topMargin = dp(8) })
        strengthRow.addView(text(12f, unselectedColor).apply { setText(R.string.vc_strength) }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        val strengthGroup = LinearLayout(context).apply {
            background = rounded(Color.rgb(22, 22, 24), 8)
            setPadding(dp(2), dp(2), dp(2), dp(2))
        }
        // A fixed 180dp width is split evenly among the strength options by their weight of 1.
        strengthRow.addView(strengthGroup, LayoutParams(dp(180), dp(34)))
        VoiceStrength.values().forEach { strength ->
            val item = text(11f, unselectedColor).apply {
                gravity = Gravity.CENTER
                text = VoiceEffectTexts.strengthName(context, strength)
                maxLines = 1
            }
            strengthViews += item
            strengthGroup.addView(item, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
            // Only reports the choice; the highlight moves when updateState is next called with
            // the new strength.
            item.setOnClickListener { listener?.onStrengthSelected(strength) }
            item.isFocusable = true
        }

        // 占位视图，把底部控制栏推到最下方
        addView(View(context), LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))

        // 底部控制行：播放/暂停、原音频/音色预览切换、应用，下方为状态文字。
        val bottomBar = LinearLayout(context).apply {
            orientation = VERTICAL
            setPadding(dp(16), dp(8), dp(16), dp(6))
        }
        addView(bottomBar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        bottomBar.addView(View(context).apply { setBackgroundColor(Color.rgb(44, 44, 48)) }, LayoutParams(LayoutParams.MATCH_PARENT, dp(1)))
        val controlRow = LinearLayout(context).apply { gravity = Gravity.CENTER_VERTICAL }
        bottomBar.addView(controlRow, LayoutParams(LayoutParams.MATCH_PARENT, dp(44)).apply {
            topMargin = dp(8)
        })
        // A FrameLayout stacks the playback spinner over the play button, so hiding the icon
        // reveals only the spinner in the same 44dp circle.
        val playContainer = android.widget.FrameLayout(context)
        controlRow.addView(playContainer, LayoutParams(dp(44), dp(44)))
        // A 22dp radius on a 44dp square gives a full circle.
        playButton.background = rounded(Color.WHITE, 22)
        playButton.imageTintList = ColorStateList.valueOf(Color.BLACK)
        playButton.scaleType = ImageView.ScaleType.FIT_CENTER
        playButton.setPadding(dp(14), dp(14), dp(14), dp(14))
        playContainer.addView(playButton, android.widget.FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        playButton.setOnClickListener { listener?.onPlay() }
        playProgress.indeterminateTintList = ColorStateList.valueOf(Color.BLACK)
        playContainer.addView(playProgress, android.widget.FrameLayout.LayoutParams(dp(22), dp(22), Gravity.CENTER))

        val sourceGroup = LinearLayout(context).apply {
            background = rounded(Color.rgb(32, 32, 36), 10)
            setPadding(dp(2), dp(2), dp(2), dp(2))
        }
        controlRow.addView(sourceGroup, LayoutParams(0, dp(40), 1f).apply {
            marginStart = dp(10)
            marginEnd = dp(10)
        })
        // The index fixes the meaning: a tap on index 0 sends true (original) and on index 1 sends
        // false.
        listOf(R.string.vc_source_original, R.string.vc_source_effect).forEachIndexed { index, resId ->
            val item = text(12f, unselectedColor).apply {
                setText(resId)
                gravity = Gravity.CENTER
                isFocusable = true
            }
            sourceViews += item
            sourceGroup.addView(item, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
            item.setOnClickListener { listener?.onSourceSelected(index == 0) }
        }
        applyButton.setText(R.string.vc_apply)
        applyButton.background = rounded(selectedColor, 12)
        applyButton.isFocusable = true
        val applyContainer = android.widget.FrameLayout(context)
        // The apply area has a fixed 108dp width; the source group takes the space between it and
        // the play button.
        controlRow.addView(applyContainer, LayoutParams(dp(108), LayoutParams.MATCH_PARENT))
        applyContainer.addView(applyButton, android.widget.FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        applyContainer.addView(applyProgress, android.widget.FrameLayout.LayoutParams(dp(22), dp(22), Gravity.CENTER))
        applyButton.setOnClickListener { listener?.onApply() }
        bottomBar.addView(statusView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply { topMargin = dp(4) })
    }

    /**
     * Effects at index 0 to 3 scroll the strip back to its start; later ones are pinned at the
     * leading edge, for example index 6 scrolls to position 6 with offset 0. An effect not found
     * gives -1, which also falls into the first case.
     */
    fun scrollToEffect(effect: VoiceEffect) {
        val index = VoiceEffect.values().indexOf(effect)
        val layoutManager = effectList.layoutManager as LinearLayoutManager
        layoutManager.scrollToPositionWithOffset(if (index <= 3) 0 else index, 0)
    }

    /**
     * Meant to be called after every listener event or status change; it reapplies the whole
     * visual state from its arguments instead of tracking differences, apart from the effect
     * strip.
     */
    fun updateState(
        effect: VoiceEffect,
        strength: VoiceStrength,
        playing: Boolean,
        isSaving: Boolean,
        canApply: Boolean,
        loading: Boolean,
        applyingAudio: Boolean,
        statusText: String
    ) {
        val effectChanged = currentEffect != effect
        currentEffect = effect
        currentStrength = strength
        applying = isSaving
        // Rebinds the strip only when the effect differs, so frequent status-only updates do not
        // redraw every tile.
        if (effectChanged) adapter.notifyDataSetChanged()
        titleView.setText(VoiceEffectTexts.effectName(context, effect))
        subtitleView.setText(VoiceEffectTexts.effectDescription(context, effect))
        strengthViews.forEachIndexed { index, view ->
            val selected = VoiceStrength.values()[index] == strength
            view.background = rounded(if (selected) Color.rgb(68, 68, 73) else Color.TRANSPARENT, 7)
            view.setTextColor(if (selected) Color.WHITE else unselectedColor)
            view.isSelected = selected
            // Strength options are disabled while saving or when the effect is ORIGINAL, and
            // dimmed to 35% in the ORIGINAL case regardless of saving.
            view.isEnabled = !isSaving && effect != VoiceEffect.ORIGINAL
            view.alpha = if (effect == VoiceEffect.ORIGINAL) 0.35f else 1f
        }
        effectList.isEnabled = !isSaving
        // While playing, the button is disabled, its icon is made transparent and the spinner
        // below is shown in its place.
        playButton.isEnabled = !playing && !isSaving
        // The loading flag alone picks the icon and its spoken description, separately from the
        // playing flag.
        playButton.setImageResource(if (loading) R.drawable.icon_video_pause else R.drawable.icon_video_play)
        playButton.imageAlpha = if (playing) 0 else 255
        playButton.contentDescription = context.getString(if (loading) R.string.vc_pause else R.string.vc_play)
        playProgress.visibility = if (playing) View.VISIBLE else View.GONE
        sourceViews.forEachIndexed { index, view ->
            val selected = applyingAudio == (index == 0)
            view.background = rounded(if (selected) Color.rgb(68, 68, 73) else Color.TRANSPARENT, 8)
            view.setTextColor(if (selected) Color.WHITE else unselectedColor)
            view.isSelected = selected
            // The original option stays enabled for any effect, while the effect option also needs
            // a non-ORIGINAL effect; both are locked while playing or saving.
            view.isEnabled = !playing && !isSaving && (index == 0 || effect != VoiceEffect.ORIGINAL)
        }
        applyButton.isEnabled = canApply && !isSaving
        // Keeps the accent color while saving even if canApply is false, so the spinner sits on
        // the same background as before.
        applyButton.background = rounded(if (canApply || isSaving) selectedColor else Color.rgb(48, 48, 52), 12)
        // Clears the label while saving so only the spinner shows; the content description still
        // announces the applying state.
        applyButton.text = if (isSaving) "" else context.getString(R.string.vc_apply)
        applyButton.contentDescription = context.getString(if (isSaving) R.string.vc_applying else R.string.vc_apply)
        applyButton.setTextColor(if (canApply) Color.WHITE else unselectedColor)
        applyProgress.visibility = if (isSaving) View.VISIBLE else View.GONE
        statusView.text = statusText
    }

    /**
     * Item count and positions follow VoiceEffect.values(), so position n is the enum entry at
     * index n.
     */
    private inner class EffectAdapter : RecyclerView.Adapter<EffectViewHolder>() {
        override fun getItemCount() = VoiceEffect.values().size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EffectViewHolder {
            val item = LinearLayout(context).apply {
                orientation = VERTICAL
                gravity = Gravity.CENTER_HORIZONTAL
                // Each tile is 72 by 82dp with an 8dp gap after it.
                layoutParams = RecyclerView.LayoutParams(dp(72), dp(82)).apply { marginEnd = dp(8) }
            }
            val disc = android.widget.FrameLayout(context)
            item.addView(disc, LayoutParams(dp(48), dp(48)))
            val icon = ImageView(context).apply {
                setPadding(dp(12), dp(12), dp(12), dp(12))
            }
            disc.addView(icon, android.widget.FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            val check = text(10f, Color.BLACK).apply {
                text = "✓"
                gravity = Gravity.CENTER
                background = rounded(selectedColor, 8)
            }
            // The check badge sits in the bottom-end corner of the 48dp disc and is only shown for
            // the selected tile.
            disc.addView(check, android.widget.FrameLayout.LayoutParams(dp(16), dp(16), Gravity.BOTTOM or Gravity.END))
            val label = text(11f, unselectedColor).apply {
                gravity = Gravity.CENTER
                maxLines = 2
            }
            item.addView(label, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply { topMargin = dp(6) })
            return EffectViewHolder(item, disc, icon, check, label)
        }

        override fun onBindViewHolder(holder: EffectViewHolder, position: Int) {
            val effect = VoiceEffect.values()[position]
            val selected = effect == currentEffect
            holder.label.text = VoiceEffectTexts.effectName(context, effect)
            holder.label.setTextColor(if (selected) Color.WHITE else unselectedColor)
            holder.label.setTypeface(null, if (selected) Typeface.BOLD else Typeface.NORMAL)
            // The selected tile gets a darker red fill plus a 2dp accent stroke; a 24dp radius on
            // the 48dp disc makes it round.
            holder.disc.background = rounded(if (selected) Color.rgb(48, 28, 33) else Color.rgb(37, 37, 41), 24, selected)
            holder.icon.setImageResource(VoiceEffectTexts.effectIcon(effect))
            holder.icon.imageTintList = ColorStateList.valueOf(if (selected) selectedColor else Color.LTGRAY)
            holder.check.visibility = if (selected) View.VISIBLE else View.GONE
            holder.itemView.isSelected = selected
            holder.itemView.isFocusable = true
            // Reuses the label text so screen readers announce the effect name for the whole tile.
            holder.itemView.contentDescription = holder.label.text
            // The handler is replaced on every bind with the tile's current effect, and applying
            // is checked when tapped, not when bound.
            holder.itemView.setOnClickListener { if (!applying) listener?.onEffectSelected(effect) }
        }
    }

    /**
     * Holds direct references to the tile's parts so binding needs no view lookups.
     */
    private class EffectViewHolder(
        item: View,
        val disc: android.widget.FrameLayout,
        val icon: ImageView,
        val check: TextView,
        val label: TextView
    ) : RecyclerView.ViewHolder(item)

    /**
     * Turning off font padding keeps text closely fitted to the fixed-size rows and tiles.
     */
    private fun text(size: Float, color: Int) = TextView(context).apply {
        textSize = size
        setTextColor(color)
        includeFontPadding = false
    }

    /**
     * The radius is given in dp; when stroke is true a 2dp border in the accent color is added.
     */
    private fun rounded(color: Int, radius: Int, stroke: Boolean = false) = GradientDrawable().apply {
        setColor(color)
        cornerRadius = dp(radius).toFloat()
        if (stroke) setStroke(dp(2), selectedColor)
    }

    /**
     * Converts dp to pixels, rounding to the nearest pixel: at density 1.5, 5dp gives 7.5 + 0.5 =
     * 8 and 10dp gives 15.5, truncated to 15.
     */
    private fun dp(value: Int) = (value * resources.displayMetrics.density + 0.5f).toInt()
}
