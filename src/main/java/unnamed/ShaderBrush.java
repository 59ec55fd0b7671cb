/*
 * Brush that wraps one fixed Shader and returns it for any requested size.
 */
package unnamed;

import android.graphics.Shader;

public final class ShaderBrush extends ShaderBrushBase {
    public final Shader shader;

    public ShaderBrush(Shader shader) {
        this.shader = shader;
    }

    @Override // unnamed.ShaderBrushBase
    public final Shader getShader(long size) {
        return this.shader;
    }
}
