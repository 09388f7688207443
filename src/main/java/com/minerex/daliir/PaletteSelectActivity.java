/*
 * A screen that lists the eleven ruler resources, one row each, and hands the tapped row back to
 * the caller. onCreate builds one map per ruler, binds it to the list through a SimpleAdapter, and
 * sets a click handler. The handler puts the row position into the launching intent as rulerIndex,
 * sets RESULT_OK and finishes.
 */
package com.minerex.daliir;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 测光尺选择activity
 */
public class PaletteSelectActivity extends Activity {
    /**
     * One map per ruler, each holding that ruler's resource id under the single key "Name".
     */
    private ArrayList<HashMap<String, Object>> dataList;
    private Intent intent;
    private ListView listView;
    private SimpleAdapter adapter;
    /**
     * Same order as the array in PaletteLinearLayout, so row position i names the same image as
     * index i there.
     */
    private int[] rulers = {R.raw.nruler1, R.raw.nruler2, R.raw.nruler3,R.raw.nruler4,R.raw.nruler5,
            R.raw.nruler6,R.raw.nruler7, R.raw.nruler8,R.raw.nruler9, R.raw.nruler10,R.raw.nruler11};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, as Android requires window features to be requested
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_palette_select);
        // The launching intent is reused as the result, so its extras go back along with
        // rulerIndex.
        intent = getIntent();
        listView = (ListView) findViewById(R.id.palette_listview);
        dataList = new ArrayList<>();

        for (int i = 0; i < rulers.length; i++) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("Name", rulers[i]);
            dataList.add(map);
        }
        adapter = new SimpleAdapter(this, dataList, R.layout.palette_list_item1,
                new String[]{"Name" }, new int[]{R.id.palette_name});
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Position ranges from 0 to 10, the same range setRulerIndex accepts.
                intent.putExtra("rulerIndex", position);
                setResult(RESULT_OK, intent);
                finish();
            }
        });


    }

}
