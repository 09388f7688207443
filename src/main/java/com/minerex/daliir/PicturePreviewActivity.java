/*
 * Shows the pictures passed in the "PictureData" extra as a grid and links to two other screens.
 * Tapping a cell opens PictureViewActivity with that file and the whole list. The navigation bar's
 * right button opens PictureOperateActivity with the list, and both screens are started with
 * request code 1. onActivityResult swaps picFileList for the returned "ModifyedFileList", and
 * onResume rebuilds the adapter on every return, so the grid reflects pictures deleted elsewhere.
 * picFileList is static, so every instance of this activity shares it.
 */
package com.minerex.daliir;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.minerex.daliir.beans.CustomBitmap;
import com.minerex.daliir.beans.GridItem;
import com.minerex.daliir.beans.PictureCatalogueBean;

import java.io.File;
import java.util.ArrayList;

@SuppressWarnings("ALL")
public class PicturePreviewActivity extends Activity {

    private TextView directoryNameTextView;
    private GridView mGridView;
    private GridAdapter mGridAdapter;

    public static ArrayList<CustomBitmap> picBitmaps = new ArrayList<CustomBitmap>();
    /**
     * Created in onCreate on the main thread, so runnables posted to it run on the UI thread.
     */
    private Handler handler;
    private int clickItem = -1;

    private ArrayList<PictureCatalogueBean> pcbList;
    private String catalogName = "";

    private static ArrayList<File> picFileList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_preview);

        handler = new Handler();
        Intent intent = getIntent();
        picFileList = (ArrayList<File>) intent.getSerializableExtra("PictureData");
        catalogName = intent.getStringExtra("CatalogueName");
        NavigationBar navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
        navigationBar.getBtn_left().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PicturePreviewActivity.this.finish();
            }
        });

        navigationBar.getBtn_right().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty list the button does nothing.
                if (picFileList.size() != 0) {
                    Intent intent = new Intent();
                    intent.putExtra("CatalogueName", catalogName);
                    intent.putExtra("FileList", picFileList);
                    intent.setClass(PicturePreviewActivity.this, PictureOperateActivity.class);
                    PicturePreviewActivity.this.startActivityForResult(intent, 1);
                }
            }
        });

        directoryNameTextView = (TextView) findViewById(R.id.directory_name_textview);

        mGridView = (GridView) findViewById(R.id.picture_gridview);
        mGridAdapter = new GridAdapter(this, picFileList);
        mGridView.setAdapter(mGridAdapter);

        directoryNameTextView.setText(catalogName);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(PicturePreviewActivity.this, PictureViewActivity.class);
                intent.putExtra("From", 1);
                intent.putExtra("ClickFile", picFileList.get(position));
                intent.putExtra("FileList", picFileList);
                // Same request code as the operate screen. onActivityResult does not check the
                // request code and handles both results the same way.
                startActivityForResult(intent, 1);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter is rebuilt rather than only notified, so the grid picks up whichever list
        // picFileList now points to. The platform calls onActivityResult before onResume, so this
        // runs after any replacement made there.
        mGridAdapter = new GridAdapter(this, picFileList);
        mGridView.setAdapter(mGridAdapter);
        mGridAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result without an Intent leaves the current list and grid in place.
        if (data != null) {
            // Empties the old list object before picFileList is pointed at the returned one.
            picFileList.clear();
            picFileList = (ArrayList<File>) data.getSerializableExtra("ModifyedFileList");
            mGridAdapter = new GridAdapter(this, picFileList);
            mGridView.setAdapter(mGridAdapter);
            mGridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Decodes each picture at half size into a CustomBitmap off the UI thread. It then posts
     * notifyDataSetChanged through handler, because adapter changes must be signalled on the UI
     * thread.
     */
    private class RefreshViewThread extends Thread {
        @Override
        public void run() {
            if (picFileList != null && picFileList.size() > 0) {
                for (int i = 0; i < picFileList.size(); i++) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 2;
                    Bitmap bitmap = BitmapFactory.decodeFile(picFileList.get(i).getAbsolutePath(), options);
                    CustomBitmap customBitmap = new CustomBitmap();
                    customBitmap.setBitmap(bitmap);
                    customBitmap.setLastModifyTime(picFileList.get(i).lastModified());
                    customBitmap.setPicPath(picFileList.get(i).getAbsolutePath());
                }
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mGridAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    //自定义adapter
    private class GridAdapter extends BaseAdapter {
        private Context mContext;
        private ArrayList<File> pictureList;

        public GridAdapter(Context context, ArrayList<File> pictureList) {
            this.mContext = context;
            this.pictureList = pictureList;
        }


        @Override
        public int getCount() {
            return pictureList.size();
        }

        @Override
        public Object getItem(int position) {
            return pictureList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            GridItem itemView = null;
            if (convertView == null) {
                itemView = new GridItem(mContext);
                itemView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
            } else {
                itemView = (GridItem) convertView;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 2;
            // Decodes at half width and height on every getView call. Unlike the operate grid, no
            // selection mark is set here.
            Bitmap bitmap = BitmapFactory.decodeFile(pictureList.get(position).getAbsolutePath(), options);
            itemView.setImgBitmap(bitmap);

            String picPath = pictureList.get(position).getAbsolutePath();
            // Shows only the part after the last separator, e.g. "/x/edit/a.jpg" gives "a.jpg".
            itemView.setText(picPath.substring(picPath.lastIndexOf(File.separator) + 1));
            return itemView;
        }
    }
}
