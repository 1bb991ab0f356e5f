/*
 * Stand-in for media.ae.aex.AexTextItem of the LanSong video SDK (vendor jar with native code, served by
 * no registry; scrambled package): a replaceable text of an Aex template.
 */
package media.ae.aex;

public class AexTextItem {
}
