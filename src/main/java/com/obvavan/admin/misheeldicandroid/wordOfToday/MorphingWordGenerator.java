/*
 * Picks random dictionary words, proverbs and idioms from Realm and books the day's word for the
 * daily notification. The constructor opens a Realm that lives as long as the object. Every query,
 * and the Word that scheduleTodayWord returns, comes from that Realm, so it must stay open while
 * that Word is used. scheduleTodayWord stores today's word id under a date key in the
 * "selectedIds" JSON that AlarmReceiver reads. It then enables AlarmReceiver and sets or cancels
 * its daily alarm from "pref_pref4" and "pref_pref1".
 */
package com.obvavan.admin.misheeldicandroid.wordOfToday;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.obvavan.admin.misheeldicandroid.RealmUtility;
import com.obvavan.admin.misheeldicandroid.model.Definition;
import com.obvavan.admin.misheeldicandroid.model.Idiom;
import com.obvavan.admin.misheeldicandroid.model.Proverb;
import com.obvavan.admin.misheeldicandroid.model.Word;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MorphingWordGenerator {
    private Context context;
    private Realm realm;
    private SharedPreferences prefs;

    /**
     * Realm.init must run before getInstance, and this constructor does not make the configuration
     * the default.
     */
    public MorphingWordGenerator(Context cxt) {
        context = cxt;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Realm.init(cxt);
        RealmConfiguration config = RealmUtility.getDefaultConfig();
        realm = Realm.getInstance(config);
    }

    /**
     * The type argument filters by part of speech through realmQuery, and the "word_level"
     * preference filters by level.
     */
    public Word wordGeneration(String type){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String level = prefs.getString("word_level", "3");
        RealmResults<Word> results;
        int timeTarget = prefs.getInt("pref_pref4", 0);
        String query_level = "";
        // The level values map in reverse: "2" selects score_1, "1" selects score_2 and "0"
        // selects score_3; the default "3", or any other value, leaves query_level empty and
        // accepts all three.
        if (level.equals("2")){
            query_level = "score_1";
        } else if (level.equals("1")){
            query_level = "score_2";
        } else if (level.equals("0")){
            query_level = "score_3";
        }


        realm.where(Word.class);
        if (query_level.equals("")) {
            results = realmQuery(type).in("level", new String[]{"score_1", "score_2", "score_3"}).findAll();
        } else {
            results = realmQuery(type).equalTo("level", query_level).findAll();
        }
        Random rand = new Random();
        // If no word matches, nextInt throws IllegalArgumentException, because its bound must be
        // positive.
        Word word = results.get(rand.nextInt(results.size()));
        // Retry until a word with a usable first definition is picked (SplashScreen lower-cases them)
        if ( (!word.getDefinitions().first().getDefinition().contains("тохирох үг хэллэг байхгүй байна")) && (!word.getDefinitions().first().getDefinition().equals("")) ){
            return word;
        } else {
            // Each retry draws uniformly from the same filtered results again, so the expected
            // number of draws grows as fewer candidates qualify.
            return wordGeneration(type);
        }
    }

    public Proverb proverbGeneration(){
        RealmResults<Proverb> results;
        results = realm.where(Proverb.class).findAll();
        Random rand = new Random();
        // Picks uniformly over every proverb; an empty table makes nextInt throw, as in
        // wordGeneration.
        return results.get(rand.nextInt(results.size()));
    }

    public Idiom idiomGeneration(){
        RealmResults<Idiom> results;
        results = realm.where(Idiom.class).findAll();
        Random rand = new Random();
        // Picks uniformly over every idiom, and an empty table throws in the same way.
        return results.get(rand.nextInt(results.size()));
    }

    private RealmQuery<Word> realmQuery(String type)
    {
        RealmQuery<Word> query = realm.where(Word.class);
        // "noun", "verb" and "adjective" each add a substring match on wordType; any other value,
        // including the empty string, returns the unfiltered query.
        if ("noun".equals(type)) {
            query = query.contains("wordType", "Нэр үг");
        } else if ("verb".equals(type)) {
            query = query.contains("wordType", "Үйл үг");
        } else if ("adjective".equals(type)){
            query = query.contains("wordType", "Тэмдэг нэр");
        }
        return query;
    }

    public Word scheduleTodayWord() {
        Log.d("scheduleTodayWord", "started");
        LinkedHashMap<String, String> selectedIds = loadStateFromPrefs();
        // The time is in minutes since midnight with a default of 720; a stored 510 means 08:30.
        int timeTarget = prefs.getInt("pref_pref4", 12*60);
        Boolean pushEnabled = prefs.getBoolean("pref_pref1", true);
        int timeHour = timeTarget / 60;
        int timeMinute = timeTarget % 60;

        // Set the alarm to start at the time stored in preferences (minutes since midnight)
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, timeHour);
        calendar.set(Calendar.MINUTE, timeMinute);
        calendar.set(Calendar.SECOND, 0);

        // Schedule new Word of today

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        Log.d("scheduleToday_calendar", String.valueOf(year)+"."+String.valueOf(month)+"."+String.valueOf(day));
        // The key is built before the possible roll to tomorrow below, so it names today's date
        // even when today's alarm time has passed.
        String key = String.valueOf(year) + String.valueOf(month) + String.valueOf(day);
        Log.d("scheduleToday_day", key);
        // Only a missing entry triggers a draw, so repeated calls on the same day keep the same
        // word.
        if ( selectedIds.get(key) == null ) {
            Log.d("scheduleTodayWord", "wordGeneration");
            // A separate generator opens its own Realm just for this draw.
            MorphingWordGenerator wordGen = new MorphingWordGenerator(context);
            Word todayWord = wordGen.wordGeneration("");
            // Clearing drops every past date, so after this write preferences hold only today's
            // entry.
            selectedIds.clear();
            selectedIds.put(key, todayWord.getWordid());
            // Only the id is kept, so the second generator's Realm is closed here.
            wordGen.realm.close();
            try {
                storeStateToPrefs(selectedIds);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Moves the first trigger to tomorrow when the time has passed; 08:30 read at 10:00 first
        // fires at 08:30 the next day.
        if (calendar.before(Calendar.getInstance())) {
            calendar.add(Calendar.DATE, 1);
        }

        // Enable AlarmReceiver
        ComponentName receiver = new ComponentName(context, AlarmReceiver.class);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);

        // Schedule a repeating alarm for once a day
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent morphIntent = new Intent(context, AlarmReceiver.class);

        // This uses the same request code and component as AlarmBootReceiver, so both code paths
        // update or cancel the one alarm.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, AlarmReceiver.DAILY_REMINDER_REQUEST_CODE,
                morphIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (pushEnabled) {
            Log.d("scheduleTodayWord", "scheduled");
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                    AlarmManager.INTERVAL_DAY, alarmIntent);
        } else {
            Log.d("scheduleTodayWord", "canceled");
            alarmManager.cancel(alarmIntent);
        }
        Log.d("scheduleTodayWord", loadStateFromPrefs().toString());
        // Looks up the stored id in this generator's Realm and returns null if that id matches no
        // Word.
        return realm.where(Word.class).equalTo("wordId", selectedIds.get(key)).findFirst();
    }

    /**
     * Uses the same JSON layout as AlarmReceiver's reader, and a parse failure keeps the entries
     * read before it.
     */
    private LinkedHashMap<String, String> loadStateFromPrefs() {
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
     * Overwrites "selectedIds" with the whole map, and commit writes the value before the method
     * returns.
     */
    private void storeStateToPrefs(LinkedHashMap<String, String> selectedIds) throws JSONException {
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

    private void setAlarmDailySchedule() {

    }


}
