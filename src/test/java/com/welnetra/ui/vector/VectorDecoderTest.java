package com.welnetra.ui.vector;

import static org.junit.Assert.assertEquals;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * VectorDecoder reads a vector file whose colors and params VgUtils converts in
 * libgulper; the drawable then draws what the file holds.
 */
@RunWith(RobolectricTestRunner.class)
public class VectorDecoderTest {

    @Test
    public void readsAVectorFileAndDrawsWhatItHolds() throws Exception {
        System.loadLibrary("gulper");
        // A 10x10 viewport: a rect filled green over the left half, then a circle filled red
        // in the right half. No paths: Robolectric's default graphics cannot build them.
        ByteBuffer body = ByteBuffer.allocate(256).order(ByteOrder.LITTLE_ENDIAN);
        body.putInt(10).putInt(10);
        body.putInt(4).put(new byte[]{16, 2, 16, 3});
        body.putInt(8).putInt(0xff00ff00).putInt(0xffff0000);
        body.putInt(28).putFloat(0f).putFloat(0f).putFloat(5f).putFloat(10f)
                .putFloat(7.5f).putFloat(5f).putFloat(2.25f);
        body.putInt(0).putInt(0).putInt(0);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shape.vg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN)
                    .putInt(body.position()).array());
            out.write(body.array(), 0, body.position());
        }

        VectorDrawable drawable = VectorDecoder.loadDrawable(1, file.getPath());
        drawable.setBounds(0, 0, 10, 10);
        RecordingCanvas canvas = new RecordingCanvas();
        drawable.draw(canvas);

        List<String> expected = new ArrayList<>();
        expected.add("rect 0.0,0.0,5.0,10.0 " + Color.GREEN);
        expected.add("circle 7.5,5.0,2.25 " + Color.RED);
        assertEquals(expected, canvas.drawn);
    }

    @Test
    public void readsAStreamThatGivesFewBytesAtATime() {
        System.loadLibrary("gulper");
        // One rect filled green, from a stream that, like a compressed asset, gives at most 8
        // bytes a read.
        ByteBuffer file = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN);
        file.putInt(0).putInt(10).putInt(10);
        file.putInt(2).put(new byte[]{16, 2});
        file.putInt(4).putInt(0xff00ff00);
        file.putInt(16).putFloat(0f).putFloat(0f).putFloat(5f).putFloat(10f);
        file.putInt(0).putInt(0).putInt(0);
        file.putInt(0, file.position() - 4);
        ByteArrayInputStream in = new ByteArrayInputStream(file.array(), 0, file.position()) {
            @Override
            public synchronized int read(byte[] b, int off, int len) {
                return super.read(b, off, Math.min(len, 8));
            }
        };

        VectorDrawable drawable = VectorDecoder.loadDrawable(in);
        drawable.setBounds(0, 0, 10, 10);
        RecordingCanvas canvas = new RecordingCanvas();
        drawable.draw(canvas);

        List<String> expected = new ArrayList<>();
        expected.add("rect 0.0,0.0,5.0,10.0 " + Color.GREEN);
        assertEquals(expected, canvas.drawn);
    }

    private static class RecordingCanvas extends Canvas {
        final List<String> drawn = new ArrayList<>();

        @Override
        public void drawRect(float left, float top, float right, float bottom, Paint paint) {
            drawn.add("rect " + left + "," + top + "," + right + "," + bottom + " " + paint.getColor());
        }

        @Override
        public void drawCircle(float cx, float cy, float radius, Paint paint) {
            drawn.add("circle " + cx + "," + cy + "," + radius + " " + paint.getColor());
        }
    }
}
