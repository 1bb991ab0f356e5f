/*
 * Builds layout results from shaped text. createComposedLine places glyph runs one after another,
 * takes the tallest line metrics across them and measures trailing whitespace. createGlyphRun
 * wraps a text run, cutting intrinsic runs down to a character range.
 */
package com.telsator.tehreer.layout;

import com.telsator.tehreer.internal.layout.IntrinsicRun;
import com.telsator.tehreer.internal.layout.IntrinsicRunSlice;
import com.telsator.tehreer.internal.layout.TextRun;
import com.telsator.tehreer.internal.util.StringUtilsKt;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;


public final class LineResolverKt {

    static final ComposedLine createComposedLine(
            CharSequence text, int charStart, int charEnd,
            List<? extends GlyphRun> glyphRuns,
            byte embedLevel
    ) {
        // This index is where trailing whitespace starts within the range charStart to charEnd;
        // the overlap tests below measure against it.
        int whitespaceStart = StringUtilsKt.getTrailingWhitespaceStart(text, charStart, charEnd);

        float ascent = 0.0F;
        float descent = 0.0F;
        float leading = 0.0F;
        float width = 0.0F;
        float whitespaceWidth = 0.0F;

        for (GlyphRun glyphRun : glyphRuns) {
            // Each run starts where the previous runs end; for run widths 10 and 20, the origins
            // are 0 and 10 and the line width is 30.
            glyphRun.setOriginX(width);

            // This is the overlap of the run with the trailing whitespace. For example, with
            // whitespace starting at 8 and a run covering 5 to 12, the range measured is 8 to 12.
            int wsStart = Math.max(glyphRun.getCharStart(), whitespaceStart);
            int wsEnd = Math.min(glyphRun.getCharEnd(), charEnd);
            if (wsStart < wsEnd) {
                // Because this is an assignment, the width kept comes from the last run that
                // overlaps the whitespace.
                whitespaceWidth = glyphRun.computeRangeDistance(wsStart, wsEnd);
            }
            // Each metric is the maximum over all runs and stays 0 for an empty run list.
            ascent = Math.max(ascent, glyphRun.getAscent());
            descent = Math.max(descent, glyphRun.getDescent());
            leading = Math.max(leading, glyphRun.getLeading());
            width += glyphRun.getWidth();
        }

        return new ComposedLine(charStart, charEnd, embedLevel, ascent, descent, leading, width,
                whitespaceWidth, Collections.unmodifiableList(glyphRuns));
    }

    static final GlyphRun createGlyphRun(
            TextRun textRun, int charStart, int charEnd,
            Object[] glyphOffsets
    ) {
        TextRun reducedRun;
        if (textRun instanceof IntrinsicRun) {
            // The offsets are copied, so later writes to the caller's array do not reach the
            // slice.
            List<Object> offsets = Arrays.asList(Arrays.copyOf(glyphOffsets, glyphOffsets.length));
            reducedRun = new IntrinsicRunSlice(((IntrinsicRun) textRun), charStart, charEnd, offsets);
        } else {
            // Other run types are wrapped whole; for them, charStart, charEnd and the offsets are
            // not used.
            reducedRun = textRun;
        }

        return new GlyphRun(reducedRun);
    }
}
