package caption;

import java.util.Locale;

/**
 * Caption styles offered by the new editor's caption panel, in the order the selector lists them.
 * NONE means plain captions; every other style has an animated preview named by its resource name.
 */
public enum CaptionTemplate {
    NONE,
    FLIP_HEADLINE,
    NEON_KARAOKE,
    KTV_KARAOKE,
    YELLOW_WHITE_SPLIT,
    SPOTLIGHT_RELAY,
    SCROLLING_EMPHASIS;

    /** File name of the style's preview, e.g. "neon_karaoke" for NEON_KARAOKE. */
    public String getResourceName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
