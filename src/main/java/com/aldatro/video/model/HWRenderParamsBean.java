/*
 * Plain public-field holders for render effect parameters, grouped as nested static classes that
 * other code fills in and reads directly. The keyframe animation types share BaseAnimationParams,
 * and each adds a list of items stamped with a time. ImageParams gathers any mix of these through
 * its BaseAnimationParams list, alongside named VarParams expressions. MeshImageParams holds a
 * list of BaseMeshParams subclasses the same way. Constructors set only a few fields, and the rest
 * stay at Java defaults unless an initializer gives another value, as with visibility, state and
 * the mesh duration.
 */
package com.aldatro.video.model;

import android.graphics.Rect;

import java.util.List;

public class HWRenderParamsBean {

    /**
     * Shared header for every keyframe animation type below. Subclasses add only a typed items
     * list, so code holding a BaseAnimationParams must cast to the subclass to reach its frames.
     */
    public static class BaseAnimationParams {
        public String name;
        public long delay;
        public int repeat;
    }

    public static class SourcesAnimationParams extends BaseAnimationParams {
        /**
         * One step of a source sequence: an int src paired with the time it applies. Unlike the
         * other item types it has no constructor taking values, so its fields are assigned after
         * creation.
         */
        public static class SourcesItem {
            public int src;
            public long time;
        }

        /**
         * No initializer creates this list, so it is null until assigned; the same holds for the
         * items lists of the sibling animation types.
         */
        public List<SourcesItem> items;
    }

    public static class SizeAnimationParams extends BaseAnimationParams {
        public static class SizeItem {
            public int w;
            public int h;
            public long time;

            public SizeItem(int w, int h, long time) {
                this.w = w;
                this.h = h;
                this.time = time;
            }
        }

        public List<SizeItem> items;
    }

    public static class RotationAnimationParams extends BaseAnimationParams {
        public static class RotationItem {
            public int angle;
            public long time;

            public RotationItem(int angle, long time) {
                this.angle = angle;
                this.time = time;
            }
        }

        public List<RotationItem> items;
    }

    public static class PositionAnimationParams extends BaseAnimationParams {

        public static class PositionItem {
            public int x;
            public int y;
            public long time;

            public PositionItem(int x, int y, long time) {
                this.x = x;
                this.y = y;
                this.time = time;
            }
        }

        public List<PositionItem> items;
    }

    public static class AlphaAnimationParams extends BaseAnimationParams {
        public static class AlphaItem {
            public int a;
            public long time;

            public AlphaItem(int a, long time) {
                this.a = a;
                this.time = time;
            }
        }

        public List<AlphaItem> items;

    }


    /**
     * Only src is set by the constructor. The canvas size, the rects list and every tuning count
     * stay zero or null until assigned.
     */
    public static class ParticleViewParams {
        //图片路径
        public String src;

        //画布宽
        public int w;

        //画布高
        public int h;

        public List<Rect> rects;

        //缩小比例
        public int reduce_size;

        //选择路径定的规则
        public String set_path;

        //运动半径
        public int move_radius;

        //粒子数
        public int count;

        //一秒X张
        public int speek_sec;

        public ParticleViewParams(String src) {
            this.src = src;
        }
    }

    /**
     * Constructed with only src; xmesh, ymesh and torsion stay 0 and color stays null until
     * assigned.
     */
    public static class WaterWallpaperParams {
        public String src;


        //修改像素范围
        public int xmesh;

        //修改像素范围
        public int ymesh;

        public int torsion;

        //color值
        public String color;

        public WaterWallpaperParams(String src) {
            this.src = src;
        }
    }

    /**
     * Unlike the other holders here, the constructor takes weight rather than a source path. src,
     * the geometry, color and clear_percent are left at their defaults.
     */
    public static class PaintParams {
        public String src;

        public int w;

        public int h;

        public int x;

        public int y;

        //颜色
        public String color;

        //清除百分比
        public int clear_percent;

        //画笔宽度
        public int weight;

        public PaintParams(int weight) {
            this.weight = weight;
        }
    }

    /**
     * The constructor fixes mesh, src and the size, while position, center_point and items stay at
     * defaults. items is typed as BaseMeshParams, so it can mix translation, rotate, scale, alpha
     * and sin entries. The base carries no type tag, so they can only be told apart by their
     * runtime class.
     */
    public static class MeshImageParams {
        public String mesh;
        public String src;

