/*
 * Positions the selected media asset at one of nine anchor points in the video frame and keeps the
 * matching anchor icon highlighted. showEditMenu gives each of the nine icon ImageViews its own
 * AnchorClickListener. A click passes the clicked view's id to highlight, which first calls
 * moveToAnchor and then re-tints every icon. moveToAnchor works in normalized frame coordinates,
 * where 0 and 1 are the frame edges, so it sizes the asset as a fraction of the frame before
 * choosing a center. It then asks the editor to apply the position and posts a SelectedAsset event
 * on the event bus.
 */
package com.aldatro.video.ui.edit.handler;

import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import android.annotation.SuppressLint;
import android.util.Size;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.edit.imagefix.HandleDirection;
import com.aldatro.video.ui.template.model.LayerAssetComposition;
import com.aldatro.video.ui.template.model.MediaAsset;
import com.aldatro.video.ui.template.model.Point;
import com.aldatro.video.ui.template.model.Rect;
import com.aldatro.video.utils.MediaUtils2;
import com.meicam.sdk.NvsVideoResolution;

/**
 * Generic over the timeline host type only so it can be passed through to BaseEditHandler and to
 * the TimelineHandler it is built with.
 */
public class AnchorHandler<T extends TimelineHost> extends BaseEditHandler<T> {

    public AnchorHandler(EditState editState, RelativeLayout handleView, TimelineHandler<T> timelineHandler) {
        super(editState, handleView, timelineHandler);
    }

    // Moves the asset so that it lines up with the chosen edge, corner or center of the frame.
    @SuppressLint("NonConstantResourceId")
    private void moveToAnchor(int id) {
        // With no selected asset, nothing is recorded, moved or posted.
        if (getSelectedMediaAsset() == null) {
            return;
        }
        // Runs before any coordinate changes. It also runs for an id that matches no anchor; in
        // that case the center stays as it was, but the editor update and the event still follow.
        recordEdit("位置");

        MediaAsset.Metadata metadata = getSelectedMediaAsset().getMetadata();
        Point center = metadata.getCenter();
        NvsVideoResolution videoRes = getTimeline().getVideoRes();
        int imageHeight = videoRes.imageHeight;
        int imageWidth = videoRes.imageWidth;
        Size dimension = getSelectedMediaAsset().getDimension();
        float ww = 0;
        float wh = 0;
        LayerAssetComposition type = getEditor().findLayerOfAsset(getSelectedMediaAsset());
        // ww and wh are the asset's rendered width and height as fractions of the frame. For
        // example, a 1080x1920 asset at scale 0.5 in a 1080x1920 frame gives ww = wh = 0.5, so the
        // left-top anchor puts the center at (0.25, 0.25).
        ww = dimension.getWidth() * metadata.scale / imageWidth;
        wh = dimension.getHeight() * metadata.scale / imageHeight;
        // When the editor finds a layer holding the asset, the extent is recomputed from its crop
        // instead. The asset is fitted into the frame by cs, the fitted size is cut down by the
        // crop rect's width and height fractions, and getScale supplies the factor applied to that
        // cropped size.
        if (type != null) {
            Rect rect = getEditor().getCroppedRect(getSelectedMediaAsset());
            // cs keeps the aspect ratio. A 2160x1080 asset in a 1080x1920 frame gives cs =
            // min(0.5, 1.78) = 0.5 and a fitted size of 1080x540; a crop rect of width 0.5 and
            // height 1.0 then gives a size2 of 540x540.
            float cs = Math.min((float) videoRes.imageWidth / (float) dimension.getWidth(),
                    (float) videoRes.imageHeight / (float) dimension.getHeight());
            Size size = new Size((int) (dimension.getWidth() * cs), (int) (dimension.getHeight() * cs));
            Size size2 = new Size((int) (size.getWidth() * rect.width), (int) (size.getHeight() * rect.height));
            float mm = getSelectedMediaAsset().getScale(new Size(videoRes.imageWidth, videoRes.imageHeight), size2, type.size, metadata.scale);
            ww = size2.getWidth() * mm / imageWidth;
            wh = size2.getHeight() * mm / imageHeight;
        }

        // Each case places the center half an extent away from the edge it hugs, so the asset's
        // edge lands on the frame edge; an axis that is not anchored is set to 0.5. For the
        // right-bottom case with ww = 0.4 and wh = 0.2, the center becomes (0.8, 0.9).
        switch (id) {
            // bottom
            case 2131296692:
                center.x = 0.5;
                center.y = 1.0 - wh / 2;
                break;
            // center
            case 2131296693:
                center.x = 0.5;
                center.y = 0.5;
                break;
            // left top
            case 2131296696:
                center.x = ww / 2;
                center.y = wh / 2;
                break;
            // left bottom
            case 2131296697:
                center.x = ww / 2;
                center.y = 1.0 - wh / 2;
                break;
            // left
            case 2131296698:
                center.x = ww / 2;
                center.y = 0.5;
                break;
            // right top
            case 2131296701:
                center.x = 1.0 - ww / 2;
                center.y = wh / 2;
                break;
            // right bottom
            case 2131296702:
                center.x = 1 - ww / 2;
                center.y = 1 - wh / 2;
                break;
            // right
            case 2131296703:
                center.x = 1.0 - ww / 2;
                center.y = 0.5;
                break;
            // top
            case 2131296704:
                center.x = 0.5;
                center.y = wh / 2;
                break;
            default:
                break;
        }
        // The new coordinates were written into the Point returned by getCenter. The editor is
        // then asked to apply the asset's position, and a SelectedAsset wrapping the same asset is
        // posted.
        getEditor().updateAssetPosition(getSelectedMediaAsset());
        getEventBus().post((new SelectedAsset(getSelectedMediaAsset())));
    }

