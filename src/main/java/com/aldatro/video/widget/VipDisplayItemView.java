/*
 * Displays one purchasable VIP product as a card, choosing its labels and styling by the item's
 * type string. setData stores the product and the currently selected product, while
 * setSelectedItem swaps only the selection. Both rebuild all text and visibility through
 * updateViews, so a list can refresh every card when the choice changes.
 */
package com.aldatro.video.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.aldatro.video.R;
import com.aldatro.video.model.ProductBean;

import java.util.Locale;

public class VipDisplayItemView extends LinearLayout {
    protected final String tag = getClass().getSimpleName();

    private TextView titleView;
    private TextView priceView;
    private TextView originalPriceView;
    private TextView monthlyPriceView;
    private Button actionButton;
    private RelativeLayout backgroundLayout;
    private LinearLayout yearTipLayout;

    private ProductBean.ProductItem item;
    /**
     * Compared to item by reference in updateViews, so the selection must be the very same
     * instance, not an equal copy.
     */
    private ProductBean.ProductItem selectedItem;

    public VipDisplayItemView(Context context) {
        this(context, null);
    }

    public VipDisplayItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VipDisplayItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Inflates the layout attached to this view, so the views found here are its children. It runs
     * from the constructors, before any data is set.
     */
    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_item_vip_display, this, true);
        titleView = findViewById(R.id.item_display_title);
        priceView = findViewById(R.id.item_display_price);
        originalPriceView = findViewById(R.id.item_display_original_price);
        monthlyPriceView = findViewById(R.id.item_display_monthly_price);
        actionButton = findViewById(R.id.item_display_selected);
        backgroundLayout = findViewById(R.id.item_display_bg);
        yearTipLayout = findViewById(R.id.item_display_tip);
    }

    private void updateViews() {
        // Without data nothing is changed, so the views keep their inflated defaults.
        if (this.item == null) return;
        if (this.item.type.equals("android.lifetime")) {
            // The price is divided by 100 and formatted with two decimals in the default locale.
            // For example, 2990 becomes 29.90, and some locales print a comma instead of the
            // point.
            titleView.setText(this.item.title + ": ¥" + String.format(Locale.getDefault(), "%.2f", (this.item.price / 100f)));
        }else{
            titleView.setText(this.item.title);
        }
        String priceText = "¥" + String.format(Locale.getDefault(), "%.2f", (this.item.price / 100f));
        boolean selected = this.item == selectedItem;
        // The action button shows only for a selected year item. Other selected types just get the
        // primary background.
        actionButton.setVisibility(selected && this.item.type.equals("android.year") ? View.VISIBLE : View.GONE);
        backgroundLayout.setBackgroundResource(selected ? R.drawable.bg_vip_item_primary : R.drawable.bg_vip_item_normal);
        yearTipLayout.setVisibility(this.item.type.equals("android.year") ? View.VISIBLE : View.GONE);
        if (this.item.type.equals("android.year")) {
            // Year items also show a monthly figure of price / 100 / 12. For example, 12000 gives
            // 10.00 per month.
            String monthly = "¥" + String.format(Locale.getDefault(), "%.2f", (this.item.price / 100f / 12f)) + "/月";
            monthlyPriceView.setText(monthly);
            priceView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        } else {
            priceView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        }
        // Lifetime items show fixed text here instead of the price, which their title already
        // carries.
        if (this.item.type.equals("android.lifetime")) {
            priceView.setText("一次购买， 终身 VIP 有效(最优惠)");
        }else{
            priceView.setText(priceText);
        }
        originalPriceView.setVisibility(this.item.type.equals("android.month") ? View.VISIBLE : View.GONE);
        if (this.item.type.equals("android.month")) {
            // Month items show an original price 1.5 times the real one, struck through. For
            // example, 1000 gives 15.00.
            String original = "原价: ¥" + String.format(Locale.getDefault(), "%.2f", (this.item.price / 100f * 1.5f));
            originalPriceView.setText(original);
            originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }

    public void setData(ProductBean.ProductItem item, ProductBean.ProductItem selected) {
        this.item = item;
        this.selectedItem = selected;
        updateViews();
    }

    public void setSelectedItem(ProductBean.ProductItem current) {
        this.selectedItem = current;
        updateViews();
    }
}
