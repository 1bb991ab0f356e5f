/*
 * Shows one caption row. A blank row shows its silence duration; any other row shows its text with
 * each token range in a blue resource colour. The item is kept in a field when set.
 */
package com.aldatro.video.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Range;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.aldatro.video.R;
import com.aldatro.video.ui.edit.handler.CaptionEditHandler;
import com.aldatro.video.ui.template.model.VideoTextEntity;

import java.util.List;
import java.util.Locale;

public class TextEmphasizeView extends AppCompatTextView {

    private CaptionEditHandler.CaptionItem emphasis;

    public TextEmphasizeView(@NonNull Context context) {
        super(context);
    }

    public TextEmphasizeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TextEmphasizeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * emphasis must not be null, and entity must not be null when blank is false. A blank row
     * shows its duration to one decimal, so 2.345 shows as "*无声 2.3s", formatted with the default
     * locale.
     */
    public void setCaption(CaptionEditHandler.CaptionItem emphasis) {
        this.emphasis = emphasis;
        if (emphasis.blank) {
            setText(String.format(Locale.getDefault(), "*无声 %.1fs", emphasis.duration));
        } else {
            List<VideoTextEntity.StringToken> tokens = emphasis.entity.getTokens();
            // With no tokens, the text is shown plain.
            if (tokens.isEmpty()) {
                setText(String.valueOf(emphasis.text));
            } else {
                SpannableString spannableString = new SpannableString(emphasis.text);
                // Each token gets its own span object, because calling setSpan again with the same
                // span would move it instead of adding another.
                for (int i = 0; i < tokens.size(); i++) {
                    Range<Integer> range = tokens.get(i).getRange();
                    // The lower end of the range is the inclusive start and the upper end the
                    // exclusive end, so [2, 5] colours characters 2, 3 and 4. A range outside the
                    // text makes setSpan throw IndexOutOfBoundsException.
                    spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.actionsheet_blue)), range.getLower(), range.getUpper(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                }
                setText(spannableString);
            }
        }
    }
}
