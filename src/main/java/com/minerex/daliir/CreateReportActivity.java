/*
 * Lets the user pick a report template from a gallery, fill in title, note, address, inspector and
 * time fields, and generate a report from picture paths passed in the launching intent. onCreate
 * loads templatelist.xml from the DaLiIR/template folder on external storage. If that file is
 * absent, it creates the file with one default template copied from raw resources. Each template
 * element becomes a TemplateBean that GalleryAdapter shows. The click, long-click and adapter code
 * all share selectTemplateIndex, which onStop writes back to the Root element's LastChooseIndex
 * attribute. Generation runs on a worker thread and reports back through uiHandler.
 */
package com.minerex.daliir;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.minerex.daliir.beans.CreateReportBean;
import com.minerex.daliir.beans.GridItem;
import com.minerex.daliir.beans.TemplateBean;
import com.minerex.daliir.pdf.ReportGenerator;
import com.minerex.daliir.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class CreateReportActivity extends Activity {
	private EditText titleEditText;
	private EditText noteEditText; //备注
	private EditText addressEditText; //地址
	private EditText inspectorEditText; //检漏人
	private EditText timeEditText; //时间
	private Gallery templateGallery; //模板Gallery
	private Button updateButton;// 模板更新
	private GalleryAdapter adapter;
	private ArrayList<TemplateBean> templateBeans;
	private int[] reportTemplate = { R.drawable.template, R.drawable.template,
			R.drawable.template, R.drawable.template };
	
	/**
	 * Parsed template list; it stays null when external storage is not mounted or parsing fails,
	 * and then no templates are loaded into templateBeans.
	 */
	private Document templateDocument = null;
	/**
	 * Target file for every writeXMLFile call; it is assigned only when external storage is
	 * mounted.
	 */
	private File templateFile = null;
	
	private Intent intent = null;
	private int onePic = 0;
	public static final String SPACE_STR = "&nbsp;&nbsp;";
	private ProgressDialog dialog ;  
	/**
	 * Position in templateBeans of the chosen template, or -1 when nothing is chosen.
	 */
	private int selectTemplateIndex = -1;
	DocumentBuilderFactory dbf; 
	DocumentBuilder db = null;

	/**
	 * Created on the main thread in onCreate, so runnables posted to it from the generator thread
	 * run on the UI thread.
	 */
	private Handler uiHandler = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_report);
		
		NavigationBar navigation=(NavigationBar) findViewById(R.id.navigationBar);
		Button btn_left=navigation.getBtn_left();
		Button btn_right=navigation.getBtn_right();
		
		intent = getIntent();
		onePic = intent.getIntExtra("OnePic", 0);

		uiHandler = new Handler();
		btn_left.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_right.setOnClickListener(new OnClickListener() { //生成报告

			@Override
			public void onClick(View v) {
				
				// Refuses to generate without a template, because
				// templateBeans.get(selectTemplateIndex) below needs a valid position.
				if(selectTemplateIndex == -1){
					Toast.makeText(CreateReportActivity.this, getString(R.string.text_select_template_first), Toast.LENGTH_LONG).show();
					return ;
				}
				// Picture paths come from the launching intent under the PicFilePath key and are
				// handed unchanged to the bean.
				ArrayList<String> pathList = intent.getStringArrayListExtra("PicFilePath");
				String titleStr = titleEditText.getText().toString();
				String noteStr = noteEditText.getText().toString();
				String addressStr = addressEditText.getText().toString();
				String inspectorStr = inspectorEditText.getText().toString();
				String timeStr = timeEditText.getText().toString();
				
				CreateReportBean reportBean = new CreateReportBean();
				reportBean.setReportTitle(titleStr);
				reportBean.setReportConment(noteStr);
				reportBean.setReportAddress(addressStr);
				reportBean.setReportMonitor(inspectorStr);
				reportBean.setReportTime(timeStr);
				reportBean.setReportPic(pathList);
				reportBean.setTemplateBean(templateBeans.get(selectTemplateIndex));
				
				// The progress dialog cannot be cancelled, so the screen stays blocked until the
				// worker thread posts its result back.
				dialog = ProgressDialog.show(CreateReportActivity.this, getString(R.string.text_message), getString(R.string.text_creating_report));
				dialog.setCancelable(false);
				new Thread() {
					@Override
					public void run() {
						// ReportGenerator.create does its work synchronously, which is why it runs
						// off the main thread; its result code picks one of the three branches
						// below.
						final int result = ReportGenerator.create(CreateReportActivity.this, reportBean);
						// Dismissing the dialog, starting an activity and showing toasts must
						// happen on the UI thread, hence the post through uiHandler.
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								dialog.dismiss();
								if (result == ReportGenerator.RESULT_OK) {
									// On success the preview screen opens and this one closes; any
									// other result code leaves the user here with a toast, able to
									// retry.
									startActivity(new Intent(CreateReportActivity.this, ReportPreviewActivity.class));
									finish();
								} else if (result == ReportGenerator.RESULT_NO_DATA_FILE) {
									Toast.makeText(CreateReportActivity.this, getString(R.string.text_can_not_found_data_file_for_report), Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(CreateReportActivity.this, getString(R.string.text_pdf_create_failed), Toast.LENGTH_LONG).show();
								}
							}
						});
					}
				}.start();
			}
		});
		
		titleEditText= (EditText)findViewById(R.id.report_title_edittext);
		noteEditText = (EditText)findViewById(R.id.report_note_edittext);
		addressEditText = (EditText)findViewById(R.id.report_address_edittext);
		inspectorEditText = (EditText)findViewById(R.id.report_inspector_edittext);
		timeEditText = (EditText)findViewById(R.id.time_edittext);
		
		templateGallery=(Gallery)findViewById(R.id.report_template_gallery);//找到Gallery
		updateButton=(Button)findViewById(R.id.report_template_update);
		
		templateBeans = new ArrayList<TemplateBean>();
		
		adapter=new GalleryAdapter(this);
		templateGallery.setAdapter(adapter);
		templateGallery.setOnItemClickListener(new TemplateItemClickListener());
		templateGallery.setOnItemLongClickListener(new TemplateItemLongClickListener());
		// The same DocumentBuilder either parses an existing list or creates a new document; if it
		// cannot be built, db stays null.
		dbf= DocumentBuilderFactory.newInstance(); 
		try {
			db = dbf.newDocumentBuilder();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		// Templates are only read or created when external storage is mounted; otherwise the
		// gallery stays empty.
		boolean hasSdcard = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		if(hasSdcard){//有sd卡，判断列表文件是否存在
			String storagePath = Environment.getExternalStorageDirectory() + File.separator
					+ "DaLiIR" + File.separator + "template";
			templateFile = new File(storagePath + File.separator + "templatelist.xml");
			if(templateFile.exists()){//文件存在
				try {
					templateDocument = db.parse(templateFile);
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}else {//不存在
				try {
					// Creates an empty file first; writeXMLFile below overwrites it with the
					// serialized document.
					templateFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
				templateDocument = db.newDocument(); 
				
				if(templateDocument != null){//将默认模板写进去
					Element rootElement = templateDocument.createElement("Root") ;  
					 // -1 means no saved choice; the loading code below then falls back to index 0
					 // when at least one template exists.
					 rootElement.setAttribute("LastChooseIndex", "-1");  
					 Element templateElement = templateDocument.createElement("template") ;
					 templateElement.setAttribute("titlepath", storagePath + File.separator + "template_default_title.html");  
					 templateElement.setAttribute("bodypath", storagePath + File.separator + "template_default_body.html");  
					 templateElement.setAttribute("picpath", storagePath + File.separator + "template_default_picture.png");  
					 
					 boolean copyTitle = FileUtils.copyRawFile(this.getResources().openRawResource(R.raw.template_default_title), storagePath + File.separator + "template_default_title.html");
					 boolean copyBody = FileUtils.copyRawFile(this.getResources().openRawResource(R.raw.template_default_body), storagePath + File.separator + "template_default_body.html");
					 boolean copyPic = FileUtils.copyRawFile(this.getResources().openRawResource(R.raw.template_default_picture), storagePath + File.separator + "template_default_picture.png");
					 
					 // The default template element is added only if all three raw files were
					 // copied, so a partial copy yields a Root with no templates.
					 if(copyTitle && copyBody && copyPic){
						 rootElement.appendChild(templateElement);  
					 }
					 // Root is appended whether or not the template was, so the written file
					 // always has a document element.
					 templateDocument.appendChild(rootElement);  
					 
					 writeXMLFile(templateDocument, templateFile);
				}
			}
		}
		if(templateDocument != null){//文件解析完成，加载到内存
			templateBeans.clear();
			Element rootElement = templateDocument.getDocumentElement() ;
	        String lastIndexStr = rootElement.getAttribute("LastChooseIndex");
	        // getAttribute returns an empty string when the attribute is missing, so both checks
	        // map to no saved selection.
	        if(lastIndexStr == null || lastIndexStr.length() == 0){
	        	selectTemplateIndex = -1;
	        }else {
	        	selectTemplateIndex = Integer.parseInt(rootElement.getAttribute("LastChooseIndex"));
	        }
	        NodeList nodeList = rootElement.getElementsByTagName("template") ;
	        // With no saved choice but at least one template, the first one is preselected; for
	        // example, a freshly created list holding only the default template yields index 0.
	        if(selectTemplateIndex == -1 && nodeList.getLength() > 0){
	        	selectTemplateIndex = 0;
	        }
	        // Beans are built in the document order of the template elements, so a bean's list
	        // position matches its element's position; the delete code relies on this.
	        for(int i = 0;i < nodeList.getLength();i ++){
	        	Element element = (Element) nodeList.item(i) ; 
	        	String title = element.getAttribute("titlepath");
	        	String body = element.getAttribute("bodypath");
	        	String pic = element.getAttribute("picpath");
	        	TemplateBean bean = new TemplateBean();
	        	bean.setTitlePath(title);
	        	bean.setBodyPath(body);
	        	bean.setPicPath(pic);
	        	// decodeFile returns null when the preview image is missing or cannot be decoded;
	        	// the bean then keeps no bitmap and its gallery item gets null.
	        	Bitmap bitmap = BitmapFactory.decodeFile(bean.getPicPath());
	        	if(bitmap != null){
	        		bean.setPicBitmap(bitmap);
	        	}
	        	templateBeans.add(bean);
	        }
	        adapter.notifyDataSetChanged();
		}
		
	}
	@Override
	protected void onStop() {
		super.onStop();
		try {
			// Persists the current selection so the next onCreate restores it; any exception, for
			// example from a null templateDocument when storage was not mounted, is caught and
			// dropped.
			templateDocument.getDocumentElement().setAttribute("LastChooseIndex", String.valueOf(selectTemplateIndex));
			writeXMLFile(templateDocument, templateFile);
		} catch (Exception e) {
		}
	}

	
	
	private class TemplateItemClickListener implements OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			int previousSelectIndex = selectTemplateIndex;
			selectTemplateIndex = position;
			// Visible children are rechecked directly only when the selection actually changes.
			if(previousSelectIndex != selectTemplateIndex){
				for(int i = 0;i < parent.getChildCount();i ++){
					View childView = parent.getChildAt(i);
					if(i == position){
						((GridItem)childView).setChecked(true);
					}else {
						((GridItem)childView).setChecked(false);
					}
				}	
			}
			
			// Runs even when the same item is tapped again, so every item is rebound and getView
			// applies the checked state from selectTemplateIndex.
			adapter.notifyDataSetChanged();
		}
		
	}
	
	private class TemplateItemLongClickListener implements OnItemLongClickListener{

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			//显示弹出框,确定删除
			View layout = getLayoutInflater().inflate(R.layout.two_btn_popupwindow, null) ;
			// A focusable popup shown at the bottom of the picture_operate_container view asks the
			// user to confirm the deletion.
			final PopupWindow pop = new PopupWindow(layout,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,true) ;
			pop.showAtLocation((View) findViewById(R.id.picture_operate_container), Gravity.BOTTOM, 0, 0) ;
			Button confirm = (Button) layout.findViewById(R.id.confirm_btn);
			Button cancel = (Button) layout.findViewById(R.id.cancel_btn);
			confirm.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					//删除模板
					if(templateDocument != null){
						Element rootElement = templateDocument.getDocumentElement() ;
						NodeList nodeList = rootElement.getElementsByTagName("template");
						// Removes the DOM element at the same position as the bean; the saved list
						// and templateBeans stay aligned because both drop the entry at that
						// index.
						rootElement.removeChild(nodeList.item(position));
						writeXMLFile(templateDocument, templateFile);
						//文件也需要删除
						TemplateBean bean = templateBeans.get(position);
						if(bean != null){
							FileUtils.deleteFile(bean.getTitlePath());
							FileUtils.deleteFile(bean.getBodyPath());
							FileUtils.deleteFile(bean.getPicPath());
							
							Bitmap bitmap = bean.getPicBitmap();
							if(bitmap != null){
								bitmap.recycle();
							}
							templateBeans.remove(position);
						}
						// Keeps the selection on the same template: deleting the selected one
						// clears it, and deleting an earlier one shifts it down. For example,
						// selection 3 becomes 2 after deleting position 1.
						if(selectTemplateIndex == position){
							selectTemplateIndex = -1;
						}else if(selectTemplateIndex >= position){
							selectTemplateIndex --;
						}
						adapter.notifyDataSetChanged();
						pop.dismiss();
					}
				}
			});
			cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pop.dismiss();
				}
			});
			// Returning false leaves the long click unconsumed.
			return false;
		}
		
	}
	
	//写xml
	private boolean writeXMLFile(Document doc,File file){
		try{
			Transformer transformer = TransformerFactory.newInstance().newTransformer() ;
			transformer.setOutputProperty(OutputKeys.ENCODING, "utf8") ;
			try (FileOutputStream out = new FileOutputStream(file)) {
				transformer.transform(new DOMSource(doc), new StreamResult(out)) ;
			}
		}catch(Exception e){
			e.printStackTrace();
			return false ;
		}
		return true ;
	}

	/**
	 * Backs the gallery directly with templateBeans, so notifyDataSetChanged must be called after
	 * that list changes; the item id is the position.
	 */
	private class GalleryAdapter extends BaseAdapter {
		public GalleryAdapter(Context c) {
			mContext = c;
		}
		private Context mContext;
		public int getCount() {
			return templateBeans.size();
		}
		public Object getItem(int position) {
			return templateBeans.get(position);
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			 GridItem item = null;  
		        // Reuses a recycled GridItem when one is offered; otherwise it creates a new one
		        // that wraps its content in the gallery.
		        if (convertView == null) {  
		        	item = new GridItem(mContext);  
		        	item.setLayoutParams(new Gallery.LayoutParams( LayoutParams.WRAP_CONTENT,  
		                    LayoutParams.WRAP_CONTENT));    
		        } else {  
		        	item = (GridItem)convertView;  
		        }  
		       item.setImgBitmap(templateBeans.get(position).getPicBitmap());  
		       // The checked state is recomputed from selectTemplateIndex on every bind, so a
		       // recycled item never keeps the check of the template it showed before.
		       if(selectTemplateIndex == position){
		    	   item.setChecked(true);
		       }else {
		    	   item.setChecked(false);
		       }
		       return item; 
		}
	}
}
