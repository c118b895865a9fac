/*
 * Runs the login screen. On the first creation in a process with a network connection, it fills
 * country, default coordinates, currency and possibly the language from the default settings into
 * shared preferences; then it builds the language and manager spinners and pre-fills the last
 * login. Pressing login either runs LoginTask (version check, server authentication, saving the
 * user, optionally a sync dialog) or, offline, checks the credentials against the local database,
 * and both paths end in openMainActivity. The static instance, the preferences and the manager
 * passed to setManager are the shared state, and the preference-backed loginOrSendRequest flag
 * decides whether Login_A_Activity is launched before any login.
 */
package com.belvira.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.belvira.AraqichSession;
import com.belvira.Connectivity;
import com.belvira.GCM.GCMSeassion;
import com.belvira.GCM.LocationFunctions;
import com.belvira.R;
import com.belvira.SPKEYS;
import com.belvira.adapters.ManagerAdapter;
import com.belvira.dao.Manager;
import com.belvira.db.DBManager;
import com.belvira.sync.DBUpdaterV2;
import com.belvira.sync.SynchronizingManager;
import com.belvira.sync.URLFields;
import com.belvira.sync.URLManager;
import com.belvira.sync.URLSettingsDefault;
import com.belvira.temp.Login_A_Activity;
import com.evrono.NoExceptionJsonObject;
import com.evrono.SharedPreferencesHelper;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends UpdateCheckerActivity {

    public static final boolean isDebugMode = false;
    private EditText loginEditText;
    private EditText passwordEditText;
    private Button button_login;
    private Spinner spinner, spinner_Manager;
    private TextView company_textView;
    private TextView copy_right;
    private TextView text_version;
    private ProgressBar prog_bar;
    private TextView TextView_DeviceID;
    /**
     * Set in onCreate and read by getInstance, getRes and openMainActivity, so it always refers to
     * the most recently created login screen.
     */
    private static LoginActivity instance = null;
    /**
     * Seeded from the isFirstTime preference, which defaults to true and is written false only by
     * openMainActivity; while true, revalidateLanguage launches Login_A_Activity, and
     * onActivityResult clears it.
     */
    private boolean loginOrSendRequest = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE); // hide title bar
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Seeding runs only when no earlier login screen set instance in this process and the
        // device is online, and only when no country code has been stored yet.
        if (instance == null && Connectivity.isConnected()) {
            try {
                String selectedCountryCode = SharedPreferencesHelper.getStringData(SPKEYS.selectedCountryCode, "");
                if (selectedCountryCode == null || selectedCountryCode.isEmpty()) {


                    JSONObject jsonObject = URLSettingsDefault.getInstance().getDefaultSettings();
                    if (jsonObject != null) {
                        NoExceptionJsonObject noExceptionJsonObject = new NoExceptionJsonObject(jsonObject);
                        if (noExceptionJsonObject != null) {
                            SharedPreferencesHelper.putStringData(SPKEYS.selectedCountryCode, noExceptionJsonObject.getString("code"));
                            SharedPreferencesHelper.putStringData(SPKEYS.defaultLat, noExceptionJsonObject.getString("lat"));
                            SharedPreferencesHelper.putStringData(SPKEYS.defaultLan, noExceptionJsonObject.getString("lan"));
                            SharedPreferencesHelper.putStringData(SPKEYS.currency, noExceptionJsonObject.getString("currency"));

                            // -1 means no language has been chosen yet; the server code maps to
                            // the language spinner positions, e.g. "RU" matches case-insensitively
                            // and gives 2, "hy" gives 0, and anything else, including "en", gives
                            // 1.
                            int langID = SharedPreferencesHelper.getIntData(SPKEYS.current_language, -1);
                            if (langID == -1) {
                                String lang = noExceptionJsonObject.getString("lang");
                                if (lang.equalsIgnoreCase("hy")) {
                                    langID = 0;
                                } else if (lang.equalsIgnoreCase("ru")) {
                                    langID = 2;
                                } else {
                                    langID = 1;
                                }
                                SharedPreferencesHelper.putIntData(SPKEYS.current_language, langID);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure while fetching or storing defaults is only printed, and the screen
                // is still built from whatever preferences exist.
                e.printStackTrace();
            }

        }
        // Assigned after the seeding check, so that check sees only an instance left by an earlier
        // creation.
        instance = this;
        loginOrSendRequest = SharedPreferencesHelper.getBooleanData(SPKEYS.isFirstTime, true);
        passwordEditText = (EditText) findViewById(R.id.password_editText);
        loginEditText = (EditText) findViewById(R.id.manager_name_textView);
        button_login = (Button) findViewById(R.id.button_login);
        copy_right = (TextView) findViewById(R.id.copy_right);
        spinner_Manager = (Spinner) findViewById(R.id.spinner_Manager);
        spinner = (Spinner) findViewById(R.id.spinner_language);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                // Positions follow the order of R.array.array_language: 0 hy, 1 en, 2 ru, 3 ar,
                // and the same number is stored as the language id.
                if (position == 0) {
                    setLocale("hy");
                } else if (position == 1) {
                    setLocale("en");
                } else if (position == 2) {
                    setLocale("ru");
                } else if (position == 3) {
                    setLocale("ar");
                }
                // Stores the position itself, so choosing Arabic saves 3, a value the server
                // seeding above never produces.
                SharedPreferencesHelper.putIntData(SPKEYS.current_language, spinner.getSelectedItemPosition());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spinner_Manager.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                // Selecting a manager only copies its login into the login field; the password
                // still has to be typed.
                if (position > -1) {
                    Manager man = (Manager) spinner_Manager.getAdapter().getItem(position);
                    if (man != null)
                        loginEditText.setText("" + man.getLogin());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Adapters are attached before setSelection below, so the stored language position refers
        // to loaded items; a missing preference falls back to 1 (English), and a failing selection
        // is ignored.
        setCenterSpinnerLanguage();
        setCenterSpinnerManager();
        try {
            int current_language = SharedPreferencesHelper.getIntData(SPKEYS.current_language, 1);
            spinner.setSelection(current_language);
        } catch (Exception e) {
        }
        // These views must be found before setVersion and set_ProgressBarVisibility run, since
        // both write to them.
        text_version = (TextView) findViewById(R.id.text_version);
        TextView_DeviceID = (TextView) findViewById(R.id.TextView_DeviceID);
        company_textView = (TextView) findViewById(R.id.company_textView);
        prog_bar = (ProgressBar) findViewById(R.id.loading_progress_bar);
        setVersion();
        setManagerName();
        set_ProgressBarVisibility(false);
        LocationFunctions.getInstance().initilaze();
    }

    @Override
    public void revalidateLanguage() {
        loginEditText.setHint(R.string.title_manager);
        passwordEditText.setHint(R.string.hint_password);
        copy_right.setText(R.string.copy_right);
        button_login.setText(R.string.label_login);
        ((Button) findViewById(R.id.button_choose_manager)).setText(R.string.l_choose_manager);
        setVersion();
        if (loginOrSendRequest) {
            Intent intent = new Intent(this, Login_A_Activity.class);
            startActivityForResult(intent, 1);
        }
    }


    private void setCenterSpinnerLanguage() {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.array_language,
                R.layout.spinner_center_item_selected);

        adapter.setDropDownViewResource(R.layout.spinner_center_item);
        spinner.setAdapter(adapter);
    }

    /**
     * Fills the manager spinner from users stored in preferences; if that JSON cannot be parsed
     * the error is printed and the spinner keeps no adapter.
     */
    private void setCenterSpinnerManager() {
        try {
            ManagerAdapter adp = new ManagerAdapter(this);
            adp.setListData(DBManager.fillUserListFromSP());
            spinner_Manager.setAdapter(adp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the stored company name and pre-fills the last successful login, which
     * openMainActivity stores; an empty login leaves the field blank.
     */
    private void setManagerName() {
        String companyName = SharedPreferencesHelper.getStringData(SPKEYS.companyName, "");
        company_textView.setText(companyName);

        String current_manager_login = SharedPreferencesHelper.getStringData(SPKEYS.current_manager_login, "");
        if (current_manager_login == null) current_manager_login = "";
        p("current_manager_login = " + current_manager_login);
        loginEditText.setText(current_manager_login);
    }

    public static LoginActivity getInstance() {
        return instance;
    }

    /**
     * Posting to the progress bar's queue lets LoginTask's background thread and dialog callbacks
     * change its visibility on the UI thread; INVISIBLE keeps the bar's space in the layout.
     */
    private void set_ProgressBarVisibility(final boolean show) {
        prog_bar.post(new Runnable() {
            public void run() {
                if (show)
                    prog_bar.setVisibility(View.VISIBLE);
                else
                    prog_bar.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Shows the installed versionName and the synchronizing manager's device id; a missing package
     * entry is only printed and leaves both labels unchanged.
     */
    private void setVersion() {
        try {
            PackageManager manager = this.getPackageManager();
            if (manager != null) {
                PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
                if (info != null) {
                    String version = getString(R.string.version);
                    String deviceID = getString(R.string.deviceID);
                    TextView_DeviceID.setText(deviceID + " " + SynchronizingManager.getInstance().getDeviceID());
                    text_version.setText(version + " " + info.versionName);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void clickSelectmanager(View v) {
        spinner_Manager.performClick();
    }

    /**
     * The progress bar is shown first and hidden again on each validation failure; an empty login
     * is reported before an empty password.
     */
    public void clickLogin(View v) {
        set_ProgressBarVisibility(true);
        if (loginEditText.getText() != null && !loginEditText.getText().toString().isEmpty()) {
            if (passwordEditText.getText() != null && !passwordEditText.getText().toString().isEmpty()) {
                String password = passwordEditText.getText().toString();
                String login = loginEditText.getText().toString();
                try {
                    // Online, the whole check moves to LoginTask; offline, the credentials are
                    // checked against the local database that LoginTask fills through
                    // DBManager.saveUser, so a manager who never logged in online is rejected.
                    if (Connectivity.isConnected()) {
                        new LoginTask().execute();
                    } else {
                        Manager man = DBManager.checkUserLogin(login, password);
                        setManager(man);
                        if (man != null) {
                            connectToDB(man.getSystemID());
                            openMainActivity();
                        } else {
                            showErrorDialog(getResources().getString(R.string.toast_incorrect_password) + " \n " + getResources().getString(R.string.there_is_no_User_data_first_time_login));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showErrorDialog("Exeption " + e.getMessage());
                }

            } else {
                set_ProgressBarVisibility(false);
                showErrorDialog(R.string.field_isEmpty_password);
            }
        } else {
            set_ProgressBarVisibility(false);
            showErrorDialog(R.string.field_isEmpty_login);
        }
    }

    /**
     * Runs the version check, authentication, saving and sync decision in doInBackground;
     * doInBackground returns null on every path, so onPostExecute always hides the progress bar.
     */
    private class LoginTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            if (Connectivity.isConnected()) {
                try {
                    PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
                    String ver = URLManager.getInstance().getServerVersionAPK();
                    // Compares by prefix: installed "2.3.1" with server "2.3" passes, while server
                    // "2.4" shows the update dialog and ends the task without logging in.
                    if (!info.versionName.startsWith(ver)) {
                        LoginActivity.this.showInfoDialog(getResources().getString(R.string.Found_Update_Reqire) + " Version " + ver, new showSaveMassegeListener() {
                            @Override
                            public void onClickedOk() {
                                LoginActivity.this.set_ProgressBarVisibility(true);
                                // The update download runs on its own thread so the dialog
                                // callback returns at once.
                                new Thread(new Runnable() {
                                    public void run() {
                                        updateAPK();
                                    }
                                }).start();
                            }

                            @Override
                            public void onClickedCancel() {
                                set_ProgressBarVisibility(false);
                            }
                        });
                        return null;
                    }
                } catch (Exception e) {
                    // A failed version check is reported but does not stop the login attempt
                    // below.
                    set_ProgressBarVisibility(false);
                    e.printStackTrace();
                    showErrorDialog("Exeption : " + e.getMessage());
                }
                String password = passwordEditText.getText().toString();
                String login = loginEditText.getText().toString();
                try {
                    JSONObject json = URLManager.getInstance().getUserFromServer(login, password);
                    if (json != null) {
                        boolean actionStatus = json.getBoolean(URLFields.KEY_status);
                        // A false status only hides the progress bar; no message is shown here.
                        if (!actionStatus) {
                            set_ProgressBarVisibility(false);
                        } else {
                            String companyName = json.getString("companyName");
                            if (companyName != null && !companyName.isEmpty()) {
                                SharedPreferencesHelper.putStringData(SPKEYS.companyName, companyName);
                            }
                            Log.d("Aloooooooo", json.toString());

                            // These getBoolean calls throw when a key is missing, which lands in
                            // the catch below and hides the progress bar without opening the main
                            // screen.
                            SharedPreferencesHelper.putBooleanData(SPKEYS.changeProductPrice, json.getBoolean("changeProductPrice"));
                            SharedPreferencesHelper.putBooleanData(SPKEYS.customerCreate, json.getBoolean("customerCreate"));

                            Manager man = Manager.getFromJSON(json);
                            man.setLogin(login);
                            man.setPassword(password);

                            // Checked before connectToDB and saveUser so that it reflects whether
                            // this manager's database file existed before this login.
                            boolean isFirstTime = isFirstTime(man.getSystemID());
                            boolean toUpdate = false;
                            connectToDB(man.getSystemID());
                            DBManager.saveUser(man);
                            // KEY_ToUpdate is read only for returning users; a first login always
                            // goes through the sync dialog.
                            if (!isFirstTime) {
                                toUpdate = json.getBoolean(URLFields.KEY_ToUpdate);
                            }
                            setManager(man);
                            // Returning users whose data needs no update go straight to the main
                            // screen; first logins and users flagged for update open it only after
                            // the sync reports success.
                            if (!isFirstTime && !toUpdate) {
                                openMainActivity();
                            } else {

                                final FragmentSyncProgress syncFragment = new FragmentSyncProgress(false, true, false,
                                        true, new DBUpdaterV2.OnUpdateCompletedCallback() {
                                    public void onSuccess() {
                                        openMainActivity();
                                    }

                                    public void onError(String error) {
                                        // On sync failure the user stays on the login screen with
                                        // the progress bar hidden.
                                        set_ProgressBarVisibility(false);
                                    }
                                }, isFirstTime, true);
                                // Shown from the UI thread: this task runs in the background.
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        FragmentManager fm = getSupportFragmentManager();
                                        syncFragment.show(fm, fm.getClass().getSimpleName());
                                    }
                                });

                            }

                        }
                    }
                } catch (Exception e) {
                    set_ProgressBarVisibility(false);
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result == null) {
                set_ProgressBarVisibility(false);
            }
        }

    }

    /**
     * Each manager has its own database, selected by the system id passed in.
     */
    public void connectToDB(String name) {
        DBManager.initialize(getApplicationContext(), name);
    }

    /**
     * Listing the files only feeds the log; the returned folder is where isFirstTime looks.
     */
    public File getDbFolder() {
        // The folder the database helper keeps "<systemID>.db" in: <app data dir>/databases.
        File dbFolder = new File(getApplicationInfo().dataDir, "databases");
        DBManager.p("ff = " + dbFolder.getPath() + " Exist = " + dbFolder.exists());
        if (dbFolder.exists()) {
            File[] files = dbFolder.listFiles();
            for (File file : files) {
                DBManager.p("currentDBPathcurrentDBPath = " + file.getName());
            }
        }
        return dbFolder;
    }

    /**
     * For system id "17" this checks databases/17.db and returns true when that file does not
     * exist.
     */
    public boolean isFirstTime(String name) {
        File dbFile = new File(getDbFolder(), name + ".db");
        DBManager.p("currentDBPath = " + dbFile.getPath() + " " + dbFile.exists());
        return !dbFile.exists();
    }

    /**
     * Also writes isFirstTime false, so later creations of this screen no longer launch
     * Login_A_Activity, starts the session timer that onResume pauses, and stores the login that
     * setManagerName pre-fills; getManager must be set before this call, as both login paths do.
     */
    private void openMainActivity() {
        if (getManager() != null)
            makeLog("Log In Success " + getManager().getName());
        GCMSeassion gcm = new GCMSeassion(getApplicationContext());
        SharedPreferencesHelper.putBooleanData(SPKEYS.isFirstTime, false);
        AraqichSession.getInstance().timerStart();
        SharedPreferencesHelper.putStringData(SPKEYS.current_manager_login, getManager().getLogin());
        Intent intent = new Intent(getInstance(), MainActivity.class);
        intent.putExtra("Manager_Object", getManager());
        startActivity(intent);
    }

    @Override
    public String getMyTitle() {
        return "Login Screen";
    }

    @Override
    protected void onResume() {
        AraqichSession.getInstance().timerPause();
        setManagerName();
        // Focus goes to the password when a login is already pre-filled, otherwise to the login
        // field.
        if (loginEditText.getText().toString().isEmpty()) {
            loginEditText.requestFocus();
        } else {
            passwordEditText.requestFocus();
        }
        passwordEditText.setText("");
        setManager(null);
        if (DBManager.getInstance() != null)
            DBManager.getInstance().closeConnections();
        set_ProgressBarVisibility(false);
        super.onResume();
    }

    /**
     * Reads resources through the static instance, so it needs a login screen to have been created
     * in this process.
     */
    public static Resources getRes() {
        return getInstance().getResources();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelling Login_A_Activity closes the login screen; any result clears the flag so that
        // activity is not opened again, and the request code is not checked.
        if (resultCode == Activity.RESULT_CANCELED) {
            finish();
        }
        loginOrSendRequest = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the menu key keeps the menu from opening on the login screen.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
