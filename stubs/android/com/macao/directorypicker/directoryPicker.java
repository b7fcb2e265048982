// Stand-in for the directory picker library's activity: a small working replacement for outside
// code that can't be had here. It lists the folders in a folder, starting at external storage,
// lets the user go into one or back up, and returns the chosen folder's path under CHOSEN_DIRECTORY.
package com.macao.directorypicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class directoryPicker extends Activity {

    /** Extra: the request code the caller started the picker with. */
    public static final String REQUEST_CODE = "requestCode";
    /** Extra: whether only folders are listed. */
    public static final String ONLY_DIRS = "onlyDirs";
    /** Result extra: the path of the chosen folder. */
    public static final String CHOSEN_DIRECTORY = "chosenDir";

    File directory;
    TextView pathView;
    ListView listView;
    ArrayList<String> names = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        pathView = new TextView(this);
        Button chooseButton = new Button(this);
        chooseButton.setText("Choose this folder");
        chooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_OK, new Intent().putExtra(CHOSEN_DIRECTORY, directory.getAbsolutePath()));
                finish();
            }
        });
        listView = new ListView(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                show(position == 0 ? directory.getParentFile() : new File(directory, names.get(position)));
            }
        });
        layout.addView(pathView);
        layout.addView(chooseButton);
        layout.addView(listView);
        setContentView(layout);
        show(Environment.getExternalStorageDirectory());
    }

    /**
     * Lists the folders in dir, after a ".." entry that goes up. Above the root it stays.
     */
    void show(File dir) {
        if (dir == null) return;
        directory = dir;
        pathView.setText(dir.getAbsolutePath());
        names.clear();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) names.add(file.getName());
            }
        }
        Collections.sort(names);
        names.add(0, "..");
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }
}
