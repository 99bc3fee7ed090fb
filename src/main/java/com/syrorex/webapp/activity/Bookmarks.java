/*
 * Stores bookmarks as one JSON string in preferences and shows them in a two-line list. add and
 * load are static so WebActivity.doBookmark can save without opening this screen; onCreate reads
 * the same array backwards, and a tap reopens the page through WebActivity.intentFor and closes
 * the list.
 */
package com.syrorex.webapp.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.syrorex.webapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bookmarked pages, newest first. They are kept, oldest first, as a JSON array of
 * {"title", "url"} under "bookmarks" in the default shared preferences.
 */
public class Bookmarks extends AppCompatActivity {

    /**
     * Saves the page unless its URL is saved already; returns whether it was saved.
     */
    public static boolean add(Context context, String title, String url) {
        JSONArray bookmarks = load(context);
        try {
            // A linear scan by URL only: the same URL under another title still counts as already
            // saved.
            for (int i = 0; i < bookmarks.length(); i++) {
                if (url.equals(bookmarks.getJSONObject(i).getString("url"))) {
                    return false;
                }
            }
            // Appended at the end, keeping oldest first; a null title is replaced by the URL so
            // the row's first line shows something.
            bookmarks.put(new JSONObject().put("title", title == null ? url : title).put("url", url));
        } catch (JSONException ex) {
            ex.printStackTrace();
            // An entry that is not an object or lacks "url" makes getJSONObject or getString
            // throw, so the add stops here and nothing is written.
            return false;
        }
        // apply() writes to disk in the background, but the in-memory preferences already hold the
        // new string, so an immediate load sees it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("bookmarks", bookmarks.toString()).apply();
        return true;
    }

    private static JSONArray load(Context context) {
        try {
            // A missing key reads as "[]", and unparsable text also yields an empty array, so
            // callers always get an array.
            return new JSONArray(PreferenceManager.getDefaultSharedPreferences(context).getString("bookmarks", "[]"));
        } catch (JSONException ex) {
            ex.printStackTrace();
            return new JSONArray();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmarks);

        final List<Map<String, String>> rows = new ArrayList<>();
        JSONArray bookmarks = load(this);
        // Reads from the end: with [A, B] stored, rows become B, A, so list position 0 is the
        // newest bookmark.
        for (int i = bookmarks.length() - 1; i >= 0; i--) {
            JSONObject bookmark = bookmarks.optJSONObject(i);
            Map<String, String> row = new HashMap<>();
            row.put("title", bookmark.optString("title"));
            row.put("url", bookmark.optString("url"));
            rows.add(row);
        }
        findViewById(R.id.bookmarks_empty).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);

        ListView list = findViewById(R.id.bookmarks_list);
        list.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"title", "url"}, new int[]{android.R.id.text1, android.R.id.text2}));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // rows is captured by the listener, so a tapped position maps straight back to its
                // URL.
                startActivity(WebActivity.intentFor(Bookmarks.this, rows.get(position).get("url")));
                finish();
            }
        });
    }

    public void onBack(View view) {
        finish();
    }
}
