package com.aldatro.video.model;

import android.content.Context;
import android.text.TextUtils;

import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.utils.UserSession;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's function lists: the home tool grid, the editor toolbar (which the user can customise)
 * and the menus of the editors. Each cell carries the function code its screen dispatches on.
 * <p>
 * Instances are also cells of the old image editor's tab bar (name, icon, type).
 */
public class VevEditBean {

    /** Preset colours of the colour pickers (text, pen, teleprompter). */
    public static final String[] CUSTOMCOLORLIST = {
            "#FFFFFF", "#000000", "#E75863", "#FF0000", "#FF7F00", "#FFD700", "#FFFF00", "#7FFF00",
            "#00FF00", "#00FA9A", "#00FFFF", "#1E90FF", "#0000FF", "#8A2BE2", "#FF00FF", "#FF69B4",
            "#8B4513", "#808080", "#C0C0C0", "#2E2E2E"
    };

    /** Colour parameters of the old image editor. */
    public enum ParamsType {
        LIANGDU, DUIBI, BAOHE, RUIHUA, PINGHENG, SEDU, PUGUANG
    }

    /** Tool codes of the editor toolbar; VideoMainHandler dispatches on them. */
    public static final int EDITOR_MORE = 21;
    /** Tools of the home grid that are new and carry a badge until first used. */
    private static final List<Integer> NEW_TOOLS = Arrays.asList(40, 41, 42);
    private static final String KEY_HOME_TOOLS = "home_tool_order";
    private static final String KEY_EDITOR_TOOLS = "editor_tool_cells";

    private static VevEditBean instance;

    private String name;
    private int resId;
    private int type;

    public VevEditBean(String name, int resId, int type) {
        this.name = name;
        this.resId = resId;
        this.type = type;
    }

    private VevEditBean() {
    }

    public static synchronized VevEditBean getInstance() {
        if (instance == null) {
            instance = new VevEditBean();
        }
        return instance;
    }

    public String getName() {
        return name;
    }

    public int getResId() {
        return resId;
    }

    public int getType() {
        return type;
    }

    // ---------------------------------------------------------------- home tools

    /** Every home tool, in the default order. */
    private List<ToolCell> homeTools() {
        List<ToolCell> cells = new ArrayList<>();
        cells.add(new ToolCell(R.drawable.icon_func_img, "图片转视频", 1, false));
        cells.add(new ToolCell(R.drawable.icon_resizing, "视频压缩", 5, false));
        cells.add(new ToolCell(R.drawable.icon_func_music, "提取音频", 6, false));
        cells.add(new ToolCell(R.drawable.icon_func_gif, "视频转GIF", 7, false));
        cells.add(new ToolCell(R.drawable.icon_func_record, "录音", 11, false));
        cells.add(new ToolCell(R.drawable.icon_func_clip_img, "视频截图", 12, false));
        cells.add(new ToolCell(R.drawable.icon_func_sign, "电子签名", 13, false));
        cells.add(new ToolCell(R.drawable.icon_picture_cut, "智能抠图", 17, false));
        cells.add(new ToolCell(R.drawable.icon_img_filter, "图片特效", 18, false));
        cells.add(new ToolCell(R.drawable.icon_func_magic, "魔法换脸", 20, false));
        cells.add(new ToolCell(R.drawable.text_to_speech, "文字转语音", 21, false));
        cells.add(new ToolCell(R.drawable.ic_icon_audio_text, "音频转文字", 22, false));
        cells.add(new ToolCell(R.drawable.ic_icon_ai_magic, "AI特效", 23, false));
        cells.add(new ToolCell(R.drawable.icon_template, "书单视频", 24, false));
        cells.add(new ToolCell(R.drawable.ic_teleprompter, "提词器", 25, false));
        cells.add(new ToolCell(R.drawable.icon_crop, "视频裁剪", 26, false));
        cells.add(new ToolCell(R.drawable.mp4_file_format, "格式转换", 27, false));
        cells.add(new ToolCell(R.drawable.icon_func_split_people, "人像分离", 28, false));
        cells.add(new ToolCell(R.drawable.icon_image_fix, "AI消除", 29, false));
        cells.add(new ToolCell(R.drawable.ic_video_face_detetion, "人脸打码", 30, false));
        cells.add(new ToolCell(R.drawable.ic_func_puzzle, "视频拼接", 31, false));
        cells.add(new ToolCell(R.drawable.icon_music_album, "音乐相册", 32, false));
        cells.add(new ToolCell(R.drawable.ic_audio_edit, "音频剪辑", 33, false));
        cells.add(new ToolCell(R.drawable.video_script, "AI文案", 34, false));
        cells.add(new ToolCell(R.drawable.text_video, "文字成片", 35, false));
        cells.add(new ToolCell(R.drawable.ic_func_img_concat, "图片拼图", 36, false));
        cells.add(new ToolCell(R.drawable.icon_edit_mosaic, "视频马赛克", 37, false));
        cells.add(new ToolCell(R.drawable.icon_quick_shear, "文字快剪", 38, false));
        cells.add(new ToolCell(R.drawable.icon_tools_watermark, "加水印", 39, false));
        cells.add(new ToolCell(R.drawable.ic_ai_draw, "AI绘画", 40, false));
        cells.add(new ToolCell(R.drawable.ic_puzzle_img_func, "长图拼接", 41, false));
        cells.add(new ToolCell(R.drawable.ic_split_vocals, "人声分离", 42, false));
        return cells;
    }

