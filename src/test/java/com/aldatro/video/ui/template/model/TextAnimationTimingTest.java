package com.aldatro.video.ui.template.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Size;

import com.aldatro.video.effect.Effect;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A template text (from template JSON) with a fade-in (id 19) of 1 s and a fade-out (id 520) of 1.5 s on a 5 s clip:
 * the head plays the incoming effect, the tail the outgoing one backwards, the middle none.
 */
@RunWith(RobolectricTestRunner.class)
public class TextAnimationTimingTest {

    private final VideoTextEntity text = new VideoTextEntity(JsonParser.parseString(
            "{\"id\":\"t1\",\"text\":\"Hello\",\"start\":2,\"end\":7,\"animation\":{\"animationType\":19,"
                    + "\"animationDuration\":1,\"outAnimationType\":520,\"outAnimationDuration\":1.5}}").getAsJsonObject(), false);

    /** Alpha of one run after the effect picked for time t (seconds from the text's start) has run. */
    private float alphaAt(float t) {
        VideoTextEntity.TextLayerAnimatorResult result = text.createAnimator(t);
        Effect.TextRun run = new Effect.TextRun("Hello");
        Effect.TextLine line = new Effect.TextLine();
        line.runs.add(run);
        result.animator.apply(new Effect.Input(Collections.singletonList(line), new Size(100, 40), result.time, result.duration));
        return run.alpha;
    }

    @Test
    public void headFadesInTailFadesOutMiddleIsStill() {
        assertEquals(0.25f, alphaAt(0.25f), 1e-4);
        assertNull(text.createAnimator(2f));
        // 3.875 s is 0.375 s into the 1.5 s tail: the fade-out has taken a quarter of the alpha.
        assertEquals(0.75f, alphaAt(3.875f), 1e-4);
        assertNull(text.createAnimator(5.5f));
    }

    /** Plays in-effect `type` half-way over lines of space-separated runs; each run must get a finite place. */
    private void playIn(int type, String... lines) {
        VideoTextEntity entity = new VideoTextEntity(JsonParser.parseString("{\"id\":\"t2\",\"text\":\"x\",\"start\":0,\"end\":5,"
                + "\"animation\":{\"animationType\":" + type + ",\"animationDuration\":1}}").getAsJsonObject(), false);
        VideoTextEntity.TextLayerAnimatorResult result = entity.createAnimator(0.5f);
        List<Effect.TextLine> layers = new ArrayList<>();
        for (String words : lines) {
            Effect.TextLine line = new Effect.TextLine();
            for (String word : words.isEmpty() ? new String[0] : words.split(" ")) {
                Effect.TextRun run = new Effect.TextRun(word);
                run.rect = new Rect(0, 0, 10, 20);
                line.runs.add(run);
            }
            layers.add(line);
        }
        Effect.Input input = new Effect.Input(layers, new Size(100, 40), result.time, result.duration);
        result.animator.apply(input);
        for (Effect.TextRun run : input.collectRuns()) {
            assertTrue(Float.isFinite(run.alpha) && Double.isFinite(run.offset.x) && Double.isFinite(run.offset.y));
        }
    }

    @Test
    public void inEffectsPlayBlankLinesSingleCharactersAndAnyWords() {
        for (int type : new int[]{9, 10, 18, 34}) { // folderIn, flyIn, wordByWordSpring, randomFlyIn
            playIn(type, "");
            playIn(type, "H");
            playIn(type, "summer holiday", "", "friends"); // words whose hash is negative
        }
    }
}
