/*
 * Shows a two-column grid of two chat templates, and tapping one opens the editor route with that
 * template's type as the int extra "wechatType", then closes this screen. onCreate sets the layout
 * and binds views, so rvModule exists only after ButterKnife.bind, and initViews relies on it
 * being set. Each cell is a ChatItem rendered through the adapter's bindItem.
 */
package com.aldatro.video.ui.chat;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.base.basemodule.baseadapter.RecyclerAdapter;
import com.base.basemodule.baseadapter.RecyclerViewHelper;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/ui/other/ChatModuleActivity")
public class ChatModuleActivity extends JFTBaseActivity {

    @BindView(R.id.rvModule)
    RecyclerView rvModule;

    /**
     * Plain holder for one grid cell: a drawable resource, a caption and the type number passed on
     * to the editor. It is a non-static inner class, so each instance keeps a reference to the
     * activity.
     */
    public class ChatItem {
        public int iconRes;
        public String title;
        public int wechatType;

        public ChatItem(int iconRes, String title, int wechatType) {
            this.iconRes = iconRes;
            this.title = title;
            this.wechatType = wechatType;
        }
    }

    @Override
    public void bindListeners() {
        super.bindListeners();

        setTitleColor(R.color.white);
        StatusBarUtils.setLightStatusBar(false, this);
        setTitleText2("动态模版");
    }

    private RecyclerAdapter<ChatItem> adapter;

    /**
     * 适配器数据集合.
     */
    private List<ChatItem> createItems() {
        // List order is grid order: with two columns, item 1 sits on the left and item 2 on the
        // right of the only row.
        List<ChatItem> items = new ArrayList<>();
        items.add(new ChatItem(R.mipmap.chat_01, "微信聊天", 1));
        items.add(new ChatItem(R.mipmap.chat_02, "微信朋友圈", 2));
        return items;
    }

    @Override
    public void initViews(View... views) {
        super.initViews(views);

        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        rvModule.setLayoutManager(layoutManager);

        adapter = new RecyclerAdapter<ChatItem>(this, createItems(), new int[]{R.layout.item_module_chat}) {
            @Override
            protected void bindItem(RecyclerViewHelper helper, final ChatItem item) {
                helper.setImageResource(R.id.ivIcon, item.iconRes);
                // Appending "" turns a null title into the text "null" instead of passing null.
                helper.setText(R.id.tvTitle, item.title + "");

                helper.getRootView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Sends the tapped item's type, 1 or 2 for the items built above.
                        ARouter.getInstance().build("/ui/editor/EditorActivity")
                                .withInt("wechatType", item.wechatType)
                                .navigation();
                        // Finishes this picker once navigation is requested, so it leaves the back
                        // stack.
                        finish();
                    }
                });
            }
        };
        rvModule.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chat_module);
        // Must follow setContentView, because binding looks up views in the inflated layout.
        ButterKnife.bind(this);
    }
}
