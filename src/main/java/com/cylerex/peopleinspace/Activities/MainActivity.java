package com.cylerex.peopleinspace.Activities;

import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.adapter.PersonAdapter;
import app.network.ConnectivityReceiver;
import app.network.NetworkUtils;

import com.cylerex.peopleinspace.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the people list from the network when online, falling back to the last saved JSON
 * otherwise.
 */
public class MainActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityListener{

    private List<String> people;

    //receiver for checking system's connectivity status
    private ConnectivityReceiver connectivityReceiver;

    private String readStream(InputStream is){
        // The \A delimiter matches only at input start, so a single next() returns the whole
        // stream; an empty stream gives "".
        Scanner scanner = new Scanner(is).useDelimiter("\\A");
        return scanner.hasNext() ? scanner.next() : "";
    }

    private boolean showPeople(String json){

        ListView listView = findViewById(R.id.people_list);
        boolean parsed = this.parsePeople(json);
        PersonAdapter personAdapter = new PersonAdapter(this, this.people);
        listView.setAdapter(personAdapter);
        return parsed;
    }

    private String fetchJson(String source) throws IOException {

        InputStream is = null;

        try{
            URL url = new URL(source);
            HttpURLConnection  conn = (HttpURLConnection)url.openConnection();
            // A read stalled for 10 s or a connect taking 15 s throws and ends as a null result in
            // the task.
            conn.setReadTimeout(10000 /*milliseconds*/);
            conn.setConnectTimeout(15000 /*milliseconds*/);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);

            // Starts the query
            conn.connect();

            is = conn.getInputStream();

            return this.readStream(is);

        } finally {

            // Only the stream is closed; if getInputStream throws, is stays null and the exception
            // passes on.
            if (is != null) {
                is.close();
            }

        }

    }

    private boolean parsePeople(String json) {
        // A fresh list each call, so a parse error still leaves an empty list rather than stale or
        // null names.
        this.people = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(json);

            JSONArray peopleArray = jsonObject.getJSONArray("people");

            for (int i = 0; i < peopleArray.length(); i++){
                JSONObject personObject = peopleArray.getJSONObject(i);
                // Names found before a malformed entry are kept; the catch stops at the first bad
                // one.
                this.people.add(personObject.getString("name"));
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.no_connection, Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    private void loadSavedPeople() {
        SharedPreferences preferences = getSharedPreferences("com.cylerex.peopleinspace.preferences", MODE_PRIVATE);
        String savedPeople = preferences.getString(getString(R.string.key_prefs_people), null);

        // Null means nothing was saved yet; the no connection message is shown and the list is
        // left untouched.
        if (savedPeople == null) {
            Toast.makeText(this, getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
        } else {
            this.showPeople(savedPeople);
        }
    }


    //implementation of ConnectivityReceiver's abstract methods
    @Override
    public void onConnected() {
        //called when bloody device gets connection to the internet

        //start background task to use it for fetching and updating users
        PeopleFetchTask peopleFetchTask = new PeopleFetchTask();
        // A connectivity broadcast fires a fetch too, so on resume while online two fetches may
        // run and both update the list.
        peopleFetchTask.execute("http://api.open-notify.org/astros.json");

    }

    @Override
    public void onDisconnected() {

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        //registering connectivity channel - for change context of device's connection to the internet context

        //registering receiver for receiving changes of connection status
        connectivityReceiver = new ConnectivityReceiver();
        // Added before registering so the first broadcast already reaches this activity.
        connectivityReceiver.addListener(this);
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));



        //if the orientation of an device is landscape, we going to hide the button layout
        Resources res = getResources();
        boolean isLandscape = res.getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;


        if (isLandscape){
            View layoutButtons = findViewById(R.id.relative_layout_bottom);
            layoutButtons.setVisibility(View.GONE);
        } else {
            View layoutButtons = findViewById(R.id.relative_layout_bottom);
            layoutButtons.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onDestroy() {
        // Unregistered here to match the registration in onCreate.
        unregisterReceiver(connectivityReceiver);
        connectivityReceiver.removeListener(this);
        super.onDestroy();
    }

    private class PeopleFetchTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // params comes from the execute() call: params[0] is the host's url.

            try {
                // Any IOException becomes null, which onPostExecute treats as nothing to show or
                // save.
                return fetchJson(params[0]);
            } catch (IOException e) {
                return null;
            }
        }
        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String jsonString) {
            // The list is replaced only on a successful download, so a failed fetch keeps what is on
            // screen; it is saved only when it parses whole, so a bad body keeps the last good list.
            if (jsonString != null && showPeople(jsonString)) {

                NetworkUtils.savePeople(getApplicationContext(), jsonString);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        //here we check if the system is online
        if (NetworkUtils.isOnline(this)) {
            PeopleFetchTask fetchTask = new PeopleFetchTask();
            // Offline at resume time uses the saved JSON instead of waiting for a broadcast.
            fetchTask.execute("http://api.open-notify.org/astros.json");
        }
        else {
            loadSavedPeople();
        }

    }
}
