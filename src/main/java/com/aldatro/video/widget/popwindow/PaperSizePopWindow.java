/*
 * Offers five named sizes and reports the tapped one to SizeListener as a label with a width and
 * height pair, then closes; cancel only closes. Each button passes fixed constants. Adding a size
 * therefore needs a new button in the layout, a field, a lookup in findViews and a handler in
 * bindListeners.
 */
package com.aldatro.video.widget.popwindow;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.aldatro.video.R;

public class PaperSizePopWindow extends BasePopWindow {

    public interface SizeListener {
        void onSizeSelected(String name, int width, int height);
    }

    private SizeListener listener;

    /**
     * Package-private, unlike the other fields. All are assigned in findViews while the base
     * constructor runs.
     */
    Button btnSmallOneInch, btnOneInch, btnBigOneInch, btnSmallTwoInch, btnTwoInch, btnCancel;

    public PaperSizePopWindow(Context context, SizeListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected int getContentLayoutRes() {
        return R.layout.popwindow_paper_size;
    }

    @Override
    protected void initContent() {

    }

    @Override
    protected void bindListeners() {
        // Calls the listener before dismiss, the opposite of most sheets here. Values per button:
        // btnSmallOneInch 110×160, btnOneInch 125×175, btnBigOneInch 165×240, btnSmallTwoInch
        // 175×225 and btnTwoInch 175×250, each sent with its own label.
        btnSmallOneInch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onSizeSelected("小1寸", 110, 160);
                }
                dismiss();
            }
        });
        btnOneInch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onSizeSelected("1寸", 125, 175);
                }
                dismiss();
            }
        });
        btnBigOneInch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onSizeSelected("大1寸", 165, 240);
                }
                dismiss();
            }
        });
        btnSmallTwoInch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onSizeSelected("小2寸", 175, 225);
                }
                dismiss();
            }
        });
        btnTwoInch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onSizeSelected("2寸", 175, 250);
                }
                dismiss();
            }
        });
        // Cancel closes without notifying, as does a backdrop tap handled by the base class.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

    }

    @Override
    protected void findViews(View contentView) {
        btnSmallOneInch = contentView.findViewById(R.id.btnSmallOneInch);
        btnOneInch = contentView.findViewById(R.id.btnOneInch);
        btnBigOneInch = contentView.findViewById(R.id.btnBigOneInch);
        btnSmallTwoInch = contentView.findViewById(R.id.btnSmallTwoInch);
        btnTwoInch = contentView.findViewById(R.id.btnTwoInch);
        btnCancel = contentView.findViewById(R.id.btnCancel);
    }

    @Override
    public boolean shouldDimBackground() {
        return false;
    }
}
