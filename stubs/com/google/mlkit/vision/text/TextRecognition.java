// Stand-in for ML Kit's text recogniser (no OCR can run here). It does no real OCR: it reads text
// that is printed into the image as a machine-readable strip of 8x8-pixel cells, row by row from
// the top-left corner, a dark cell being bit 1, most significant bit first: one byte 0xA5, a
// two-byte length, then that many UTF-8 bytes. An image without such a strip gives empty text.
// Cells of 8x8 on the JPEG block grid survive ShareToToast's JPEG save. The task completes with
// the result, and its listeners run on the main looper as the real library's do.
package com.google.mlkit.vision.text;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.nio.charset.StandardCharsets;

public class TextRecognition {
    private static final int CELL = 8;

    public static TextRecognizer getClient(TextRecognizerOptionsInterface options) {
        // options is ignored: every client reads the same strip, whatever script the options name.
        return image -> Tasks.forResult(new Text(read(image.getBitmapInternal())));
    }

    private static String read(Bitmap bitmap) {
        int cols = bitmap.getWidth() / CELL;
        int cells = cols * (bitmap.getHeight() / CELL);
        if (cells < 24 || readByte(bitmap, cols, 0) != 0xA5) return "";
        int length = readByte(bitmap, cols, 1) << 8 | readByte(bitmap, cols, 2);
        if ((3 + length) * 8 > cells) return "";
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) bytes[i] = (byte) readByte(bitmap, cols, 3 + i);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static int readByte(Bitmap bitmap, int cols, int index) {
        int value = 0;
        for (int bit = 0; bit < 8; bit++) {
            int cell = index * 8 + bit;
            value = value << 1 | (dark(bitmap, cell % cols * CELL, cell / cols * CELL) ? 1 : 0);
        }
        return value;
    }

    private static boolean dark(Bitmap bitmap, int x, int y) {
        long sum = 0;
        for (int dy = 0; dy < CELL; dy++) {
            for (int dx = 0; dx < CELL; dx++) {
                int p = bitmap.getPixel(x + dx, y + dy);
                sum += (Color.red(p) + Color.green(p) + Color.blue(p)) / 3;
            }
        }
        return sum / (CELL * CELL) < 128;
    }
}
