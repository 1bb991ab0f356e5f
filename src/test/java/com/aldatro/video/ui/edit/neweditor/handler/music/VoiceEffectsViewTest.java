package com.aldatro.video.ui.edit.neweditor.handler.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.ui.fragments.home.HomeCells;
import com.pribelio.sdk.audio.voice.VoiceEffect;
import com.pribelio.sdk.audio.voice.VoiceStrength;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The voice-effect panel only reports choices; the state it is given decides what shows selected and usable. */
@RunWith(RobolectricTestRunner.class)
@Config(application = JFTBaseApplication.class, qualifiers = "w360dp-h760dp-xhdpi") // a phone's screen
public class VoiceEffectsViewTest {

    private static TextView find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void aClickReportsTheChoiceAndTheStateDecidesTheSelection() throws Exception {
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        VoiceEffectsView panel = new VoiceEffectsView(host);
        host.setContentView(panel);
        List<Object> reported = new ArrayList<>();
        panel.setListener(new VoiceEffectsView.VoiceEffectListener() {
            public void onEffectSelected(VoiceEffect effect) { reported.add(effect); }
            public void onStrengthSelected(VoiceStrength strength) { reported.add(strength); }
            public void onSourceSelected(boolean original) { reported.add(original); }
            public void onPlay() { }
            public void onApply() { }
        });
        panel.updateState(VoiceEffect.UNCLE, VoiceStrength.NORMAL, false, false, true, false, false, "");
        assertTrue(find(panel, "大叔") != null);
        TextView strong = find(panel, "强烈");
        assertTrue(strong.isEnabled());
        HomeCells.touch(strong);
        assertEquals(VoiceStrength.STRONG, reported.get(0));
        assertFalse(strong.isSelected());
        assertTrue(find(panel, "标准").isSelected());

        // the original voice has no strength to set
        panel.updateState(VoiceEffect.ORIGINAL, VoiceStrength.STRONG, false, false, true, false, false, "");
        assertTrue(strong.isSelected());
        assertFalse(strong.isEnabled());
    }
}
