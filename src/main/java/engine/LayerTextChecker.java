package engine;

import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.ui.template.model.VideoTextEntity;

/**
 * Tells the texts the editor draws as a layer of their own (colour texts with their multi-layer
 * config): their box comes from the layer's bounds, not from measuring the text.
 */
public class LayerTextChecker {
    public static boolean isLayerText(VideoTextEntity entity, TemplateMediaAssetsComposition composition) {
        return entity != null && composition != null && entity.mColorTextConfig != null
                && (composition.videoTextEntities.contains(entity) || composition.coverVideoTextEntities.contains(entity));
    }
}
