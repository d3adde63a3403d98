package com.cylerex.peopleinspace;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start, with Robolectric as the device: opens the manifest's launcher activity, lets
 * its download finish and prints the names that people_list shows, or the toast's text.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @SuppressWarnings("unchecked")
    static ActivityController<Activity> launch() throws ClassNotFoundException {
        // PeopleFetchTask runs in place, and its result reaches the list when the looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class comes from the manifest's launcher entry rather than being named here, which
        // is why the cast is unchecked.
        Class<Activity> launcher = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its download starts
        // here.
        ActivityController<Activity> controller = Robolectric.buildActivity(launcher, intent).setup();
        // Idling delivers the download's result, which was posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    //the label of each row that people_list's adapter makes
    static List<String> shownNames(Activity activity) {
        ListView listView = activity.findViewById(R.id.people_list);
        ListAdapter adapter = listView.getAdapter();
        List<String> names = new ArrayList<>();
        // With no adapter set yet, the result is an empty list rather than an exception.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // A null convertView makes a new row for each position.
            TextView label = adapter.getView(i, null, listView).findViewById(R.id.list_row_label);
            names.add(label.getText().toString());
        }
        return names;
    }

    @Test
    public void run() throws ClassNotFoundException {
        Activity activity = launch().get();
        shownNames(activity).forEach(System.out::println);
        // Null means no toast has been shown.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println(ShadowToast.getTextOfLatestToast());
        }
    }
}
