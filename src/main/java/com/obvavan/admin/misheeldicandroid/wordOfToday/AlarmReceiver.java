/*
 * Posts the daily word-of-today notification when the repeating alarm fires. onReceive reads the
 * date-keyed word ids saved as JSON under "selectedIds". It reuses today's stored id, or draws a
 * new word through MorphingWordGenerator and saves it. It then merges that word's definitions into
 * one de-duplicated line, which buyers see in full while others get a fixed teaser. Tapping the
 * notification opens SplashScreen with the word id, and the stored JSON layout must stay the same
 * as the one MorphingWordGenerator reads and writes.
 */
package com.obvavan.admin.misheeldicandroid.wordOfToday;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import com.obvavan.admin.misheeldicandroid.R;
import com.obvavan.admin.misheeldicandroid.RealmUtility;
import com.obvavan.admin.misheeldicandroid.model.Definition;
import com.obvavan.admin.misheeldicandroid.model.Word;
import com.obvavan.admin.misheeldicandroid.old.SplashScreen;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmReceiver extends BroadcastReceiver {
    /**
     * One request code serves the alarm PendingIntent, the SplashScreen PendingIntent and the
     * notification id, so each new notification replaces the previous one.
     */
    public static final int DAILY_REMINDER_REQUEST_CODE = 1000;
    /**
     * The channel id is registered only on Android 8 and later, but the builder passes it on every
     * version.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "my_channel_id_01";
    /**
     * This field is reassigned on every run that gets past the empty check, and it is null when
     * the stored id matches no Word.
     */
    Word wordOfToday;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("AlarmReceiver", "onReceive");
        LinkedHashMap<String, String> selectedIds = loadStateFromPrefs(context);
        // Nothing happens until some word id has been stored, which scheduleTodayWord does; an
        // empty or unreadable preference means no notification is posted.
        if (selectedIds.size() > 0) {

            Realm.init(context);
            RealmConfiguration config = RealmUtility.getDefaultConfig();
            Realm.setDefaultConfiguration(config);
            Realm realm = Realm.getInstance(config);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

            Calendar cal = Calendar.getInstance();
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DAY_OF_MONTH);
            // The key is the unpadded year, zero-based month and day concatenated, the same way
            // scheduleTodayWord builds it; month index 0 with day 5 adds "05" after the year.
            String key = String.valueOf(year) + String.valueOf(month) + String.valueOf(day);
            String wordId = selectedIds.get(key);
            String definition = "";
            if (wordId == null || wordId.isEmpty()) {
                Log.d("AlarmReceiver", "wordGeneration");
                MorphingWordGenerator wordGen = new MorphingWordGenerator(context);
                // An empty type means no part-of-speech filter, but the "word_level" filter still
                // applies.
                wordOfToday = wordGen.wordGeneration("");
                // The fresh map holds only today's entry, so storing it replaces every earlier
                // date in preferences.
                LinkedHashMap<String, String> map = new LinkedHashMap<>();
                wordId = wordOfToday.getWordid();
                map.put(key, wordOfToday.getWordid());
                try {
                    storeStateToPrefs(map, context);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.d("AlarmReceiver", "wordID != null");
                // This is a managed object from this receiver's Realm, so all its fields are read
                // before closeRealm runs at the end.
                wordOfToday = realm.where(Word.class).equalTo("wordId", wordId).findFirst();
            }


            if (wordOfToday != null) {
                // A definition with index 0 restarts the text and the others are appended after a
                // comma; "run, go" followed by "go, walk" gives "run, go, go, walk".
                for (Definition def : wordOfToday.getDefinitions()) {
                    if (def.getIndex() == 0) {
                        definition = def.getDefinition();
                    } else {
                        definition += ", " + def.getDefinition();
                    }
                }
                // The text is split on every comma, each part is trimmed, and only first
                // occurrences are kept in order, so the example above becomes run, go, walk;
                // commas inside a single definition also split it.
                String[] definitionList = definition.split(",");
                List<String> defList = new ArrayList<>();
                for (String part: definitionList){
                    if (!defList.contains(part.trim())) {
                        defList.add(part.trim());
                    }
                }
                String fullDef = "";

                // The purchase flag is read from a separate "GlobalPreference" file, not from the
                // default preferences that hold the ids.
                Boolean couponPurchased = context.getSharedPreferences("GlobalPreference", Context.MODE_PRIVATE).getBoolean("couponPurchased", false);
                if (couponPurchased) {
                    // couponPurchased
                    fullDef = TextUtils.join(", ", defList);
                } else {
                    // Teaser text for users without a purchase
                    fullDef = "Таны өнөөдрийн үг бэлэн боллоо. Дарж орон үгийн утгыг харна уу!";
                }

                Intent splashIntent = new Intent(context, SplashScreen.class);
                Log.d("AlarmReceiver", "wordId "+wordId);
                // wordId is set in both branches above, so these extras tell SplashScreen to open
                // this dictionary entry as today's word.
                if (wordId != null) {
                    splashIntent.putExtra("wordId", wordId);
                    splashIntent.putExtra("wordType", "DICTIONARY");
                    splashIntent.putExtra("isTodayWord", true);
                }

                Drawable drawable = context.getResources().getDrawable(R.mipmap.ic_launcher);
                Bitmap largeIcon = ((BitmapDrawable)drawable).getBitmap();

                // CLEAR_TOP together with SINGLE_TOP reuses a running SplashScreen instead of
                // stacking another, and FLAG_UPDATE_CURRENT swaps in today's extras.
                splashIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent splashPendingIntent = PendingIntent.getActivity(context, DAILY_REMINDER_REQUEST_CODE, splashIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Channels exist only from API 26; creating the same id again does not add a
                // second channel.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    int importance = NotificationManager.IMPORTANCE_DEFAULT;
                    NotificationChannel mChannel = new NotificationChannel(
                            NOTIFICATION_CHANNEL_ID, "My Notifications", importance);
                    // Configure the notification channel.
                    mChannel.setDescription("Channel description");
                    mChannel.enableLights(true);
                    mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                    mChannel.enableVibration(true);
                    notificationManager.createNotificationChannel(mChannel);
                }

                // The priority and DEFAULT_ALL settings act on versions before API 26, while from
                // API 26 the channel's importance governs.
                NotificationCompat.Builder notificationBld = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_stat_black)
                        .setLargeIcon(largeIcon)
                        .setContentTitle("Өнөөдрийн үг: " + wordOfToday.getWord())
                        .setContentText(fullDef)
                        .setTicker("Таны өнөөдрийн үг!")
                        .setAutoCancel(true)
                        .setContentIntent(splashPendingIntent)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(fullDef))
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                        .setPriority(NotificationCompat.PRIORITY_MAX);

                // The fixed id 1000 means a new day's notification replaces an earlier one that is
                // still showing.
                notificationManager.notify(DAILY_REMINDER_REQUEST_CODE, notificationBld.build());
            }
            // The Realm is closed even when no word was found, and wordOfToday is not read after
            // this point.
            closeRealm(realm);
        }
    }

    /**
     * Parses a JSON array of objects whose "id" is a date key and whose "name" is a word id; if
     * parsing fails partway, the entries read before the failure are kept.
     */
    private LinkedHashMap<String, String> loadStateFromPrefs(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        LinkedHashMap<String, String> selectedIds = new LinkedHashMap<>();
        String jsonString = prefs.getString("selectedIds", "");
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONArray array = new JSONArray(jsonString);
                for (int i = 0; i < array.length(); ++i) {
                    JSONObject object = array.getJSONObject(i);
                    selectedIds.put(object.getString("id"), object.getString("name"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return selectedIds;
    }

    /**
     * Writes the whole map in the layout loadStateFromPrefs expects, and commit writes the value
     * synchronously before returning.
     */
    private void storeStateToPrefs(LinkedHashMap<String, String> selectedIds, Context context) throws JSONException {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        JSONArray array = new JSONArray();
        for (Map.Entry<String, String> entry : selectedIds.entrySet()) {
            JSONObject object = new JSONObject();
            object.put("id", entry.getKey());
            object.put("name", entry.getValue());
            array.put(object);
        }
        editor.putString("selectedIds", array.toString());
        editor.commit();
    }

    /**
     * Any exception from close is swallowed, so cleanup cannot fail the broadcast after the
     * notification is posted.
     */
    private void closeRealm(Realm realm) {
        try {
            realm.close();
        } catch (Exception ignore) {
        }
    }

}