    /**
     * Whether the server lets a tool show. A disabled-feature entry names the tool's type; book
     * video, AI drawing and the video script writer show only when the server enabled them.
     */
    private boolean isToolEnabled(int type) {
        UserSession session = UserSession.getInstance();
        if (!session.isFeatureEnabled(String.valueOf(type))) {
            return false;
        }
        switch (type) {
            case 24:
                return session.isEnableBookVideo();
            case 34:
                return session.isEnableVideoScript();
            case 40:
                return session.isMagicAiDraw();
            default:
                return true;
        }
    }

    /**
     * The home grid: every tool the server allows, in the user's saved order (tools missing from
     * the saved order follow in the default order). A new tool carries a badge until it is used.
     */
    public List<ToolCell> getMainDefaultToolCells2(Context context) {
        List<ToolCell> result = new ArrayList<>();
        for (ToolCell cell : getAllToolCells(context)) {
            if (isToolEnabled(cell.type)) {
                cell.position = result.size();
                result.add(cell);
            }
        }
        return result;
    }

    /** Every home tool, in the user's saved order. */
    public List<ToolCell> getAllToolCells(Context context) {
        List<ToolCell> defaults = homeTools();
        List<ToolCell> ordered = new ArrayList<>();
        String saved = JFTBaseApplication.instance.getSettings().getString(KEY_HOME_TOOLS);
        if (!TextUtils.isEmpty(saved)) {
            for (String part : saved.split(",")) {
                for (ToolCell cell : defaults) {
                    if (String.valueOf(cell.type).equals(part)) {
                        ordered.add(cell);
                        break;
                    }
                }
            }
        }
        for (ToolCell cell : defaults) {
            if (!ordered.contains(cell)) {
                ordered.add(cell);
            }
        }
        for (ToolCell cell : ordered) {
            cell.showNewTool = NEW_TOOLS.contains(cell.type)
                    && !JFTBaseApplication.instance.getSettings().getBoolean(cell.key());
        }
        return ordered;
    }

    /** Saves the order of the home tools. */
    public void cacheAllToolCell(List<ToolCell> cells) {
        StringBuilder order = new StringBuilder();
        for (ToolCell cell : cells) {
            if (order.length() > 0) {
                order.append(',');
            }
            order.append(cell.type);
        }
        JFTBaseApplication.instance.getSettings().putString(KEY_HOME_TOOLS, order.toString());
    }

    /** Icon of a home tool; 0 for an unknown type. */
    public int getRealResId(int type) {
        for (ToolCell cell : homeTools()) {
            if (cell.type == type) {
                return cell.resId;
            }
        }
        return 0;
    }

    /** Counts a use of a home tool. */
    public void statisticsFunc(Context context, int type) {
        MobclickAgent.onEvent(context, "MAIN_TOOL", String.valueOf(type));
    }

