// Stands in for com.carlos.voiceline.mylibrary.VoiceLineView (VoiceLineView library): a wave line
// across the view whose height follows the last volume set (0 draws it flat, 20 or more fills
// the view's height).
package com.carlos.voiceline.mylibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class VoiceLineView extends View {
    private static final int MAX_VOLUME = 20;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int volume;

    public VoiceLineView(Context context) {
        this(context, null);
    }

    public VoiceLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = Math.max(0, Math.min(volume, MAX_VOLUME));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth(), middle = getHeight() / 2f;
        float amplitude = middle * volume / MAX_VOLUME;
        path.reset();
        path.moveTo(0, middle);
        for (float x = 1; x <= width; x++) {
            // Three waves across the view, tapering at both ends.
            double phase = x / width;
            path.lineTo(x, (float) (middle - amplitude * Math.sin(phase * Math.PI) * Math.sin(phase * 6 * Math.PI)));
        }
        canvas.drawPath(path, paint);
    }
}
