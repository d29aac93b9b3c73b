/*
 * Runs the app's main screen. onCreate builds a toolbar, a row of colored tabs that drive a view
 * pager, and a side drawer, then starts a Firebase Remote Config fetch. If the launching intent
 * carries notification extras, it also opens a word, proverb or idiom. onResume rebuilds the
 * drawer each time from the GlobalPreference shared preferences, choosing between a profile state
 * and a login state and deciding whether ads show. logout clears those keys and calls onResume
 * again, so the same code repaints the screen. onStart signs in anonymously with Firebase Auth
 * whenever no user is present, and the remote config callback compares a fetched store version
 * with a fixed local number to decide whether to show an update dialog.
 */
package com.obvavan.admin.misheeldicandroid

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.TypedArray
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.util.Log
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.facebook.drawee.backends.pipeline.Fresco
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.material.navigation.NavigationView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.obvavan.admin.misheeldicandroid.model.Idiom
import com.obvavan.admin.misheeldicandroid.model.Proverb
import com.obvavan.admin.misheeldicandroid.model.Word
import com.obvavan.admin.misheeldicandroid.model.WordHistory
import com.obvavan.admin.misheeldicandroid.newSource.ColorTabsAdapter
import com.obvavan.admin.misheeldicandroid.newSource.SearchWordActivity
import com.obvavan.admin.misheeldicandroid.newSource.widget.OnuiiToast
import com.obvavan.admin.misheeldicandroid.old.DictionaryActivity
import com.obvavan.admin.misheeldicandroid.old.ProverbDetailActivity
import com.obvavan.admin.misheeldicandroid.old.SignupActivity
import com.yalantis.colormatchtabs.colormatchtabs.adapter.ColorTabAdapter
import com.yalantis.colormatchtabs.colormatchtabs.listeners.ColorTabLayoutOnPageChangeListener
import com.yalantis.colormatchtabs.colormatchtabs.listeners.OnColorTabSelectedListener
import com.yalantis.colormatchtabs.colormatchtabs.model.ColorTab

import io.realm.Realm
import io.realm.RealmResults

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.util.Date

