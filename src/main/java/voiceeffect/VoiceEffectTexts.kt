package voiceeffect

import android.content.Context
import com.aldatro.video.R
import com.pribelio.sdk.audio.voice.VoiceEffect
import com.pribelio.sdk.audio.voice.VoiceStrength

/**
 * Display texts and icons of the voice effects. The strings are named after the ids:
 * vc_effect_<id>, vc_effect_<id>_desc and vc_strength_<id>.
 */
object VoiceEffectTexts {
    @JvmStatic
    fun effectName(context: Context, effect: VoiceEffect): String = text(context, "vc_effect_" + effect.id)

    @JvmStatic
    fun effectDescription(context: Context, effect: VoiceEffect): String = text(context, "vc_effect_" + effect.id + "_desc")

    @JvmStatic
    fun strengthName(context: Context, strength: VoiceStrength): String = text(context, "vc_strength_" + strength.id)

    /** Effects without an icon of their own share the generic male-voice icon. */
    @JvmStatic
    fun effectIcon(effect: VoiceEffect): Int = when (effect) {
        VoiceEffect.ORIGINAL -> R.drawable.vc_list_none
        VoiceEffect.UNCLE -> R.drawable.vc_voice_uncle
        VoiceEffect.LOLITA, VoiceEffect.CHIPMUNK, VoiceEffect.DUCK -> R.drawable.vc_voice_lori
        VoiceEffect.GIRL -> R.drawable.vc_female_voice
        VoiceEffect.MONSTER, VoiceEffect.GHOST, VoiceEffect.ALIEN -> R.drawable.vc_voice_monster
        else -> R.drawable.vc_voice_male
    }

    private fun text(context: Context, name: String): String =
        context.getString(context.resources.getIdentifier(name, "string", context.packageName))
}
