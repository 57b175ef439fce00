/*
 * Builds a single-choice list from two parallel lists, theme keys and their labels, and adds the
 * third entry only when that folder exists. It then checks the row of the theme in use. A tap
 * saves the key, switches the static current theme, swaps in a fresh ThemeConfig and closes the
 * screen.
 */
package cn.com.bellarex.theme.update;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.com.bellarex.LauncherApplication;
import cn.com.bellarex.accountsync.StoragePaths;
import cn.com.bellarex.theme.update.data.model.ThemeConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The theme screen: the built-in themes "default" and "card", and "current" when the theme folder
 * holds one. The theme picked is stored in the "theme" preferences (key "theme") and made the
 * theme in use as the app's start makes it; the home screen then makes its widgets anew.
 */
public class ThemeUpdateActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("主题");
		// themes and labels must grow in step, because a row's position indexes both. Adding to
		// one list alone would shift every later tap to the wrong key.
		final List<String> themes = new ArrayList<String>();
		List<String> labels = new ArrayList<String>();
		themes.add("default");
		labels.add("默认");
		themes.add("card");
		labels.add("卡片");
		String root = StoragePaths.getThemeDirectory();
		if (root != null && new File(root, "current").isDirectory()) {
			themes.add("current");
			labels.add("当前");
		}
		ListView list = new ListView(this);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, labels));
		list.setItemChecked(themes.indexOf(LauncherApplication.currentTheme), true);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// commit writes synchronously, so the choice is stored before the static fields
				// change and the activity finishes.
				getSharedPreferences("theme", Context.MODE_PRIVATE).edit().putString("theme", themes.get(position)).commit();
				LauncherApplication.currentTheme = themes.get(position);
				// A new ThemeConfig starts with no home widget layout, so a layout set for the
				// previous theme is not carried over.
				LauncherApplication.themeUpdater = new ThemeConfig();
				finish();
			}
		});
		setContentView(list);
	}
}
