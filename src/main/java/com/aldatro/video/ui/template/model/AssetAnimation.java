/*
 * Models the entrance animation settings of a template asset: a numeric animation code tied to an
 * enum type, a duration, a fullscreen flag and a remote animation URL. An instance comes either
 * from the no-argument constructor with fixed defaults or from a JSON object. toJson writes the
 * numeric code rather than the enum, so reading that output back rebuilds the enum from the
 * animationValue key. copyProperty pushes every field from this instance into another one, and
 * isValid reports whether a type or a remote URL is set.
 */
package com.aldatro.video.ui.template.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.base.basetoolutilsmodule.text.StringUtils2;
import com.aldatro.video.ui.template.base.AbstractTemplateProperty;

public class AssetAnimation extends AbstractTemplateProperty<AssetAnimation> {
    /**
     * The 46 constants use the codes 0 through 45, each code once. Declaration order does not
     * follow code order, so ordinal() cannot stand in for the code.
     */
    public enum ClipAnimationInType
    {
        none("0"),

        rotatedFall("4"),
        fallRotated("5"),
        rotatedScale("6"),
        scaleRotated("7"),

        shakeZoom("22"),

        fallInRightOut("23"),
        fallInLeftOut("24"),
        rightInFallOut("25"),
        leftInFallOut("26"),

        swingLeft("36"),
        swingRight("37"),
        boundsRotated("38"),
        rotatedInside("39"),
        rotatedInOut("40"),
        springBack("41"),
        scaleFade("42"),
        slippery("43"),
        slippery2("44"),
        rotatedCircle("45"),

        zoom("1"),
        quake("10"),
        leftCamera("11"),
        rightCamera("18"),

        rotatedUp("30"),
        rotatedUp2("31"),
        rockDown("32"),
        rockUp("33"),
        rollingLeft("34"),
        rollingRight("35"),

        shakeDown("12"),
        shakeRight("13"),
        shakeLeft("29"),

        toRightBottom("14"),
        toRightTop("15"),
        toLeftBottom("16"),
        toLeftTop("17"),

        zoomSmall("2"),
        zoomLarge("3"),
        blindWindow("21"),
        waggle("8"),
        swing("19"),
        clock("20"),
        swirl("9"),
        xScale("27"),
        rotatedWaggle("28");

        ClipAnimationInType(String value) {
            this.value = value;
        }
        /**
         * Decimal string form of the code. from compares it by exact string equality, so a code
         * written as 07 would not match scaleRotated.
         */
        public final String value;

