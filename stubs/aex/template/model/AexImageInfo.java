/*
 * Stand-in for aex.template.model.AexImageInfo of the LanSong video SDK (vendor jar with native code,
 * served by no registry; scrambled package): a replaceable image of an Aex template with its time span
 * and its layer source.
 */
package aex.template.model;

import aex.template.model.layer.AexLayerSource;
import media.ae.aex.AexImageItem;

public class AexImageInfo extends AexImageItem {
    public float startSec;
    public float durationSec;
    public AexLayerSource layerSource;
}
