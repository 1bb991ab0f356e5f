/*
 * Builds the preset lists shown by the style grids: a basic list of 19 entries and a rich list of
 * 24 entries. Each call creates new list and model objects, so selection flags set on one
 * opening's items never reach another's. List order is grid order, so positions decide where each
 * preset lands in the seven- or five-column grid. StyleHandler parses the hex strings with
 * ColorUtils2.parseColor and copies them onto text entities when a preset is picked.
 */
package com.aldatro.video.ui.edit.handler.textstyle;

import com.aldatro.video.model.VEditorStyleSetPredefinedModel;

import java.util.ArrayList;
import java.util.List;

public class StylePresets {

    /**
     * Order is significant: the basic grid has seven columns, so indices 0–6, 7–13 and 14–18 form
     * its three rows.
     */
    public static List<VEditorStyleSetPredefinedModel> basicPresets() {
        List<VEditorStyleSetPredefinedModel> presets = new ArrayList<>();

        presets.add(new VEditorStyleSetPredefinedModel("#FFFFFF", "#000000", ""));
        presets.add(new VEditorStyleSetPredefinedModel("#000000", "#ffffff", ""));
        presets.add(new VEditorStyleSetPredefinedModel("#F3DC65", "#000000", ""));
        presets.add(new VEditorStyleSetPredefinedModel("#DD7969", "#ffffff", ""));
        presets.add(new VEditorStyleSetPredefinedModel("#C6DBF3", "#000000", ""));

        presets.add(new VEditorStyleSetPredefinedModel("#F8DAE7", "#EC6B9B", ""));
        presets.add(new VEditorStyleSetPredefinedModel("#C9EFF4", "#2E7BF6", ""));
        presets.add(new VEditorStyleSetPredefinedModel("#C5CD5E", "#304F39", ""));
        presets.add(new VEditorStyleSetPredefinedModel("#9AC0CB", "#495771", ""));
        presets.add(new VEditorStyleSetPredefinedModel("#ffffff", "#E91A1E", ""));

        presets.add(new VEditorStyleSetPredefinedModel("#A05530", "#ffffff", ""));
        presets.add(new VEditorStyleSetPredefinedModel("#ECE0B1", "#494239", ""));
        presets.add(new VEditorStyleSetPredefinedModel("#E5C6BD", "#4A120B", ""));

        // 空位
        presets.add(new VEditorStyleSetPredefinedModel("", "", ""));

        // The last five basic presets use the three-argument constructor with an empty second
        // argument, unlike the thirteen above.
        presets.add(new VEditorStyleSetPredefinedModel("#ffffff", "", "#000000"));
        presets.add(new VEditorStyleSetPredefinedModel("#000000", "", "#ffffff"));
        presets.add(new VEditorStyleSetPredefinedModel("#000000", "", "#F9DD4B"));
        presets.add(new VEditorStyleSetPredefinedModel("#ffffff", "", "#9C535B"));
        presets.add(new VEditorStyleSetPredefinedModel("#8DECB3", "", "#000000"));
        return presets;
    }

    /**
     * Used only for non-emphasized text; in the five-column grid its 24 entries make four full
     * rows and a last row of four.
     */
    public static List<VEditorStyleSetPredefinedModel> richPresets() {
        List<VEditorStyleSetPredefinedModel> presets = new ArrayList<>();

        // Five-argument constructor; entries differ in whether the first, fourth or fifth argument
        // is empty, and the grid renders every field it reads, empty or not.
        presets.add(new VEditorStyleSetPredefinedModel("", "#000000", "#ffffff", "#000000", ""));
        presets.add(new VEditorStyleSetPredefinedModel("", "#ffffff", "#000000", "#ffffff", ""));
        presets.add(new VEditorStyleSetPredefinedModel("", "#F3BE45", "#000000", "#ffffff", ""));
        presets.add(new VEditorStyleSetPredefinedModel("color_text_1", "#000000", "#000000", "#ffffff", ""));
        presets.add(new VEditorStyleSetPredefinedModel("color_text_2", "#000000", "#000000", "#ffffff", ""));

        presets.add(new VEditorStyleSetPredefinedModel("color_text_3", "#000000", "#000000", "#ffffff", ""));
        presets.add(new VEditorStyleSetPredefinedModel("color_text_4", "#E273B8", "#ffffff", "", ""));
        presets.add(new VEditorStyleSetPredefinedModel("color_text_5", "#5DBCF6", "#000000", "#ffffff", ""));
        presets.add(new VEditorStyleSetPredefinedModel("color_text_6", "#000000", "#000000", "#ffffff", ""));
        presets.add(new VEditorStyleSetPredefinedModel("color_text_7", "#000000", "#000000", "#ffffff", ""));

        presets.add(new VEditorStyleSetPredefinedModel("color_text_110", "#325A2F", "#ffffff", "#332519", ""));
        presets.add(new VEditorStyleSetPredefinedModel("", "#F8D453", "#103DB6", "#ffffff", ""));
        presets.add(new VEditorStyleSetPredefinedModel("", "#FCFD7C", "#000000", "#74FBAC", ""));
        presets.add(new VEditorStyleSetPredefinedModel("", "#C6372A", "#000000", "#F9D849", ""));
        presets.add(new VEditorStyleSetPredefinedModel("", "#D55542", "#ffffff", "#3D73B3", ""));

        presets.add(new VEditorStyleSetPredefinedModel("", "#F3B1C0", "#52389F", "#ffffff", ""));
        presets.add(new VEditorStyleSetPredefinedModel("", "#7BB9F8", "#000000", "#ffffff", ""));


        // From here on every entry leaves the fourth argument empty and sets the fifth.
        presets.add(new VEditorStyleSetPredefinedModel("", "#ED8131", "#ffffff", "", "#ECCA75"));
        presets.add(new VEditorStyleSetPredefinedModel("", "#B4DE4F", "#ffffff", "", "#9BC14A"));
        presets.add(new VEditorStyleSetPredefinedModel("", "#ffffff", "#EB7B54", "", "#BA391D"));
        presets.add(new VEditorStyleSetPredefinedModel("", "#ffffff", "#6CA4F8", "", "#1B56EB"));
        presets.add(new VEditorStyleSetPredefinedModel("", "#F3C4CC", "#ffffff", "", "#AED7C5"));

        presets.add(new VEditorStyleSetPredefinedModel("", "#EFA4C2", "#ffffff", "", "#A596D4"));
        presets.add(new VEditorStyleSetPredefinedModel("", "#A596D5", "#ffffff", "", "#9D90CC"));
        return presets;
    }
}
