package com.aldatro.video.ui.img.hwrender;

import android.content.Context;
import android.text.TextUtils;

import com.aldatro.video.model.HWRenderParamsBean;
import com.aldatro.video.ui.img.render.ImageRenderManager;
import com.aldatro.video.utils.MediaFileUtils;

import java.io.File;
import java.util.List;

/**
 * Writes one image of an Image Render script: its variables, the image element with its place,
 * size, pivot and angles, and one element per keyframe animation.
 */
final class ParseCallbackAdapter {
    private ParseCallbackAdapter() {
    }

    static String buildImageScript(Context context, List<HWRenderParamsBean.VarParams> vars, HWRenderParamsBean.ImageParams image) {
        StringBuilder sb = new StringBuilder();
        if (vars != null) {
            for (HWRenderParamsBean.VarParams var : vars) {
                sb.append("    <Var name=\"").append(attr(var.name)).append("\" expression=\"")
                        .append(attr(var.expression)).append("\"/>\n");
            }
        }
        sb.append("    <Image name=\"").append(attr(image.name))
                .append("\" src=\"").append(attr(source(context, image)))
                .append("\" x=\"").append(image.x).append("\" y=\"").append(image.y)
                .append("\" w=\"").append(image.w).append("\" h=\"").append(image.h)
                .append("\" pivotX=\"").append(image.pivotX).append("\" pivotY=\"").append(image.pivotY)
                .append("\" angle=\"").append(image.angle).append("\" angleX=\"").append(image.angleX)
                .append("\" angleY=\"").append(image.angleY).append("\" visibility=\"").append(image.visibility)
                .append("\">\n");
        if (image.animationParamsList != null) {
            for (HWRenderParamsBean.BaseAnimationParams animation : image.animationParamsList) {
                appendAnimation(sb, animation);
            }
        }
        sb.append("    </Image>\n");
        return sb.toString();
    }

    /**
     * A picked local file is copied into the render source folder, where the kit looks for the
     * script's images, and named there by its file name.
     */
    private static String source(Context context, HWRenderParamsBean.ImageParams image) {
        if (TextUtils.isEmpty(image.srcPath) || !new File(image.srcPath).exists()) {
            return image.src;
        }
        String name = new File(image.srcPath).getName();
        MediaFileUtils.copyFile(ImageRenderManager.getInstance().getSourceDir(context).getPath(), name, image.srcPath);
        return name;
    }

    private static void appendAnimation(StringBuilder sb, HWRenderParamsBean.BaseAnimationParams animation) {
        StringBuilder items = new StringBuilder();
        String element;
        if (animation instanceof HWRenderParamsBean.AlphaAnimationParams) {
            element = "AlphaAnimation";
            List<HWRenderParamsBean.AlphaAnimationParams.AlphaItem> list = ((HWRenderParamsBean.AlphaAnimationParams) animation).items;
            if (list != null) {
                for (HWRenderParamsBean.AlphaAnimationParams.AlphaItem item : list) {
                    items.append("        <Item a=\"").append(item.a).append("\" time=\"").append(item.time).append("\"/>\n");
                }
            }
        } else if (animation instanceof HWRenderParamsBean.PositionAnimationParams) {
            element = "PositionAnimation";
            List<HWRenderParamsBean.PositionAnimationParams.PositionItem> list = ((HWRenderParamsBean.PositionAnimationParams) animation).items;
            if (list != null) {
                for (HWRenderParamsBean.PositionAnimationParams.PositionItem item : list) {
                    items.append("        <Item x=\"").append(item.x).append("\" y=\"").append(item.y)
                            .append("\" time=\"").append(item.time).append("\"/>\n");
                }
            }
        } else if (animation instanceof HWRenderParamsBean.RotationAnimationParams) {
            element = "RotationAnimation";
            List<HWRenderParamsBean.RotationAnimationParams.RotationItem> list = ((HWRenderParamsBean.RotationAnimationParams) animation).items;
            if (list != null) {
                for (HWRenderParamsBean.RotationAnimationParams.RotationItem item : list) {
                    items.append("        <Item angle=\"").append(item.angle).append("\" time=\"").append(item.time).append("\"/>\n");
                }
            }
        } else if (animation instanceof HWRenderParamsBean.SizeAnimationParams) {
            element = "SizeAnimation";
            List<HWRenderParamsBean.SizeAnimationParams.SizeItem> list = ((HWRenderParamsBean.SizeAnimationParams) animation).items;
            if (list != null) {
                for (HWRenderParamsBean.SizeAnimationParams.SizeItem item : list) {
                    items.append("        <Item w=\"").append(item.w).append("\" h=\"").append(item.h)
                            .append("\" time=\"").append(item.time).append("\"/>\n");
                }
            }
        } else if (animation instanceof HWRenderParamsBean.SourcesAnimationParams) {
            element = "SourcesAnimation";
            List<HWRenderParamsBean.SourcesAnimationParams.SourcesItem> list = ((HWRenderParamsBean.SourcesAnimationParams) animation).items;
            if (list != null) {
                for (HWRenderParamsBean.SourcesAnimationParams.SourcesItem item : list) {
                    items.append("        <Item src=\"").append(item.src).append("\" time=\"").append(item.time).append("\"/>\n");
                }
            }
        } else {
            return;
        }
        sb.append("        <").append(element);
        if (!TextUtils.isEmpty(animation.name)) {
            sb.append(" name=\"").append(attr(animation.name)).append('"');
        }
        sb.append(" delay=\"").append(animation.delay).append("\" repeat=\"").append(animation.repeat).append("\">\n")
                .append(items.toString().replace("        <Item", "            <Item"))
                .append("        </").append(element).append(">\n");
    }

    private static String attr(String value) {
        return value == null ? "" : TextUtils.htmlEncode(value);
    }
}
