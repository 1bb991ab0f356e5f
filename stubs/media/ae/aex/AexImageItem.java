/*
 * Stand-in for media.ae.aex.AexImageItem of the LanSong video SDK (vendor jar with native code, served by
 * no registry; scrambled package): a replaceable image of an Aex template.
 */
package media.ae.aex;

public class AexImageItem {
}