    /** Counts a use of an editor function. */
    public void statisticsEditFunc(Context context, int func) {
        MobclickAgent.onEvent(context, "EDIT_FUNC", String.valueOf(func));
    }

    // ---------------------------------------------------------------- editor toolbar

    private static VevEditorBean cell(String name, int resId, int type) {
        return new VevEditorBean(name, resId, type);
    }

    /** The editor's tools in their default order (the toolbar's "more" cell is not one of them). */
    private List<VevEditorBean> editorTools() {
        return new ArrayList<>(Arrays.asList(
                cell("画布", R.drawable.icon_edit_background, 49),
                cell("音频", R.drawable.icon_edit_music, 4),
                cell("文字", R.drawable.icon_edit_words, 3),
                cell("贴纸", R.drawable.icon_edit_sticker, 8),
                cell("画中画", R.drawable.icon_p_in_p, 32),
                cell("特效", R.drawable.icon_edit_effects, 12),
                cell("进度条", R.drawable.ic_progress_func, 99),
                cell("形状", R.drawable.icon_func_shape, 31),
                cell("水印", R.drawable.icon_tools_watermark, 109),
                cell("排序", R.drawable.icon_fun_cut_ordervideo, 53),
                cell("人像分割", R.drawable.icon_edit_split_people, 37),
                cell("截图", R.drawable.ic_extract_img_preview, 73),
                cell("封面", R.drawable.icon_edit_cover, 65)));
    }

    /**
     * Every editor tool with the user's choice of shown tools and their order (positions from 1).
     */
    public List<VevEditorBean> getEditorDefaultToolsCells(Context context) {
        List<VevEditorBean> cells = editorTools();
        for (int i = 0; i < cells.size(); i++) {
            cells.get(i).setPosition(i + 1);
        }
        String saved = JFTBaseApplication.instance.getSettings().getString(KEY_EDITOR_TOOLS);
        if (!TextUtils.isEmpty(saved)) {
            // Each entry is type:show:position.
            Map<Integer, String[]> states = new HashMap<>();
            for (String entry : saved.split(",")) {
                String[] parts = entry.split(":");
                if (parts.length == 3) {
                    states.put(Integer.parseInt(parts[0]), parts);
                }
            }
            for (VevEditorBean cell : cells) {
                String[] state = states.get(cell.getType());
                if (state != null) {
                    cell.setShow(Boolean.parseBoolean(state[1]));
                    cell.setPosition(Integer.parseInt(state[2]));
                }
            }
        }
        Collections.sort(cells, (a, b) -> Integer.compare(a.getPosition(), b.getPosition()));
        return cells;
    }

    /** Saves which editor tools are shown and their order. */
    public void cacheAllEditorCell(List<VevEditorBean> cells) {
        StringBuilder saved = new StringBuilder();
        for (VevEditorBean cell : cells) {
            if (saved.length() > 0) {
                saved.append(',');
            }
            saved.append(cell.getType()).append(':').append(cell.isShow()).append(':').append(cell.getPosition());
        }
        JFTBaseApplication.instance.getSettings().putString(KEY_EDITOR_TOOLS, saved.toString());
    }

    /** The editor toolbar: the shown tools in the user's order, then "more" to customise it. */
    public List<VevEditorBean> getSelectedEditorCell(Context context) {
        List<VevEditorBean> result = new ArrayList<>();
        for (VevEditorBean cell : getEditorDefaultToolsCells(context)) {
            if (cell.isShow()) {
                result.add(cell);
            }
        }
        result.add(cell("更多", R.drawable.icon_more_func, EDITOR_MORE));
        return result;
    }

    /** Index of a tool in the editor toolbar, or 0 when it is not shown. */
    public int getInitSelectedToolsPosition(Context context, int type) {
        List<VevEditorBean> cells = getSelectedEditorCell(context);
        for (int i = 0; i < cells.size(); i++) {
            if (cells.get(i).getType() == type) {
                return i;
            }
        }
        return 0;
    }

    /** Icon of an editor function; 0 for an unknown code. */
    public int getRealEditorResId(int type) {
        for (VevEditorBean cell : editorTools()) {
            if (cell.getType() == type) {
                return cell.getResId();
            }
        }
        if (type == EDITOR_MORE) {
            return R.drawable.icon_more_func;
        }
        return 0;
    }

