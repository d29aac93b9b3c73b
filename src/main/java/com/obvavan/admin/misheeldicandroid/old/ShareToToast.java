/*
 * Receives content that other apps share through ACTION_SEND and routes it to a screen of this
 * app. Plain text goes to handleSendText. When the device is online, text that is a web address as
 * a whole opens MisheelWebActivity, and any other text opens MisheelSentenceActivity as its
 * default text. Offline, the user gets a toast, and the activity finishes in both cases. Images go
 * to handleSendImage, which stores the bitmap through saveImage in one fixed file and then opens
 * MisheelSentenceActivity. Other types, other actions or a null type leave this activity showing
 * its own layout.
 */
package com.obvavan.admin.misheeldicandroid.old;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Patterns;
import android.widget.Toast;

import com.obvavan.admin.misheeldicandroid.R;
import com.obvavan.admin.misheeldicandroid.misheelSentence.MisheelSentenceActivity;
import com.obvavan.admin.misheeldicandroid.misheelWeb.MisheelWebActivity;
import com.obvavan.admin.misheeldicandroid.newSource.widget.OnuiiToast;

import io.realm.Realm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShareToToast extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_to_toast);

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        Realm.init(this);

        // String.valueOf turns a null type into the text "null" for the log.
        Log.d("ShareToToast", String.valueOf(type));

        // Only the send action with a known MIME type is handled; for example "image/png" reaches
        // handleSendImage, while "video/mp4" matches neither branch and nothing happens.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                handleSendText(intent);
            }else if(type.startsWith("image/")){
                handleSendImage(intent);
            }
        }
    }

    void handleSendText(Intent intent) {
        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        // With no EXTRA_TEXT nothing is started and the activity stays open.
        if (sharedText != null) {
            if(isOnline()) {
                Pattern pattern = Patterns.WEB_URL;
                Matcher matcher = pattern.matcher(sharedText);
                // matches() needs the whole text to be an address, so a lone address opens the web
                // view, while the same address with words around it goes to the sentence screen.
                if (matcher.matches()) {
                    String url = sharedText;
                    if(!sharedText.matches("https?://.*"))
                        url = "http://" + sharedText;
                    Intent webIntent =
                            new Intent(getApplicationContext(), MisheelWebActivity.class);
                    webIntent.putExtra("ALLOW_LINK", false);
                    webIntent.putExtra("WEB_URL", url);
                    startActivity(webIntent);
                } else {
                    Intent sentenceIntent =
                            new Intent(getApplicationContext(), MisheelSentenceActivity.class);
                    sentenceIntent.putExtra("defaultText", sharedText);
                    startActivity(sentenceIntent);
                }
                finish();
            }else{
                OnuiiToast.makeOnuiiText(
                        getApplicationContext(), "Интэрнэт холболтоо шалгана уу!",
                        Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    /**
     * The started intent carries no extras; the image is left only as the file saveImage writes.
     * When reading or writing the image fails, a toast is shown instead, and this activity isn't
     * finished in either case.
     */
    void handleSendImage(Intent intent) {
        Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        try {
            Bitmap image = MediaStore.Images.Media.getBitmap(
                    this.getContentResolver(), imageUri);
            saveImage(image);
            Intent sentenceIntent =
                    new Intent(getApplicationContext(), MisheelSentenceActivity.class);
            startActivity(sentenceIntent);
        }catch (Exception e){
            Log.d("ShareToToast", String.valueOf(e));
            OnuiiToast.makeOnuiiText(
                    getApplicationContext(), "Алдаа гарлаа! Дахин оролдоно уу!",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Always rewrites the single file getFilesDir()/CroppedImage.jpg as JPEG at quality 90. Write
     * errors are thrown to the caller.
     */
    private void saveImage(Bitmap bitmap) throws IOException {
        String path = getFilesDir().getPath().toString();
        File file = new File(path);
        String fileName = "CroppedImage.jpg";
        File mypath = new File(file, fileName);
        if(mypath.exists()){
            mypath.delete();
        }

        FileOutputStream outStream = new FileOutputStream(mypath);
        try {

            // compress returns false when it can't encode the bitmap; turning that into an
            // IOException lets handleSendImage show its error toast, and the finally block closes
            // the stream on both paths.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outStream)) {
                throw new IOException("Could not write " + fileName);
            }
            outStream.flush();

        } finally {
            outStream.close();
        }
    }

    /**
     * True only when there is an active network that is connected or connecting; with no active
     * network the first check stops it and the result is false.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        return((cm.getActiveNetworkInfo() != null &&
                cm.getActiveNetworkInfo().isConnectedOrConnecting()));
    }
}