        public int x;
        public int y;
        public int w;
        public int h;
        public int center_point;
        public List<BaseMeshParams> items;

        public MeshImageParams(String mesh, String src, int w, int h) {
            this.mesh = mesh;
            this.src = src;
            this.w = w;
            this.h = h;
        }

        /**
         * Every subclass constructor, including the implicit one in SinParams, calls this no-arg
         * constructor. Each mesh entry therefore starts with duration 2000 and repeat 0, while
         * delay keeps its int default of 0.
         */
        public static class BaseMeshParams {
            public long duration;
            /**
             * This delay is an int, while BaseAnimationParams declares its delay as a long.
             */
            public int delay;
            public int repeat;

            public BaseMeshParams() {
                this.duration = 2000;
                this.repeat = 0;
            }
        }

        /**
         * The constructor takes only values, as a single String. factor and the four distance
         * fields start at 0, next to the inherited duration of 2000.
         */
        public static class TranslationParams extends BaseMeshParams {
            public String values;
            public float factor;
            public int no_move_distance_x;
            public int no_move_distance_y;
            public int max_distance_x;
            public int max_distance_y;

            public TranslationParams(String values) {
                this.values = values;
            }
        }

        /**
         * RotateParams and ScaleParams share the same layout: a values string plus two
         * no_move_distance offsets, with none of the factor or max distance fields of
         * TranslationParams.
         */
        public static class RotateParams extends BaseMeshParams {
            public String values;
            public int no_move_distance_x;
            public int no_move_distance_y;

            public RotateParams(String values) {
                this.values = values;
            }
        }

        public static class ScaleParams extends BaseMeshParams {
            public String values;
            public int no_move_distance_x;
            public int no_move_distance_y;

            public ScaleParams(String values) {
                this.values = values;
            }

        }

        /**
         * Carries only the values string on top of the inherited timing fields.
         */
        public static class AlphaParams extends BaseMeshParams {
            public String values;

            public AlphaParams(String values) {
                this.values = values;
            }
        }

        /**
         * Has no constructor of its own, so the implicit one calls BaseMeshParams() and gets the
         * same duration 2000. The four int fields declared here start at 0.
         */
        public static class SinParams extends BaseMeshParams {
            public int no_move_distance_x;
            public int no_move_distance_y;
            public int a;
            public int factor_k;
        }
    }

    /**
     * The constructor sets src only. items describes groups of pieces through ParticleScatterItem,
     * each with its own number, size and src.
     */
    public static class ParticleScatterParams {
        public String src;

        public int x;
        public int y;
        public int w;
        public int h;
        public List<ParticleScatterItem> items;
        //样式
        public int style;
        //爆炸时长
        public int duration;
        //收缩半径
        public int radius;
        //抖动时长
        public int shaketime;
        //Y轴下落的距离
        public int translateY;
        //X轴下落的距离
        public int translateX;
        /**
         * Held as a String rather than a boolean, so its value is text, not a flag.
         */
        public String reverse;
        //爆炸形状
        public int shape;

        public ParticleScatterParams(String src) {
            this.src = src;
        }

        /**
         * No constructor, so all four fields stay 0 or null until assigned.
         */
        public static class ParticleScatterItem {
            public int number;
            public int width;
            public int height;
            public String src;
        }
    }

    /**
     * Only src comes through the constructor; the mesh, speedofDistance, speedofAngel and
     * delayTime fields start at 0.
     */
    public static class RotateViewParams {
        public String src;
        //形变的强度
        public int meshx;
        //形变的强度
        public int meshy;

        public int speedofDistance;

        public int speedofAngel;

        public int delayTime;

        public RotateViewParams(String src) {
            this.src = src;
        }
    }

    /**
     * Takes both the material path and the background path up front; color is left null until
     * assigned.
     */
    public static class FlipBookParams {
        //待处理素材
        public String src;
        //背景
        public String bgsrc;

        public String color;

        public FlipBookParams(String src, String bgsrc) {
            this.src = src;
            this.bgsrc = bgsrc;
        }
    }