    // ---------------------------------------------------------------- editor menus

    /** The small row of every item menu: copy, trim left, split, trim right, delete. */
    public List<VevEditorBean> getNormalFunc(Context context) {
        return list(
                cell("复制", R.drawable.icon_edit_copy_submenu, 36865),
                cell("左裁剪", R.drawable.icon_handle_left, 36866),
                cell("分割", R.drawable.icon_edit_split_submenu, 36867),
                cell("右裁剪", R.drawable.icon_handle_right, 36868),
                cell("删除", R.drawable.icon_edit_delete_submenu, 36869));
    }

    /** Menu of a selected main-track clip; video-only and image-only functions depend on isVideo. */
    public List<VevEditorBean> getVideoMainBean(Context context, boolean isVideo) {
        List<VevEditorBean> cells = new ArrayList<>();
        cells.add(cell("剪辑", R.drawable.icon_edit_cut, 2));
        if (isVideo) {
            cells.add(cell("动画", R.drawable.icon_edit_bitmap_anim, 20));
            cells.add(cell("音量", R.drawable.icon_volume, 25));
        }
        cells.add(cell("滤镜", R.drawable.icon_edit_filter, 9));
        cells.add(cell("调节", R.drawable.icon_edit_parameter, 16));
        cells.add(cell("色度抠图", R.drawable.icon_edit_rgb, 76));
        cells.add(cell("蒙版", R.drawable.ic_layermask, 82));
        cells.add(cell("变速", R.drawable.icon_speed, 7));
        cells.add(cell("不透明度", R.drawable.ic_icon_edit_alpha, 41));
        cells.add(cell("编辑", R.drawable.icon_edit, 88));
        cells.add(cell("关键帧", R.drawable.ic_add_keyframe, 87));
        cells.add(cell("替换", R.drawable.icon_edit_replace, 74));
        cells.add(cell("人像分割", R.drawable.icon_edit_split_people, 37));
        if (isVideo) {
            cells.add(cell("倒放", R.drawable.icon_replay, 14));
            cells.add(cell("定格", R.drawable.icon_freeze, 85));
            cells.add(cell("提取音频", R.drawable.icon_func_music, 75));
            cells.add(cell("文字快剪", R.drawable.icon_quick_shear, 107));
        } else {
            cells.add(cell("AI擦除", R.drawable.icon_image_fix, 112));
        }
        cells.add(cell("删除", R.drawable.icon_edit_delete, 6));
        return cells;
    }

    /** "Edit" submenu of a clip, picture-in-picture or sticker: flips, rotations and crop. */
    public List<VevEditorBean> getAssetEditBeans(Context context) {
        return list(
                cell("水平翻转", R.drawable.icon_edit_hor, 29),
                cell("垂直翻转", R.drawable.icon_edit_ver, 30),
                cell("左旋转", R.drawable.icon_rotate_left, 89),
                cell("右旋转", R.drawable.icon_rotate_right, 90),
                cell("裁剪", R.drawable.icon_crop, 48));
    }

    public List<VevEditorBean> getTextMainBeans(Context context) {
        return list(
                cell("新建文本", R.drawable.ic_icon_add_text, 83),
                cell("气泡", R.drawable.icon_edit_bubble, 59),
                cell("文字模板", R.drawable.ic_text_template, 77),
                cell("文本朗读", R.drawable.ic_text_audio, 55),
                cell("表情", R.drawable.ic_icon_add_emoji, 40),
                cell("字幕翻译", R.drawable.icon_double_language, 62),
                cell("批量编辑", R.drawable.icon_batch_edit, 63),
                cell("识别字幕", R.drawable.ic_auto_reg, 54));
    }

