/*
 * Lets the user edit the analyser's sentence and return it. The text arrives as EDIT_TEXT with the
 * cursor placed at its end. Apply returns RESULT_OK with the edited text as FINAL_TEXT, which
 * MisheelSentenceActivity trims and splits. Cancel and back finish without setting a result, so
 * the caller gets RESULT_CANCELED and keeps its current tags.
 */
package com.obvavan.admin.misheeldicandroid.misheelSentence

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.obvavan.admin.misheeldicandroid.R

class MisheelSentenceEditTextActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_misheel_sentence_edit_text)
        setSupportActionBar(findViewById<Toolbar>(R.id.misheelSentenceEditToolbar))

        val typeFace = Typeface.createFromAsset(assets,"fonts/Noteworthy-Bold.ttf")
        findViewById<TextView>(R.id.misheelSentenceEditToolbarTitle).typeface = typeFace

        // Goes through onBackPressed, so cancelling finishes the activity with no result set.
        findViewById<Button>(R.id.editCancelButton).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                onBackPressed()
            }
        })

        findViewById<Button>(R.id.editApplyButton).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // The caller reads only the FINAL_TEXT extra; the text is sent untrimmed.
                val resultIntent : Intent = Intent(this@MisheelSentenceEditTextActivity,MisheelSentenceActivity::class.java).apply {
                    this.putExtra("FINAL_TEXT",findViewById<EditText>(R.id.misheelSentenceEditText).text.toString())
                }
                setResult(Activity.RESULT_OK,resultIntent)
                finish()
            }
        })

        // With no extras, the field starts empty.
        if(intent.extras != null) {
            if (intent.extras.containsKey("EDIT_TEXT")) {
                val rawText : String = intent.getStringExtra("EDIT_TEXT")
                findViewById<EditText>(R.id.misheelSentenceEditText).setText(rawText)
                // Puts the cursor after the last character; for "abc", the selection is 3.
                findViewById<EditText>(R.id.misheelSentenceEditText).setSelection(rawText.length)

            }
        }



    }

    /**
     * Logs the call, then runs the default back handling.
     */
    override fun onBackPressed() {
        Log.d("CDA","onBackPressed Called")
        super.onBackPressed()
    }

    override fun onSupportNavigateUp(): Boolean {
        this.finish()
        return true
    }
}
