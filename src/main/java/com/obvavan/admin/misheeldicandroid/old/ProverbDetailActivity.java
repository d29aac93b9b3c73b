/*
 * Shows the definitions of one proverb or idiom read from the local Realm database. onCreate opens
 * a Realm instance and reads the DICTIONARY_ID, ISPROVERB and DICTIONARY_WORD extras from the
 * launching intent. It looks up a Proverb or an Idiom by that id and hands the record's
 * definitions list to a ProverbAdapter for the list view. The Realm stays open while the activity
 * lives, because the list comes from it, and onDestroy closes it.
 */
package com.obvavan.admin.misheeldicandroid.old;

import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obvavan.admin.misheeldicandroid.R;
import com.obvavan.admin.misheeldicandroid.RealmUtility;
import com.obvavan.admin.misheeldicandroid.model.Define;
import com.obvavan.admin.misheeldicandroid.model.Idiom;
import com.obvavan.admin.misheeldicandroid.model.Proverb;

import io.realm.Realm;
import io.realm.RealmList;

public class ProverbDetailActivity extends AppCompatActivity {

    private ListView proverbMeaning;
    private ArrayAdapter<String> listAdapter;
    RealmList<Define> proverbResults;
    /**
     * Opened in onCreate and closed in onDestroy; the definitions list shown by the adapter
     * belongs to this instance.
     */
    private Realm realm;
    private String dictionaryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_proverb_detail);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Realm.init has to run before getInstance, or no instance can be opened.
        Realm.init(this);
        realm = Realm.getInstance(RealmUtility.getDefaultConfig());

        Bundle bundle = getIntent().getExtras();
        dictionaryId = bundle.getString("DICTIONARY_ID");
        // getBoolean gives false when the extra is absent, so a missing flag leads to the idiom
        // lookup.
        Boolean isProverb = bundle.getBoolean("ISPROVERB");
        String dictionaryWord = bundle.getString("DICTIONARY_WORD");
        setTitle(dictionaryWord);


        // The flag picks both the model class and the id field: "proverbId" on Proverb, "idiomId"
        // on Idiom.
        if(isProverb){
            Proverb proverb = realm.where(Proverb.class)
                    .equalTo("proverbId", dictionaryId).findFirst();
            proverbResults = proverb.getDefinitions();

        }else{
            Idiom idiom = realm.where(Idiom.class).equalTo("idiomId", dictionaryId)
                .findFirst();
            proverbResults = idiom.getDefinitions();
        }

        TextView proverbTitle = findViewById(R.id.dictionaryDetailText);
        proverbTitle.setTypeface(Typeface.createFromAsset(getAssets(),
                "fonts/Avenir Next.ttc"));
        proverbTitle.setText(dictionaryWord);

        proverbMeaning = findViewById(R.id.meaningListView);
        ProverbAdapter adapter =
                new ProverbAdapter(this, R.layout.def_item_view, proverbResults);
        proverbMeaning.setAdapter(adapter);
    }

    @Override
    public boolean onSupportNavigateUp(){
        finish();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After close the definitions list held by the adapter can no longer be read, so this
        // stays the last step.
        realm.close();
    }
}
