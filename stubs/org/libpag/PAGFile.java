/*
 * Stand-in for org.libpag.PAGFile of libpag (Tencent PAG animation library). libpag is served only with
 * a native library that doesn't load on the JVM, and no served version has every member the app calls,
 * so this is a plain stand-in. A loaded file remembers its size, duration, frame rate and editable texts
 * and images, read from the file's header and tag structure (the main composition's attributes and its
 * text and image layers) where the file is an uncompressed PAG file; otherwise 720x1280, 5 s, 30 fps, no
 * editable layers. Replaced images and texts, start time, duration and stretch mode are kept as the app
 * sets them; nothing is rendered.
 */
package org.libpag;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PAGFile extends PAGComposition {
    private static final int TAG_END = 0;
    private static final int TAG_VECTOR_COMPOSITION = 2;
    private static final int TAG_COMPOSITION_ATTRIBUTES = 3;
    private static final int TAG_LAYER = 5;
    private static final int TAG_IMAGE_REFERENCE = 11;
    private static final int LAYER_TYPE_IMAGE = 5;

    private final String path;
    private final Info info;
    private final List<PAGText> texts = new ArrayList<>();
    private final List<PAGTextLayer> textLayers = new ArrayList<>();
    final Map<Integer, PAGImage> replacedImages = new HashMap<>();
    int timeStretchMode = PAGTimeStretchMode.Scale;

    private PAGFile(String path, Info info) {
        super(info.width, info.height, info.duration);
        this.path = path;
        this.info = info;
        for (int i = 0; i < info.texts; i++) {
            texts.add(new PAGText());
            textLayers.add(new PAGTextLayer(this, info.duration, ""));
        }
    }

    /** Loads a PAG file; null when there is no such file. */
    public static PAGFile Load(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        Info info = null;
        try {
            info = Info.parse(Files.readAllBytes(new File(path).toPath()));
        } catch (IOException | RuntimeException e) {
            // unreadable or not a plain PAG file: defaults
        }
        return new PAGFile(path, info != null ? info : new Info());
    }

    public String path() {
        return path;
    }

    /** A fresh copy of the file as loaded, without the app's changes. */
    public PAGFile copyOriginal() {
        return new PAGFile(path, info);
    }

    @Override
    public long duration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public float frameRate() {
        return info.frameRate;
    }

    public void setTimeStretchMode(int mode) {
        this.timeStretchMode = mode;
    }

    @Override
    public int numImages() {
        return info.images;
    }

    @Override
    public int numTexts() {
        return texts.size();
    }

    public int numVideos() {
        return 0;
    }

    public void replaceImage(int editableImageIndex, PAGImage image) {
        if (editableImageIndex < 0 || editableImageIndex >= info.images) {
            return;
        }
        if (image == null) {
            replacedImages.remove(editableImageIndex);
        } else {
            replacedImages.put(editableImageIndex, image);
        }
    }

    /** A copy of an editable text's data; null for an index the file lacks. */
    public PAGText getTextData(int editableTextIndex) {
        if (editableTextIndex < 0 || editableTextIndex >= texts.size()) {
            return null;
        }
        return texts.get(editableTextIndex).copy();
    }

    public void replaceText(int editableTextIndex, PAGText textData) {
        if (editableTextIndex < 0 || editableTextIndex >= texts.size() || textData == null) {
            return;
        }
        texts.set(editableTextIndex, textData.copy());
        textLayers.get(editableTextIndex).setText(textData.text);
    }

    /** The layers of an editable index and type (text layers only: the stand-in has no others). */
    public PAGLayer[] getLayersByEditableIndex(int editableIndex, int layerType) {
        if (layerType != LayerTypeText || editableIndex < 0 || editableIndex >= textLayers.size()) {
            return new PAGLayer[0];
        }
        return new PAGLayer[]{textLayers.get(editableIndex)};
    }

    /** What the file's tags tell: the last (main) vector composition's attributes, its text and image layers. */
    static final class Info {
        int width = 720;
        int height = 1280;
        long duration = 5000000;
        float frameRate = DEFAULT_FRAME_RATE;
        int texts;
        int images;

        /** Reads an uncompressed PAG file ("PAG", version, length, compression 0, then tags); null if not one. */
        static Info parse(byte[] bytes) {
            if (bytes.length < 9 || bytes[0] != 'P' || bytes[1] != 'A' || bytes[2] != 'G' || bytes[8] != 0) {
                return null;
            }
            ByteBuffer buffer = ByteBuffer.wrap(bytes, 9, bytes.length - 9).order(ByteOrder.LITTLE_ENDIAN);
            Info info = null;
            int texts = 0;
            Set<Integer> images = new HashSet<>();
            int imageLayers = 0;
            while (buffer.remaining() >= 2) {
                int header = buffer.getShort() & 0xFFFF;
                int code = header >>> 6;
                int length = header & 0x3F;
                if (length == 0x3F) {
                    length = buffer.getInt();
                }
                if (code == TAG_END) {
                    break;
                }
                ByteBuffer body = slice(buffer, length);
                if (code == TAG_VECTOR_COMPOSITION) {
                    readEncodedUint(body);
                    while (body.remaining() >= 2) {
                        int h = body.getShort() & 0xFFFF;
                        int c = h >>> 6;
                        int l = h & 0x3F;
                        if (l == 0x3F) {
                            l = body.getInt();
                        }
                        if (c == TAG_END) {
                            break;
                        }
                        ByteBuffer tag = slice(body, l);
                        if (c == TAG_COMPOSITION_ATTRIBUTES) {
                            Info read = new Info();
                            read.width = readEncodedInt(tag);
                            read.height = readEncodedInt(tag);
                            long frames = readEncodedUint(tag);
                            read.frameRate = tag.getFloat();
                            if (read.width <= 0 || read.height <= 0 || read.width > 16384 || read.height > 16384
                                    || !(read.frameRate > 0 && read.frameRate <= 240) || frames <= 0) {
                                return null;
                            }
                            read.duration = Math.round(frames * 1000000.0 / read.frameRate);
                            info = read;
                        } else if (c == TAG_LAYER) {
                            int type = tag.get() & 0xFF;
                            if (type == LayerTypeText) {
                                texts++;
                            } else if (type == LAYER_TYPE_IMAGE) {
                                imageLayers++;
                                Integer id = imageId(tag);
                                if (id != null) {
                                    images.add(id);
                                }
                            }
                        }
                    }
                }
            }
            if (info != null) {
                info.texts = texts;
                info.images = images.isEmpty() ? imageLayers : images.size();
            }
            return info;
        }

        /** The image id of an image layer's ImageReference tag, if it has one. */
        private static Integer imageId(ByteBuffer layer) {
            readEncodedUint(layer);
            while (layer.remaining() >= 2) {
                int h = layer.getShort() & 0xFFFF;
                int c = h >>> 6;
                int l = h & 0x3F;
                if (l == 0x3F) {
                    l = layer.getInt();
                }
                if (c == TAG_END) {
                    break;
                }
                ByteBuffer tag = slice(layer, l);
                if (c == TAG_IMAGE_REFERENCE) {
                    return (int) readEncodedUint(tag);
                }
            }
            return null;
        }

        private static ByteBuffer slice(ByteBuffer buffer, int length) {
            if (length < 0 || length > buffer.remaining()) {
                throw new IllegalArgumentException("tag past the end");
            }
            ByteBuffer tag = buffer.slice().order(ByteOrder.LITTLE_ENDIAN);
            tag.limit(length);
            buffer.position(buffer.position() + length);
            return tag;
        }

        /** 7 bits a byte, low bits first, the top bit set while more follow. */
        private static long readEncodedUint(ByteBuffer buffer) {
            long value = 0;
            for (int shift = 0; shift < 64; shift += 7) {
                int b = buffer.get() & 0xFF;
                value |= (long) (b & 0x7F) << shift;
                if ((b & 0x80) == 0) {
                    break;
                }
            }
            return value;
        }

        /** An encoded uint whose lowest bit is the sign. */
        private static int readEncodedInt(ByteBuffer buffer) {
            long value = readEncodedUint(buffer);
            int magnitude = (int) (value >>> 1);
            return (value & 1) != 0 ? -magnitude : magnitude;
        }
    }
}