        // Returns null when no type has the given value
        static ClipAnimationInType from(String value) {
            // Linear scan over values(); for example from("9") returns swirl, while from("46")
            // finds no match.
            for (ClipAnimationInType type : values()) {
                if (type.value.equals(value)) {
                    return type;
                }
            }
            return null;
        }
        /**
         * Maps each type to a fixed remote zip address. Every constant except none has its own
         * case, so only none reaches the default branch.
         */
        public String getRemoteUrl() {
            // Stays empty only for none, which is the result that type returns.
            String animationUrlString = "";
            switch (this)
            {
                case swirl:
                    animationUrlString = "http://files.assets.example/original/1626167601038_ebbe6190.zip";
                    break;
                case waggle:
                    animationUrlString = "http://files.assets.example/original/1626167190248_720e6ba8.zip";
                    break;
                case zoomSmall:
                    animationUrlString = "http://files.assets.example/original/1626101588923_53a40992.zip";
                    break;
                case zoomLarge:
                    animationUrlString = "http://files.assets.example/original/1626102206305_57b5f901.zip";
                    break;
                case rotatedFall:
                    animationUrlString = "http://files.assets.example/original/1626102607819_10cf8a3f.zip";
                    break;
                case fallRotated:
                    animationUrlString = "http://files.assets.example/original/1626102867321_a9f21fb3.zip";
                    break;
                case rotatedScale:
                    animationUrlString = "http://files.assets.example/original/1626103210663_a1ddc673.zip";
                    break;
                case scaleRotated:
                    animationUrlString = "http://files.assets.example/original/1626103482693_5931d061.zip";
                    break;
                case zoom:
                    animationUrlString = "http://files.assets.example/original/1626104947539_f9b02cca.zip";
                    break;
                case quake:
                    animationUrlString = "http://files.assets.example/original/1626140334359_90407b86.zip";
                    break;
                case leftCamera:
                    animationUrlString = "http://files.assets.example/original/1626142024320_d1f4247f.zip";
                    break;
                case rightCamera:
                    animationUrlString = "http://files.assets.example/original/1626142263978_88dee82f.zip";
                    break;
                case shakeDown:
                    animationUrlString = "http://files.assets.example/original/1626142834412_aa4f3b6e.zip";
                    break;
                case shakeRight:
                    animationUrlString = "http://files.assets.example/original/1626143035545_6790fe67.zip";
                    break;
                case shakeLeft:
                    animationUrlString = "http://files.assets.example/original/1626143247830_f50bdfee.zip";
                    break;
                case toRightBottom:
                    animationUrlString = "http://files.assets.example/original/1626143460751_942e3fd8.zip";
                    break;
                case toRightTop:
                    animationUrlString = "http://files.assets.example/original/1626143607107_b3c54556.zip";
                    break;
                case toLeftBottom:
                    animationUrlString = "http://files.assets.example/original/1626143856832_191bcb15.zip";
                    break;
                case toLeftTop:
                    animationUrlString = "http://files.assets.example/original/1626143907843_b310f667.zip";
                    break;
                case swing:
                    animationUrlString = "http://files.assets.example/original/1626144225918_3d4f66b3.zip";
                    break;
                case clock:
                    animationUrlString = "http://files.assets.example/original/1626144470079_9ab9b228.zip";
                    break;
                case blindWindow:
                    animationUrlString = "http://files.assets.example/original/1626144880424_9e1d1358.zip";
                    break;
                case shakeZoom:
                    animationUrlString = "http://files.assets.example/original/1626146834149_bad83379.zip";
                    break;
                case fallInRightOut:
                    animationUrlString = "http://files.assets.example/original/1626148712645_9a9f24eb.zip";
                    break;
                case fallInLeftOut:
                    animationUrlString = "http://files.assets.example/original/1626157870924_7bde2fb2.zip";
                    break;
                case rightInFallOut:
                    animationUrlString = "http://files.assets.example/original/1626158278394_7f1c4c71.zip";
                    break;
                case leftInFallOut:
                    animationUrlString = "http://files.assets.example/original/1626158418869_7b49a612.zip";
                    break;
                case xScale:
                    animationUrlString = "http://files.assets.example/original/1626160338593_285ee1f6.zip";
                    break;
                case rotatedWaggle:
                    animationUrlString = "http://files.assets.example/original/1626162804693_4aa276ec.zip";
                    break;

                case rotatedUp:
                    animationUrlString = "http://files.assets.example/original/1626163033985_a0327eb0.zip";
                    break;

                case rotatedUp2:
                    animationUrlString = "http://files.assets.example/original/1626163214581_ab6b7c07.zip";
                    break;

                case rockDown:
                    animationUrlString = "http://files.assets.example/original/1626163538444_61bb3d65.zip";
                    break;

                case rockUp:
                    animationUrlString = "http://files.assets.example/original/1626163596962_2868f65e.zip";
                    break;

                case rollingLeft:
                    animationUrlString = "http://files.assets.example/original/1626163981623_1c98c54c.zip";
                    break;

                case rollingRight:
                    animationUrlString = "http://files.assets.example/original/1626163829292_45964325.zip";
                    break;

                case swingLeft:
                    animationUrlString = "http://files.assets.example/original/1626164316133_e1a0a017.zip";
                    break;

                case swingRight:
                    animationUrlString = "http://files.assets.example/original/1626164491929_cb95b5cd.zip";
                    break;

                case boundsRotated:
                    animationUrlString = "http://files.assets.example/original/1626164733917_e7938b6b.zip";
                    break;

                case rotatedInside:
                    animationUrlString = "http://files.assets.example/original/1626165001755_2b957faf.zip";
                    break;

                case rotatedInOut:
                    animationUrlString = "http://files.assets.example/original/1626165225200_6fbb9424.zip";
                    break;

                case springBack:
                    animationUrlString = "http://files.assets.example/original/1626166004958_bbdd0d40.zip";
                    break;

                case scaleFade:
                    animationUrlString = "http://files.assets.example/original/1626166268003_571436e6.zip";
                    break;

                case slippery:
                    animationUrlString = "http://files.assets.example/original/1626166491903_3e64361f.zip";
                    break;

                case slippery2:
                    animationUrlString = "http://files.assets.example/original/1626166588708_9ed7377a.zip";
                    break;

                case rotatedCircle:
                    animationUrlString = "http://files.assets.example/original/1626166745133_03a6a59e.zip";
                    break;

                default:
                    break;
            }
            return animationUrlString;
        }
    }
    /**
     * When built from JSON this is resolved from the numeric code, and it is null if that code
     * matches no constant.
     */
    private ClipAnimationInType animation = ClipAnimationInType.none;
    /**
     * Stored and serialized as given; no range check is applied here.
     */
    private double duration = 0.0d;

