/*
 * Shows the font panel of the text editor: a base fragment with its title bar hidden and content
 * inflated from fragment_edit_text_new_font.
 */
package com.aldatro.video.ui.editor.view.text;

import android.view.View;

import com.aldatro.video.R;
import com.aldatro.video.base.JFTBaseFragment;

public class TextFontFragment extends JFTBaseFragment {

	@Override
	public void initViews(View... views) {
		super.initViews(views);
		setTitleVisible(false);
	}

	@Override
	public View createContentView() {
		return getLayoutInflater().inflate(R.layout.fragment_edit_text_new_font, null);
	}
}
