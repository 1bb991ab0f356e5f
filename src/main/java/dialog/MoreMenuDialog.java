package dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldatro.video.R;

/**
 * Bottom menu of a result card. Its rows, by position: 0 delete, 1 save as image, 2 share,
 * 3 favourite, then cancel.
 */
public class MoreMenuDialog extends Dialog {

    public interface MenuItemClickListener {
        void onItemClick(int position);
    }

    private final MenuItemClickListener listener;

    public MoreMenuDialog(Context context, MenuItemClickListener listener) {
        super(context, R.style.BottomDialog);
        this.listener = listener;
    }

    /**
     * Builds the rows and shows the menu at the bottom of the page whose layout is given.
     */
    public void setLayout(int pageLayout) {
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        int[] titles = {R.string.more_menu_delete, R.string.more_menu_save_image, R.string.more_menu_share,
                R.string.more_menu_favorite, R.string.cancel};
        for (int i = 0; i < titles.length; i++) {
            final int position = i;
            TextView row = new TextView(getContext());
            row.setText(titles[i]);
            row.setGravity(Gravity.CENTER);
            row.setTextSize(16);
            row.setMinHeight((int) (52 * getContext().getResources().getDisplayMetrics().density));
            // The cancel row only closes the menu.
            row.setOnClickListener(v -> {
                dismiss();
                if (position < titles.length - 1 && listener != null) {
                    listener.onItemClick(position);
                }
            });
            list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        setContentView(list);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        show();
    }
}
