package player;

/** A player a tool of the in-repo SDK editor runs beside the preview (e.g. to audition music). */
public interface PlayerController {
    void stopPlayer();
}