    /** Menu of a selected text. */
    public List<VevEditorBean> getTextTxtBeans(Context context) {
        return list(
                cell("编辑", R.drawable.icon_text_edit, 39),
                cell("动画", R.drawable.icon_edit_bitmap_anim, 20),
                cell("重点强调", R.drawable.icon_emphasize_text, 96),
                cell("位置", R.drawable.ic_icom_edit_position, 36),
                cell("样式", R.drawable.icon_edit_style, 61),
                cell("文本朗读", R.drawable.ic_text_audio, 55),
                cell("关键帧", R.drawable.ic_add_keyframe, 87),
                cell("铺满", R.drawable.icon_bespread, 106),
                cell("删除", R.drawable.icon_edit_delete, 6));
    }

    /** Menu of a selected emoji sticker. */
    public List<VevEditorBean> getTextEmojiBeans(Context context) {
        return list(
                cell("表情", R.drawable.icon_edit_emoji, 40),
                cell("位置", R.drawable.ic_icom_edit_position, 36),
                cell("铺满", R.drawable.icon_bespread, 106),
                cell("删除", R.drawable.icon_edit_delete, 6));
    }

    public List<VevEditorBean> getMusicMainBeans(Context context) {
        return list(
                cell("音乐", R.drawable.icon_main_menu_music, 22),
                cell("音效", R.drawable.icon_music_effect_default, 51),
                cell("录音", R.drawable.icon_main_menu_recorder, 23),
                cell("音效", R.drawable.icon_music_effect_default, 24),
                cell("歌词", R.drawable.ic_music_lic, 113),
                cell("提取音频", R.drawable.icon_func_music, 84));
    }

    /** Menu of a selected music clip. */
    public List<VevEditorBean> getMusicItemBeans(Context context) {
        return list(
                cell("变速", R.drawable.icon_speed, 7),
                cell("音量", R.drawable.icon_volume, 25),
                cell("淡入淡出", R.drawable.icon_fade_in_out, 79),
                cell("降噪", R.drawable.ic_audio_sound, 81),
                cell("文本朗读", R.drawable.ic_text_audio, 55),
                cell("变声", R.drawable.icon_change_voice, 95),
                cell("踩点", R.drawable.icon_flag_selected, 97),
                cell("人声分离", R.drawable.ic_split_vocals, 106),
                cell("复制", R.drawable.icon_edit_copy, 70),
                cell("删除", R.drawable.icon_edit_delete, 27));
    }

    /** Lyrics menu of a music clip without lyrics: paste, import or clear them. */
    public List<VevEditorBean> getMusicItemWordBeans(Context context) {
        return list(
                cell("粘贴歌词", R.drawable.icon_copy, 114),
                cell("导入歌词", R.drawable.icon_audio_import_download, 115),
                cell("清空歌词", R.drawable.icon_clean, 119));
    }

    /** Lyrics menu of a music clip with lyrics. */
    public List<VevEditorBean> getMusicItemWordEditBeans(Context context) {
        return list(
                cell("编辑歌词", R.drawable.icon_text_edit, 116),
                cell("歌词样式", R.drawable.icon_edit_style, 117),
                cell("动画", R.drawable.icon_edit_bitmap_anim, 118),
                cell("清空歌词", R.drawable.icon_clean, 119));
    }

    public List<VevEditorBean> getStickerMainBeans(Context context) {
        return list(
                cell("画笔", R.drawable.icon_paint, 98),
                cell("相册", R.drawable.icon_photo_album, 86),
                cell("抠图", R.drawable.icon_picture_cut, 80),
                cell("形状", R.drawable.icon_func_shape, 120),
                cell("贴纸", R.drawable.icon_edit_sticker, 52));
    }

    /** Menu of a selected sticker. */
    public List<VevEditorBean> getStickerItemBeans(Context context) {
        return list(
                cell("编辑", R.drawable.icon_edit, 88),
                cell("GIF", R.drawable.icon_gif, 28),
                cell("位置", R.drawable.ic_icom_edit_position, 36),
                cell("不透明度", R.drawable.ic_icon_edit_alpha, 41),
                cell("混合", R.drawable.ic_blend_pinp, 78),
                cell("蒙版", R.drawable.ic_layermask, 82),
                cell("关键帧", R.drawable.ic_add_keyframe, 87),
                cell("跟随", R.drawable.ic_follow, 110),
                cell("人像分割", R.drawable.icon_edit_split_people, 37),
                cell("铺满", R.drawable.icon_bespread, 106),
                cell("复制", R.drawable.icon_edit_copy, 70),
                cell("删除", R.drawable.icon_edit_delete, 6));
    }

