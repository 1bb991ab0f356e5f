/*
 * Shows a text style editor for one VideoTextEntity inside a given container, limited to the font,
 * sort, font color and font size tabs. The constructor wraps the entity in an EditState tied to
 * the preview controller, and initView builds a TextVideoEditHandler from that state and the
 * inflated style layout. The add, update and remove callbacks handed to the handler do nothing;
 * its refresh rebuilds the preview timeline through editorHost instead. When the editor is
 * dismissed, the view removes itself from parentContainer.
 */
package com.aldatro.video.ui.TextVideo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.model.SelectedAsset;
import com.aldatro.video.model.VEditorStyleSetHeaderModel;
import com.aldatro.video.ui.edit.handler.TextEditHandler2;
import com.aldatro.video.ui.edit.handler.callback.TimelineHandler;
import com.aldatro.video.ui.edit.handler.callback.TimelineHost;
import com.aldatro.video.ui.edit.session.EditState;
import com.aldatro.video.ui.edit.view.TimelineEditorLayout;
import com.aldatro.video.ui.template.model.VideoTextEntity;

import java.util.ArrayList;
import java.util.List;

public class TextVideoStyleView extends LinearLayout {
    private EditState styleManager;
    private TextVideoEditHandler<TextEditHandler2.TextEditCallback> presenter;
    private RelativeLayout styleLayout;
    private TextVideoPreviewController editorHost;
    private VideoTextEntity entity;

    public TextVideoStyleView(final JFTBaseActivity context, final ViewGroup parentContainer, final TextVideoComposition callback, final TextVideoPreviewController editorHost, final VideoTextEntity entity) {
        super(context);
        this.parentContainer = parentContainer;
        this.callback = callback;
        this.editorHost = editorHost;
        this.entity = entity;
        // The EditState must be complete before initView runs, because the handler is built from
        // it and showEditMenu reads its selected asset.
        this.styleManager = new EditState(context);
        this.styleManager.setTemplateSession(editorHost);
        this.styleManager.setSelectedAsset(new SelectedAsset(entity));
        initView(context);
    }

    private ViewGroup parentContainer;

    private TextVideoComposition callback;

    private void initView(final Context context) {
        // Inflated into this view, so rl_style is found among its own children.
        LayoutInflater.from(context).inflate(R.layout.layout_text_style_set, this);
        styleLayout = findViewById(R.id.rl_style);
        // Passes no containers, so the handler's getContainer returns null.
        presenter = new TextVideoEditHandler<>(styleManager, styleLayout, createHandler(new TextEditHandler2.TextEditCallback() {
            @Override
            public void addEntity(final VideoTextEntity entity) {

            }

            @Override
            public void updateEntity(final VideoTextEntity entity) {

            }

            @Override
            public void removeEntity(final VideoTextEntity entity) {

            }
        }));
        presenter.setEditMode(2);
        presenter.setTextStyleType(VEditorStyleSetHeaderModel.TextStyleType.Font);
        presenter.showEditMenu(styleManager.getSelectedAsset());
        final List<VEditorStyleSetHeaderModel.TextStyleType> items = new ArrayList<>();
        items.add(VEditorStyleSetHeaderModel.TextStyleType.Font);
        items.add(VEditorStyleSetHeaderModel.TextStyleType.Sort);
        items.add(VEditorStyleSetHeaderModel.TextStyleType.FontColor);
        items.add(VEditorStyleSetHeaderModel.TextStyleType.FontSize);
        // Only these four tabs are offered, with Font selected first.
        presenter.setAvailableStyles(items);
        presenter.hidePagLayout();
        // Dismissing the editor removes this view from the container it was given.
        presenter.setDismissListener(() -> requestClose());
    }

    private void requestClose() {
        removeFromParent();
    }

    /**
     * refresh rebuilds the preview timeline through editorHost. There is no timeline layout, and seekTo does
     * nothing. getContainer returns the first container or null; initView passes none, so it is
     * null there.
     */
    public <T extends TimelineHost> TimelineHandler<T> createHandler(final T host, final ViewGroup... containers) {
        return new TimelineHandler<T>() {
            @Override
            public void refresh() {
                editorHost.refreshTimeline();
            }

            @Override
            public TimelineEditorLayout getTimelineLayout() {
                return null;
            }

            @Override
            public ViewGroup getContainer() {
                if (containers != null && containers.length > 0) {
                    return containers[0];
                }
                return null;
            }

            @Override
            public void seekTo(final long videoPlayClipPosition, final boolean playClip) {
            }

            @Override
            public T getHost() {
                return host;
            }
        };
    }

    public void removeFromParent() {
        // parentContainer must be the container this view was added to.
        parentContainer.removeView(this);
    }
}
