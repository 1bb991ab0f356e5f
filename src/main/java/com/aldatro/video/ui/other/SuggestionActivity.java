/*
 * Feedback screen that sends the text in etFeedContent through activityHelper.sendFeedback. On a
 * successful response it shows a thank-you toast and closes itself 800 ms later. The type field,
 * filled from the intent by ARouter, picks the title, hint and toast text: 0 gives the feedback
 * wording, and any other value gives the report wording.
 */
package com.aldatro.video.ui.other;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.base.basemodule.model.BaseResponse;
import com.base.networkmodule.f.RequestOptions;
import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseActivity;
import com.aldatro.video.utils.MainThreadHelper;
import com.aldatro.video.utils.StatusBarUtils;

/**
 * @description: "意见反馈"界面
 */
@Route(path = "/ui/other/FeedbackActivity")
public class SuggestionActivity extends JFTBaseActivity {

	@Autowired(name = "type_suggestion")
	public int type = 0;  // 0: 意见反馈， 1:举报

	@BindView(R.id.etFeedContent)
	EditText etFeedContent;
	@BindView(R.id.btnSubmit)
	Button btnSubmit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggestion);
		ButterKnife.bind(this);
	}

	@Override
	public void bindListeners() {
		super.bindListeners();
		// Pressing btnSubmit runs handleBackClick, which sends the text; it does not navigate
		// back.
		btnSubmit.setOnClickListener(this::handleBackClick);
	}

	private void handleBackClick(View view) {
		String content = etFeedContent.getText().toString();
		// TextUtils.isEmpty rejects only zero-length text, so input made of spaces alone is still
		// sent.
		if (TextUtils.isEmpty(content)) {
			showToast("请先输入内容");
			return;
		}
		activityHelper.sendFeedback(content, new RequestOptions(true, false, this));
	}

	@Override
	public void initViews(View... view) {
		super.initViews(view);
		setTitleColor(R.color.white);
		StatusBarUtils.setLightStatusBar(false, this);
		setTitleText2(type == 0 ? getResources().getString(R.string.suggestion) : "举报");
		etFeedContent.setHint(type == 0 ? "请给出您的宝贵建议" : "请描述您的举报场景及内容");
	}

	@Override
	public void onResponseSuccess(BaseResponse response) {
		super.onResponseSuccess(response);
		showToast(type == 0 ? "感谢您的建议，谢谢！" : "收到您的举报，我们会尽快核实并处理");
		// finish() is not called at once; the main-thread helper runs it 800 ms after the toast is
		// shown.
		MainThreadHelper.getInstance().runOnMainDelayed(this::finish, 800L);
	}
}
