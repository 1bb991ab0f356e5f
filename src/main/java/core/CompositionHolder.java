package core;

import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;

/**
 * The editing session open now on the in-repo SDK editor: its composition and how its preview
 * plays (0 = the whole composition).
 */
public class CompositionHolder {
    public static final CompositionHolder instance = new CompositionHolder();

    private final Session session = new Session();
    private int playMode;

    private CompositionHolder() {
    }

    public Session getSession() {
        return session;
    }

    public int getPlayMode() {
        return playMode;
    }

    public void setPlayMode(int playMode) {
        this.playMode = playMode;
    }

    /** The composition the editor works on. */
    public static class Session {
        private TemplateMediaAssetsComposition composition;

        public TemplateMediaAssetsComposition getComposition() {
            return composition;
        }

        public void setComposition(TemplateMediaAssetsComposition composition) {
            this.composition = composition;
        }
    }
}
