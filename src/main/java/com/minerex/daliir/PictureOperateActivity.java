/*
 * Tracks which grid cells are selected in mSelectMap and keeps a running count in checkCount.
 * PictureItemClickListener updates both and enables the four action icons exactly while the count
 * is above zero. Each action walks mSelectMap, turns its true entries into files through fileList,
 * and acts on them. The grid adapter holds the same fileList object, so delete removes files from
 * it and then only needs notifyDataSetChanged. Copy and delete first ask for confirmation in a
 * PopupWindow at the bottom. Leaving by the back key or the navigation bar's left button hands
 * fileList back through setResult before finishing.
 */
package com.minerex.daliir;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.minerex.daliir.beans.GridItem;
import com.minerex.daliir.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Grid of pictures received as the "FileList" extra, where the user selects items and then copies
 * them to DCIM/Camera, shares them, opens them in CreateReportActivity or deletes them. The possibly
 * shortened list goes back to the caller as "ModifyedFileList".
 */
@SuppressWarnings("ALL")
public class PictureOperateActivity extends Activity {

    private ImageView sendImageView;
    private ImageView emailImageView;
    private ImageView reportImageView;
    private ImageView deleteImageView;
    private TextView directoryNameTextView;
    private GridView mGridView;
    private GridAdapter mGridAdapter;
    /**
     * Request code compared in onActivityResult.
     */
    private final int SEND_EMAIL = 1;
    /**
     * Number of positions currently true in mSelectMap; the action icons are enabled only while it
     * is above zero.
     */
    private int checkCount = 0;

    /**
     * The launching Intent, kept so the navigation bar's left button can send the result back on
     * it.
     */
    private Intent intent = null;
    private ArrayList<File> fileList = null;

