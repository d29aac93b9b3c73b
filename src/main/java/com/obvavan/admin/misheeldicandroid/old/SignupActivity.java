/*
 * Signs the user in with Facebook, carries that login over to Firebase Auth, keeps the profile
 * name and picture on the device, and records the login in the Firebase Realtime Database. The
 * Facebook login result comes back through onActivityResult into callbackManager, whose success
 * callback passes the access token to handleFacebookAccessToken. That method signs in to Firebase
 * and picks a photo URL and name from the user's provider data. A worker thread downloads and
 * saves the picture; back on the main thread, the path and name go to the "GlobalPreference"
 * preferences and checkPurchaseHistory runs. checkPurchaseHistory sets couponPurchased when the
 * uid is under "user-info" and otherwise calls addLoginHistory to create or update the uid's entry
 * under "login-info"; the activity finishes in both cases.
 */
package com.obvavan.admin.misheeldicandroid.old;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.firebase.client.Firebase;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.obvavan.admin.misheeldicandroid.R;
import com.obvavan.admin.misheeldicandroid.newSource.widget.OnuiiToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SignupActivity extends AppCompatActivity {

    private static final String TAG = "SignupActivity";
    private EditText signupInputEmail;
    private TextInputLayout signupInputLayoutEmail;
    private EditText signupInputPassword;
    private TextInputLayout signupInputLayoutPassword;
    private ProgressBar progressBar;
    /**
     * Every callback reads getCurrentUser from this and uses the result without a null check, so
     * those reads rely on the Firebase sign-in having succeeded first.
     */
    private FirebaseAuth auth;
    private LoginButton btnSignUp;
    /**
     * Has to be the same manager registered with LoginManager below and fed in onActivityResult;
     * any other instance would never deliver the login result.
     */
    CallbackManager callbackManager;
    private Firebase myFirebaseRef;
    /**
     * Root reference of the default Realtime Database; the "user-info" and "login-info" nodes are
     * read and written beneath it.
     */
    private DatabaseReference mDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Allows network and disk work on the main thread, which Android otherwise stops with an
        // exception. The profile picture download in handleFacebookAccessToken runs on its own
        // thread.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        setContentView(R.layout.activity_signup);
        Toolbar toolbar = findViewById(R.id.signupToolbar);
        toolbar.setNavigationIcon(R.mipmap.previous);
        setSupportActionBar(toolbar);

        TextView toolbarTitle = findViewById(R.id.signupToolbarTitle);
        toolbarTitle.setTypeface(Typeface.createFromAsset(getAssets(),
                "fonts/Noteworthy-Bold.ttf"));

        auth = FirebaseAuth.getInstance();
        mDatabase = FirebaseDatabase.getInstance().getReference();

        Firebase.setAndroidContext(this);

        // The Facebook SDK is initialised before the callback manager is created and LoginManager
        // is used, as those calls need it.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        // Registered on the shared LoginManager, which reports the result of the login started
        // from btn_signup.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.d("facebook", "Success");
                        handleFacebookAccessToken(loginResult.getAccessToken());
                    }

                    @Override
                    public void onCancel() {
                        // A cancelled login hides the progress bar that onFacebookLogInClicked
                        // showed.
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        // Appending "" turns a null exception message into the text "null", so the
                        // toast always gets a string.
                        OnuiiToast.makeOnuiiText(getApplicationContext(),
                                exception.getMessage()+"", Toast.LENGTH_LONG).show();
                        progressBar.setVisibility(View.GONE);
                    }
                });

        myFirebaseRef = new Firebase("https://sample-project.example/");
        // progressBar is assigned after the callbacks are registered, which works because they can
        // only run after the user starts a login.
        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        btnSignUp = findViewById(R.id.btn_signup);
        // Asks for the public profile and email at login; the name, photo and email later read
        // from provider data come from what Facebook returns for these.
        btnSignUp.setReadPermissions(Arrays.asList("public_profile", "email"));
    }

    @Override
    public boolean onSupportNavigateUp(){
        finish();
        return true;
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_nobutton, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without this forwarding none of the FacebookCallback methods above would ever be called.
        super.onActivityResult(requestCode, resultCode, data);

        // Pass the activity result back to the Facebook SDK
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only changes the progress bar: it shows when there is no current, unexpired Facebook token,
     * and the login callbacks later hide it; with a valid token nothing happens here.
     */
    public void onFacebookLogInClicked(View view){
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
        if(!isLoggedIn) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void handleFacebookAccessToken(AccessToken token) {
        Log.d(TAG, "handleFacebookAccessToken:" + token);

        // The Facebook token is exchanged for a Firebase credential, so the Firebase user is tied
        // to the Facebook account.
        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        auth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        // Declared final because the worker thread and the main-thread Runnable
                        // below read them.
                        final String profilePictureURL;
                        final String fbName;
                        progressBar.setVisibility(View.GONE);
                        // A failed sign-in can leave an earlier user signed in, so the profile is
                        // read only after this sign-in succeeded
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "signInWithCredential", task.getException());
                            return;
                        }
                        // With more than one provider entry, entry 1's photo and name are used;
                        // otherwise the user's own photo and name are used, and if either is null,
                        // entry 0's. In each case "?height=300" is appended to the photo URL, so
                        // ".../picture" becomes ".../picture?height=300".
                        if(auth.getCurrentUser().getProviderData().size() > 1){
                            profilePictureURL = auth.getCurrentUser().getProviderData().get(1)
                                    .getPhotoUrl().toString() + "?height=300";
                            fbName = auth.getCurrentUser().getProviderData().get(1)
                                    .getDisplayName().toString();
                        }else{
                            if(auth.getCurrentUser().getPhotoUrl() != null &&
                                    auth.getCurrentUser().getDisplayName() != null) {
                                profilePictureURL = auth.getCurrentUser().getPhotoUrl().toString() + "?height=300";
                                fbName = auth.getCurrentUser().getDisplayName().toString();
                            }else{
                                profilePictureURL = auth.getCurrentUser().getProviderData().get(0)
                                        .getPhotoUrl().toString() + "?height=300";
                                fbName = auth.getCurrentUser().getProviderData().get(0)
                                        .getDisplayName().toString();
                            }
                        }
                        // The download runs off the main thread, and the rest goes back to it.
                        // It yields null on an IOException, or when the data can't be decoded as
                        // an image.
                        new Thread() {
                            @Override
                            public void run() {
                                Bitmap profilePictureBitmap  = getBitmapFromURL(profilePictureURL);
                                final String path = saveToInternalStorage(profilePictureBitmap);
                                // The preference write and checkPurchaseHistory touch the UI and
                                // the activity, so they go back to the main thread after the
                                // download.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        SharedPreferences sharedPreferences =
                                                getSharedPreferences("GlobalPreference", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = sharedPreferences.edit();
                                        // Stores the imageDir directory path that
                                        // saveToInternalStorage returns, not the file itself, or
                                        // null when saving failed; the file inside it is
                                        // profile.jpg.
                                        editor.putString("profileURL", path);
                                        editor.putString("profileName", fbName);
                                        // commit writes synchronously, so the path and name are
                                        // stored before checkPurchaseHistory starts.
                                        editor.commit();
                                        Log.d("profileURL", String.valueOf(path));
                                        Log.d("uid", auth.getCurrentUser().getUid());
                                        checkPurchaseHistory();
                                    }
                                });
                            }
                        }.start();
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void checkPurchaseHistory(){
        progressBar.setVisibility(View.VISIBLE);
        // Reads the whole "user-info" node once; whether the current uid is a child of it decides
        // which branch runs.
        mDatabase.child("user-info").addListenerForSingleValueEvent(
                new ValueEventListener(){
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // A uid listed under "user-info" sets couponPurchased to true and shows
                        // the activation toast; any other uid gets a login record and the plain
                        // sign-in toast.
                        if(dataSnapshot.hasChild(auth.getCurrentUser().getUid())){
                            SharedPreferences sharedPreferences =
                                    getSharedPreferences("GlobalPreference", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putBoolean("couponPurchased", true);
                            editor.commit();
                            OnuiiToast.makeOnuiiText(getApplicationContext(),
                                    "Таны толь амжилттай идэвхжлээ!",
                                    Toast.LENGTH_SHORT).show();
                            progressBar.setVisibility(View.GONE);
                            finish();
                        }else{
                            // addLoginHistory only starts an asynchronous read, so the finish()
                            // below doesn't wait for its writes.
                            addLoginHistory();
                            OnuiiToast.makeOnuiiText(getApplicationContext(),
                                    "Та амжилттай нэвтэрлээ!",
                                    Toast.LENGTH_SHORT).show();
                            progressBar.setVisibility(View.GONE);
                            finish();
                        }
                    }
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                }
        );
    }

    public void addLoginHistory(){
        mDatabase.child("login-info").addListenerForSingleValueEvent(
                new ValueEventListener(){
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Today's date in the device's time zone, in the year-month-day pattern,
                        // used for loginDate and, for new entries, signupDate.
                        String todayDateString = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                        // "unknown" stays when provider entry 1 is absent, or for the id or email
                        // when that field is null.
                        String fbName = "unknown";
                        String fbID = "unknown";
                        String email = "unknown";
                        if(auth.getCurrentUser().getProviderData().size() > 1){
                            fbName = auth.getCurrentUser().getProviderData().get(1)
                                    .getDisplayName().toString();
                            if(auth.getCurrentUser().getProviderData().get(1).getUid() != null)
                                fbID = auth.getCurrentUser().getProviderData().get(1).getUid();
                            if(auth.getCurrentUser().getProviderData().get(1).getEmail() != null)
                                email = auth.getCurrentUser().getProviderData().get(1)
                                        .getEmail().toString();
                        }

                        // For a uid already present, updateChildren replaces only these four
                        // fields and keeps signupDate and didPurchase. A new uid gets six separate
                        // writes that also set signupDate to today and didPurchase to false.
                        if(dataSnapshot.hasChild(auth.getCurrentUser().getUid())){
                            Map<String, Object> updateData = new HashMap<String, Object>();
                            updateData.put("fbName", fbName);
                            updateData.put("fbID", fbID);
                            updateData.put("email", email);
                            updateData.put("loginDate", todayDateString);
                            mDatabase.child("login-info").child(auth.getCurrentUser().getUid()).updateChildren(updateData);
                        }else{
                            mDatabase.child("login-info").child(auth.getCurrentUser().getUid())
                                    .child("fbName").setValue(fbName);
                            mDatabase.child("login-info").child(auth.getCurrentUser().getUid())
                                    .child("fbID").setValue(fbID);
                            mDatabase.child("login-info").child(auth.getCurrentUser().getUid())
                                    .child("email").setValue(email);
                            mDatabase.child("login-info").child(auth.getCurrentUser().getUid())
                                    .child("signupDate").setValue(todayDateString);
                            mDatabase.child("login-info").child(auth.getCurrentUser().getUid())
                                    .child("loginDate").setValue(todayDateString);
                            mDatabase.child("login-info").child(auth.getCurrentUser().getUid())
                                    .child("didPurchase").setValue(false);
                        }
                    }
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                }
        );
    }
    /**
     * Always overwrites profile.jpg in the private "imageDir" directory. The data is PNG-encoded,
     * and the quality argument 100 has no effect for PNG. Returns null when the picture (null
     * after a failed download) could not be written.
     */
    private String saveToInternalStorage(Bitmap bitmapImage){
        // getDir creates the directory when it is missing, so the file can be opened right away.
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        // path to /data/data/yourapp/app_imageDir
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        File mypath=new File(directory,"profile.jpg");

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);

            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The directory path is returned, not the file path; the caller keeps it in preferences.
        return directory.getAbsolutePath();
    }

    /**
     * Opens a connection to the URL and decodes the response body as a bitmap on the calling
     * thread, which is why the caller runs it on its own thread. A malformed URL is also an
     * IOException here, so it gives null as well.
     */
    public static Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            // Log exception
            e.printStackTrace();
            return null;
        }
    }

}