    /**
     * The physics settings are plain ints. Several nested holders below pair their numbers with an
     * isRandom String rather than a boolean.
     */
    public static class DropPhysicalViewParams {
        //待处理素材
        public ItemGroup itemGroup;
        //重力-加速度 x
        public int gravityX;
        //重力-加速度 y
        public int gravityY;
        //空气阻力
        public int airDensity;

        public static class ItemGroup {
            /**
             * Declared as List<Object>, so any element type is accepted. Reading an element needs
             * a cast, which throws ClassCastException on an unexpected entry.
             */
            public List<Object> items;
            public int x;
            public int y;
            public int width;
            public int height;
        }

        public static class Item {
            public int count;
            public String src;
            /**
             * Also a List<Object>, so an item can hold further holders of any type beneath it.
             */
            public List<Object> items;

            public Item(String src) {
                this.src = src;
            }
        }

        public static class AlphaItem {
            public int value;
            public int x;
            public int y;
            public int width;
            public int height;
        }

        /**
         * The constructor records only isRandom; the velocity and lowest velocity fields start at
         * 0.
         */
        public static class VelocityParams {
            public int velocityX;
            public int velocityY;
            public int lowestVelocityX;
            public int lowestVelocityY;
            public String isRandom;

            public VelocityParams(String isRandom) {
                this.isRandom = isRandom;
            }
        }

        /**
         * AngleParams, PositionParams, AngleVelocityParams and WeightParams follow the same
         * pattern: the constructor takes only the isRandom text, and the numeric fields stay 0
         * until set.
         */
        public static class AngleParams {
            public int angle;
            public String isRandom;

            public AngleParams(String isRandom) {
                this.isRandom = isRandom;
            }
        }

        public static class PositionParams {
            public int x;
            public int y;
            public String isRandom;

            public PositionParams(String isRandom) {
                this.isRandom = isRandom;
            }
        }

        public static class AngleVelocityParams {
            public int angleVelocity;
            public String isRandom;
            public int lowestAngleVelocity;

            public AngleVelocityParams(String isRandom) {
                this.isRandom = isRandom;
            }

        }

        public static class WeightParams {
            public int value;
            public String isRandom;
            public int lowestWeight;

            public WeightParams(String isRandom) {
                this.isRandom = isRandom;
            }
        }
    }

    /**
     * Both colors are required by the constructor. visibility and state start at 1 rather than 0,
     * while weight, marqueePos, deltaAngle and showTime start at 0.
     */
    public static class MarqueeParams {
        public String color;
        public String marqueeColor;
        //跑马灯描边的宽度
        public int weight;
        //中间描边的显示状态
        public int visibility = 1;
        //跑马灯的跑动路径
        public int marqueePos;
        //跑马灯的状态
        public int state = 1;
        //角度变化
        public int deltaAngle;
        //持续时间
        public long showTime;

        public MarqueeParams(String color, String marqueeColor) {
            this.color = color;
            this.marqueeColor = marqueeColor;
        }
    }

    /**
     * A name and expression pair kept as plain strings; nothing in this class evaluates the
     * expression.
     */
    public static class VarParams {
        public String name;
        public String expression;

        public VarParams(String name, String expression) {
            this.name = name;
            this.expression = expression;
        }
    }

    /**
     * The constructor sets src. visibility is the only field initialized to something other than
     * its Java default, starting at 1, and needChange starts false.
     */
    public static class ImageParams {
        //贴图路径
        public String src;
        //贴图宽度
        public int w;
        //贴图高度
        public int h;
        //贴图起始位置X
        public int x;
        //贴图起始位置Y
        public int y;
        //贴图中心位置X
        public int pivotX;
        //贴图中心位置Y
        public int pivotY;
        //旋转角度
        public int angle;
        //X轴翻转角度
        public int angleX;
        //Y轴翻转角度
        public int angleY;
        //贴图是否可见
        public int visibility = 1;
        //贴图名字,便于区分
        public String name;
        //本地路径
        public String srcPath;
        //是否需要更换图片
        public boolean needChange;
        /**
         * Null until assigned; holds the VarParams name and expression pairs attached to this
         * image.
         */
        public List<VarParams> varParams;
        /**
         * Typed as BaseAnimationParams, so size, rotation, position, alpha and source animations
         * can be mixed here. A reader casts an entry to its subclass to reach its items list.
         */
        public List<BaseAnimationParams> animationParamsList;

        public ImageParams(String src) {
            this.src = src;
        }
    }

}
