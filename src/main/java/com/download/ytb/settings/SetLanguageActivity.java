/*
 * Shows the languages read from a JSON asset as a plain list, one row per entry. Tapping a row
 * saves that entry's key, passes its key and name to LanguageUtil, and closes the screen;
 * actionStart opens it from any Context.
 */
package com.download.ytb.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.download.ytb.settings.entity.LanguageEntity;
import com.download.ytb.utils.LanguageUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import us.zaltemex.common.utils.FileUtils;
import us.zaltemex.common.utils.MMKVUtils;

/**
 * Lists the languages of assets/conf_language.txt; the one picked is stored and applied.
 */
public class SetLanguageActivity extends AppCompatActivity {

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, SetLanguageActivity.class);
        // Starting an activity from a context that is not an Activity, such as the application,
        // needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<LanguageEntity> languages = new Gson().fromJson(FileUtils.getConfigFromAssets(this, "conf_language.txt"),
                new TypeToken<List<LanguageEntity>>() {
                }.getType());
        // Gson returns null for null or empty JSON, so this falls back to an empty list, which
        // shows no rows.
        if (languages == null) {
            languages = new ArrayList<>();
        }
        List<String> names = new ArrayList<>();
        for (LanguageEntity language : languages) {
            names.add(language.getName());
        }
        // The click lambda cannot capture languages because it is reassigned, so it gets this
        // final copy. Names and entries share indexes, so position picks both.
        final List<LanguageEntity> entries = languages;
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            String key = entries.get(position).getKey();
            MMKVUtils.putString("mmkv_key_language_user_selected", key);
            LanguageUtil.setUserSelectLanguage(key, entries.get(position).getName());
            finish();
        });
        setContentView(list);
    }
}
