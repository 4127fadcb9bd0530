/*
 * Adds YUV drawing to the base filter. Once the program compiles, it samples UV from texture unit
 * 1 and converts to RGB with the BT.709 matrix. drawQuad draws a four-vertex fan from the shared
 * vertex buffer.
 */
package gl.yuv;

import android.opengl.GLES20;

public abstract class YuvDrawProgram extends YuvConversionBase {

    /**
     * The uniforms are set only after base init succeeds. use() comes first because glUniform
     * calls apply to the program in use. The values stay stored in the program, so drawQuad does
     * not set them again.
     */
    @Override
    public boolean init(final String vsSrc, final String fsSrc) {
        boolean result = super.init(vsSrc, fsSrc);
        if (result) {
            program.use();
            program.setUniformInt("textureUV", 1);  // YUV纹理中UV参数所在的纹理单元设置为GL_TEXTURE1
            program.setUniformMatrix3("colorConversion", 1, false, yuvToRgbMatrix);
        }
        return result;
    }

    public void drawQuad(){

        //激活程序对象
        program.use();

        //绑定VBO  顶点
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBuffer);

        //启动顶点属性数据索引
        /*
         * 参数列表：
         * 0、顶点属性索引
         * 1、每个顶点的分量个数，这里设置为2
         * 2、数据类型，是int类型还是float类型
         * 3、是否需要进行归一化
         * 4、步长，0表示数据紧密排列
         * 5、偏移：数据在缓冲区中的起始位置
         */
        GLES20.glEnableVertexAttribArray(0);
        // Index 0 must match the vertex shader's position input. Stride 0 and offset 0 mean the
        // buffer holds tightly packed x,y pairs from its start, at least four of them for the draw
        // below. No textures are bound here.
        GLES20.glVertexAttribPointer((int)0, 2, GLES20.GL_FLOAT, false, 0, 0);
        //绘制
        //1、图形类型、2、起始顶点位置、3、顶点的个数
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 4);
    }

}
