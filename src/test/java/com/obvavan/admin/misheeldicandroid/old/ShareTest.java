/*
 * Robolectric tests of ShareToToast as the ACTION_SEND target, and of the camera path of
 * MisheelSentenceActivity. A shared image is saved as CroppedImage.jpg and read into word tags,
 * and a camera result bitmap is read the same way. A shared URL opens the web reader with links
 * blocked, and other shared text opens the sentence screen. Offline, shared text only shows a
 * toast. Pictures come from printed, which draws the text as black and white cells for the
 * recogniser to read.
 */
package com.obvavan.admin.misheeldicandroid.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvavan.admin.misheeldicandroid.R;
import com.obvavan.admin.misheeldicandroid.misheelSentence.MisheelSentenceActivity;
import com.obvavan.admin.misheeldicandroid.misheelWeb.MisheelWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Every share arrives as ACTION_SEND. setup runs the whole lifecycle, so routing has finished
     * by the time it returns.
     */
    private ShareToToast share(Intent intent) {
        return Robolectric.buildActivity(ShareToToast.class, intent.setAction(Intent.ACTION_SEND)).setup().get();
    }

    /**
     * A picture of text as the recogniser stand-in reads it: 8x8 cells, dark for 1, of 0xA5, the
     * two-byte length and the UTF-8 bytes.
     */
    private static Bitmap printed(String text) {
        // A 256x128 bitmap gives 32 by 16 cells, which is 512 bits or 64 bytes, so after the 3
        // header bytes the text must fit in 61 UTF-8 bytes. For 저는 학교에 가요, 7 syllables of 3 bytes
        // plus 2 spaces make 23 bytes. That gives length bytes of 0 and 23 and 26 bytes, or 208
        // bits, in all, filling 6 rows of cells and half of a seventh.
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        byte[] data = new byte[bytes.length + 3];
        data[0] = (byte) 0xA5;
        data[1] = (byte) (bytes.length >> 8);
        data[2] = (byte) bytes.length;
        System.arraycopy(bytes, 0, data, 3, bytes.length);
        Bitmap bitmap = Bitmap.createBitmap(256, 128, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        // Bits are read high bit first: bit b sits in cell b%32 across and b/32 down. A 1 blackens
        // that cell's 64 pixels, and a 0 leaves it white.
        for (int bit = 0; bit < data.length * 8; bit++) {
            if ((data[bit / 8] >> (7 - bit % 8) & 1) == 0) continue;
            for (int p = 0; p < 64; p++) bitmap.setPixel(bit % 32 * 8 + p % 8, bit / 32 * 8 + p / 8, Color.BLACK);
        }
        return bitmap;
    }

    @Test
    public void sharedImageIsReadByTheRecogniserIntoWordTags() throws Exception {
        File picture = new File(context.getCacheDir(), "shared.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // PNG is lossless, so the cells come back exactly as drawn.
            printed("저는 학교에 가요").compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShareToToast share = share(new Intent().setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture)));

        // ShareToToast must leave CroppedImage.jpg in the files dir and start
        // MisheelSentenceActivity. Replaying that intent yields one tag per word: 3 here, with 학교에
        // second.
        assertTrue(new File(context.getFilesDir(), "CroppedImage.jpg").exists());
        Intent next = shadowOf(share).getNextStartedActivity();
        assertEquals(MisheelSentenceActivity.class.getName(), next.getComponent().getClassName());
        MisheelSentenceActivity sentence = Robolectric.buildActivity(MisheelSentenceActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView tags = sentence.findViewById(R.id.misheel_sentence_view);
        assertEquals(3, tags.getAdapter().getItemCount());
        assertEquals("학교에", ((TextView) tags.getChildAt(1).findViewById(R.id.misheel_sentence_item)).getText().toString());
    }

    @Test
    public void cameraPictureIsReadIntoWordTags() {
        Intent start = new Intent(context, MisheelSentenceActivity.class).putExtra("isCameraButton", true);
        MisheelSentenceActivity sentence = Robolectric.buildActivity(MisheelSentenceActivity.class, start).setup().get();
        // The camera request is answered with RESULT_OK and the bitmap in the data extra, which is
        // where ACTION_IMAGE_CAPTURE returns a thumbnail when no output Uri is given. 밥을 먹다 gives
        // 2 tags.
        Intent camera = shadowOf(sentence).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(sentence).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", printed("밥을 먹다")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((RecyclerView) sentence.findViewById(R.id.misheel_sentence_view)).getAdapter().getItemCount());
    }

    @Test
    public void sharedUrlOpensTheReaderAndOtherTextTheSentenceScreen() {
        ShareToToast url = share(new Intent().setType("text/plain").putExtra(Intent.EXTRA_TEXT, "127.0.0.1/news"));
        Intent reader = shadowOf(url).getNextStartedActivity();
        assertEquals(MisheelWebActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("http://127.0.0.1/news", reader.getStringExtra("WEB_URL"));
        assertEquals(false, reader.getBooleanExtra("ALLOW_LINK", true));
        assertTrue(url.isFinishing());

        ShareToToast text = share(new Intent().setType("text/plain").putExtra(Intent.EXTRA_TEXT, "밥을 먹다"));
        Intent sentence = shadowOf(text).getNextStartedActivity();
        assertEquals(MisheelSentenceActivity.class.getName(), sentence.getComponent().getClassName());
        // Text that is not a link reaches the sentence screen unchanged, as defaultText.
        assertEquals("밥을 먹다", sentence.getStringExtra("defaultText"));
    }

    @Test
    public void sharedTextOfflineOnlyShowsTheToast() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without an active network the share starts nothing, shows only the connection toast and
        // finishes.
        shadowOf(manager).setActiveNetworkInfo(null);
        ShareToToast share = share(new Intent().setType("text/plain").putExtra(Intent.EXTRA_TEXT, "밥을 먹다"));
        assertNull(shadowOf(share).getNextStartedActivity());
        assertEquals("Интэрнэт холболтоо шалгана уу!", ShadowToast.getTextOfLatestToast());
        assertTrue(share.isFinishing());
    }
}
