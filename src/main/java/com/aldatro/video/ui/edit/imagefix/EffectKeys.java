package com.aldatro.video.ui.edit.imagefix;

/**
 * 调节参数的片元着色器
 * Fragment shaders of the adjust effects (brightness, contrast, saturation, …). Each reads the
 * frame from inputImageTexture at textureCoordinate and takes its strength from the "intensity"
 * uniform, scaled by the effect so that the neutral value leaves the frame unchanged.
 */
public final class EffectKeys {

    public static final EffectKeys KEYS = new EffectKeys();

    private static final String HEAD = """
            precision highp float;
            varying highp vec2 textureCoordinate;
            uniform sampler2D inputImageTexture;
            uniform float intensity;
            """;

    private EffectKeys() {
    }

    /** Adds intensity to each channel (0 = unchanged). */
    public String luminance() {
        return HEAD + """
                void main() {
                    vec4 color = texture2D(inputImageTexture, textureCoordinate);
                    gl_FragColor = vec4(clamp(color.rgb + vec3(intensity), 0.0, 1.0), color.a);
                }
                """;
    }

    /** Scales the distance from mid grey (1 = unchanged). */
    public String contrast() {
        return HEAD + """
                void main() {
                    vec4 color = texture2D(inputImageTexture, textureCoordinate);
                    gl_FragColor = vec4(clamp((color.rgb - vec3(0.5)) * intensity + vec3(0.5), 0.0, 1.0), color.a);
                }
                """;
    }

    /** Mixes between the grey value and the colour (1 = unchanged, 0 = grey). */
    public String saturation() {
        return HEAD + """
                void main() {
                    vec4 color = texture2D(inputImageTexture, textureCoordinate);
                    float grey = dot(color.rgb, vec3(0.2125, 0.7154, 0.0721));
                    gl_FragColor = vec4(clamp(mix(vec3(grey), color.rgb, intensity), 0.0, 1.0), color.a);
                }
                """;
    }

    /** Raises each channel to the power intensity (1 = unchanged). */
    public String gamma() {
        return HEAD + """
                void main() {
                    vec4 color = texture2D(inputImageTexture, textureCoordinate);
                    gl_FragColor = vec4(pow(color.rgb, vec3(max(intensity, 0.01))), color.a);
                }
                """;
    }

    /** Multiplies by 2^intensity, in stops (0 = unchanged). */
    public String exposure() {
        return HEAD + """
                void main() {
                    vec4 color = texture2D(inputImageTexture, textureCoordinate);
                    gl_FragColor = vec4(clamp(color.rgb * pow(2.0, intensity), 0.0, 1.0), color.a);
                }
                """;
    }

    /** Strengthens the weaker colours more than the saturated ones (0 = unchanged). */
    public String vibrance() {
        return HEAD + """
                void main() {
                    vec4 color = texture2D(inputImageTexture, textureCoordinate);
                    float average = (color.r + color.g + color.b) / 3.0;
                    float mx = max(color.r, max(color.g, color.b));
                    float amount = (mx - average) * (-intensity * 3.0);
                    gl_FragColor = vec4(clamp(mix(color.rgb, vec3(mx), amount), 0.0, 1.0), color.a);
                }
                """;
    }

    /** Darkens by the vignetting mask texture, as strongly as intensity (0 = unchanged). */
    public String vignetting() {
        return HEAD + """
                uniform sampler2D vignettingTexture;
                void main() {
                    vec4 color = texture2D(inputImageTexture, textureCoordinate);
                    vec4 mask = texture2D(vignettingTexture, textureCoordinate);
                    gl_FragColor = vec4(color.rgb * mix(vec3(1.0), mask.rgb, clamp(abs(intensity), 0.0, 1.0)), color.a);
                }
                """;
    }

    /** Lifts the blacks and flattens the colours (0 = unchanged). */
    public String fade() {
        return HEAD + """
                void main() {
                    vec4 color = texture2D(inputImageTexture, textureCoordinate);
                    float k = clamp(intensity, 0.0, 1.0);
                    gl_FragColor = vec4(color.rgb * (1.0 - 0.3 * k) + vec3(0.15 * k), color.a);
                }
                """;
    }

    /** Unsharp mask from the four neighbours (0 = unchanged). */
    public String shappen() {
        return HEAD + """
                void main() {
                    vec2 step = vec2(0.0015, 0.0015);
                    vec4 color = texture2D(inputImageTexture, textureCoordinate);
                    vec3 around = texture2D(inputImageTexture, textureCoordinate + vec2(step.x, 0.0)).rgb
                            + texture2D(inputImageTexture, textureCoordinate - vec2(step.x, 0.0)).rgb
                            + texture2D(inputImageTexture, textureCoordinate + vec2(0.0, step.y)).rgb
                            + texture2D(inputImageTexture, textureCoordinate - vec2(0.0, step.y)).rgb;
                    vec3 sharp = color.rgb * (1.0 + 4.0 * intensity) - around * intensity;
                    gl_FragColor = vec4(clamp(sharp, 0.0, 1.0), color.a);
                }
                """;
    }

    /** Multiplies the frame by intensity (1 = unchanged). */
    public String alpha() {
        return HEAD + """
                void main() {
                    gl_FragColor = texture2D(inputImageTexture, textureCoordinate) * clamp(intensity, 0.0, 1.0);
                }
                """;
    }

    /** Lays the grain texture, tiled at its own size, over the frame (0 = unchanged). */
    public String particle() {
        return HEAD + """
                uniform sampler2D particleTexture;
                uniform float particleWidth;
                uniform float particleHeight;
                void main() {
                    vec4 color = texture2D(inputImageTexture, textureCoordinate);
                    vec2 tiles = vec2(1080.0 / max(particleWidth, 1.0), 1920.0 / max(particleHeight, 1.0));
                    vec4 grain = texture2D(particleTexture, fract(textureCoordinate * tiles));
                    gl_FragColor = vec4(clamp(color.rgb + (grain.rgb - vec3(0.5)) * intensity, 0.0, 1.0), color.a);
                }
                """;
    }
}