import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AppCompatActivity() {
    // Time in milliseconds of the last back press that only showed the exit hint; it starts at 0,
    // so the first press always counts as a fresh one.
    protected var backPressedTime: Long = 0
    // Window in milliseconds within which a second back press exits the app.
    protected val FINISH_INTERVAL_TIME = 2000L

    // Assigned in initializeFirebase before fetchWelcome reads it; the safe calls below tolerate
    // it being null before then.
    private var mFirebaseRemoteConfig: FirebaseRemoteConfig? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val context = this
        // Fresco is initialized before setContentView, so any Fresco views the layout holds find
        // it ready when they are inflated.
        Fresco.initialize(context)
        setContentView(R.layout.activity_main)
        toolbar.findViewById<TextView>(R.id.toolbarTitle).setTextColor(ContextCompat.getColor(context, R.color.lightBlue))
        toolbar.setNavigationIcon(R.drawable.ic_menu)
        // The built-in title is hidden and the custom toolbarTitle text view is used instead, and
        // its color follows the selected tab.
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        // Starts an asynchronous remote config fetch; the update check runs later, in that fetch's
        // completion callback.
        initializeFirebase()

        MobileAds.initialize(context, "ca-app-pub-0000000000000000~0000000000")

        // Firebase notification

        FirebaseInstanceId.getInstance().instanceId
                .addOnCompleteListener(OnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        // A failed token request is only logged; nothing else in this screen
                        // depends on its result.
                        Log.w("MainActivity", "getInstanceId failed", task.exception)
                    }
                })

        // Set sliding view
        val colors: Array<String> = resources.getStringArray(R.array.colors)
        // The three resource arrays are read in parallel by index, so texts and icons must hold at
        // least as many entries as colors or the loop throws.
        val icons: TypedArray = resources.obtainTypedArray(R.array.icons)
        val texts: Array<String> = resources.getStringArray(R.array.texts)

        for (index in colors.indices) {
            val tabName = texts[index]
            // Color.parseColor throws IllegalArgumentException on a malformed entry, for example a
            // string without the leading hash.
            val secondColor = Color.parseColor(colors[index])
            val tabIcon: Drawable = icons.getDrawable(index)

            val tab = ColorTabAdapter.createColorTab(colorMatchTabLayout, tabName, secondColor, tabIcon)
            colorMatchTabLayout.addTab(tab)
        }
        // The TypedArray is recycled only after every drawable has been read from it.
        icons.recycle()
        // The pager gets one page per tab added above, and the page change listener keeps the tab
        // strip in step when the user swipes.
        viewPager.adapter = ColorTabsAdapter(supportFragmentManager, colorMatchTabLayout.count())
        viewPager.addOnPageChangeListener(ColorTabLayoutOnPageChangeListener(colorMatchTabLayout))
        viewPager.setBackgroundColor(ContextCompat.getColor(context, R.color.lightBlue))
        // An alpha of 80 out of 255 makes the pager background about 31 percent opaque.
        viewPager.background.alpha = 80
        colorMatchTabLayout.addOnColorTabSelectedListener(object : OnColorTabSelectedListener {
            override fun onSelectedTab(tab: ColorTab?) {
                // A null tab falls back to page 0 and the primary color.
                viewPager.currentItem = tab?.position ?: 0
                viewPager.setBackgroundColor(tab?.selectedColor ?: ContextCompat.getColor(context, R.color.colorPrimary))
                // Setting the color resets the drawable's alpha, so 80 is applied again after each
                // change.
                viewPager.background.alpha = 80
                toolbar.findViewById<TextView>(R.id.toolbarTitle).setTextColor(tab?.selectedColor ?: ContextCompat.getColor(context, R.color.colorPrimary))
            }

            override fun onUnselectedTab(tab: ColorTab?) {
                Log.e("Unselected ", "tab")
            }

        })

        // Set Drawer
        val activity = this
        // The toggle ties the drawer layout to the toolbar; its two overrides only call through to
        // the base class.
        val drawerToggle = object : ActionBarDrawerToggle(activity, activity_main, toolbar, R.drawable.ic_menu, R.drawable.ic_menu){
            override fun onDrawerClosed(view: View) {
                super.onDrawerClosed(view)
            }

            override fun onDrawerOpened(drawerView: View) {
                super.onDrawerOpened(drawerView)
            }
        }

        drawerToggle.setToolbarNavigationClickListener { view ->
            activity_main.openDrawer(Gravity.START)
        }
        // With the drawer indicator off, the toggle shows the ic_menu home icon instead of its own
        // glyph, and the navigation click listener above opens the drawer from the start edge.
        drawerToggle.isDrawerIndicatorEnabled = false
        drawerToggle.setHomeAsUpIndicator(R.drawable.ic_menu)

        activity_main.addDrawerListener(drawerToggle)
        // syncState, run after the listener is registered, matches the indicator to the drawer's
        // current open or closed state.
        drawerToggle.syncState()

        val version_view = findViewById<TextView>(R.id.version_view)
        // The version label is a fixed string, not read from the package info.
        version_view.text = "v2.3.6"

        val bundle = intent.extras
        // Firebase notification
        if (bundle != null) {
            // getBoolean gives false when IS_TODAY_WORD is absent, and both strings must be
            // present before any navigation happens.
            val wordId = bundle.getString("WORD_ID")
            val wordType = bundle.getString("WORD_TYPE")
            val isTodayWord = bundle.getBoolean("IS_TODAY_WORD")
            if (wordId != null && wordType != null) {
                Log.d("IS_TODAY_WORD MainAct1", "" + isTodayWord)
                moveToTodayWord(wordId, wordType, isTodayWord)
            }
        }

        // auth is lateinit, so it must be set here before onStart reads it; onCreate always runs
        // before onStart.
        auth = FirebaseAuth.getInstance()
    }


    override fun onStart() {
        super.onStart()
        // Check auth on Activity start
        if (auth.currentUser?.uid == null) {
            // Runs only when no user is signed in, so a returning user keeps the existing uid; the
            // result is only logged.
            auth.signInAnonymously()
                .addOnCompleteListener(this) { task ->
                    if (task.isSuccessful) {
                        // Sign in success, update UI with the signed-in user's information
                        Log.d("MainActivity", "signInAnonymously:success")
                        Log.d("MainActivity", auth.currentUser.toString())
                    } else {
                        // If sign in fails, display a message to the user.
                        Log.d("MainActivity", "signInAnonymously:failure", task.getException())
                    }
                }
        }
    }

    private fun applyFontToMenuItem(item: MenuItem) {
        // The typeface is created from assets on every call, which is five times per onResume.
        val font = Typeface.createFromAsset(assets, "fonts/Noteworthy-Light.ttf")

        val mNewTitle = SpannableString(item.title)
        // The span covers the whole title, from 0 to its length.
        mNewTitle.setSpan(CustomTypefaceSpan("", font), 0, mNewTitle.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        item.title = mNewTitle
    }

    override fun onResume() {
        super.onResume()
        // Everything below runs on every resume, and logout also calls it directly, so it rebuilds
        // the drawer state from the stored preferences rather than assuming a previous state.
        val navigationView = findViewById<NavigationView>(R.id.nav_view)

        val menu = navigationView.menu

        val contact = menu.findItem(R.id.contact)
        val chat = menu.findItem(R.id.chat)
        val rateApp = menu.findItem(R.id.rateApp)
        val aboutUs = menu.findItem(R.id.aboutus)
        val logout = menu.findItem(R.id.logout)

        applyFontToMenuItem(contact)
        applyFontToMenuItem(chat)
        applyFontToMenuItem(rateApp)
        applyFontToMenuItem(aboutUs)
        applyFontToMenuItem(logout)

        // read the stored profile
        val mprefs1 = getSharedPreferences("GlobalPreference", Context.MODE_PRIVATE)
        // Both keys default to an empty string, which selects the logged-out branches below.
        val profileURL = mprefs1.getString("profileURL", "")
        val profileName = mprefs1.getString("profileName", "")
        // When a name is stored, the button shows it and a click copies the Firebase uid.
        // Otherwise the button offers login and the logout item is hidden.
        if (profileName !== "") {
            logout.isVisible = true
            loginButton.text = profileName
            loginButton.setOnClickListener {
                loginButtonActionUpdate()
            }
        } else {
            loginButton.text = "Нэвтрэх"
            logout.isVisible = false
            loginButton.setOnClickListener {
                loginButtonPressed()
            }
        }

        if (profileURL !== "") {
            try {
                // profileURL is treated as a directory that holds profile.jpg; use closes the
                // stream once the bitmap is decoded.
                val profileFile = File(profileURL, "profile.jpg")
                val profileBitmap = FileInputStream(profileFile).use { BitmapFactory.decodeStream(it) }
                profile_image.setImageBitmap(profileBitmap)
            }
            catch (e: FileNotFoundException) {
                // A missing file falls back to the blank placeholder instead of ending the screen
                // with an exception.
                profile_image.setImageResource(R.drawable.com_facebook_profile_picture_blank_square)
                e.printStackTrace()
            }
        } else {
            profile_image.setImageResource(R.drawable.com_facebook_profile_picture_blank_square)
        }

        // Ads are rechecked on each resume, so a coupon purchase or a logout takes effect the next
        // time this runs.
        addAdsView()
    }

    override fun onBackPressed() {
        val tempTime = System.currentTimeMillis()
        // Example: a press at 10000 ms after a hint at 8800 gives 1200, which is inside 0..2000,
        // so the app exits. A press at 11000 after a hint at 8000 gives 3000, so the hint shows
        // again and 11000 is stored.
        val intervalTime = tempTime - backPressedTime

        // A negative interval, such as after the clock moves backwards, falls outside the range
        // and counts as a first press.
        if (intervalTime in 0..FINISH_INTERVAL_TIME) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // finishAffinity closes this activity and every activity below it in the same
                // task.
                finishAffinity()
            } else {
                ActivityCompat.finishAffinity(this)
            }
            super.onBackPressed()
        } else {
            backPressedTime = tempTime
            OnuiiToast.makeOnuiiText(this, "Буцах товчийг дахин нэг дарвал апп-аас гарна.",
                    Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        when (id) {
            // Only the search action is handled here; every other item goes to the base class.
            R.id.action_search -> {
                startActivity(Intent(this, SearchWordActivity::class.java))
                return true
            } else -> return super.onOptionsItemSelected(item)
        }
    }

    @Throws(IOException::class, InterruptedException::class)
    fun contactFB(item: MenuItem) {
        val pm = getPackageManager()
        // The package must be installed before the connection is tested, and each failing check
        // shows its own toast.
        if (Helper.isPackageInstalled("com.facebook.orca", pm)) {
            if (isOnline()) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://m.me/examplepage/"))
                startActivity(intent)
            } else {
                OnuiiToast.makeOnuiiText(applicationContext,
                        "Интернэт холболтоо шалгана уу!",
                        Toast.LENGTH_SHORT).show()
            }
        } else {
            OnuiiToast.makeOnuiiText(applicationContext,
                    "Та утсандаа Facebook Messenger\nсуулгаад дахин оролдоно уу!",
                    Toast.LENGTH_SHORT).show()
        }
    }

    // Used when a profile exists: it copies the current Firebase uid to the clipboard and does
    // nothing when no user is signed in.
    fun loginButtonActionUpdate() {
        val firebaseAuth = FirebaseAuth.getInstance()
        if (firebaseAuth.currentUser != null) {
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("uid", firebaseAuth.currentUser!!.uid)
            clipboard.setPrimaryClip(clip)
        }

    }

    fun loginButtonPressed() {
        // Sign-up opens only when a network is available.
        if (isOnline()) {
            startActivity(Intent(this, SignupActivity::class.java))
        } else {
            OnuiiToast.makeOnuiiText(applicationContext,
                    "Интернэт холболтоо шалгана уу!",
                    Toast.LENGTH_SHORT).show()
        }
    }

    @Throws(IOException::class, InterruptedException::class)
    fun chatActivity(item: MenuItem) {
        if (isOnline()) {
            // Any failure to start the view intent is swallowed, with no message to the user.
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://discord.gg/example")))
            } catch (e: Exception) {
            }

        } else {
            OnuiiToast.makeOnuiiText(applicationContext,
                    "Интернэт холболтоо шалгана уу!",
                    Toast.LENGTH_SHORT).show()
        }
    }

    @Throws(IOException::class, InterruptedException::class)
    fun rateApp(item: MenuItem) {
        if (isOnline()) {
            val uri = Uri.parse("market://details?id=" + packageName)
            val goToMarket = Intent(Intent.ACTION_VIEW, uri)
            // To count with Play market backstack, After pressing back button,
            // to taken back to our application, we need to add following flags to intent.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
            try {
                // If no app handles the market scheme, the same listing opens as a web address
                // instead.
                startActivity(goToMarket)
            } catch (e: ActivityNotFoundException) {
                startActivity(Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)))
            }

        } else {
            OnuiiToast.makeOnuiiText(applicationContext,
                    "Интернэт холболтоо шалгана уу!",
                    Toast.LENGTH_SHORT).show()
        }
    }

    @Throws(IOException::class, InterruptedException::class)
    fun aboutUs(item: MenuItem) {
        val intent = Intent(this, AboutUsActivity::class.java)
        startActivity(intent)
    }

    @Throws(IOException::class, InterruptedException::class)
    fun logout(item: MenuItem) {
        // clear the stored profile and reset the coupon state
        val mprefs1 = getSharedPreferences("GlobalPreference", Context.MODE_PRIVATE)
        // commit writes before returning, so the keys are gone when the onResume call below
        // rereads them. Resetting couponPurchased to false makes addAdsView show ads again.
        val editor = mprefs1.edit()
        editor.remove("profileURL")
        editor.remove("profileName")
        editor.putBoolean("couponPurchased", false)
        editor.commit()

        val firebaseAuth = FirebaseAuth.getInstance()
        // Signing out leaves no current user, so the next onStart signs in anonymously again.
        firebaseAuth.signOut()

        // call onResume to refresh the drawer
        onResume()
    }

    fun isOnline(): Boolean {
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A network that is still connecting counts as online, and a null active network means
        // offline.
        if (cm.activeNetworkInfo != null && cm.activeNetworkInfo.isConnectedOrConnecting) {
            return true
        }
        return false
    }

    // Builds the same update dialog layout as showUpdateDialog, but with no fonts and no change
    // log text.
    fun openUpdateDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_update)

        // if button is clicked, close the custom dialog
        dialog.findViewById<Button>(R.id.btn_close).setOnClickListener(View.OnClickListener { dialog.dismiss() })
        // The store page opens and the dialog closes only when online; otherwise the dialog stays
        // open and a toast appears.
        dialog.findViewById<Button>(R.id.btn_update).setOnClickListener {
            if (isOnline()) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.obvavan.admin.misheeldicandroid"))
                startActivity(intent)
                dialog.dismiss()
            } else {
                OnuiiToast.makeOnuiiText(applicationContext,
                        "Интернэт холболтоо шалгана уу!",
                        Toast.LENGTH_SHORT).show()
            }
        }
        dialog.show()

    }

    @Throws(IOException::class, InterruptedException::class)
    fun goToFacebookPage(view: View) {
        if (isOnline()) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://m.me/examplepage/"))
            startActivity(intent)
        } else {
            OnuiiToast.makeOnuiiText(applicationContext,
                    "Интернэт холболтоо шалгана уу!",
                    Toast.LENGTH_SHORT).show()
        }
    }

    fun openDialog() {

        // Shows the demo layout without a title and attaches no button handlers, so closing it
        // relies on the dialog's own cancel behavior.
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_demo)

        dialog.show();

    }

    // Opens the detail screen for an item named by a notification. Types proverb and idiom are
    // looked up by id and open ProverbDetailActivity. Every other type is treated as a word and
    // also records a history entry. If the lookup finds nothing, no screen opens. The Realm
    // instance is closed at the end on every path, and only plain values are copied into the
    // intents, so they stay valid after closing.
    fun moveToTodayWord(id: String, type: String, isTodayWord: Boolean) {
        val context = this
        Realm.init(context)
        val config = RealmUtility.getDefaultConfig()
        val realm = Realm.getInstance(config)
        var word: Word?
        var history: WordHistory? = null
        var results: RealmResults<WordHistory>
        // Example: type "idiom" with id "12" skips this branch and queries Idiom where idiomId is
        // 12.
        if (type == "proverb") {
            val proverb = realm.where(Proverb::class.java).equalTo("proverbId", id).findFirst()

            if (proverb != null) {
                val goDictionary = Intent(context, ProverbDetailActivity::class.java)
                goDictionary.putExtra("DICTIONARY_ID", proverb.proverbid)
                goDictionary.putExtra("DICTIONARY_WORD", proverb.mainproverb)
                // ISPROVERB tells the shared detail screen which kind of entry it received, true
                // here and false in the idiom branch.
                goDictionary.putExtra("ISPROVERB", true)
                startActivity(goDictionary)
            }
        } else if (type == "idiom") {
            val idiom = realm.where(Idiom::class.java).equalTo("idiomId", id).findFirst()
            if (idiom != null) {
                val goDictionary = Intent(context, ProverbDetailActivity::class.java)
                goDictionary.putExtra("DICTIONARY_ID", idiom.idiomid)
                goDictionary.putExtra("DICTIONARY_WORD", idiom.mainidiom)
                goDictionary.putExtra("ISPROVERB", false)
                startActivity(goDictionary)
            }

        } else {
            // Looks for an existing history row for this word first, so opening it again updates
            // one row instead of adding another.
            val isHistory = true
            history = WordHistory()

            // Get or Create Object
            results = realm.where(WordHistory::class.java)
                    .equalTo("wordId", id)
                    .equalTo("isHistory", isHistory)
                    .findAll()

            // look up the word itself
            word = realm.where(Word::class.java ).equalTo("wordId", id).findFirst()

            if (word !== null) {
                // Every write below sits in one transaction, which Realm requires for creating or
                // changing managed objects.
                realm.beginTransaction()
                if (results.count() > 0) {
                    // An existing row only gets its date refreshed to now.
                    history = results.first()

                    if (history != null) {
                        history.date = Date()
                    }

                } else {
                    // A new row copies the word text, its first definition and its id, with
                    // isHistory set to true so the query above finds it next time; index is always
                    // "0" here.
                    history = realm.createObject(WordHistory::class.java)
                    history.word = word.word
                    history.definition = word.definitions.first()?.definition
                    history.date = Date()
                    history.isHistory = true
                    history.wordId = word.wordid
                    history.index = "0"
                }
                realm.commitTransaction()

                val goDictionary = Intent(context, DictionaryActivity::class.java)
                goDictionary.putExtra("DICTIONARY_ID", word.wordid)
                goDictionary.putExtra("DICTIONARY_WORD", word.word)
                goDictionary.putExtra("DICTIONARY_PRON", word.spelling)
                goDictionary.putExtra("DICTIONARY_TYPE", word.wordtype)
                goDictionary.putExtra("DICTIONARY_LEVEL", word.level)
                goDictionary.putExtra("MP3_URL", word.link)
                // The extra is added only when the flag is true, so the receiver sees it as absent
                // otherwise.
                if (isTodayWord == true) {
                    Log.d("IS_TODAY_WORD MainAct2", "TRUE")
                    goDictionary.putExtra("IS_TODAY_WORD", true)
                }
                startActivity(goDictionary)
            }

        }
        realm.close()
    }

    // add ads view
    private fun addAdsView() {
        // check shared preference regarding coupon purchased
        val mprefs1 = getSharedPreferences("GlobalPreference", Context.MODE_PRIVATE)
        // A purchased coupon hides the ad view completely; the default of false shows it and loads
        // a banner.
        val read_couponPurchased = mprefs1.getBoolean("couponPurchased", false)
        if (!read_couponPurchased) {
            adView.setVisibility(View.VISIBLE)
            val adRequest = AdRequest.Builder().build()  // create an adRequest
            adView.loadAd(adRequest)
            // The listener is an empty AdListener, so no ad event is acted on.
            adView.setAdListener(object : AdListener() {})
        } else {
            adView.visibility = View.GONE
        }
    }

    fun initializeFirebase() {
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()

        //set settings on remote config
        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .setDeveloperModeEnabled(false)
            .build()
        // These settings turn developer mode off, which fetchWelcome checks when choosing the
        // cache expiry.
        mFirebaseRemoteConfig?.setConfigSettings(configSettings)
        // fetch the remote config values
        fetchWelcome()
    }
    /**
     * Fetch Remote Config to update Grammar version, ...etc
     */
    private fun fetchWelcome() {
        // in which time wait new update message
        // if developer mode on, no cache: 0, otherwise, we need to cache: 12 hours
        var cacheExpiration: Long = 43200
        // With developer mode off, the check below leaves the expiry at 43200 seconds, which is
        // twelve hours, so fetch reuses cached values younger than that.
        mFirebaseRemoteConfig?.let { remoteConfig ->
            if (remoteConfig.info.configSettings.isDeveloperModeEnabled) {
                cacheExpiration = 0
            }

            // The callback is bound to this activity, and displayUpdateMessage runs whether or not
            // the fetch succeeded, reading whatever values are active.
            remoteConfig.fetch(cacheExpiration).addOnCompleteListener(this, OnCompleteListener {
                if (it.isSuccessful) {
                    //after fetching new message, we need to activate this fetch
                    mFirebaseRemoteConfig?.activateFetched()
                }
                //call display welcome message method
                displayUpdateMessage()
            })
        }
    }

    private fun displayUpdateMessage() {
        // get play store latest version
        var playStoreVersionCode = mFirebaseRemoteConfig?.getString("android_latest_version_code_new")

        // get grammar version
        val serverGrammarVersion = mFirebaseRemoteConfig?.getString("lesson_grammar_version")

        // get topic version
        val serverTopicVersion = mFirebaseRemoteConfig?.getString("lesson_topic_version")

        // get textbook version
        val serverTextbookVersion = mFirebaseRemoteConfig?.getString("lesson_new_textbook_version")

        // get current update message
        val updateLog = mFirebaseRemoteConfig?.getString("android_update_message") ?: ""

        // write to SharedPreference grammar version
        val mprefs1 = getSharedPreferences("GlobalPreference", Context.MODE_PRIVATE)
        // The three lesson version strings are stored under GlobalPreference with apply, which
        // writes to disk in the background.
        val editor = mprefs1.edit()

        editor.putString("serverGrammarVersion", serverGrammarVersion)
        editor.putString("serverTopicVersion", serverTopicVersion)
        editor.putString("serverTextbookVersion", serverTextbookVersion)
        editor.apply()

        Log.d("playStoreVersionCode", playStoreVersionCode)
        // 47 is the fixed number this build compares against the fetched store version code.
        Log.d("currentVersionCode", 47.toString())

        // compare play store version code with local version
        if (playStoreVersionCode != null) {
            try {
                // Example: a fetched " 48 " trims to 48, and 47 < 48 shows the dialog; "47" shows
                // nothing; a non-numeric value throws NumberFormatException, which is caught and
                // printed.
                val playStoreInt = playStoreVersionCode.trim().toInt()
                Log.d("playStoreInt", playStoreInt.toString())

                if (47 < playStoreInt) {
                    // call update dialog
                    showUpdateDialog(updateLog)
                }

            } catch (e: NumberFormatException) {
                println("NumberFormatException: " + e.message)
            }

        }
    }

    /**
     * call function if new version available in the play store
     */
    private fun showUpdateDialog(updateLog: String) {
        // Builds the update dialog with bold and light asset fonts and the fetched change log. The
        // update button opens the store listing and closes the dialog only when online; otherwise
        // it keeps the dialog open and shows a toast.
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_update)

        // set fonts
        val bold = Typeface.createFromAsset(assets, "fonts/Noteworthy-Bold.ttf")
        val light = Typeface.createFromAsset(assets, "fonts/Noteworthy-Light.ttf")
        // if button is clicked, close the custom dialog
        dialog.findViewById<Button>(R.id.btn_close).setOnClickListener(View.OnClickListener { dialog.dismiss() })
        dialog.findViewById<Button>(R.id.btn_close).setTypeface(bold)
        dialog.findViewById<Button>(R.id.btn_update).setTypeface(bold)
        dialog.findViewById<Button>(R.id.btn_update).setOnClickListener {
            if (isOnline()) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.obvavan.admin.misheeldicandroid"))
                startActivity(intent)
                dialog.dismiss()
            } else {
                OnuiiToast.makeOnuiiText(applicationContext,
                    "Интернэт холболтоо шалгана уу!",
                    Toast.LENGTH_SHORT).show()
            }
        }


        // set fonts for all textview inside of the dialog
        val textUpdateLog = dialog.findViewById<TextView>(R.id.text_update_log)
        val textUpdate = dialog.findViewById<TextView>(R.id.text_update)
        val textTitleUpdate = dialog.findViewById<TextView>(R.id.update_title)
        // The change log is an empty string when the remote value was null, because of the ?:
        // default used when it was read.
        textUpdateLog.text = updateLog
        textTitleUpdate.setTypeface(bold)
        textUpdate.setTypeface(light)
        textUpdateLog.setTypeface(bold)
        dialog.show()
    }

    // Firebase Auth handle, assigned in onCreate and then used by onStart for the anonymous
    // sign-in check.
    private lateinit var auth: FirebaseAuth
}
