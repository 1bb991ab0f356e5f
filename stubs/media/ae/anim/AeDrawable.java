/*
 * Stand-in for media.ae.anim.AeDrawable of the LanSong video SDK (vendor jar with native code, served by
 * no registry; scrambled package): an After Effects animation as a drawable layer (only its type is
 * used).
 */
package media.ae.anim;

public class AeDrawable {
}
