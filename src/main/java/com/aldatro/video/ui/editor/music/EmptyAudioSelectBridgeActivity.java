/*
 * Offers three buttons: choose audio in the audio selection screen, go to the text-matched audio
 * screen, or cancel. Both pickers are opened by ARouter path with request code 10012. A result
 * code of 200 from either one is passed unchanged to this screen's caller, and then this screen
 * closes.
 */
package com.aldatro.video.ui.editor.music;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.alibaba.android.arouter.launcher.ARouter;
import com.base.basemodule.activity.BaseAbstractActivity;
import com.aldatro.video.R;

public class EmptyAudioSelectBridgeActivity extends BaseAbstractActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty_audio_select);
        Button llSelectAudio = findViewById(R.id.ll_select_audio);
        Button llMatchSelectAudio = findViewById(R.id.al_match_audio);
        Button llCancel = findViewById(R.id.ll_cancel);
        llSelectAudio.setOnClickListener(this::openAudioSelect);
        llMatchSelectAudio.setOnClickListener(this::openMultTextAudio);
        llCancel.setOnClickListener(this::finishActivity);
    }

    private void openMultTextAudio(View view) {
        ARouter.getInstance()
                .build("/ui/same/MultTextAudioActivity")
                .withInt("fromIntent",1)
                .navigation(this, 10012);
    }

    private void finishActivity(View view) {
        finish();
    }

    private void openAudioSelect(View view) {
        // Opens the selector with selectedType and selectFrom both 0, a slide-up enter animation
        // and no exit animation.
        ARouter.getInstance()
                .build("/ui/editor/AudioSelectActivity")
                .withInt("selectedType", 0)
                .withInt("selectFrom", 0)
                .withTransition(com.luck.picture.lib.R.anim.picture_anim_up_in, 0)
                .navigation(this, 10012);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so a 200 from either picker is passed on. Any other
        // result, including a back press, leaves this screen open.
        if (resultCode== 200){
            setResult(200,data);
            finish();
        }
    }
}
