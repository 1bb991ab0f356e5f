package com.aldatro.video.ui.ai;

import android.text.TextUtils;

import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.base.JFTBaseApplication;
import com.aldatro.video.model.AIEditChatBean;
import com.aldatro.video.model.ParamsSettingBean;
import com.aldatro.video.ui.template.model.TemplateMediaAssetsComposition;
import com.aldatro.video.utils.MediaSaveHelper;
import com.aldatro.video.utils.UserSession;
import com.base.basetoolutilsmodule.log.LogUtils;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.Writer;

import presenter.EditorPresenter;
import presenter.TemplatePresenter;

/**
 * The AI edit session: the chat with the AI editor (the user's commands and its answers) and the
 * composition it edits, both kept in the session folder (aiEditFolder) so they outlive the screen.
 */
public class AIEditManager {
    private static final String TAG = "AIEditManager";
    private static final String CHAT_FILE = "ai_edit_chat.json";
    private static AIEditManager instance;
    private AIEditChatBean chatBean;
    private TemplateMediaAssetsComposition composition;

    public interface Callback {
        /** A command is being sent (true) or its answer came (false). */
        void onSendingChanged(boolean sending);

        void onEnd(boolean isSuccess, String msg);
    }

    public static synchronized AIEditManager getInstance() {
        if (instance == null) {
            instance = new AIEditManager();
        }
        return instance;
    }

    /** The chat so far, read from the session folder the first time. */
    public AIEditChatBean getChatBean() {
        if (chatBean == null) {
            File folder = new File(JFTBaseApplication.instance.getFilesDir(), "ai_edit");
            folder.mkdirs();
            File file = new File(folder, CHAT_FILE);
            if (file.exists()) {
                try (Reader reader = new FileReader(file)) {
                    chatBean = new Gson().fromJson(reader, AIEditChatBean.class);
                } catch (Exception e) {
                    LogUtils.error(TAG, e);
                }
            }
            if (chatBean == null) chatBean = new AIEditChatBean();
            if (TextUtils.isEmpty(chatBean.aiEditFolder)) chatBean.aiEditFolder = folder.getAbsolutePath();
        }
        return chatBean;
    }

    /** The composition being edited: as the latest answer left it, else the one in the session folder. */
    public TemplateMediaAssetsComposition getCanvasProvider() {
        if (composition == null) {
            AIEditChatBean chat = getChatBean();
            for (int i = chat.items.size() - 1; i >= 0 && composition == null; i--) {
                AIEditChatBean.AIChatItem item = chat.items.get(i);
                if (item.isAnswer && item.success && !TextUtils.isEmpty(item.compositionJson)) {
                    composition = new TemplateMediaAssetsComposition(chat.aiEditFolder, item.compositionJson);
                }
            }
            if (composition == null) composition = new TemplateMediaAssetsComposition(chat.aiEditFolder);
        }
        return composition;
    }

    /** Sends the user's command to the AI editor; its answer joins the chat. */
    public void startEdit(JFTBaseActivity activity, EditorPresenter presenter, String command, Callback callback) {
        AIEditChatBean chat = getChatBean();
        AIEditChatBean.AIChatItem question = new AIEditChatBean.AIChatItem();
        question.text = command;
        chat.items.add(question);
        AIEditChatBean.AIChatItem answer = new AIEditChatBean.AIChatItem();
        answer.isAnswer = true;
        answer.isBuild = true;
        chat.items.add(answer);
        callback.onSendingChanged(true);
        requestEdit(command, answer);
        answer.isBuild = false;
        save();
        callback.onEnd(answer.success, answer.success ? answer.resultMsg : answer.text);
    }

    // Stand-in for the AI editing service, which this build does not have: it answers that the
    // service is unavailable and leaves the composition as it is.
    private void requestEdit(String command, AIEditChatBean.AIChatItem answer) {
        answer.success = false;
        answer.text = "AI编辑服务暂不可用";
    }

    /** Output of an answer: the video it rendered goes to the gallery, else the composition is exported. */
    public void rerun(JFTBaseActivity activity, AIEditChatBean.AIChatItem item, EditorPresenter presenter) {
        if (!TextUtils.isEmpty(item.resultFilePath) && new File(item.resultFilePath).exists()) {
            MediaSaveHelper.saveVideoFile(item.resultFilePath, activity);
            activity.showToast("已保存到相册");
        } else {
            export(activity, presenter);
        }
    }

    /** Exports the composition as the editor shows it (after the export gate, as every export). */
    public void export(JFTBaseActivity activity, EditorPresenter presenter) {
        if (presenter == null) return;
        activity.checkExportAndRun(UserSession.getInstance().getAdText(1), name -> TemplatePresenter.exportComposition(activity,
                presenter.getComposition(), presenter.getRenderSize(), name, new ParamsSettingBean(), true, true, null));
    }

    /** Writes the chat to the session folder. */
    public void save() {
        if (chatBean == null) return;
        try (Writer writer = new FileWriter(new File(chatBean.aiEditFolder, CHAT_FILE))) {
            new Gson().toJson(chatBean, writer);
        } catch (Exception e) {
            LogUtils.error(TAG, e);
        }
    }

    /** Forgets the session in memory; the chat stays saved. */
    public void release() {
        chatBean = null;
        composition = null;
    }
}
