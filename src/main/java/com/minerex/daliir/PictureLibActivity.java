/*
 * Shows a browsable list of the folders and pictures under DaLiIR/edit on external storage, and
 * lets the user open, preview or delete them. onResume calls refreshView, which refills the shared
 * fileList from the static current folder currFile, sorts it and puts a marker row first.
 * MyAdapter holds the same list object and draws it, reading the static allFileList and label
 * strings. ListOnTouchListener turns raw down and up touches on a row into taps, which navigate or
 * start a viewer activity, and left swipes, which reveal a delete button that removes the item
 * together with its companion entries under original, data and ccd.
 */
package com.minerex.daliir;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.minerex.daliir.beans.PictureCatalogueBean;
import com.minerex.daliir.utils.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class PictureLibActivity extends Activity {
    private Button backButton;
    private ListView pictureListView;
    private SimpleAdapter simpleAdapter;
    private MyAdapter adapter;
    private ArrayList<Map<String,Object>> dataList;
    /**
     * The same list object is handed to MyAdapter, so refreshView must clear and refill it in
     * place; assigning a new list here would leave the adapter drawing the old one.
     */
    private ArrayList<File> fileList = new ArrayList<File>();
    private static File currFile; //当前默认显示的目录为总目录
    private static ArrayList<File> allFileList = new ArrayList<File>(); //存储所有目录下的文件集合
    /**
     * These are static so the static nested MyAdapter can read the labels; onCreate fills both
     * before onResume first binds any row.
     */
    private static String backString = "";
    private static String allPicString = "";
    private ArrayList<PictureCatalogueBean> pcbList;

    private float x; //触摸点坐标
    private float y;

    /**
     * This is where the finger was lifted; it is compared with x and y to tell a tap from a swipe.
     */
    private float upx;
    private float upy;

    /**
     * This is the absolute path of the library root; refreshView compares currFile's absolute path
     * with it to choose between the All and Back marker rows.
     */
    private String libRootPath = null;
    private static Comparator<File> fileComparator = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_lib);

        backString = getString(R.string.text_back_to_parent);
        allPicString = getString(R.string.text_all_picture);

        NavigationBar navigationBar = (NavigationBar)findViewById(R.id.navigationBar);
        backButton = navigationBar.getBtn_left();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        pictureListView = (ListView)findViewById(R.id.picture_catalogue_listview);

        pcbList = new ArrayList<PictureCatalogueBean>();
        dataList = new ArrayList<Map<String,Object>>();

        // Rows get no click listener: every tap and swipe is decoded by this touch listener.
        pictureListView.setOnTouchListener(new ListOnTouchListener());
        adapter = new MyAdapter(PictureLibActivity.this,fileList);
        pictureListView.setAdapter(adapter);

        libRootPath = Environment.getExternalStorageDirectory()+ File.separator+"DaLiIR"+File.separator+"edit";
        // Each creation of the activity starts again at the root, even though currFile is static.
        currFile = new File(libRootPath);

        // Directories come before files, and within each group the newest lastModified comes
        // first. For example, a folder compared with an image gives -1, so the folder comes first;
        // two images modified at 2000 and 1000 give m = 1000 > 0, so -1 puts the newer one first.
        fileComparator = new Comparator<File>() {
            @Override
            public int compare(File file1, File file2) {
                if ( file1.isDirectory() &&  !file2.isDirectory()) {
                    return -1;
                } else if ( !file1.isDirectory() && file2.isDirectory() ) {
                    return 1;
                } else {
                    //时间越靠后越在前
                    long m = file1.lastModified() - file2.lastModified();
                    if(m > 0){
                        return -1;
                    } else if (m == 0) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            }
        };
    }

    //刷新当前目录下显示的文件
    private void refreshView(){
        // Clearing the shared list in place keeps MyAdapter's reference valid.
        fileList.clear();
        allFileList.clear();

        // listFiles returns null when the path is gone, is not a directory or cannot be read, and
        // then only the marker row is shown.
        if(currFile.exists() && currFile.listFiles()!=null){
            for (File file : currFile.listFiles()) {
                fileList.add(file);
            }
        }
        //首先按文件目录和jpg文件排序
        Collections.sort(fileList,fileComparator);
        //显示总目录下文件
        allFileList = FileUtils.getListFiles(currFile);
        // This replaces the static list that the adapter reads for the All row's count and time;
        // the clear above only emptied the previous list object.
        Collections.sort(allFileList,fileComparator);

        if(!currFile.getAbsolutePath().equals(libRootPath)){
            // The marker rows are the absolute paths "/Back" and "/All" that the checks elsewhere
            // compare with. The marker row is inserted after sorting so it always stays at index
            // 0: "All" at the library root, "Back" everywhere below it.
            fileList.add(0,new File("/Back"));
        }else{
            fileList.add(0,new File("/All"));
        }
        // Notifying after the marker is inserted lets the adapter see the final list;
        // setSelection(0) returns to the top after each navigation.
        adapter.notifyDataSetChanged();
        pictureListView.setSelection(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume picks up files changed while another activity was in front.
        refreshView();
    }

    /**
     * The adapter is static, so it reaches the activity's state only through the list it is given
     * and the static fields allFileList, allPicString and backString.
     */
    static class MyAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<File> fileList;

        public MyAdapter(Context context, ArrayList<File> fileList){
            this.fileList = fileList;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return fileList.size();
        }

        @Override
        public Object getItem(int i) {
            return fileList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int index, View view, ViewGroup viewGroup) {
            // A row is inflated only when no recycled view is given, and its child views are
            // cached in a ViewHolder tag. Every branch below sets the image, name, time and the
            // visibility of both the count and the delete button, so a recycled row keeps nothing
            // from its previous item.
            ViewHolder holder = null;
            if(view == null){
                view = inflater.inflate(R.layout.pic_lib_item_layout,viewGroup,false);
                holder = new ViewHolder();
                holder.lib_imageview = (ImageView)view.findViewById(R.id.lib_imageview); //展现文件或照片
                holder.catalogue_name_textview = (TextView)view.findViewById(R.id.catalogue_name_textview);//文件名
                holder.modify_time_textview = (TextView)view.findViewById(R.id.modify_time_textview); //文件夹更新时间
                holder.pic_num_textview = (TextView)view.findViewById(R.id.pic_num_textview); //文件夹中文件数
                holder.delete_catalogue_btn = (Button)view.findViewById(R.id.delete_catalogue_btn);
                view.setTag(holder);
            }else{
                holder = (ViewHolder)view.getTag();
            }

            if("/All".equals(fileList.get(index).getAbsolutePath())){
                holder.lib_imageview.setImageResource(R.drawable.black_folder);
                holder.catalogue_name_textview.setText(allPicString);

                // The All row shows the time of the first entry of the sorted allFileList; with no
                // entries it falls back to the current time.
                long time = System.currentTimeMillis();
                if(allFileList.size() > 0){
                    time = allFileList.get(0).lastModified();
                }
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                String timeText = simpleDateFormat.format(new Date(time));
                holder.modify_time_textview.setText(timeText);
                // The count is shown with a trailing arrow; for example, 12 files give "12 >".
                holder.pic_num_textview.setText(String.format("%d >", allFileList.size()));
                holder.pic_num_textview.setVisibility(View.VISIBLE);
                holder.delete_catalogue_btn.setVisibility(View.INVISIBLE);
            }else if("/Back".equals(fileList.get(index).getAbsolutePath())){
                holder.lib_imageview.setImageResource(R.drawable.black_left);
                holder.catalogue_name_textview.setText("..");
                holder.modify_time_textview.setText(backString);

                holder.pic_num_textview.setText("");
                holder.pic_num_textview.setVisibility(View.INVISIBLE);
                holder.delete_catalogue_btn.setVisibility(View.INVISIBLE);
            }else{
                holder.catalogue_name_textview.setText(fileList.get(index).getName());

                //设置文件夹时间
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                String timeText = simpleDateFormat.format(new Date(fileList.get(index).lastModified()));
                holder.modify_time_textview.setText(timeText);

                if(fileList.get(index).isDirectory()){
                    holder.lib_imageview.setImageResource(R.drawable.black_folder);
                    //设置文件夹下图片数
                    ArrayList<File> folderFiles = FileUtils.getListFiles(fileList.get(index));
                    int itemCounts = folderFiles.size();
                    holder.pic_num_textview.setText(String.format("%d >", itemCounts));
                    holder.pic_num_textview.setVisibility(View.VISIBLE);
                    //文件夹删除按钮默认不出现
                    holder.delete_catalogue_btn.setVisibility(View.INVISIBLE);
                }else{
                    //解码并设置图片
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A sample size of 4 decodes every fourth pixel in each direction, so a
                    // 640x480 picture becomes a 160x120 thumbnail using a sixteenth of the memory.
                    // decodeFile returns null for a file it cannot decode, which leaves the image
                    // view empty.
                    options.inSampleSize = 4;
                    Bitmap bitmapDecode = BitmapFactory.decodeFile(fileList.get(index).getAbsolutePath(), options);
                    holder.lib_imageview.setImageBitmap(bitmapDecode);

                    holder.pic_num_textview.setVisibility(View.INVISIBLE);
                    holder.delete_catalogue_btn.setVisibility(View.INVISIBLE);
                }
            }
            return view;
        }
        /**
         * These are the cached child views of one row, stored as that row's tag.
         */
        private final class ViewHolder{
            public ImageView lib_imageview;
            public TextView catalogue_name_textview;
            public TextView modify_time_textview;
            public TextView pic_num_textview;
            public Button   delete_catalogue_btn;
        }
    }

    /**
     * On top of SimpleAdapter's normal binding, this forces the count visible and the delete
     * button hidden on every row it binds.
     */
    private class PictureAdapter extends SimpleAdapter{

        public PictureAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);

            Button deleteButton = (Button)view.findViewById(R.id.delete_catalogue_btn);
            TextView picNumTextView = (TextView)view.findViewById(R.id.pic_num_textview);

            picNumTextView.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.INVISIBLE);
            return view;
        }
    }

    /**
     * A tap is a down and up on the same row within 30 pixels on both axes. A leftward move of
     * more than 30 pixels on one row reveals the delete button, and other same-row gestures reset
     * the row's buttons. The listener always returns false, so the ListView keeps handling
     * scrolling and presses.
     */
    private class ListOnTouchListener implements View.OnTouchListener{
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The press point is kept in fields because the matching ACTION_UP arrives in a later
            // call.
            if(event.getAction() == MotionEvent.ACTION_DOWN){
                x = event.getX();
                y = event.getY();
            }

            if(event.getAction() == MotionEvent.ACTION_UP){
                upx = event.getX();
                upy = event.getY();

                ListView listView = (ListView)v;
                View contentView = null;
                // pointToPosition gives the adapter position under a point, or -1 when no row is
                // there.
                int index = listView.pointToPosition((int)x, (int)y);
                int upIndex = listView.pointToPosition((int) upx, (int) upy);
                // Child views are indexed from the first visible row, so subtracting
                // getFirstVisiblePosition converts the adapter position. getChildAt returns null
                // when the result falls outside the visible children, for example when both points
                // missed every row and gave -1.
                if(index == upIndex){
                    //移动前后列表的位置索引一致
                    contentView = listView.getChildAt(index-listView.getFirstVisiblePosition());
                }

                // This is reached when the press and release were on different rows or missed the
                // visible rows.
                if(contentView == null){
                    return false;
                }
                Button deleteButton = (Button)contentView.findViewById(R.id.delete_catalogue_btn);
                TextView picNumTextView = (TextView)contentView.findViewById(R.id.pic_num_textview);
                //点击事件
                if(index == upIndex && Math.abs(x-upx) < 30 && Math.abs(y-upy) < 30 ){
                    // The row's default count and delete visibility are restored first, hiding a
                    // delete button left by an earlier swipe on it.
                    if("/All".equals(fileList.get(index).getAbsolutePath())){
                        picNumTextView.setVisibility(View.VISIBLE);
                        deleteButton.setVisibility(View.INVISIBLE);
                    }else if("/Back".equals(fileList.get(index).getAbsolutePath())){
                        picNumTextView.setVisibility(View.INVISIBLE);
                        deleteButton.setVisibility(View.INVISIBLE);
                    } else if(fileList.get(index).isDirectory()){
                        picNumTextView.setVisibility(View.VISIBLE);
                        deleteButton.setVisibility(View.INVISIBLE);
                    }else{
                        picNumTextView.setVisibility(View.INVISIBLE);
                        deleteButton.setVisibility(View.INVISIBLE);
                    }
                    //处理点击事件
                    File file = fileList.get(index);
                    if("/All".equals(file.getAbsolutePath())){
                        //若列表中没有图片，则显示toast提示框
                        if(allFileList.size() == 0){
                            Toast.makeText(PictureLibActivity.this,
                                    PictureLibActivity.this.getString(R.string.text_no_file_under_folder),Toast.LENGTH_LONG).show();
                        }else{
                            Intent intent = new Intent();
                            intent.setClass(PictureLibActivity.this,PicturePreviewActivity.class);
                            // ArrayList and File are both Serializable, so the lists and files
                            // travel in the intent as Serializable extras.
                            intent.putExtra("PictureData",allFileList);
                            intent.putExtra("CatalogueName",allPicString);
                            startActivity(intent);
                        }
                    }else if("/Back".equals(file.getAbsolutePath())){
                        // Back only appears below the root, so moving to the parent never climbs
                        // above libRootPath; when the root is reached again, refreshView puts All
                        // back at the top.
                        currFile = currFile.getParentFile();
                        refreshView();
                    }else if (file.isDirectory()){ //文件夹则添加提示信息
                        // A folder that holds subfolders is entered as the new current folder; a
                        // folder without any is opened as a picture set in the preview.
                        if(FileUtils.haveChildFolder(file)){
                            currFile = file;
                            refreshView();
                        }else{
                            ArrayList<File> list = FileUtils.getFolderFiles(file);
                            if(list.size() == 0){
                                Toast.makeText(PictureLibActivity.this,
                                        PictureLibActivity.this.getString(R.string.text_no_file_under_folder),Toast.LENGTH_LONG).show();
                            }else{
                                Intent intent = new Intent();
                                intent.setClass(PictureLibActivity.this,PicturePreviewActivity.class);
                                intent.putExtra("PictureData",list);
                                String currAbsolutePath = file.getAbsolutePath();
                                // CatalogueName is the rest of the absolute path after its first
                                // "edit"; for example, .../DaLiIR/edit/site1 gives "/site1". A
                                // path without "edit" sends no name.
                                int editIndex = currAbsolutePath.indexOf("edit");
                                if(editIndex != -1){
                                    String catalogueName = currAbsolutePath.substring(editIndex+4);
                                    intent.putExtra("CatalogueName",catalogueName);
                                }
                                startActivity(intent);
                            }
                        }
                    }else{
                        Intent intent = new Intent();
                        intent.setClass(PictureLibActivity.this,PictureViewActivity.class);
                        // The tapped file is passed together with the files of the current folder
                        // from FileUtils.getFolderFiles.
                        intent.putExtra("From",0);
                        intent.putExtra("ClickFile",file);
                        intent.putExtra("FileList",FileUtils.getFolderFiles(currFile));
                        startActivity(intent);
                    }
                } else if(index == upIndex && Math.abs(x) - Math.abs(upx) > 30){
                    if("/Back".equals(fileList.get(index).getAbsolutePath())){ //返回键不显示删除按钮
                        picNumTextView.setVisibility(View.INVISIBLE);
                        deleteButton.setVisibility(View.INVISIBLE);
                    }else{
                        picNumTextView.setVisibility(View.INVISIBLE);
                        deleteButton.setVisibility(View.VISIBLE);
                    }
                    //设置删除按钮监听
                    deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            File file = fileList.get(index);
                            // Companion files are found by rewriting the edited file's path. For
                            // example, .../DaLiIR/edit/a/b.jpg gives .../DaLiIR/original/a/b.dali
                            // and .../DaLiIR/data/a/b.xml. Only the first "/edit/" folder is
                            // rewritten, not an "edit" inside a name.
                            String originalFile = file.getAbsolutePath().replaceFirst("/edit/","/original/").replace(".jpg",".dali");
                            String xmlFile = file.getAbsolutePath().replaceFirst("/edit/","/data/").replace(".jpg",".xml");
                            String ccdFile = file.getAbsolutePath().replaceFirst("/edit/", "/ccd/").replace(".jpg", ".dali");
                            // The All row passes each of the four library folders, edit, original,
                            // data and ccd, to FileUtils.delAllFile.
                            if("/All".equals(file.getAbsolutePath())){
                                String rootPath= Environment.getExternalStorageDirectory()+ File.separator+"DaLiIR";
                                String originalFilePath = rootPath + File.separator+"original";
                                String editFilePath = rootPath+File.separator+"edit";
                                String dataFilePath = rootPath + File.separator + "data";
                                String ccdFilePath = rootPath + File.separator + "ccd";
                                //首先删除editFilePath下的所有文件
                                boolean editDeleted = FileUtils.delAllFile(editFilePath);
                                //删除originalFilePath下所有文件
                                FileUtils.delAllFile(originalFilePath);
                                //删除dataFilePath下所有文件
                                FileUtils.delAllFile(dataFilePath);
                                //删除ccdFilePath下所有文件
                                FileUtils.delAllFile(ccdFilePath);
                                if(editDeleted){
                                    refreshView();
                                }
                            }else if("/Back".equals(file.getAbsolutePath())){
                            }else if (file.isDirectory()){
                                //直接删除这一文件夹下的所有文件
                                boolean editDeleted = FileUtils.delFolder(file.getAbsolutePath());
                                //删除原始文件
                                FileUtils.delFolder(originalFile);
                                //删除xml数据文件
                                FileUtils.delFolder(xmlFile);
                                //删除ccd数据文件
                                FileUtils.delFolder(ccdFile);
                                if(editDeleted){
                                    refreshView();
                                }
                            }else{
                                //编辑后图片
                                boolean editDeleted = FileUtils.deleteFile(file.getAbsolutePath());
                                //原始图片
                                boolean originalDeleted = FileUtils.deleteFile(originalFile);
                                //xml数据文件
                                boolean xmlDeleted = FileUtils.deleteFile(xmlFile);
                                //ccd矫正文件
                                boolean ccdDeleted = FileUtils.deleteFile(ccdFile);
                                Log.e("lib","delete:" + originalDeleted + "," + xmlDeleted + "," + ccdDeleted);

                                if(editDeleted){
                                    refreshView();
                                }
                            }
                        }
                    });
                } else if (index == upIndex && Math.abs(x) - Math.abs(upx) < 30){ //用户滑动角度过大，分情况判断按钮是否显示
                    if("/All".equals(fileList.get(index).getAbsolutePath())){
                        picNumTextView.setVisibility(View.VISIBLE);
                        deleteButton.setVisibility(View.INVISIBLE);
                    }else if("/Back".equals(fileList.get(index).getAbsolutePath())){
                        picNumTextView.setVisibility(View.INVISIBLE);
                        deleteButton.setVisibility(View.INVISIBLE);
                    } else if(fileList.get(index).isDirectory()){
                        picNumTextView.setVisibility(View.VISIBLE);
                        deleteButton.setVisibility(View.INVISIBLE);
                    }else{
                        picNumTextView.setVisibility(View.INVISIBLE);
                        deleteButton.setVisibility(View.INVISIBLE);
                    }
                }
            }
            return false;
        }
    }
}
