package helper;

import android.util.Size;

import com.aldatro.video.ui.edit.imagefix.TextRenderer;
import com.aldatro.video.ui.template.model.VideoTextEntity;

/**
 * Re-flows a text (given as one run) so that its widest line fits a width on the preview: the
 * most characters a line can take is found by measuring, the text is broken after that many, and
 * the count is kept as the text's max ems per line.
 */
public class TextWidthFitter {
    public static void fitToWidth(String directory, VideoTextEntity entity, float width, Size previewSize) {
        String text = entity.getText() == null ? "" : entity.getText();
        if (text.isEmpty() || width <= 0) return;
        int ems = text.length();
        while (ems > 1) {
            entity.setText(breakEvery(text, ems));
            if (TextRenderer.getInstance().measureRenderedSize(entity, directory, previewSize, 0f).getWidth() <= width) break;
            ems--;
        }
        entity.setText(breakEvery(text, ems));
        entity.setMaxOneLineEms(ems);
    }

    private static String breakEvery(String text, int ems) {
        StringBuilder sb = new StringBuilder(text.length() + text.length() / ems);
        for (int i = 0; i < text.length(); i += ems) {
            if (i > 0) sb.append('\n');
            sb.append(text, i, Math.min(text.length(), i + ems));
        }
        return sb.toString();
    }
}
