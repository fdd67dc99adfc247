// Stand-in for the wheel-picker library's divider settings (cn.addapp.pickers.common.LineConfig, not
// served): colour, alpha and the ratio of the row width left blank at each end of the divider line.
package cn.addapp.pickers.common;

public class LineConfig {

    private int color = 0xFF83CDE6;
    private int alpha = 255;
    private float ratio = 0f;

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    /**
     * 0 (clear) to 255 (opaque), applied on top of the colour's own alpha.
     */
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public int getAlpha() {
        return alpha;
    }

    /**
     * Part of the row width left out at each end of the divider (0 draws it across the whole row).
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public float getRatio() {
        return ratio;
    }
}