    public List<VevEditorBean> getStickAssetEditBeans(Context context) {
        return list(
                cell("水平翻转", R.drawable.icon_edit_hor, 30),
                cell("垂直翻转", R.drawable.icon_edit_ver, 29));
    }

    public List<VevEditorBean> getPInPMainBeans(Context context) {
        return list(
                cell("新增画中画", R.drawable.icon_p_in_p, 22),
                cell("抠图", R.drawable.icon_picture_cut, 80));
    }

    /** Menu of a selected picture-in-picture layer. */
    public List<VevEditorBean> getPInPItemBeans(Context context) {
        return list(
                cell("编辑", R.drawable.icon_edit, 88),
                cell("变速", R.drawable.icon_speed, 7),
                cell("音量", R.drawable.icon_volume, 25),
                cell("动画", R.drawable.icon_edit_bitmap_anim, 33),
                cell("滤镜", R.drawable.icon_edit_filter, 9),
                cell("调节", R.drawable.icon_edit_parameter, 16),
                cell("混合", R.drawable.ic_blend_pinp, 78),
                cell("不透明度", R.drawable.ic_icon_edit_alpha, 41),
                cell("色度抠图", R.drawable.icon_edit_rgb, 76),
                cell("蒙版", R.drawable.ic_layermask, 82),
                cell("关键帧", R.drawable.ic_add_keyframe, 87),
                cell("跟随", R.drawable.ic_follow, 110),
                cell("人像分割", R.drawable.icon_edit_split_people, 37),
                cell("替换", R.drawable.icon_edit_replace, 74),
                cell("截帧", R.drawable.ic_extract_img_preview, 48),
                cell("删除", R.drawable.icon_edit_delete, 27));
    }

    public List<VevEditorBean> getEffectMainBeans(Context context) {
        return list(
                cell("放大镜", R.drawable.icon_zoom, 64),
                cell("滤镜", R.drawable.icon_edit_filter, 9),
                cell("马赛克", R.drawable.icon_edit_mosaic, 56),
                cell("挡脸", R.drawable.ic_video_face_detetion, 91));
    }

    /** Menu of a selected effect. */
    public List<VevEditorBean> getEffectItemBeans(Context context) {
        return list(
                cell("放大镜", R.drawable.icon_zoom, 64),
                cell("替换", R.drawable.icon_edit_replace, 50),
                cell("铺满", R.drawable.icon_bespread, 106),
                cell("删除", R.drawable.icon_edit_delete, 6));
    }

    public List<VevEditorBean> getMosaicMainBeans(Context context) {
        return list(cell("添加马赛克", R.drawable.icon_edit_mosaic, 1));
    }

    public List<VevEditorBean> getMosaicItemBeans(Context context) {
        return list(
                cell("类型", R.drawable.icon_edit_mosaic_set, 100),
                cell("程度", R.drawable.icon_edit_mosaic_size, 57),
                cell("删除", R.drawable.icon_edit_delete, 6));
    }

    public List<VevEditorBean> getShaperMainBeans(Context context) {
        return list(cell("添加形状", R.drawable.icon_func_shape, 31));
    }

    public List<VevEditorBean> getShaperItemBeans(Context context) {
        return list(cell("删除", R.drawable.icon_edit_delete, 36869));
    }

    /** Menu of the watermark track: add a text or an image watermark. */
    public List<VevEditorBean> getWartermarkingEditBeans(Context context) {
        return list(
                cell("文字水印", R.drawable.icon_tools_watermark, 1),
                cell("图片水印", R.drawable.icon_picture, 64));
    }

    /** Menu of a selected watermark. */
    public List<VevEditorBean> getWartermarkingItemEditBeans(Context context) {
        return list(
                cell("编辑", R.drawable.icon_edit, 1),
                cell("不透明度", R.drawable.ic_icon_edit_alpha, 41),
                cell("删除", R.drawable.icon_edit_delete, 6));
    }

