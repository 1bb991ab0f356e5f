/*
 * A popup menu for one asset in the album asset strip that turns button taps into MenuListener
 * calls. Views are bound in findViews and click handlers in bindListeners. Each action handler
 * dismisses the popup before forwarding, so the menu closes even when no listener was given. The
 * row held in containerLayout is shown only for video items.
 */
package com.aldatro.video.ui.musicalbum;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.aldatro.video.R;
import com.aldatro.video.widget.popwindow.BasePopWindow;

public class AlbumMenuPopup extends BasePopWindow {
    private MusicAlbumAssetsView.AssetItem assetItem;
    private MenuListener listener;
    private Button btnFirst;
    private Button btnSecond;
    private Button btnThird;
    private Button btnFourth;
    private Button btnFifth;
    private Button btnSixth;
    private LinearLayout containerLayout;
    private Button btnSeventh;
    private Button btnEighth;

    /**
     * Callbacks for the menu actions; the popup only forwards the tap and does none of the work
     * itself.
     */
    public interface MenuListener {
        void onInsertAfter();
        void onDelete();
        void onVolume();
        void onEdit();
        void onReplace();
        void onInsertBefore();
        void onEffect();
    }
    public AlbumMenuPopup(Context context, MusicAlbumAssetsView.AssetItem assetItem,MenuListener menuListener) {
        super(context);
        this.assetItem = assetItem;
        this.listener = menuListener;
        // containerLayout must already be bound by findViews when this runs; if it were still null
        // this line would throw.
        containerLayout.setVisibility(assetItem.isVideo() ? View.VISIBLE:View.GONE);
    }

    private void onCloseClick(View view) {
        this.dismiss();
    }

    /**
     * Button mapping: first replaces, second inserts before, third inserts after, fourth edits,
     * fifth opens effects, sixth opens volume and seventh deletes.
     */
    private void onFirstClick(View view) {
        this.dismiss();
        if(listener!=null)listener.onReplace();
    }

    private void onSecondClick(View view) {
        this.dismiss();
        if(listener!=null)listener.onInsertBefore();
    }

    private void onThirdClick(View view) {
        this.dismiss();
        if(listener!=null)listener.onInsertAfter();
    }

    private void onFourthClick(View view) {
        this.dismiss();
        if(listener!=null)listener.onEdit();
    }

    private void onFifthClick(View view) {
        this.dismiss();
        if(listener!=null)listener.onEffect();
    }

    private void onSixthClick(View view) {
        this.dismiss();
        if(listener!=null)listener.onVolume();
    }

    private void onSeventhClick(View view) {
        this.dismiss();
        if(listener!=null)listener.onDelete();
    }

    @Override
    protected void bindListeners() {
        // The eighth button only dismisses.
        btnFirst.setOnClickListener(view -> onFirstClick(view));
        btnSecond.setOnClickListener(view -> onSecondClick(view));
        btnThird.setOnClickListener(view -> onThirdClick(view));
        btnFourth.setOnClickListener(view -> onFourthClick(view));
        btnFifth.setOnClickListener(view -> onFifthClick(view));
        btnSixth.setOnClickListener(view -> onSixthClick(view));
        btnSeventh.setOnClickListener(view -> onSeventhClick(view));
        btnEighth.setOnClickListener(view -> onCloseClick(view));
    }

    @Override
    protected void findViews(View rootView) {
        btnFirst = rootView.findViewById(R.id.btn_first);
        btnSecond = rootView.findViewById(R.id.btn_second);
        btnThird = rootView.findViewById(R.id.btn_third);
        btnFourth = rootView.findViewById(R.id.btn_fourth);
        btnFifth = rootView.findViewById(R.id.btn_fifth);
        btnSixth = rootView.findViewById(R.id.btn_sixth);
        containerLayout = rootView.findViewById(R.id.container_layout);
        btnSeventh = rootView.findViewById(R.id.btn_seventh);
        btnEighth = rootView.findViewById(R.id.btn_eighth);
        // Sets a mask of black at about half opacity (alpha 7F out of FF) behind the popup, while
        // shouldDimBackground returns false for this popup.
        setMaskColor(Color.parseColor("#7F000000"));
    }

    @Override
    public boolean shouldDimBackground() {
        return false;
    }

    @Override
    protected int getContentLayoutRes() {
        // This layout must contain every id looked up in findViews; a missing id leaves its field
        // null and bindListeners would then throw.
        return R.layout.layout_popup_album_menu;
    }

    @Override
    protected void initContent() {

    }
}