    /**
     * Numeric code that toJson writes. setAnimation and setAnimationValue each change only their
     * own field.
     */
    private int animationValue = 0;

    private boolean animationFullscreen = true;

    /**
     * An empty string means no remote animation.
     */
    private String remoteAnimationUrl = "";

    public ClipAnimationInType getAnimation() {
        return animation;
    }

    public int getAnimationValue() {
        return animationValue;
    }

    public double getDuration() {
        return duration;
    }

    public String getRemoteAnimationUrl() {
        return remoteAnimationUrl;
    }

    public boolean isAnimationFullscreen() {
        return animationFullscreen;
    }

    /**
     * True when a type other than none is set or the remote URL is non-empty. For example, none
     * with an empty URL gives false, and swirl with an empty URL gives true.
     */
    public boolean isValid() {
        return ClipAnimationInType.none != animation || !StringUtils2.isEmpty(remoteAnimationUrl);
    }

    public void setAnimation(ClipAnimationInType animation) {
        this.animation = animation;
    }

    public void setAnimationFullscreen(boolean animationFullscreen) {
        this.animationFullscreen = animationFullscreen;
    }

    public void setAnimationValue(int animationValue) {
        this.animationValue = animationValue;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public void setRemoteAnimationUrl(String remoteAnimationUrl) {
        this.remoteAnimationUrl = remoteAnimationUrl;
    }

    @Override
    public JsonElement toJson() {
        // Only the numeric code is written, not the enum, so the animation key read first by the
        // JSON constructor is absent from this output and reading it back falls through to
        // animationValue.
        JsonObject json = new JsonObject();
        json.addProperty("animationValue", animationValue);
        json.addProperty("duration", duration);
        json.addProperty("animationFullscreen", animationFullscreen);
        json.addProperty("remoteAnimationUrl", remoteAnimationUrl);
        return json;
    }

    /**
     * Every key is optional, and a missing key falls back to the default passed to the ModelUtils
     * getter.
     */
    public AssetAnimation(JsonObject json) {
        // The code is read from the animation key, then from the animationValue key written by
        // toJson, with 0 as the final fallback, and 0 maps to none.
        int animationValueInt = ModelUtils.getInt(json.get("animation"),
                ModelUtils.getInt(json.get("animationValue"), 0));
        // Trace: an object with animation 9 gives animationValueInt 9, the lookup string "9" and
        // the type swirl; with neither key present both are 0 and the type is none.
        animationValue = animationValueInt;
        // String.valueOf adds no leading zeros, so every code from 0 to 45 resolves; any other
        // integer, such as 46 or -1, leaves animation null.
        this.animation = ClipAnimationInType.from(String.valueOf(animationValueInt));
        this.duration = ModelUtils.getDouble(json.get("duration"), 0.0);
        // A missing key yields false here, while the no-argument constructor uses true.
        this.animationFullscreen = ModelUtils.getBool(json.get("animationFullscreen"), false);
        this.remoteAnimationUrl = ModelUtils.getString(json.get("remoteAnimationUrl"), "");
        // The URL read, or the empty string when it is absent, is passed through
        // ModelUtils.replaceWithCDN, and the returned value replaces it, so the raw value is not
        // kept.
        this.remoteAnimationUrl = ModelUtils.replaceWithCDN(remoteAnimationUrl);
    }

    /**
     * The result is an instance that isValid rejects, since the type is none and the URL is empty.
     */
    public AssetAnimation() {
        this.animation = ClipAnimationInType.none;
        this.duration = 0.0d;
        this.animationValue = 0;
        this.animationFullscreen = true;
        this.remoteAnimationUrl = "";
    }

    @Override
    public void copyProperty(AssetAnimation copyData) {
        // Copies from this instance into copyData, not the other way round; a null target is
        // ignored and nothing is written.
        if (copyData == null) {
            return;
        }

        // String and enum values are immutable, so sharing these references leaves the two
        // instances independent afterwards.
        copyData.animation = animation;
        copyData.duration = duration;
        copyData.animationValue = animationValue;
        copyData.animationFullscreen = animationFullscreen;
        copyData.remoteAnimationUrl = remoteAnimationUrl;
    }
}
