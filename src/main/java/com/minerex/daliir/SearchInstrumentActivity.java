/*
 * Finds instruments on the local network by repeatedly sending a fixed UDP probe and listening for
 * replies on the same socket, listing each newly seen device by serial number. Tapping a row logs
 * in to that device over HTTP and offers Copy or Cut, and either one opens ImportPictureActivity.
 * Two background threads share mSocket, which onCreate creates: SearchingThread sends the probe
 * every 10 s, and ReceiveThread waits up to 5 s per receive and reads reply fields at fixed
 * offsets. onResume and onPause set each thread's pause flag, and onDestroy stops both loops and
 * closes the socket.
 */
package com.minerex.daliir;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.minerex.daliir.beans.InstrumentInfoBean;
import com.minerex.daliir.network.HttpMethod;
import com.minerex.daliir.utils.ActivityUtil;
import com.minerex.daliir.utils.DataTypeTransform;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class SearchInstrumentActivity extends Activity {
	
	/**
	 * Devices found so far, one per distinct IP, in the order their replies arrived; ReceiveThread
	 * appends while the UI thread reads on click, and a copy-on-write list allows both at once.
	 */
	private CopyOnWriteArrayList<InstrumentInfoBean> iibArrayList = new CopyOnWriteArrayList<InstrumentInfoBean>();
	
	/**
	 * Created on the UI thread in onCreate, so work the worker threads post through it runs on the
	 * UI thread.
	 */
	private Handler handler;
	
	private ListView instrumentListView;
	
	/**
	 * Serial numbers backing the list rows, in the same order as iibArrayList so a row position
	 * indexes the matching bean.
	 */
	private ArrayList<String> list;
	
	private ArrayAdapter<String> adapter;

	private SearchingThread searchingThread = null;
	private ReceiveThread receiveThread = null;
	
	/**
	 * One socket for both threads: probes leave from its local port and replies come back to that
	 * port, so ReceiveThread must read this same socket; if creation fails it stays null and both
	 * threads skip their socket calls.
	 */
	private DatagramSocket mSocket = null;
	
	private Button checkFileNum;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_instrument);
		try {
			// The no-argument constructor binds to any free local port.
			mSocket = new DatagramSocket();
		} catch (SocketException e1) {
			e1.printStackTrace();
		}
		((NavigationBar)findViewById(R.id.navigationBar)).getBtn_left().setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				SearchInstrumentActivity.this.finish();
			}
		});
		handler = new Handler();
		instrumentListView = (ListView) findViewById(R.id.instrument_listview);
		list = new ArrayList<String>();
		adapter = new ArrayAdapter<String>(SearchInstrumentActivity.this, R.layout.list_item, R.id.textview, list);
		instrumentListView.setAdapter(adapter);
		
		instrumentListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows are added only after the bean is appended, so a clicked position is always
				// within iibArrayList.
				final InstrumentInfoBean  instrument= iibArrayList.get(position);
				final String ip = instrument.getIp();
				final short port = instrument.getPort();
				// 登录设备，获取图片集
				new Thread(){
					public void run() {
						if (HttpMethod.Login(ip, String.valueOf(port))) { // 登录成功
							handler.post(new Runnable() {
								@Override
								public void run() {
									LayoutInflater inflater = getLayoutInflater();
									View view = inflater.inflate(R.layout.three_btn_popupwindow, null);
									// Focusable, so the popup takes key input such as Back while
									// it is shown.
									final PopupWindow popupWindow = new PopupWindow(view,
											LinearLayout.LayoutParams.MATCH_PARENT,
											LinearLayout.LayoutParams.WRAP_CONTENT, true);
									popupWindow.showAtLocation((View) findViewById(R.id.picture_operate_container), Gravity.BOTTOM, 0, 0);
									Button copyButton = (Button) view.findViewById(R.id.button1);
									Button cutButton = (Button) view.findViewById(R.id.button2);
									Button cancelButton = (Button) view.findViewById(R.id.button3);
									copyButton.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View arg0) {
											popupWindow.dismiss();
											Intent intent = new Intent(); // 复制操作
											intent.putExtra("Name", instrument.getSerialNo());
											intent.putExtra("Operation", "Copy");
											// Copy and Cut differ only in the "Operation" extra;
											// this putExtra overload requires InstrumentInfoBean
											// to be Serializable or Parcelable.
											intent.putExtra("Object", instrument);
											intent.setClass(SearchInstrumentActivity.this, ImportPictureActivity.class);
											startActivity(intent);
											// Finishing runs onDestroy, which stops both threads
											// and closes the socket before the import screen works
											// with the device.
											SearchInstrumentActivity.this.finish();
										}
									});
									cutButton.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View arg0) {
											popupWindow.dismiss();
											Intent intent = new Intent(); // 剪切操作
											intent.putExtra("Name", instrument.getSerialNo());
											intent.putExtra("Operation", "Cut");
											intent.putExtra("Object", instrument);
											intent.setClass(SearchInstrumentActivity.this, ImportPictureActivity.class);
											startActivity(intent);
											SearchInstrumentActivity.this.finish();
										}
									});
									cancelButton.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View arg0) {
											popupWindow.dismiss();
										}
									});
								}
							});
						} else { // 登录失败
							handler.post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(SearchInstrumentActivity.this, 
											SearchInstrumentActivity.this.getString(R.string.text_login_failed), Toast.LENGTH_LONG).show();
								}
							});
						}
					};
				}.start();
			}
		});
		
		// Both threads must exist before onResume and onPause, which call them without null
		// checks.
		receiveThread = new ReceiveThread();
		receiveThread.start();
		
		searchingThread = new SearchingThread();
		searchingThread.start();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		searchingThread.resumeSearching();
		receiveThread.resumeReceive();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pausing only sets flags: a sending thread that is paused sleeps 30 s between checks, so
		// after onResume the next probe can be up to 30 s away.
		searchingThread.pauseSearching();
		receiveThread.pauseReceive();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping only clears the loop flags; closing the socket makes a blocked receive throw,
		// and the catch lets the loop see the cleared flag and exit.
		if (receiveThread != null){
			receiveThread.stopReceive();
		}
		if (searchingThread != null){
			searchingThread.stopSearching();
		}
		if (mSocket != null) {
			mSocket.close();
		}
	}

	private class SearchingThread extends Thread{

		/**
		 * searchingFlag ends the loop for good, while pauseFlag only suspends sending.
		 */
		private boolean searchingFlag = true;
		private boolean pauseFlag = false;
		public void stopSearching(){
			searchingFlag = false;
		}
		public void pauseSearching(){
			pauseFlag = true;
		}
		public void resumeSearching(){
			pauseFlag = false;
		}
		@Override
		public void run() {
			// Fixed probe payload, sent unchanged each round.
			byte[] msg = new byte[]{ 0x5a, 0x42, 0x42,0x54, 0x01, 0x00,(byte) 0xf1,0x01, 0x00,0x01, 0x00,0x00, 0x00, 0x00, 0x00, 0x00 };
			DatagramPacket searchPacket = null;
			try {
				// Limited broadcast reaches every host on the local segment, on port 9001, unless the
				// search_address setting names one host.
				searchPacket = new DatagramPacket(msg, msg.length, InetAddress.getByName(ActivityUtil.getPreference(SearchInstrumentActivity.this, "search_address", "255.255.255.255")), 9001);
			} catch (UnknownHostException e1) {
				e1.printStackTrace();
			}

			while(searchingFlag){
				if (pauseFlag == false){
					try {
						if (mSocket != null) {
							mSocket.send(searchPacket);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Also after a failed send, so a failing probe is retried every 10 s, not in a
					// tight loop.
					try {
						Thread.sleep(10000);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					try {
						Thread.sleep(30000);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}//end of while
		}
	}
	
	private class ReceiveThread extends Thread{
		private boolean receiveFlag = true;
		private boolean pauseFlag = false;
		public void stopReceive(){
			receiveFlag = false;
		}
		public void pauseReceive(){
			pauseFlag = true;
		}
		public void resumeReceive(){
			pauseFlag = false;
		}
		@Override
		public void run() {
			if (mSocket != null) {
				try {
					// A 5 s timeout makes receive throw SocketTimeoutException when nothing
					// arrives, so the loop rechecks its flags at least every 5 s.
					mSocket.setSoTimeout(5000); //接收阻塞，5秒后返回
				} catch (SocketException e) {
					e.printStackTrace();
				} 
			}
			while(receiveFlag){
				if (pauseFlag) {
					try {
						Thread.sleep(30000);
					} catch (Exception e) {
					}
				}else {
					try {
						// A fresh zeroed buffer each round: bytes past a short reply stay zero,
						// and trim() strips them because it removes all chars up to U+0020, NUL
						// included.
						byte[] recBuf = new byte[1024];
						DatagramPacket packet = new DatagramPacket(recBuf, recBuf.length);
						if (mSocket != null) {
							mSocket.receive(packet);
							// Reply layout by offset: 0–15 IP text, 16–17 port, 18–19 resv, 20–37
							// MAC text, 38–77 "serial&type" text.
							String recvIp = new String(recBuf, 0, 16).trim();
							byte[] portBytes = new byte[]{recBuf[16], recBuf[17]};
							short recvPort = DataTypeTransform.byteToShort(portBytes);
							String resv = new String(recBuf, 18, 2).trim();
							String macAdd = new String(recBuf, 20, 18).trim();
							String nameAndType = new String(recBuf, 38, 40).trim();
							
							// Deduplicates by IP text only: the first reply from an IP is kept,
							// and later replies from it are ignored even if their name changed.
							boolean existFlag = false;
							for (int i = 0; i < iibArrayList.size(); i++) {
								if (recvIp.equals(iibArrayList.get(i).getIp())) {
									existFlag = true;
									break;
								}
							}
							if (existFlag == false) { // 不存在相同的IP
								InstrumentInfoBean iib = new InstrumentInfoBean();
								iib.setIp(recvIp);
								iib.setPort(recvPort);
								iib.setResv(resv);
								iib.setMac_add(macAdd);
								// An empty name field adds nothing, so the same IP is parsed again
								// on its next reply.
								if (nameAndType.length() != 0){
									// Splits on '&': "AB12&X" gives serial "AB12" and type "X";
									// text with no '&' gives one piece and is skipped, and pieces
									// after the second are ignored.
									String temp[] = nameAndType.split("[&]");
									if (temp.length < 2) {
										continue;
									}
									iib.setSerialNo(temp[0]);
									iib.setType(temp[1]);
									// Appended before the row is posted, keeping iibArrayList at
									// least as long as the adapter's list.
									iibArrayList.add(iib);
									// The adapter's rows change, and the adapter is notified, only on
									// the UI thread, where the list reads them.
									handler.post(new Runnable() {
										@Override
										public void run() {
											list.add(iib.getSerialNo());
											adapter.notifyDataSetChanged();
										}
									});
								}
							}

						}
					} catch (Exception e) {
						// Also reached on each 5 s receive timeout and after onDestroy closes the
						// socket, so the loop keeps going until its flag is cleared.
						e.printStackTrace();
					}
				}
			}//end of while
		}
	}
	
}