    /** Menu of the text-to-video editor. */
    public List<VevEditorBean> getTextVideoEditBeans(Context context) {
        return list(
                cell("编辑文字", R.drawable.text_video_text_edit, 101),
                cell("音乐", R.drawable.text_video_music, 102),
                cell("配音", R.drawable.text_video_audio, 103),
                cell("动画", R.drawable.icon_edit_bitmap_anim, 20),
                cell("样式", R.drawable.icon_edit_style, 61),
                cell("音量", R.drawable.text_video_volume, 104));
    }

    // ---------------------------------------------------------------- other screens

    /** Template editor tabs: the replaceable media and the replaceable texts. */
    public VevEditorBean getPageImgVevBean(Context context) {
        return cell("素材", R.drawable.icon_pag_img, 1);
    }

    public VevEditorBean getPageTextVevBean(Context context) {
        return cell("文字", R.drawable.icon_pag_text, 2);
    }

    /** Cover editor: pick the cover from the album, or add a title. */
    public List<VevEditorBean> getCoverCell(Context context) {
        return list(
                cell("相册导入", R.drawable.icon_photo_album, 92),
                cell("添加文字", R.drawable.ic_icon_add_text, 3));
    }

    /** The cover cells with the first one marked as chosen. */
    public List<VevEditorBean> getCoverCellWithSelect(Context context) {
        List<VevEditorBean> cells = getCoverCell(context);
        cells.get(0).setSelected(true);
        return cells;
    }

    /** Toolbar of the book-list video editor. */
    public List<VevEditorBean> getSelectedBookCell(Context context) {
        return list(
                cell("文字", R.drawable.icon_edit_words, 66),
                cell("滤镜", R.drawable.icon_edit_filter, 67),
                cell("音乐", R.drawable.icon_edit_music, 68),
                cell("画中画", R.drawable.icon_p_in_p, 69),
                cell("复制", R.drawable.icon_edit_copy, 70),
                cell("删除", R.drawable.icon_edit_delete, 71),
                cell("时长", R.drawable.icon_edit_duration, 72),
                cell("截图", R.drawable.ic_extract_img_preview, 73));
    }

    /** Toolbar of the video collage editor. */
    public List<VevEditorBean> getVideoPuzzle(Context context) {
        return list(
                cell("剪辑", R.drawable.icon_edit_cut, 2),
                cell("变速", R.drawable.icon_speed, 20),
                cell("音量", R.drawable.icon_volume, 25),
                cell("滤镜", R.drawable.icon_edit_filter, 16),
                cell("替换", R.drawable.icon_edit_replace, 74),
                cell("删除", R.drawable.icon_edit_delete, 6));
    }

    /** Toolbar of the image collage editor. */
    public List<VevEditorBean> getImgPuzzle(Context context) {
        return list(
                cell("替换", R.drawable.icon_edit_replace, 74),
                cell("滤镜", R.drawable.icon_edit_filter, 9),
                cell("调节", R.drawable.icon_edit_parameter, 16),
                cell("背景", R.drawable.icon_edit_background, 10),
                cell("文字", R.drawable.icon_edit_words, 3),
                cell("贴纸", R.drawable.icon_edit_sticker, 8),
                cell("镜像", R.drawable.icon_edit_hor, 92),
                cell("颜色", R.drawable.icon_edit_bg_color, 94),
                cell("边框", R.drawable.icon_frame, 105),
                cell("删除", R.drawable.icon_edit_delete, 6));
    }

    /** Actions on one image of a long image. */
    public List<VevEditorBean> getSelectedPuzzleLongImg(Context context) {
        return list(
                cell("替换", R.drawable.icon_edit_replace, 74),
                cell("裁剪", R.drawable.icon_crop, 88),
                cell("垂直翻转", R.drawable.icon_edit_ver, 29),
                cell("水平翻转", R.drawable.icon_edit_hor, 30),
                cell("删除", R.drawable.icon_edit_delete, 6));
    }

    /** Toolbar of the voice recorder's timeline. */
    public List<VevEditorBean> getSelectedAudioRecorder(Context context) {
        return list(
                cell("分割", R.drawable.icon_edit_split, 5),
                cell("左裁剪", R.drawable.icon_handle_left, 36866),
                cell("右裁剪", R.drawable.icon_handle_right, 36868),
                cell("音量", R.drawable.icon_volume, 25),
                cell("删除", R.drawable.icon_edit_delete, 6));
    }

