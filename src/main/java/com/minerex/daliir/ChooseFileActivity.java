/*
 * Lets the user browse from /mnt/sdcard and send one path back to the caller. Tapping a list entry
 * makes it the current file and lists it again. One button returns the current path as the result,
 * one cancels, and one moves to the parent. refreshView clears and refills the single fileList
 * that the adapter also holds, then notifies the adapter, so that list object must never be
 * replaced. The FileType extra narrows plain files to audio, video or picture extensions, while
 * folders pass in those three modes so navigation still works.
 */
package com.minerex.daliir;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class ChooseFileActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener
{
	/**
	 * Either a directory or, after a tap on a plain file, that file; for a file listFiles gives
	 * null, so the list goes empty while the path stays shown.
	 */
	private File currFile;

	private TextView mTextView;
	private ListView mListView;
	private ArrayList<File> fileList;
	/**
	 * Null or empty lists every entry; a value other than Audio, Video or Picture lists nothing,
	 * not even folders.
	 */
	private String fileType="";
	private MyAdapter adapter;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_file);

		mTextView = (TextView)findViewById(R.id.textView1);
		mListView = (ListView)findViewById(R.id.listView1);

		findViewById(R.id.button1).setOnClickListener(this);
		findViewById(R.id.button2).setOnClickListener(this);
		findViewById(R.id.button3).setOnClickListener(this);
		mListView.setOnItemClickListener(this);

		fileList = new ArrayList<File>();
		// The adapter keeps a reference to this same list, so refreshView only mutates it in
		// place.
		adapter = new MyAdapter(this, fileList);
		mListView.setAdapter(adapter);
		fileType = this.getIntent().getStringExtra("FileType");
		
		// Browsing always starts here, whatever path the caller may have used before.
		currFile = new File("/mnt/sdcard");
		
		refreshView();
	}

	private void refreshView()
	{
		fileList.clear();
		currFile.exists();

		// Names are lower-cased without the device locale's rules, so ".JPG" matches ".jpg" and
		// ".AVI" matches ".avi" on a Turkish phone too.
		Locale l = Locale.ROOT; 	
		
		// listFiles returns null for a non-directory or an unreadable directory; the list is then
		// left empty.
		if (currFile.listFiles() != null)
		{
			for(File f: currFile.listFiles())
			{
				if(fileType == null || fileType.length() == 0){
					fileList.add(f);
				}else if("Audio".equals(fileType)){
					// The whole absolute path is tested, so /mnt/sdcard/Song.MP3 lower-cases to
					// .../song.mp3 and passes as .mp3.
					if (f.isDirectory() || f.getAbsolutePath().toLowerCase(l).endsWith(".mp3") || f.getAbsolutePath().toLowerCase(l).endsWith(".wav") ||
							f.getAbsolutePath().toLowerCase(l).endsWith(".aac")|| f.getAbsolutePath().toLowerCase(l).endsWith(".ogg")|| f.getAbsolutePath().toLowerCase(l).endsWith(".ape"))	{
						fileList.add(f);
					}
				}else if("Video".equals(fileType)){
					if (f.isDirectory() || f.getAbsolutePath().toLowerCase(l).endsWith(".mp4") || f.getAbsolutePath().toLowerCase(l).endsWith(".avi") ||
							f.getAbsolutePath().toLowerCase(l).endsWith(".3gp"))	{
						fileList.add(f);
					}
				}else if("Picture".equals(fileType)){
					if (f.isDirectory() || f.getAbsolutePath().toLowerCase(l).endsWith(".jpg") || f.getAbsolutePath().toLowerCase(l).endsWith(".jpeg") ||
							f.getAbsolutePath().toLowerCase(l).endsWith(".png"))	{
						fileList.add(f);
					}
				}
			}
		}

		// Must follow the refill so the ListView rereads the counts and rows from the mutated
		// list.
		adapter.notifyDataSetChanged();

		mTextView.setText(currFile.getPath());
	}

	/**
	 * Adapter over the activity's shared list; getCount and getView read it live, so they reflect
	 * each refill after notifyDataSetChanged.
	 */
	static class MyAdapter extends BaseAdapter
	{
		private ArrayList<File> fileList;
		private LayoutInflater inflater;

		public MyAdapter(Context context, ArrayList<File> fileList)
		{
			this.fileList = fileList;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return fileList.size();
		}

		@Override
		public Object getItem(int position) {
			return fileList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, so an id names a different file after every refresh.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is inflated only when none is recycled; its holder is stored in the tag so
			// later reuse skips the findViewById lookups.
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.file_item_layout, parent,false);
				holder = new ViewHolder();
				holder.nameView = (TextView)convertView.findViewById(R.id.textView1);
				holder.imageView = (ImageView)convertView.findViewById(R.id.imgeview1);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag();
			}

			holder.nameView.setText(fileList.get(position).getName());
			// The icon depends only on isDirectory, so unreadable folders still show the folder
			// image.
			if (fileList.get(position).isDirectory()) holder.imageView.setImageResource(R.drawable.folder);
			else holder.imageView.setImageResource(R.drawable.file);

			return convertView;
		}

		private final class ViewHolder {
			public TextView nameView;
			public ImageView imageView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tapped entry becomes current even when it is a plain file, so button1 can then
		// return that file's path.
		currFile = fileList.get(position);
		refreshView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
		case R.id.button1:
		{		
			String filePath = currFile.getPath();
			// The result goes back in the same Intent that started this activity, with the path
			// under FilePath and RESULT_OK.
			Intent intent = getIntent();
			intent.putExtra("FilePath", filePath);
			this.setResult(Activity.RESULT_OK, intent);
			finish();
		}
			break;
		case R.id.button2:
			finish();
			break;
		case R.id.button3:
		{
			File parent = currFile.getParentFile();	
			// getParentFile is null at the file system root, where this button does nothing.
			if (parent == null) return;
			currFile = parent;
			refreshView();
		}
			break;
		default:
			break;
		}
	}
}
