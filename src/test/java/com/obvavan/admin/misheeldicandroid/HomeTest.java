/*
 * Exercises the home tab of MainActivity, the word of the day with its alarm, notification and
 * settings screen, and the proverb and idiom detail screen, against the bundled Realm database.
 * The expected content is read straight from Realm and shared preferences: today() follows the
 * first entry of the "selectedIds" JSON array to a Word. Alarms are inspected through the shadow
 * AlarmManager and fired by sending their PendingIntent, which posts a notification under
 * AlarmReceiver's request code. The tall screen qualifier lets rows 0 to 6 all be laid out as
 * children of the list.
 */
package com.obvavan.admin.misheeldicandroid;

import static com.obvavan.admin.misheeldicandroid.ShellTest.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.media.MediaPlayer;
import android.net.*;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.*;


import com.ramotion.foldingcell.FoldingCell;
import com.obvavan.admin.misheeldicandroid.misheelSentence.MisheelSentenceActivity;
import com.obvavan.admin.misheeldicandroid.misheelWeb.MisheelWebListActivity;
import com.obvavan.admin.misheeldicandroid.model.*;
import com.obvavan.admin.misheeldicandroid.newSource.SearchHistoryList.TodayTopWordsActivity;
import com.obvavan.admin.misheeldicandroid.newSource.SearchWordActivity;
import com.obvavan.admin.misheeldicandroid.old.*;
import com.obvavan.admin.misheeldicandroid.wordOfToday.*;

import io.realm.Realm;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Calendar;

