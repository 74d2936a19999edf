/*
 * Writes a 40 by 20 PNG to the cache directory and opens the picture screen with its file URI as
 * the url extra. It checks that the picture loads with width twice its height and that the title
 * reads 图片详情. It then pinches with two synthetic fingers from a span of 400 to 800 and expects the
 * image matrix's scale to double, within 1%. The back icon must finish the screen. touch builds
 * each multi-pointer event, and scale reads the zoom from the matrix.
 */
package com.jalvolia.zhengju.cloud.pic_detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.widget.TextView;

import com.jalvolia.zhengju.cloud.Backend;
import com.jalvolia.zhengju.cloud.R;
import com.jalvolia.zhengju.cloud.framework.ui.ZoomImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PicDetailActivityTest {

    /** One touch event with a finger at each of xs (all at y 200). */
    private static MotionEvent touch(int action, float... xs) {
        // Pointer ids equal the array index, so the same finger keeps its id across events.
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 200;
        }
        // The pointer count is xs.length, and the source is a touchscreen, so the view reads every
        // finger.
        return MotionEvent.obtain(0, 0, action, xs.length, props, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    private static float scale(ZoomImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        // Reads only the horizontal scale entry of the image matrix.
        return values[Matrix.MSCALE_X];
    }

    /** The url extra's picture is shown; spreading two fingers to twice their span doubles it; back closes. */
    @Test
    public void showsPicturePinchZoomsBackCloses() throws Exception {
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "detail.png");
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        Intent intent = new Intent().putExtra("url", png.toURI().toString());
        PicDetailActivity activity = Robolectric.buildActivity(PicDetailActivity.class, intent).setup().get();
        ZoomImageView zoom = activity.findViewById(R.id.iv_zoom);
        // The picture loads after the screen is set up, so it gets a longer limit of 10000.
        assertTrue("picture not shown", Backend.idle(() -> zoom.getDrawable() != null, 10000));
        Drawable picture = zoom.getDrawable();
        // The file was written as 40 wide and 20 high, so the width must be twice the height.
        assertEquals(2 * picture.getIntrinsicHeight(), picture.getIntrinsicWidth());
        assertEquals("图片详情", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());

        float before = scale(zoom);
        zoom.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0));
        // The pointer index 1 is shifted into the action bits, so this event adds the second
        // finger at x 300 while the first stays at x 0.
        zoom.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 300));
        // The pinch starts once the fingers are 400 apart; they end 800 apart.
        for (int step = 0; step <= 10; step++) {
            // Step 0 puts the fingers at -50 and 350, and step 10 puts them at -250 and 550. Each
            // step widens the span by 40.
            zoom.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, -50 - 20 * step, 350 + 20 * step));
        }
        // The tolerance is 1% of the starting scale.
        assertEquals(2 * before, scale(zoom), 0.01 * before);

        activity.findViewById(R.id.rl_back_icon).performClick();
        assertTrue(activity.isFinishing());
    }
}