    /**
     * One instance exists per anchor icon. Each holds the full set of nine icons, so a click on
     * any of them can re-tint them all.
     */
    public class AnchorClickListener implements View.OnClickListener {

        private ImageView[] views;
        private HandleDirection direction;

        public AnchorClickListener(HandleDirection direction, ImageView... views) {
            this.views = views;
            this.direction = direction;
        }

        // Moves the asset, then tints the selected anchor icon and resets the others.
        @SuppressLint("NonConstantResourceId")
        private void highlight(ImageView[] views, int selectedId) {
            moveToAnchor(selectedId);
            // Each known icon id maps to its own vector drawable. Only the view whose id equals
            // selectedId gets the selected tint color resource, and views with any other id are
            // skipped.
            for (ImageView view : views) {
                switch (view.getId()) {
                    case 2131296692:
                        MediaUtils2.setVectorImageWithColorRes(getActivity2(), view, 2131231152, selectedId == view.getId() ? 2131100252 : 2131099827);
                        break;
                    case 2131296693:
                        MediaUtils2.setVectorImageWithColorRes(getActivity2(), view, 2131231153, selectedId == view.getId() ? 2131100252 : 2131099827);
                        break;
                    case 2131296696:
                        MediaUtils2.setVectorImageWithColorRes(getActivity2(), view, 2131231154, selectedId == view.getId() ? 2131100252 : 2131099827);
                        break;
                    case 2131296697:
                        MediaUtils2.setVectorImageWithColorRes(getActivity2(), view, 2131231155, selectedId == view.getId() ? 2131100252 : 2131099827);
                        break;
                    case 2131296698:
                        MediaUtils2.setVectorImageWithColorRes(getActivity2(), view, 2131231156, selectedId == view.getId() ? 2131100252 : 2131099827);
                        break;
                    case 2131296701:
                        MediaUtils2.setVectorImageWithColorRes(getActivity2(), view, 2131231157, selectedId == view.getId() ? 2131100252 : 2131099827);
                        break;
                    case 2131296702:
                        MediaUtils2.setVectorImageWithColorRes(getActivity2(), view, 2131231158, selectedId == view.getId() ? 2131100252 : 2131099827);
                        break;
                    case 2131296703:
                        MediaUtils2.setVectorImageWithColorRes(getActivity2(), view, 2131231159, selectedId == view.getId() ? 2131100252 : 2131099827);
                        break;
                    case 2131296704:
                        MediaUtils2.setVectorImageWithColorRes(getActivity2(), view, 2131231160, selectedId == view.getId() ? 2131100252 : 2131099827);
                        break;
                    default:
                        break;
                }
            }

        }

        @Override
        public void onClick(View v) {
            // Works from the clicked view's id rather than the listener's fields, so the order of
            // the views given to the constructor does not matter.
            highlight(views, v.getId());
        }
    }

    @Override
    public void showEditMenu(SelectedAsset asset) {
        // The base setup runs first; the nine icons are then looked up in contentView.
        super.showEditMenu(asset);
        ImageView leftView = contentView.findViewById(2131296698);
        ImageView leftTopView = contentView.findViewById(2131296696);
        ImageView leftBottomView = contentView.findViewById(2131296697);
        ImageView rightView = contentView.findViewById(2131296703);
        ImageView rightTopView = contentView.findViewById(2131296701);
        ImageView rightBottomView = contentView.findViewById(2131296702);
        ImageView topView = contentView.findViewById(2131296704);
        ImageView bottomView = contentView.findViewById(2131296692);
        ImageView centerView = contentView.findViewById(2131296693);
        // Each icon gets a new listener whose array starts with that icon and then lists the other
        // eight, so every listener covers all nine.
        leftView.setOnClickListener(new AnchorClickListener(HandleDirection.LEFT, leftView, leftTopView, leftBottomView, rightView, rightTopView, rightBottomView, topView, bottomView, centerView));
        leftTopView.setOnClickListener(new AnchorClickListener(HandleDirection.LEFT_TOP, leftTopView, leftView, leftBottomView, rightView, rightTopView, rightBottomView, topView, bottomView, centerView));
        leftBottomView.setOnClickListener(new AnchorClickListener(HandleDirection.LEFT_BOTTOM, leftBottomView, leftView, leftTopView, rightView, rightTopView, rightBottomView, topView, bottomView, centerView));
        rightView.setOnClickListener(new AnchorClickListener(HandleDirection.RIGHT, rightView, leftView, leftTopView, leftBottomView, rightTopView, rightBottomView, topView, bottomView, centerView));
        rightTopView.setOnClickListener(new AnchorClickListener(HandleDirection.RIGHT_TOP, rightTopView, leftView, leftTopView, leftBottomView, rightView, rightBottomView, topView, bottomView, centerView));
        rightBottomView.setOnClickListener(new AnchorClickListener(HandleDirection.RIGHT_BOTTOM, rightBottomView, leftView, leftTopView, leftBottomView, rightView, rightTopView, topView, bottomView, centerView));
        topView.setOnClickListener(new AnchorClickListener(HandleDirection.TOP, topView, leftView, leftTopView, leftBottomView, rightView, rightTopView, rightBottomView, bottomView, centerView));
        bottomView.setOnClickListener(new AnchorClickListener(HandleDirection.BOTTOM, bottomView, leftView, leftTopView, leftBottomView, rightView, rightTopView, rightBottomView, topView, centerView));
        centerView.setOnClickListener(new AnchorClickListener(HandleDirection.CENTER, centerView, leftView, leftTopView, leftBottomView, rightView, rightTopView, rightBottomView, topView, bottomView));
    }

    @Override
    protected int getLayoutRes() {
        return 2131493486;
    }
}
