/*
 * Blend modes keyed by integer codes with gaps; from(10) gives multiply, while from(8) gives null.
 */
package com.aldatro.video.ui.template.model;

public enum BlendType {
    normal(0),

    screen(1),
    add(2),
    light(3),
    dim(4),
    softLight(5),
    hardLight(6),
    alpha(7),

    multiply(10),

    colorBurn(16),
    cascolorDodge(20);

    BlendType(int value) {
        this.value = value;
    }
    public final int value;

    static BlendType from(int value) {
        for (BlendType type : values()) {
                if (type.value ==value) {
                    return type;
                }
            }
        return null;
    }
}
