/*
 * Catalogs the editor's clip animations and resolves numeric ids to shader files under the app's
 * external files directory. A lazily created singleton holds two fixed lists, built in its
 * constructor: one of the primary animations and one of the rest. getAnimationBean searches both
 * lists for the enum constant whose id matches and wraps its shader path in an AnimationBean.
 * getShaderInfos finds effect shaders in a separate folder by file-naming convention. The
 * multi-shader constants carry a path list that each getAnimationBean call rebuilds, so every
 * caller shares that list.
 */
package com.aldatro.video.ui.editor.animation;

import android.content.Context;

import com.aldatro.video.model.AnimationBean;
import com.aldatro.video.ui.editor.bitmap.MediaFileHelper;
import com.aldatro.video.ui.template.model.RemoteEffects;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AnimationManager {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static AnimationManager instance;

    /**
     * Ids run from 0 to 45 with no gaps or repeats, and lookups match on id rather than ordinal.
     * The title and id together form each shader file name, so changing either one changes which
     * file is loaded.
     */
    public enum AnimationType {
        /**
         * Fallback returned by getAnimationBean when no listed constant has the requested id; it
         * is in neither list.
         */
        none(0, "","", false),

        zoom(1, "缩放","http://cdn.example/tempo/4b8d0b88-957e-425a-b107-7096d64c8a1c.gif", true),
        zoomSmall(2, "缩小","http://cdn.example/tempo/29b4ef63-e71a-4baf-98ee-be86d059c552.gif", false),
        zoomLarge(3, "放大","http://cdn.example/tempo/13434be6-eb0d-4616-b664-494e92aabdef.gif", false),

        rotatedFall(4, "旋转降落","http://cdn.example/tempo/acf37567-2ddc-487f-9920-13b92010ff97.gif", true),

        fallRotated(5, "降落旋转","http://cdn.example/tempo/02edea14-9ef5-4e99-afa5-f1bd7995e509.gif", true),
        rotatedScale(6, "旋转缩小","http://cdn.example/tempo/717bec2a-c55a-4e38-9b85-a83ec8187c96.gif", true),
        scaleRotated(7, "缩小旋转","http://cdn.example/tempo/06707b08-ce4a-45a5-a19a-fdbc75c643a0.gif", true),

        waggle(8, "晃动","http://cdn.example/tempo/583da950-3228-4b6d-b99a-7faf6ee46c77.gif", false),
        /**
         * One of only two constants built with the multiShader constructor, so its shaderPaths
         * list exists and is filled per lookup.
         */
        swirl(9, "扭曲","http://cdn.example/tempo/b1cc41b5-e292-4a32-ba45-66685ffe9e9a.gif", false, true),
        quake(10, "哆嗦","http://cdn.example/tempo/52364081-f036-4188-882b-a27d6b65b675.gif", false),
        leftCamera(11, "左拉镜","http://cdn.example/tempo/5f26683e-6c9f-4e87-bcf4-1635ee72b66b.gif", false),
        shakeDown(12, "向下甩入","http://cdn.example/tempo/f9ea2e72-3966-4874-85ff-a465370873de.gif", false),
        shakeRight(13, "向右甩入","http://cdn.example/tempo/1851c78a-198f-41ed-8fba-22bd61a654af.gif", false),
        toRightBottom(14, "向右下甩入","http://cdn.example/tempo/4f755538-0958-43c5-a416-040d2745f2e2.gif", false),
        toRightTop(15, "向右上甩入","http://cdn.example/tempo/4508091a-e388-489b-8d8d-15fc0466605b.gif", false),
        toLeftBottom(16, "向左下甩入","http://cdn.example/tempo/beb552a2-23d1-4f6b-801f-90d5bee14b10.gif", false),
        toLeftTop(17, "向左上甩入","http://cdn.example/tempo/b8c3c0a5-84ac-4fff-b409-d8f090c1c764.gif", false),
        rightCamera(18, "右拉镜","http://cdn.example/tempo/f6281566-f1d0-417f-9fd8-7ae93add27e7.gif", false),
        swing(19, "摆动","http://cdn.example/tempo/44836e70-1cc5-4635-b948-d6d6769958b6.gif", false),
        clock(20, "摆钟","http://cdn.example/tempo/52a1566e-818d-4ad6-80ab-ae2e43886055.gif", false),
        /**
         * The other multiShader constant; like swirl, its split shader files are collected into
         * shaderPaths.
         */
        blindWindow(21, "百叶窗","http://cdn.example/tempo/49375f12-d9bf-4bc6-81ff-1746f484bece.gif", false, true),

        shakeZoom(22, "抖入放大","http://cdn.example/tempo/24848d99-2cad-445c-bffc-bed622ea5346.gif", true),
        fallInRightOut(23, "下降向右","http://cdn.example/tempo/4a1ba746-2a73-4f43-a082-d36afd4de1ec.gif", true),
        fallInLeftOut(24, "下降向左","http://cdn.example/tempo/d189e758-646d-4776-8f12-583d61a385d6.gif", true),
        rightInFallOut(25, "向右下降","http://cdn.example/tempo/38bd84a8-cb3e-420f-94b7-b60c35a67217.gif", true),
        leftInFallOut(26, "向左下降","http://cdn.example/tempo/5631f4f7-ff73-4a21-8ff1-b29c9368dbbf.gif", true),
        xScale(27, "变形缩小","http://cdn.example/tempo/513386e3-8cbc-43e3-b659-22e68bf71ab6.gif", true),
        rotatedWaggle(28, "旋入晃动","http://cdn.example/tempo/437cdeec-bb48-4040-a50d-ac38ede74105.gif", true),
        shakeLeft(29, "向左甩入", "http://cdn.example/tempo/0c071fda-9b53-d870-deb7-fb7c709164a5.gif", false),
        rotatedUp(30, "向上转入", "http://cdn.example/tempo/B64B1EBC-43DF-4144-91F4-CC20D829E037.gif", false),
        rotatedUp2(31, "向上转入II", "http://cdn.example/tempo/B64B1EBC-43DF-4144-91F4-CC20D829E038.gif", false),
        rockDown(32, "雨刷", "http://cdn.example/tempo/B64B1EBC-43DF-4144-91F4-CC20D829E039.gif", false),
        rockUp(33, "雨刷II", "http://cdn.example/tempo/B64B1EBC-43DF-4144-91F4-CC20D829E137.gif", false),
        rollingLeft(34, "向右转入","http://cdn.example/tempo/B64B1EBC-43DF-4144-91F4-CC20D829E237.gif", false),
        rollingRight(35, "向左转入","http://cdn.example/tempo/B64B1EBC-43DF-4144-91F4-CC20D829E337.gif", false),
        swingLeft(36, "荡秋千","http://cdn.example/tempo/B64B1EBC-43DF-4144-91F4-CC20D829E139.gif", true),
        swingRight(37, "荡秋千II","http://cdn.example/tempo/B64B1EBC-43DF-4144-91F4-CC20D829E239.gif", true),
        boundsRotated(38, "弹入旋转","http://cdn.example/tempo/B64B1EBC-43DF-4144-91F4-CC20D829E339.gif", true),
        rotatedInside(39, "旋转吸入","http://cdn.example/tempo/B64B1EBC-43DF-4144-91F4-CC20D829E439.gif", true),
        rotatedInOut(40, "转入转出","http://cdn.example/tempo/B64B1EBC-43DF-4144-91F4-CC20D829E539.gif", true),
        springBack(41, "回弹伸缩","http://cdn.example/tempo/6F688775-DDFB-4327-BE7E-3D8A1EF5E177.GIF", true),
        scaleFade(42, "旋出渐隐","http://cdn.example/tempo/6F688775-DDFB-4327-BE7E-3D8A1EF5E176.GIF", true),
        slippery(43, "滑滑梯","http://cdn.example/tempo/726081b5-4e3c-4925-a7ce-7e5081368e08.GIF", true),
        slippery2(44, "滑滑梯II","http://cdn.example/tempo/726081b5-4e3c-4925-a7ce-7e5081368e09.GIF", true),
        rotatedCircle(45, "转圈圈","http://cdn.example/tempo/726081b5-4e3c-4925-a7ce-7e5081368e18.GIF", true);
        public int id;
        public String url;
        public String title;
        /**
         * Stays null for constants built with the four-argument constructor. It is only non-null
         * for the two multiShader constants, and only those are cleared and filled in
         * getAnimationBean.
         */
        public List<String> shaderPaths;
        /**
         * Leaves multiShader at its false initializer and shaderPaths null.
         */
        AnimationType(int id, String title, String url, boolean primary) {
            this.id = id;
            this.title = title;
            this.url = url;
            this.primary = primary;
        }
        AnimationType(int id, String title, String url, boolean primary, boolean multiShader) {
            this.id = id;
            this.title = title;
            this.url = url;
            this.primary = primary;
            this.multiShader = multiShader;
            this.shaderPaths = new ArrayList<>();
        }
        /**
         * These initializers run before either constructor body, so the constructors' assignments
         * are not overwritten despite appearing earlier in the source.
         */
        public boolean primary = false;
        public boolean multiShader = false;
    }

    /**
     * Holds exactly the constants whose primary flag is true, 22 of them.
     */
    private ArrayList<AnimationType> mainAnimations = new ArrayList<>();
    /**
     * Holds the 23 non-primary constants; with mainAnimations this covers every id from 1 to 45,
     * so only 0 or out-of-range ids fall back to none.
     */
    private ArrayList<AnimationType> extraAnimations = new ArrayList<>();

    private AnimationManager() {
        mainAnimations.add(AnimationType.zoom);
        mainAnimations.add(AnimationType.rotatedFall);
        mainAnimations.add(AnimationType.fallRotated);
        mainAnimations.add(AnimationType.rotatedScale);
        mainAnimations.add(AnimationType.scaleRotated);
        mainAnimations.add(AnimationType.shakeZoom);
        mainAnimations.add(AnimationType.fallInRightOut);
        mainAnimations.add(AnimationType.fallInLeftOut);
        mainAnimations.add(AnimationType.rightInFallOut);
        mainAnimations.add(AnimationType.leftInFallOut);
        mainAnimations.add(AnimationType.xScale);
        mainAnimations.add(AnimationType.rotatedWaggle);
        mainAnimations.add(AnimationType.swingLeft);
        mainAnimations.add(AnimationType.swingRight);
        mainAnimations.add(AnimationType.boundsRotated);
        mainAnimations.add(AnimationType.rotatedInside);
        mainAnimations.add(AnimationType.rotatedInOut);
        mainAnimations.add(AnimationType.springBack);
        mainAnimations.add(AnimationType.scaleFade);
        mainAnimations.add(AnimationType.slippery);
        mainAnimations.add(AnimationType.slippery2);
        mainAnimations.add(AnimationType.rotatedCircle);

        extraAnimations.add(AnimationType.zoomSmall);
        extraAnimations.add(AnimationType.zoomLarge);
        extraAnimations.add(AnimationType.waggle);
        extraAnimations.add(AnimationType.swirl);
        extraAnimations.add(AnimationType.quake);
        extraAnimations.add(AnimationType.leftCamera);
        extraAnimations.add(AnimationType.shakeDown);
        extraAnimations.add(AnimationType.shakeRight);
        extraAnimations.add(AnimationType.toRightBottom);
        extraAnimations.add(AnimationType.toRightTop);
        extraAnimations.add(AnimationType.toLeftBottom);
        extraAnimations.add(AnimationType.toLeftTop);
        extraAnimations.add(AnimationType.rightCamera);
        extraAnimations.add(AnimationType.swing);
        extraAnimations.add(AnimationType.clock);
        extraAnimations.add(AnimationType.blindWindow);

        extraAnimations.add(AnimationType.shakeLeft);
        extraAnimations.add(AnimationType.rotatedUp);
        extraAnimations.add(AnimationType.rotatedUp2);
        extraAnimations.add(AnimationType.rockDown);
        extraAnimations.add(AnimationType.rockUp);
        extraAnimations.add(AnimationType.rollingLeft);
        extraAnimations.add(AnimationType.rollingRight);
    }

    /**
     * Uses double-checked creation: the unsynchronized null test skips locking once the instance
     * exists, and the second test inside the lock stops two threads that both saw null from each
     * building one.
     */
    public static AnimationManager getInstance() {
        if (instance == null) {
            synchronized (AnimationManager.class) {
                if (instance == null) {
                    instance = new AnimationManager();
                }
            }
        }
        return instance;
    }

    /**
     * Resolves a shader id to its animation and the single shader path derived from title plus id.
     * For multi-shader types it also refreshes the type's list of numbered shader parts before
     * returning.
     */
    public AnimationBean getAnimationBean(Context context, int shaderId) {
        final String root = MediaFileHelper.getExternalFilesDirPath(context) + "/jy_animation/";

        // Stays none when no listed constant matches, for example for a negative id or 46.
        AnimationType type = AnimationType.none;
        ArrayList<AnimationType> allAnimations = new ArrayList<>();
        // Ids are unique, so searching the extra list first does not change which constant is
        // found.
        allAnimations.addAll(extraAnimations);
        allAnimations.addAll(mainAnimations);
        for (AnimationType animation : allAnimations) {
            if (animation.id == shaderId) {
                type = animation;
                break;
            }
        }
        // Built even for multi-shader types, whose AnimationBean still receives this unsplit path
        // alongside shaderPaths.
        String fileName = type.title + type.id + ".shader";
        if (type.multiShader) {
            // shaderPaths lives on the enum constant, so this clear also empties the list seen by
            // any AnimationBean made earlier for the same type.
            type.shaderPaths.clear();
            // Probes parts 1 to 4 and keeps only files that exist, in order. For swirl (id 9) the
            // names are its title followed by "9-1.shader" through "9-4.shader", and a missing
            // part is skipped without stopping the loop.
            for (int i = 1; i < 5; i++) {
                String split = type.title + type.id + "-" + i + ".shader";
                if (new File(root + split).exists()) type.shaderPaths.add(root + split);
            }
        }
        return new AnimationBean(root + fileName, type);
    }

    /**
     * Returns the shader paths for an effect id, or an empty list if no matching file is on disk.
     */
    public List<RemoteEffects.ShaderInfo> getShaderInfos(Context context, int shaderId) {
        List<RemoteEffects.ShaderInfo> effectList = new ArrayList<>();
        final String root = MediaFileHelper.getExternalFilesDirPath(context) + "/jy_effect_shaders";
        String fileName = "shader" + shaderId + ".shader";
        // A single combined file wins. For id 12, shader12.shader is used if present, and the step
        // files are not checked at all.
        if (new File(root + "/" + fileName).exists()) effectList.add(new RemoteEffects.ShaderInfo(root + "/" + fileName));
        else {
            // Otherwise collects shader12_step1.shader to shader12_step4.shader for id 12, in step
            // order, skipping gaps; these entries use the File's absolute path.
            for (int i = 1; i < 5; i++) {
                String split = "shader" + shaderId + "_step" + i + ".shader";
                File file = new File(root + "/" + split);
                if (file.exists()) {
                    effectList.add(new RemoteEffects.ShaderInfo(file.getAbsolutePath()));
                }
            }
        }
        return effectList;
    }

    /**
     * Remaps codes 0 to 7 in one pass, with no chaining. For example 2 becomes 1, and that 1 is
     * returned rather than mapped again to 21. Any other code, such as 8 or -1, is returned
     * unchanged.
     */
    public int mapTypeCode(int shaderCode) {
        switch (shaderCode) {
            case 0:
                shaderCode = 0;
                break;
            case 1:
            // Codes 1 and 7 both map to 21, so the mapping cannot be reversed for them.
            case 7:
                shaderCode = 21;
                break;
            case 2:
                shaderCode = 1;
                break;
            case 3:
                shaderCode = 11;
                break;
            case 4:
                shaderCode = 5;
                break;
            case 5:
                shaderCode = 22;
                break;
            case 6:
                shaderCode = 9;
                break;
        }
        return shaderCode;
    }
}
