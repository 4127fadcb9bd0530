/*
 * Holds the BT.709 colour matrices that YUV filters upload as mat3 uniforms. Read column-major,
 * yuvToRgb gives R = Y + 1.57481V, G = Y − 0.18732U − 0.46813V and B = Y + 1.8556U, so U = V = 0
 * yields grey at level Y. rgbToYuv maps white (1,1,1) to Y ≈ 1 with U ≈ V ≈ 0.
 */
package gl.yuv;

import gl.GlFilter;

public abstract class YuvConversionBase extends GlFilter {
    // BT.709 YUV转RGB矩阵，按列主序排列，供mat3 uniform使用
    public static final float[] yuvToRgbMatrix = new float[]{
            1.0f,     1.0f,  1.0f,
            0.0f, -0.18732f, 1.85560f,
            1.57481f,  -0.46813f, 0.0f
    };

    // RGB转YUV矩阵，按列主序排列
    public static final float[] rgbToYuvMatrix = new float[]{
            0.21260133f,   -0.11457283f, 0.49999598f,
            0.7152003f,  -0.38542804f,  -0.4541502f,
            0.07219838f,  0.5000009f, -0.04584577f
    };
}
