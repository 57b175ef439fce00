/*
 * Lists desk backup files by name and takes a new backup on request. The File list and the
 * adapter's names are kept parallel. refresh reloads both from DeskManager on every resume and
 * after each backup. A click opens BackupPreview with the file at the clicked position, so
 * returning from a restore shows the current set.
 */
package cn.com.bellarex.desksettings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.bellarex.launcher.DeskManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Desk backups: "备份当前桌面" saves the desk (DeskManager.backup); the list shows the backups,
 * newest first, and opens one in BackupPreview (extra "path"), from where it can be restored.
 */
public class DeskBake extends Activity {

	private ArrayAdapter<String> adapter;
	/**
	 * Indexed by list position. It must be replaced together with the adapter's contents, or a
	 * click opens the wrong file.
	 */
	private List<File> backups = new ArrayList<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("桌面备份");
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		Button backup = new Button(this);
		backup.setText("备份当前桌面");
		backup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null return means the backup failed. The list is refreshed either way.
				File file = DeskManager.getInstance().backup();
				Toast.makeText(DeskBake.this, file != null ? "备份成功" : "备份失败", Toast.LENGTH_SHORT).show();
				refresh();
			}
		});
		root.addView(backup);
		ListView list = new ListView(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(DeskBake.this, BackupPreview.class);
				intent.putExtra("path", backups.get(position).getPath());
				startActivity(intent);
			}
		});
		root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh();
	}

	private void refresh() {
		backups = DeskManager.getInstance().listBackups();
		// The adapter is emptied first so names don't pile up across resumes; the backups field is
		// already the new list.
		adapter.clear();
		for (File file : backups) {
			adapter.add(file.getName());
		}
	}
}
