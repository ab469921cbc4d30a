/* Stand-in for com.theartofdev.edmodo:android-image-cropper (not served by any registry): the view
 * of the stand-in crop screen. It shows the image with its crop frame (and guidelines if asked);
 * with no aspect ratio asked for, the frame is the whole image. */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Shows an image and the frame that will be cut out of it.
 */
public class CropImageView extends ImageView {

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF frame = new RectF();
    private Bitmap bitmap;
    private CropShape cropShape = CropShape.RECTANGLE;
    private Guidelines guidelines;

    CropImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        setAdjustViewBounds(true);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setColor(0xAAFFFFFF);
        guidePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
    }

    void setImage(Bitmap bitmap, CropShape cropShape, Guidelines guidelines) {
        this.bitmap = bitmap;
        this.cropShape = cropShape;
        this.guidelines = guidelines;
        setImageBitmap(bitmap);
    }

    /** The part of the image inside the crop frame. */
    Bitmap getCroppedImage() {
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        frame.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        getImageMatrix().mapRect(frame);
        frame.offset(getPaddingLeft(), getPaddingTop());
        if (cropShape == CropShape.RECTANGLE) {
            canvas.drawRect(frame, framePaint);
        }
        if (guidelines == Guidelines.ON) {
            float w = frame.width() / 3, h = frame.height() / 3;
            for (int i = 1; i < 3; i++) {
                canvas.drawLine(frame.left + i * w, frame.top, frame.left + i * w, frame.bottom, guidePaint);
                canvas.drawLine(frame.left, frame.top + i * h, frame.right, frame.top + i * h, guidePaint);
            }
        }
    }

    /** Shape of the crop frame. */
    public enum CropShape {
        RECTANGLE
    }

    /** When the rule-of-thirds lines show in the frame. */
    public enum Guidelines {
        ON
    }
}
