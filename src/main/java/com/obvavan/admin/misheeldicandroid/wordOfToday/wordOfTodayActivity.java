/*
 * Hosts the word-of-the-day settings screen and reacts to changed settings when the user leaves
 * it. onCreate takes a snapshot of three values from the default SharedPreferences: the time in
 * minutes after midnight ("pref_pref4"), "word_level" and the switch ("pref_pref1"). On a fresh
 * start it also adds PreferenceFragmentCustom to the container. The system back path and the
 * toolbar up path both call checkWordOfDayChanges. That method rereads the three values, and if
 * any differs from the snapshot it empties the stored "selectedIds" list, sets "wordOfDayUpdated"
 * in the "GlobalPreference" file and, while the switch is on, shows a toast with the time.
 * loadStateFromPrefs and storeStateToPrefs convert between a map and a JSON array of {"id","name"}
 * objects.
 */
package com.obvavan.admin.misheeldicandroid.wordOfToday;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.obvavan.admin.misheeldicandroid.R;
import com.obvavan.admin.misheeldicandroid.newSource.widget.OnuiiToast;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class wordOfTodayActivity extends AppCompatActivity {

    /**
     * The default preferences, read in onCreate to fill the snapshot fields below.
     */
    private SharedPreferences prefs;
    private Map<String,String> selectedIds = new TreeMap<>();
    /**
     * Snapshot fields. onCreate overwrites these initializers before checkWordOfDayChanges
     * compares against them.
     */
    private String level ="null";
    private int time = 0;
    private boolean pSwitch=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_word_of_today);

        Toolbar myToolbar = findViewById(R.id.todayWordToolbar);
        TextView mTitleTextView = findViewById(R.id.todayWordToolbarTitle);
        myToolbar.setNavigationIcon(R.mipmap.previous);
        setSupportActionBar(myToolbar);
        mTitleTextView.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/Noteworthy-Bold.ttf"));
        mTitleTextView.setText("Өнөөдрийн үг тохиргоо");

        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // These defaults (0, "3", true) match the ones checkWordOfDayChanges uses, so a missing
        // key reads the same both times and does not count as a change.
        time = prefs.getInt("pref_pref4", 0);
        level = prefs.getString("word_level", "3");
        pSwitch = prefs.getBoolean("pref_pref1", true);

        // Only on a fresh start: after a restore the fragment manager re-adds the existing
        // fragment, and adding it again would give two copies.
        if (savedInstanceState == null) {
            PreferenceFragmentCustom f = new PreferenceFragmentCustom();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

            fragmentTransaction.add(R.id.pref_container,f);
            fragmentTransaction.commit();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();


    }


    @Override
    public void onBackPressed() {
        // Runs before super, because super closes the activity.
        checkWordOfDayChanges();
        super.onBackPressed();
    }

    private void checkWordOfDayChanges(){
        Log.d("original back","tiim");
        SharedPreferences myprefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        int newTime = myprefs.getInt("pref_pref4", 0);
        String newLevel = myprefs.getString("word_level", "3");
        Boolean newpSwitch = prefs.getBoolean("pref_pref1",true);

        // Compare against the values read when the screen was opened
        if (time != newTime || !TextUtils.equals(level, newLevel) || pSwitch != newpSwitch) {
            // Passing an empty map makes storeStateToPrefs write "[]" to "selectedIds", which
            // drops every stored id/name pair.
            LinkedHashMap<String, String> emptyIds = new LinkedHashMap<>();
            try {
                storeStateToPrefs(emptyIds);
                Log.d("back pressed", "saving");

                SharedPreferences GlobalPreference;
                SharedPreferences.Editor editor;
                GlobalPreference = this.getSharedPreferences("GlobalPreference", Context.MODE_PRIVATE);
                editor = GlobalPreference.edit();
                editor.putBoolean("wordOfDayUpdated",true);
                // commit writes synchronously, so the flag is saved before the activity finishes.
                editor.commit();

                // For example, 485 minutes gives hour 8 and minute 5, which format as "08:05".
                int newHour = newTime / 60;
                int newMinute = newTime % 60;
                String hour = String.format("%02d", newHour);
                String minute = String.format("%02d", newMinute);

                // Turning the switch off still clears the list and sets the flag; it only
                // suppresses the toast.
                if(newpSwitch) {
                    OnuiiToast.makeOnuiiText(this,
                            "Та өдөр бүрийн " + hour + ":" + minute
                                    + " цагт өнөөдрийн үг хүлээн авна.",
                            Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                // Reached only if building the JSON in storeStateToPrefs fails; then the flag is
                // not set and no toast shows.
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        Log.d("upper back","tiim");
        checkWordOfDayChanges();
        // Finishes directly instead of using the default up navigation, and returning true marks
        // the event as handled.
        this.finish();
        return true;

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_nobutton, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Reverses storeStateToPrefs. A missing or empty string gives an empty map. Malformed JSON
     * stops the loop and returns the entries parsed before the error. Insertion order is kept, and
     * a repeated "id" keeps its last "name".
     */
    private LinkedHashMap<String,String> loadStateFromPrefs() {
        SharedPreferences myprefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        LinkedHashMap<String,String> map = new LinkedHashMap<>();
        String selectedIdsJson = myprefs.getString("selectedIds", "");
        if (!TextUtils.isEmpty(selectedIdsJson)) {
            try {
                JSONArray selectedIds = new JSONArray(selectedIdsJson);
                for (int i = 0; i < selectedIds.length(); i++) {
                    JSONObject jsonObject = selectedIds.getJSONObject(i);

                    String dateKey = jsonObject.getString("id");
                    String wordId =  jsonObject.getString("name");

                    map.put(dateKey, wordId);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * Each entry becomes {"id": key, "name": value} in the map's iteration order. For example,
     * {"a"→"b"} is stored as [{"id":"a","name":"b"}], and an empty map is stored as "[]".
     */
    private void storeStateToPrefs(LinkedHashMap<String,String> selectedMap) throws JSONException {
        SharedPreferences myprefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        SharedPreferences.Editor editor = myprefs.edit();
        JSONArray jsonMap = new JSONArray();
        Iterator<Map.Entry<String,String>> iterator = selectedMap.entrySet().iterator();

        while(iterator.hasNext()) {
            Map.Entry<String,String> entry = iterator.next();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id",entry.getKey());
            jsonObject.put("name",entry.getValue());
            jsonMap.put(jsonObject);

        }

        editor.putString("selectedIds", jsonMap.toString());
        editor.commit();

    }

}