/** Issue 7: the home tab, the word of the day with its notification and settings, proverb detail. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TextToastShadow.class, qualifiers = "w411dp-h2400dp")
public class HomeTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * Realm.init runs before every getInstance, so the helper works whatever order the test calls
     * it in.
     */
    private Realm realm() {
        Realm.init(app);
        return Realm.getInstance(RealmUtility.getDefaultConfig());
    }

    /**
     * Subtracts the first visible position to turn an adapter position into a child index; the
     * result is null when that row is not laid out.
     */
    private static View row(MainActivity main, int position) {
        ListView list = main.findViewById(R.id.mainListView);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Each call takes the next started intent off the queue, so every call must follow the click
     * that started it.
     */
    private static String started(MainActivity main) {
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    private Word word(String field, String value) {
        return realm().where(Word.class).equalTo(field, value).findFirst();
    }

    /**
     * The first object of the selectedIds array carries today's word id in "name"; for example
     * [{"id":"…","name":"1"}] gives the Word with wordId "1". An empty preference makes the
     * JSONArray constructor throw.
     */
    private Word today() throws Exception {
        return word("wordId", new JSONArray(prefs().getString("selectedIds", "")).getJSONObject(0).getString("name"));
    }

    /**
     * Compares minutes since midnight in local time, for example 8:30 gives 510, against the
     * trigger time of the next scheduled alarm; the read throws if nothing is scheduled.
     */
    private ShadowAlarmManager.ScheduledAlarm alarmAt(int hour, int minute) {
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(hour * 60 + minute, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
        return alarm;
    }

    @Test
    public void homeShowsQuoteTodaysWordAndCellsAtTheLevelAndFoldsAndOpensThem() throws Exception {
        // With word_level "0", the three word cells in rows 2 to 4 must come from words whose
        // level is "score_3".
        prefs().edit().putString("word_level", "0").commit();
        MainActivity main = ShellTest.startMain();
        String quote = "배움에는 끝이 없다.\nСурах гэдэгт төгсгөл гэж үгүй.\n";
        assertEquals(quote, text(row(main, 0), R.id.textview));
        // The quote shown in row 0 is also cached in GlobalPreference under today_quote.
        assertEquals(quote, main.getSharedPreferences("GlobalPreference", Context.MODE_PRIVATE).getString("today_quote", ""));

        Word today = today();
        // Row 1 is today's word, shown unfolded from the start with its first definition.
        FoldingCell todayCell = (FoldingCell) row(main, 1);
        assertTrue(todayCell.isUnfolded());
        assertEquals(today.getWord(), text(todayCell, R.id.cell_main_text_unfolded));
        assertEquals(today.getDefinitions().get(0).getDefinition(), text(todayCell, R.id.cell_definition1));
        String[] types = {"Нэр үг", "Үйл үг", "Тэмдэг нэр"};
        // Rows 2 to 4 hold one word for each type label in the array, in that order, matched by
        // the word's type containing the label.
        for (int position = 2; position <= 4; position++) {
            Word word = word("word", text(row(main, position), R.id.cell_main_text));
            assertTrue(word.getWordtype().contains(types[position - 2]));
            assertEquals("score_3", word.getLevel());
        }
        // Rows 5 and 6 must show an idiom and a proverb that exist in the database.
        assertNotNull(realm().where(Idiom.class).equalTo("mainIdiom", text(row(main, 5), R.id.cell_main_text)).findFirst());
        assertNotNull(realm().where(Proverb.class).equalTo("mainProverb", text(row(main, 6), R.id.cell_main_text)).findFirst());

        ListView list = main.findViewById(R.id.mainListView);
        FoldingCell noun = (FoldingCell) row(main, 2);
        // The first click unfolds the noun cell and the second folds it again; idling 3 s lets
        // each fold animation finish before the state is read.
        for (boolean unfolded : new boolean[] {true, false}) {
            list.performItemClick(noun, 2, 2);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals(unfolded, noun.isUnfolded());
        }

        // The noun's more button opens DictionaryActivity with its word id and records exactly one
        // WordHistory row for that word.
        noun.findViewById(R.id.cell_more_button).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(DictionaryActivity.class.getName(), open.getComponent().getClassName());
        Word nounWord = word("word", text(noun, R.id.cell_main_text));
        assertEquals(nounWord.getWordid(), open.getStringExtra("DICTIONARY_ID"));
        assertEquals(1, realm().where(WordHistory.class).equalTo("wordId", nounWord.getWordid()).findAll().size());
        // The proverb row's more button opens the detail screen with ISPROVERB set.
        row(main, 6).findViewById(R.id.cell_more_button).performClick();
        open = shadowOf(main).getNextStartedActivity();
        assertEquals(ProverbDetailActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("ISPROVERB", false));
    }

    @Test
    public void aRecycledCellTakesTheLookOfItsNewRow() {
        // The selectedIds id concatenates year, zero-based month and day with no separator,
        // matching today, so the home tab takes word id 1 as its pick instead of drawing a new
        // one.
        Calendar now = Calendar.getInstance();
        // today's word is 가다, which has two meanings
        prefs().edit().putString("word_level", "0").putString("selectedIds", "[{\"id\":\"" + now.get(Calendar.YEAR)
                + now.get(Calendar.MONTH) + now.get(Calendar.DAY_OF_MONTH) + "\",\"name\":\"1\"}]").commit();
        MainActivity main = ShellTest.startMain();
        ListView list = main.findViewById(R.id.mainListView);
        // The noun row drawn without recycling gives the reference text size.
        TextView fresh = row(main, 2).findViewById(R.id.cell_main_text);
        // as the list does while scrolling: the proverb's cell, then today's word's, reused for the noun's row
        for (int from : new int[] {6, 1}) {
            // Recycles the proverb's cell and then today's word's cell for row 2; each check
            // catches state the earlier row could leave behind: another text size, a hidden
            // pronunciation, or a second meaning, since today's word has two.
            View cell = list.getAdapter().getView(2, list.getAdapter().getView(from, null, list), list);
            assertEquals(fresh.getTextSize(), ((TextView) cell.findViewById(R.id.cell_main_text)).getTextSize(), 0);
            assertEquals(View.VISIBLE, cell.findViewById(R.id.cell_pron_text).getVisibility());
            assertEquals("", text(cell, R.id.cell_definition2));
        }
    }

    @Test
    public void aWordsVoiceIsSpokenOfflineAndItsRecordingStreamsWithoutHoldingTheTapOnline() {
        MainActivity main = ShellTest.startMain();
        View noun = row(main, 2);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network info is kept so it can be restored later; a null active network makes
        // the app offline.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        noun.findViewById(R.id.cell_voice_button).performClick();
        ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The shadow engine does not call back on its own, so the test reports a successful init
        // by hand to let the word be spoken.
        speech.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(text(noun, R.id.cell_main_text), speech.getLastSpokenText());

        shadowOf(cm).setActiveNetworkInfo(online);
        Realm realm = realm();
        realm.beginTransaction();
        // Giving the word a link makes the online tap play the recording instead of speaking the
        // word.
        word("word", text(noun, R.id.cell_main_text)).setLink("http://127.0.0.1/noun.mp3");
        realm.commitTransaction();
        // Every source gets an 800 ms duration and a 500 ms preparation delay, so idling 600 ms
        // gets past preparation but not past the end of playback at 1300 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(800, 500));
        long tapped = SystemClock.uptimeMillis();
        noun.findViewById(R.id.cell_voice_button).performClick();
        // An unchanged clock shows the tap returned without waiting for preparation.
        assertEquals(tapped, SystemClock.uptimeMillis());
        // The player lives in the list adapter's mediaPlayer field, not in the activity.
        MediaPlayer player = ReflectionHelpers.getField(((ListView) main.findViewById(R.id.mainListView)).getAdapter(), "mediaPlayer");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(player.isPlaying());
    }

    @Test
    public void searchBarButtonsOpenTheirScreens() {
        MainActivity main = ShellTest.startMain();
        // Row 0 also holds the search bar; each button must start its own screen, with the
        // sentence and camera buttons marking their intents with a flag.
        View bar = row(main, 0);
        bar.findViewById(R.id.searchFieldView).performClick();
        assertEquals(SearchWordActivity.class.getName(), started(main));
        bar.findViewById(R.id.topWords).performClick();
        assertEquals(TodayTopWordsActivity.class.getName(), started(main));
        bar.findViewById(R.id.misheelWeb).performClick();
        assertEquals(MisheelWebListActivity.class.getName(), started(main));
        bar.findViewById(R.id.misheelSentence).performClick();
        Intent sentence = shadowOf(main).getNextStartedActivity();
        assertEquals(MisheelSentenceActivity.class.getName(), sentence.getComponent().getClassName());
        assertTrue(sentence.getBooleanExtra("isEditButton", false));
        bar.findViewById(R.id.cameraBtn).performClick();
        assertTrue(shadowOf(main).getNextStartedActivity().getBooleanExtra("isCameraButton", false));
        shadowOf(main).clickMenuItem(R.id.action_search);
        assertEquals(SearchWordActivity.class.getName(), started(main));
    }

    @Test
    public void proverbAndIdiomOpenWithTheirMeanings() {
        ShellTest.startMain();
        Proverb proverb = realm().where(Proverb.class).equalTo("proverbId", "1").findFirst();
        // With ISPROVERB set, id "1" is read as a proverb, and the meaning list shows one row per
        // definition.
        ProverbDetailActivity detail = Robolectric.buildActivity(ProverbDetailActivity.class,
                new Intent(app, ProverbDetailActivity.class).putExtra("DICTIONARY_ID", "1")
                        .putExtra("DICTIONARY_WORD", proverb.getMainproverb()).putExtra("ISPROVERB", true)).setup().get();
        assertEquals(proverb.getMainproverb(), ((TextView) detail.findViewById(R.id.dictionaryDetailText)).getText().toString());
        ListView meanings = detail.findViewById(R.id.meaningListView);
        assertEquals(proverb.getDefinitions().size(), meanings.getAdapter().getCount());
        assertEquals(proverb.getDefinitions().get(0).getDefinition(), text(meanings.getChildAt(0), R.id.def_view));

        Idiom idiom = realm().where(Idiom.class).equalTo("idiomId", "1").findFirst();
        // Without ISPROVERB the same id is read as an idiom, whose rows show the Korean example.
        detail = Robolectric.buildActivity(ProverbDetailActivity.class, new Intent(app, ProverbDetailActivity.class)
                .putExtra("DICTIONARY_ID", "1").putExtra("DICTIONARY_WORD", idiom.getMainidiom())).setup().get();
        meanings = detail.findViewById(R.id.meaningListView);
        assertEquals(idiom.getDefinitions().get(0).getExamplekr(), text(meanings.getChildAt(0), R.id.kor_trans_view));
    }

    /**
     * Checks that the alarm's PendingIntent targets AlarmReceiver, sends it, drains posted work,
     * and returns the notification posted under the daily reminder request code, or null if there
     * is none.
     */
    private Notification alarmFires(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
        Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), broadcast.getComponent().getClassName());
        alarm.operation.send();
        idle();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(AlarmReceiver.DAILY_REMINDER_REQUEST_CODE);
    }

    @Test
    public void wordOfTheDayIsScheduledNotifiedItsTapOpensTheWordAndNoMatchWordsAreDrawnAgain() throws Exception {
        // pref_pref4 stores the reminder time as minutes since midnight: 8 * 60 + 30 = 510 for
        // 08:30.
        prefs().edit().putInt("pref_pref4", 8 * 60 + 30).commit();
        ShellTest.startMain();
        Word today = today();
        ShadowAlarmManager.ScheduledAlarm alarm = alarmAt(8, 30);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);

        Notification notification = alarmFires(alarm);
        // Without the coupon, the body is a fixed prompt and only the title names today's word.
        assertEquals("Өнөөдрийн үг: " + today.getWord(), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Таны өнөөдрийн үг бэлэн боллоо. Дарж орон үгийн утгыг харна уу!",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Tapping the notification starts SplashScreen, which is polled for up to 200 × 25 ms = 5
        // s until it finishes; it forwards WORD_ID to MainActivity, which then opens
        // DictionaryActivity flagged IS_TODAY_WORD.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, tap).setup().get();
        for (int i = 0; i < 200 && !splash.isFinishing(); i++) Thread.sleep(25);
        idle();
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(today.getWordid(), main.getStringExtra("WORD_ID"));
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        Intent word = shadowOf(opened).getNextStartedActivity();
        assertEquals(DictionaryActivity.class.getName(), word.getComponent().getClassName());
        assertEquals(today.getWordid(), word.getStringExtra("DICTIONARY_ID"));
        assertTrue(word.getBooleanExtra("IS_TODAY_WORD", false));

        // SplashScreen's pass has lower-cased the definitions; a no-match word (멍멍, level "2") is drawn again.
        prefs().edit().putString("word_level", "2").commit();
        // Resetting selectedIds to an entry whose id is not today's makes every firing draw a new
        // word; none of the 100 draws at level "2" may have a first definition containing the
        // no-match phrase.
        for (int day = 0; day < 100; day++) {
            prefs().edit().putString("selectedIds", "[{\"id\":\"yesterday\",\"name\":\"1\"}]").commit();
            alarmFires(alarm);
            assertFalse(today().getDefinitions().get(0).getDefinition().contains("тохирох үг хэллэг байхгүй байна"));
        }
    }

    @Test
    public void couponShowsDefinitionsAndBootReschedulesOnlyWithPushOn() throws Exception {
        ShellTest.startMain();
        Word today = today();
        // The test's own grant of the coupon.
        app.getSharedPreferences("GlobalPreference", Context.MODE_PRIVATE).edit().putBoolean("couponPurchased", true).commit();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // With pref_pref4 unset, the alarm is at 12:00; with the coupon, the body starts with the
        // first comma-separated piece of the first definition, for example "Явах" from "Явах,
        // очих".
        Notification notification = alarmFires(alarmAt(12, 0));
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString()
                .startsWith(today.getDefinitions().get(0).getDefinition().split(",")[0].trim()));

        // getNextScheduledAlarm removes what it returns, so the alarm already read by alarmAt no
        // longer counts; with the push switch pref_pref1 off, a boot schedules nothing, and with
        // it on, the alarm comes back.
        prefs().edit().putBoolean("pref_pref1", false).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        prefs().edit().putBoolean("pref_pref1", true).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void settingsChangeLevelSwitchAndTimeThenHomePicksAgain() throws Exception {
        // launchMain returns the controller, so home can be paused while the settings screen is
        // open and resumed afterwards.
        ActivityController<MainActivity> home = ShellTest.launchMain();
        row(home.get(), 1).findViewById(R.id.cell_setting_button).performClick();
        Intent open = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(wordOfTodayActivity.class.getName(), open.getComponent().getClassName());
        home.pause();
        wordOfTodayActivity settings = Robolectric.buildActivity(wordOfTodayActivity.class, open).setup().get();
        PreferenceFragmentCustom screen = (PreferenceFragmentCustom) settings.getSupportFragmentManager().findFragmentById(R.id.pref_container);
        ListPreference level = screen.findPreference("word_level");
        // The change listener must accept "1"; once the value is stored, the summary shows that
        // level's label.
        assertTrue(level.callChangeListener("1"));
        level.setValue("1");
        assertEquals("Дунд шат", level.getSummary().toString());
        SwitchPreferenceCompat push = screen.findPreference("pref_pref1");
        TimePreference time = screen.findPreference("pref_pref4");
        // With no time stored, the summary shows the default of noon.
        assertEquals("12:00 PM", time.getSummary().toString());
        // Turning push off disables the time preference, and turning it back on enables it again.
        push.performClick();
        assertFalse(time.isEnabled());
        push.performClick();
        assertTrue(time.isEnabled());

        // The picker dialog is found under the tag shown; pressing OK stores 7 * 60 + 5 = 425
        // minutes and updates the summary.
        screen.onDisplayPreferenceDialog(time);
        idle();
        DialogFragment picker = (DialogFragment) screen.getParentFragmentManager().findFragmentByTag("android.preference.PreferenceFragment.DIALOG");
        TimePicker clock = picker.getDialog().findViewById(R.id.dialog_time_picker);
        clock.setHour(7);
        clock.setMinute(5);
        ((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(7 * 60 + 5, prefs().getInt("pref_pref4", 0));
        assertEquals("07:05 AM", time.getSummary().toString());

        // Leaving settings resets selectedIds to "[]" and toasts the new time; once home resumes,
        // it clears wordOfDayUpdated, picks a word at level "score_2" for word_level "1", and
        // reschedules the alarm for 07:05.
        settings.onBackPressed();
        assertEquals("[]", prefs().getString("selectedIds", ""));
        assertEquals("Та өдөр бүрийн 07:05 цагт өнөөдрийн үг хүлээн авна.", ShadowToast.getTextOfLatestToast());
        home.resume();
        idle();
        assertFalse(home.get().getSharedPreferences("GlobalPreference", Context.MODE_PRIVATE).getBoolean("wordOfDayUpdated", true));
        assertEquals("score_2", today().getLevel());
        alarmAt(7, 5);
    }
}
