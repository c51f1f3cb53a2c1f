/*
 * A plain view whose opacity can never go above a maximum read from its style, so callers can ask
 * for full alpha and get the themed dim level.
 */
package tv.belsario.ui.presentations.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import tv.belsario.R;

public class DimmerLayer extends View {

    private float alphaMax;

    public DimmerLayer(Context context) {
        this(context, null);
    }

    public DimmerLayer(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, R.attr.vzb_dimmerLayerStyle);
    }

    public DimmerLayer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.VZBDimmerLayer, defStyleAttr, 0);
        // Defaults to 0 when neither attrs nor the style set vzb_alphaMax, which keeps the layer
        // fully transparent whatever alpha is requested.
        alphaMax = attributes.getFloat(R.styleable.VZBDimmerLayer_vzb_alphaMax, 0);

        attributes.recycle();
    }

    @Override
    public void setAlpha(float alpha) {
        // Example: with alphaMax 0.6, setAlpha(1) stores 0.6 and setAlpha(0.3) stores 0.3.
        alpha = Math.min(alpha, alphaMax);

        super.setAlpha(alpha);
    }

    public float getAlphaMax() {
        return alphaMax;
    }

}