    /** Tools of the AI image eraser. */
    public List<VevEditorBean> getImageFix(Context context) {
        return list(
                cell("涂抹", R.drawable.fix_image_doodle, 98),
                cell("框选", R.drawable.ic_tools_rect, 122),
                cell("线条", R.drawable.fix_image_line, 123),
                cell("高清", R.drawable.fix_image_hd, 124),
                cell("套索", R.drawable.fix_image_lasso, 125),
                cell("整图", R.drawable.fix_image_func_scale, 126));
    }

    /** Face beauty options; the type is the beauty parameter FaceBeautyHandler edits. */
    public List<VevEditorBean> getBeautyFunc(Context context) {
        return list(
                cell("磨皮", R.drawable.ic_beauty_smooth, 1),
                cell("瘦脸", R.drawable.ic_body_thin_n, 2),
                cell("大眼", R.drawable.icon_edit_big_eye, 3),
                cell("瘦鼻", R.drawable.ic_beauty_fold, 4),
                cell("美白", R.drawable.ic_beauty_whiteness, 5),
                cell("嘴型", R.drawable.ic_facey_mouth_smile, 6),
                cell("眉毛", R.drawable.ic_facey_eye_browss_pacingn, 7));
    }

    /** Adjust parameters of a clip. */
    public List<VevEditorBean> initNewParamsBean(Context context) {
        return list(
                new VevEditorBean("亮度", R.drawable.icon_params_brightness, com.aldatro.video.model.ParamsType.brightness),
                new VevEditorBean("对比度", R.drawable.icon_params_contrast, com.aldatro.video.model.ParamsType.contrast),
                new VevEditorBean("饱和度", R.drawable.icon_params_satration, com.aldatro.video.model.ParamsType.saturation),
                new VevEditorBean("曝光", R.drawable.videoedit_function_quality_brightness_, com.aldatro.video.model.ParamsType.exposure),
                new VevEditorBean("锐化", R.drawable.icon_params_sharpen, com.aldatro.video.model.ParamsType.shappen),
                new VevEditorBean("色温", R.drawable.icon_params_warm, com.aldatro.video.model.ParamsType.vibrance),
                new VevEditorBean("褪色", R.drawable.icon_params_fade, com.aldatro.video.model.ParamsType.fade),
                new VevEditorBean("暗角", R.drawable.icon_params_vignette, com.aldatro.video.model.ParamsType.vignetting),
                new VevEditorBean("颗粒", R.drawable.icon_params_particle, com.aldatro.video.model.ParamsType.particle));
    }

    /** Bottom bar of the chat-record template editor. */
    public List<VevEditorBean> initChatModule(Context context) {
        return list(
                cell("音乐", R.drawable.icon_edit_music, 4),
                cell("聊天", R.drawable.icon_chat_edit, 34),
                cell("贴图", R.drawable.icon_edit_sticker, 11));
    }

    /** Tabs of the old image editor; its parameter tab (type 3) is added while type 2 is open. */
    public List<VevEditBean> initImageBeans(Context context) {
        return new ArrayList<>(Arrays.asList(
                new VevEditBean("滤镜", R.drawable.icon_img_filter, 1),
                new VevEditBean("自定义", R.drawable.icon_img_def_filter, 2),
                new VevEditBean("形状", R.drawable.icon_func_shape, 4),
                new VevEditBean("贴图", R.drawable.icon_edit_sticker, 5)));
    }

    /** The mask shapes ic_shape_1 … ic_shape_62; the first is selected. */
    public List<ShapeBean> getAllShapeBean(Context context) {
        List<ShapeBean> shapes = new ArrayList<>();
        for (int i = 1; i <= 62; i++) {
            String drawableName = "ic_shape_" + i;
            int resId = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
            shapes.add(new ShapeBean(i == 1, drawableName, resId, drawableName));
        }
        return shapes;
    }

    private static List<VevEditorBean> list(VevEditorBean... cells) {
        return new ArrayList<>(Arrays.asList(cells));
    }
}
