package player;

import panel.EditPanel;
import tools.ToolListener;

/** A tool of the in-repo SDK editor that plays media of its own; the editor stops it when it goes back to its main view. */
public class PlayerModule extends ToolListener {
    private final PlayerController player;

    public PlayerModule(EditPanel panel, PlayerController player) {
        super(panel);
        this.player = player;
    }

    public PlayerController getPlayer() {
        return player;
    }
}