    /**
     * Maps a grid position to its selected flag. Deselected positions stay in the map as false
     * entries rather than being removed, so every loop over it tests the value. Keys are positions
     * into fileList, which is why delete clears the map after removing files.
     */
    private Map<Integer, Boolean> mSelectMap = new HashMap<Integer, Boolean>();

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Intent data = new Intent();
                data.putExtra("ModifyedFileList", fileList);
                setResult(Activity.RESULT_OK, data);
                this.finish();
                break;
            default:
                break;

        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_operate);

        intent = getIntent();
        // This same list object is given to GridAdapter below, so changes to fileList show both in
        // the grid and in the returned extra.
        fileList = (ArrayList<File>) intent.getSerializableExtra("FileList");

        NavigationBar navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
        navigationBar.getBtn_left().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the back key, this reuses the launching Intent, so the result still
                // carries its original extras such as FileList and CatalogueName alongside the
                // returned list.
                intent.putExtra("ModifyedFileList", fileList);
                setResult(Activity.RESULT_OK, intent);
                PictureOperateActivity.this.finish();
            }
        });

        directoryNameTextView = (TextView) findViewById(R.id.directory_name_textview);
        directoryNameTextView.setText(getIntent().getStringExtra("CatalogueName"));

        mGridView = (GridView) findViewById(R.id.picture_gridview);
        mGridAdapter = new GridAdapter(this, fileList);
        mGridView.setAdapter(mGridAdapter);
        mGridView.setOnItemClickListener(new PictureItemClickListener());
        // Returning false reports the long press as not handled.
        mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return false;
            }
        });

        sendImageView = (ImageView) findViewById(R.id.send_imageview);
        emailImageView = (ImageView) findViewById(R.id.email_imageview);
        reportImageView = (ImageView) findViewById(R.id.report_imageview);
        deleteImageView = (ImageView) findViewById(R.id.delete_imageview);

        // Nothing is selected yet. PictureItemClickListener turns these on once checkCount rises
        // above zero.
        sendImageView.setEnabled(false);
        emailImageView.setEnabled(false);
        reportImageView.setEnabled(false);
        deleteImageView.setEnabled(false);

        sendImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup view is inflated fresh on each tap, so every popup gets its own
                // buttons and listeners.
                View view = getLayoutInflater().inflate(R.layout.two_btn_popupwindow, null);
                // The true flag makes the popup focusable, so it takes touches and the back key
                // until it is dismissed.
                final PopupWindow popupWindow = new PopupWindow(view,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        true);
                popupWindow.showAtLocation((View) findViewById(R.id.picture_operate_container), Gravity.BOTTOM, 0, 0);

                final Button confirmBtn = (Button) view.findViewById(R.id.confirm_btn);
                Button cancelBtn = (Button) view.findViewById(R.id.cancel_btn);

                confirmBtn.setText(getString(R.string.text_save_to_camera));
                confirmBtn.setTextColor(Color.BLACK);
                cancelBtn.setText(getString(R.string.text_cancel));
                cancelBtn.setTextColor(Color.WHITE);

                confirmBtn.setBackgroundColor(getResources().getColor(R.color.white));
                cancelBtn.setBackgroundColor(getResources().getColor(R.color.black));

                confirmBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popupWindow.dismiss();
                        // HashMap iteration order is unspecified, so selected files are copied in
                        // no set position order.
                        Iterator it = mSelectMap.entrySet().iterator();
                        // Starts false, so with no true entries the loop copies nothing and the
                        // failure toast is shown.
                        boolean isSuccess = false;
                        // When external storage is not mounted, nothing is copied and no toast
                        // appears.
                        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                            File cameraDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "Camera");
                            Log.e("DICI Path", cameraDirectory.getAbsolutePath());
                            if (!cameraDirectory.exists()) {
                                cameraDirectory.mkdirs();
                            }
                            if (!cameraDirectory.exists()) {
                                cameraDirectory.mkdirs();
                            }
                            // Copies each selected file in turn and stops at the first copy that
                            // fails. isSuccess therefore reflects the last copy tried, and files
                            // already copied stay in the camera folder.
                            while (it.hasNext()) {
                                Map.Entry entry = (Map.Entry) it.next();
                                boolean isSelected = (boolean) entry.getValue();
                                if (!isSelected) {
                                    continue;
                                }
                                String fileURL = fileList.get((int) entry.getKey()).getAbsolutePath();
                                // The name keeps its leading separator, e.g. "/x/edit/a.jpg" gives
                                // "/a.jpg".
                                String fileName = fileURL.substring(fileURL.lastIndexOf(File.separator));
                                isSuccess = FileUtils.copyFile(fileURL, cameraDirectory.getAbsolutePath() + File.separator + fileName);
                                // Each target is scanned so the media store and gallery apps see
                                // the copy; the scan runs before the success check.
                                MediaScannerConnection.scanFile(PictureOperateActivity.this, new String[]{cameraDirectory.getAbsolutePath() + File.separator + fileName}, null, null);
                                if (!isSuccess) {
                                    break;
                                }
                            }
                            if (isSuccess) {
                                Toast.makeText(PictureOperateActivity.this, getString(R.string.text_save_to) + cameraDirectory.getAbsolutePath(), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(PictureOperateActivity.this, getString(R.string.text_save_to_camera_failed), Toast.LENGTH_LONG).show();
                            }

                        }
                    }
                });

                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popupWindow.dismiss();
                    }
                });
            }
        });

        emailImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collects one file Uri per true entry, in the map's iteration order.
                Iterator iterator = mSelectMap.entrySet().iterator();
                Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                ArrayList<Uri> imageList = new ArrayList<Uri>();
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    boolean isSelected = (boolean) entry.getValue();
                    if (isSelected) {
                        String fileURL = fileList.get((int) entry.getKey()).getAbsolutePath();
                        File file = new File(fileURL);
                        imageList.add(Uri.fromFile(file));
                    }
                }

                // The read-permission flag lets the receiving app open the streamed Uris.
                // ACTION_SEND_MULTIPLE with an ArrayList of Uri in EXTRA_STREAM is the platform
                // form for sharing several files at once.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageList);
                intent.setType("image/*");

                startActivity(Intent.createChooser(intent, getString(R.string.text_choose_share_app)));
            }
        });

        reportImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Iterator iterator = mSelectMap.entrySet().iterator();

                // Only absolute paths of the selected pictures are passed on, not the files
                // themselves.
                ArrayList<String> imagePath = new ArrayList<String>();
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    boolean isSelected = (boolean) entry.getValue();
                    if (isSelected) {
                        String fileURL = fileList.get((int) entry.getKey()).getAbsolutePath();
                        imagePath.add(fileURL);
                    }
                }

                Intent intent = new Intent();
                intent.setClass(PictureOperateActivity.this, CreateReportActivity.class);
                intent.putStringArrayListExtra("PicFilePath", imagePath);
                intent.putExtra("OnePic", 2);
                // Started without asking for a result, so fileList and the selection are left as
                // they are on return.
                startActivity(intent);
            }
        });

        deleteImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same layout as the copy popup, but here the button labels and colors stay as the
                // layout defines them.
                View view = getLayoutInflater().inflate(R.layout.two_btn_popupwindow, null);

                final PopupWindow popupWindow = new PopupWindow(view,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        true);
                popupWindow.showAtLocation((View) findViewById(R.id.picture_operate_container), Gravity.BOTTOM, 0, 0);

                Button confirmBtn = (Button) view.findViewById(R.id.confirm_btn);
                Button cancelBtn = (Button) view.findViewById(R.id.cancel_btn);

                confirmBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        Iterator iterator = mSelectMap.entrySet().iterator();
                        // Positions of pictures actually deleted, used afterwards to drop them
                        // from fileList.
                        ArrayList<Integer> removeIndex = new ArrayList<Integer>();
                        boolean isRemove = false;
                        while (iterator.hasNext()) {
                            Map.Entry entry = (Map.Entry) iterator.next();
                            boolean isSelected = (boolean) entry.getValue();
                            if (isSelected) {
                                // Each picture has companion files at derived paths. For example,
                                // ".../edit/a.jpg" maps to ".../original/a.dali", ".../ccd/a.dali"
                                // and ".../data/a.xml". Only the first "/edit/" folder is rewritten,
                                // but "jpg" anywhere else in the path changes too.
                                File file = fileList.get((int) entry.getKey());
                                String fileURL = file.getAbsolutePath();
                                // Companion files stored next to the edited picture
                                String originalURL = fileURL.replaceFirst("/edit/", "/original/").replace("jpg", "dali");
                                String ccdURL = fileURL.replaceFirst("/edit/", "/ccd/").replace("jpg", "dali");
                                String xmlURL = fileURL.replaceFirst("/edit/", "/data/").replace("jpg", "xml");
                                File originalFile = new File(originalURL);
                                File xmlFile = new File(xmlURL);
                                File ccdFile = new File(ccdURL);
                                // Preset to true, so a picture whose file is already gone still
                                // counts as removed and leaves the list. Only a failed delete of
                                // the picture itself sets it to false; results of the companion
                                // deletes are not checked.
                                isRemove = true;
                                if (file.exists()) {
                                    isRemove = FileUtils.deleteFile(fileURL);
                                }
                                if (originalFile.exists()) {
                                    FileUtils.deleteFile(originalURL);
                                }
                                if (xmlFile.exists()) {
                                    FileUtils.deleteFile(xmlURL);
                                }
                                if (ccdFile.exists()) {
                                    FileUtils.deleteFile(ccdURL);
                                }
                                if (isRemove) {
                                    removeIndex.add((int) entry.getKey());
                                } else {
                                    // The first failed delete stops the loop. isRemove is then
                                    // false; the pictures already deleted still leave the list
                                    // and the selection, and the failure is shown.
                                    break;
                                }
                            }
                        }

                        // The list is empty when nothing was selected or when the first selected
                        // picture in iteration order failed to delete. The selection is then left
                        // unchanged.
                        if (!removeIndex.isEmpty()) {
                            // Positions shift once files are removed, so the whole selection and
                            // count are reset rather than adjusted.
                            checkCount = 0;
                            mSelectMap.clear();
                            // Files are looked up while every index is still valid, then removed
                            // by value. Removing by index one at a time would shift later
                            // positions: deleting positions 1 and 3 of five would remove the
                            // original items 1 and 4.
                            ArrayList<File> removeFile = new ArrayList<File>();
                            for (int ii = 0; ii < removeIndex.size(); ii++) {
                                removeFile.add(fileList.get(removeIndex.get(ii)));
                            }
                            // removeAll matches with File.equals, which compares paths.
                            fileList.removeAll(removeFile);
                            mGridAdapter.notifyDataSetChanged();

                            sendImageView.setEnabled(false);
                            emailImageView.setEnabled(false);
                            reportImageView.setEnabled(false);
                            deleteImageView.setEnabled(false);

                            // isRemove is false here only when the loop broke on a failure, so a
                            // partial delete reports failure even though some pictures were
                            // removed.
                            Toast.makeText(PictureOperateActivity.this, getString(isRemove ? R.string.text_delete_success : R.string.text_delete_failed), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(PictureOperateActivity.this, getString(R.string.text_delete_failed), Toast.LENGTH_LONG).show();
                        }
                    }
                });

                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String result = null;
        switch (requestCode) {
            case SEND_EMAIL:
                if (resultCode == Activity.RESULT_OK) {
                    result = getString(R.string.text_email_send_success);
                } else {
                    result = getString(R.string.text_email_send_failed);
                }
                Toast.makeText(this, result, Toast.LENGTH_LONG).show();
                break;

            default:
                break;
        }
    }

    /**
     * Toggles the tapped position and its check mark directly on the tapped view, without a grid
     * refresh, and keeps checkCount in step.
     */
    private class PictureItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // A missing entry means the cell was never tapped, and it is treated like a deselected
            // one.
            if (mSelectMap.get(position) != null) {
                if (mSelectMap.get(position)) {
                    mSelectMap.put(position, false);
                    checkCount--;
                    ((ImageView) view.findViewById(R.id.select)).setVisibility(View.INVISIBLE);
                } else {
                    mSelectMap.put(position, true);
                    checkCount++;
                    ((ImageView) view.findViewById(R.id.select)).setVisibility(View.VISIBLE);
                }
            } else {
                mSelectMap.put(position, true);
                checkCount++;
                ((ImageView) view.findViewById(R.id.select)).setVisibility(View.VISIBLE);
            }

            // Example: tap positions 0 and 2 and the count goes to 2; tap 0 again and it drops to
            // 1, so the icons stay on; tap 2 again and it reaches 0, so all four are disabled.
            if (checkCount <= 0) {
                sendImageView.setEnabled(false);
                emailImageView.setEnabled(false);
                reportImageView.setEnabled(false);
                deleteImageView.setEnabled(false);
            } else {
                sendImageView.setEnabled(true);
                emailImageView.setEnabled(true);
                reportImageView.setEnabled(true);
                deleteImageView.setEnabled(true);
            }
        }
    }

    //自定义adapter
    private class GridAdapter extends BaseAdapter {
        private Context mContext;
        private ArrayList<File> pictureList;

        /**
         * Keeps a reference to the caller's list, so changes made through fileList are seen here
         * after notifyDataSetChanged.
         */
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
            // Ids are positions, the same keys used in mSelectMap.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            GridItem itemView = null;
            // A recycled GridItem is reused when the grid passes one, so the image, text and check
            // state are all set again below.
            if (convertView == null) {
                itemView = new GridItem(mContext);
                itemView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
            } else {
                itemView = (GridItem) convertView;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at half width and height, a quarter of the pixels, e.g. 4000x3000 becomes
            // 2000x1500. The file is decoded again on each getView call.
            options.inSampleSize = 2;
            Bitmap bitmap = BitmapFactory.decodeFile(pictureList.get(position).getAbsolutePath(), options);
            itemView.setImgBitmap(bitmap);

            String picPath = pictureList.get(position).getAbsolutePath();
            // Shows only the file name, e.g. "/x/edit/a.jpg" gives "a.jpg".
            itemView.setText(picPath.substring(picPath.lastIndexOf(File.separator) + 1));

            // Restores the mark from mSelectMap because a recycled view may still show another
            // position's state. Positions with no entry show as unchecked.
            itemView.setChecked(mSelectMap.get(position) == null ? false : mSelectMap.get(position));
            return itemView;
        }
    }
}
