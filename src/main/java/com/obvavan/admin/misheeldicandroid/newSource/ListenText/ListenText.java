/*
 * Turns a sentence into speech by POSTing it to a text-to-speech HTTP endpoint, saving the
 * returned audio in the app's files directory and playing it with a MediaPlayer. The constructor
 * fixes the context, voice and text, and getVoice does the whole request, save and play sequence
 * synchronously on the calling thread. A completion listener reaches playback only if
 * setOnCompletionListener runs before getVoice, because the listener is handed over when each new
 * player is created. Failures are printed rather than thrown, and stop pauses whichever player the
 * last successful call created.
 */
package com.obvavan.admin.misheeldicandroid.newSource.ListenText;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class ListenText {
    Context context;
    String parseSentence;
    /**
     * false selects the "jinho" speaker and true selects "mijin"; it must not be null, because it
     * is unboxed outside the try block.
     */
    Boolean woman;
    String filePath;
    MediaPlayer.OnCompletionListener listener;

    /**
     * Holds the player from the latest successful call; it stays null until a response has been
     * saved.
     */
    MediaPlayer mp;


    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        this.listener = listener;
    }

    public ListenText(Context context,Boolean woman,String parseSentence) {
        this.context = context;
        this.woman = woman;
        this.parseSentence = parseSentence;
    }

    public void getVoice(){
        String speaker;
        if(!woman) speaker = "jinho";
        else speaker = "mijin";
        try {
            // URL-encoding keeps spaces, '&' and non-ASCII characters from breaking the form body.
            String text = URLEncoder.encode(parseSentence, "UTF-8");
            // The endpoint can be replaced through the misheel.tts.url system property; otherwise
            // the built-in default is used.
            String apiURL = System.getProperty("misheel.tts.url", "https://naveropenapi.apigw.ntruss.com/voice/v1/tts");
            URL url = new URL(apiURL);
            HttpURLConnection con = (HttpURLConnection)url.openConnection();
            con.setRequestMethod("POST");
            con.setRequestProperty("X-NCP-APIGW-API-KEY-ID", "YOUR_API_KEY_ID");
            con.setRequestProperty("X-NCP-APIGW-API-KEY", "YOUR_API_KEY");
            // post request
            String postParams = "speaker="+speaker+"&speed=0&text=" + text;
            // Output must be enabled before getOutputStream, or the request body cannot be
            // written.
            con.setDoOutput(true);
            DataOutputStream wr = new DataOutputStream(con.getOutputStream());
            wr.writeBytes(postParams);
            wr.flush();
            wr.close();
            // Reading the response code sends the request and blocks until the server answers.
            int responseCode = con.getResponseCode();
            // 정상 호출
            if(responseCode==200) {
                InputStream is = con.getInputStream();
                int read = 0;
                byte[] bytes = new byte[1024];
                // A fixed file name means each call overwrites the audio saved by the previous
                // one.
                filePath = context.getFilesDir().getPath().toString() + "/voice.mp3";
                File tempFile = new File(filePath);
                tempFile.createNewFile();
                FileOutputStream outputStream = new FileOutputStream(tempFile);
                // Copies the body in chunks of up to 1024 bytes until read returns -1 at end of
                // stream.
                while ((read = is.read(bytes)) != -1) {
                    outputStream.write(bytes, 0, read);
                }
                outputStream.close();
                // The player of an earlier call is released before it is replaced.
                if (mp != null) mp.release();
                mp = new MediaPlayer();
                // A listener set after this point only applies to the next getVoice call.
                mp.setOnCompletionListener(listener);
                // Playback errors are only printed, and the input stream is still closed
                // afterward.
                try {
                    mp.setDataSource(filePath);
                    mp.prepare();
                    mp.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                is.close();

            } else {  // 오류 발생
                BufferedReader br;
                // On a non-200 status the server's error text is read line by line and printed.
                br = new BufferedReader(new InputStreamReader(con.getErrorStream()));
                String inputLine;
                StringBuffer response = new StringBuffer();
                while ((inputLine = br.readLine()) != null) {
                    response.append(inputLine);
                }
                br.close();
                System.out.println(response.toString());
            }
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    /**
     * Pausing keeps the player rather than releasing it; before the first successful getVoice this
     * does nothing.
     */
    public void stop(){
        if(mp != null) mp.pause();
    }
}
