/*
 * Talks to a device over plain HTTP GET requests on its /cgi-bin/user and /cgi-bin/ios paths.
 * These cover logging in and out, counting pictures, listing picture files, and copying or cutting
 * files to local storage. Text replies come back through ExecuteGet as one URL-decoded string.
 * ResultParse, or getFileInfo's own pairing logic, then splits that string into key/value entries.
 * File transfers stream straight to disk through DownloadToFile. Every public request method calls
 * Init first, which lazily fills a shared static HttpClient, while the requests themselves are
 * sent with HttpURLConnection.
 */
package com.minerex.daliir.network;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpMethod {
	private static HttpClient httpClient;

	/**
	 * Builds the client only while the field is null, so repeated calls do nothing. If creation
	 * fails, the error is printed and the field stays null, so the next call tries again.
	 */
	public static void Init(){
		if(httpClient==null){
			try{
				HttpParams httpParams   = new BasicHttpParams();  
				HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_0); //设置HTTP协议版本
				httpClient = new DefaultHttpClient(httpParams);
			}catch(Exception e){
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * The Name and Pass values are fixed in the query string. The map from ResultParse is thrown
	 * away, so only whether any reply arrived matters.
	 */
	public static boolean Login(String ip,String port){
		Init();
		String url = "http://"+ip+":"+port+"/cgi-bin/user"+"?"+
					"Operation=Login"+"&"+
					"Name=admin"+"&"+
					"Pass=admin"+"&"+
					"Mode=TCP"+"&"+
					"Heart-beat=No";
		String result =ExecuteGet(url);
		ResultParse(result);
		// An instrument that doesn't answer gives no reply; the reply's own state is not read.
		return result != null;
	}
	
	/**
	 * Returns true in every case, even when ExecuteGet yields null because the device could not be
	 * reached.
	 */
	public static boolean LogOut(String ip,String port){
		Init();
		String url = "http://"+ip+":"+port+"/cgi-bin/user"+"?"+
				"Operation=Logout"+"&"+
				"Name=admin"+"&"+
				"Mode=TCP"+"&"+
				"Heart-beat=No";
		String result = ExecuteGet(url);
		ResultParse(result);
		return true;
	}
	
	/**
	 * Yields 0 when there is no reply, when FileNumber is missing, or when its value is not an
	 * integer. For example, a reply of "FileNumber=12" parses to a map holding FileNumber=12, so
	 * the method returns 12.
	 */
	public static int CheckPictureNum(String ip,String port){
		Init();
		StringBuffer urlBuffer = new StringBuffer();
		urlBuffer.append("http://").append(ip).append(":").append(port);
		urlBuffer.append("/cgi-bin/ios").append("?");
		urlBuffer.append("Operation=Number").append("&");
		urlBuffer.append("Indication=Query").append("&");
		urlBuffer.append("Type=PICTURE").append("&");
		urlBuffer.append("Mode=TCP").append("&");
		urlBuffer.append("Heart-beat=No");
		Log.e("http","check picknum:"+urlBuffer.toString());
		String result = ExecuteGet(urlBuffer.toString());
		HashMap<String,String> rm = ResultParse(result);
		int fileNumber = 0;
		if(rm.containsKey("FileNumber")){
			try{
				 fileNumber = Integer.parseInt(rm.get("FileNumber"));
			}catch(Exception e){
				e.printStackTrace();
			}
			
		}
		return  fileNumber;
	}
	
	public static void SendUDPBroadcast(){
		
	}
	
	/**
	 * Expects a reply whose entries, after State entries are removed, alternate between a file
	 * name and that file's length.
	 */
	public static ArrayList<PicFileInfo> getFileInfo(String ip,String port,int num){//查看文件信息
		Init();
		ArrayList<PicFileInfo> fileList = new ArrayList<PicFileInfo>();
		String url="http://"+ip+":"+port+"/cgi-bin/ios"+"?"+
		  "Operation=Information"+"&"+
		  "Number="+num+""+"&"+
		  "Mode=TCP"+"&"+
		  "Heart-beat=No"; 
		String result =ExecuteGet(url);
		Log.e("http","result:" + result);
		if(TextUtils.isEmpty(result))
			return fileList;
		// Without this step, split would produce an empty first element that counts as a name.
		// That would shift every later name/length pair by one.
		if(result.startsWith("&")){
			result = result.substring(1);
		}
		String[] pairs = result.split("[&]");
		ArrayList<String> rf = new ArrayList<String>();
		for(int i=0;i<pairs.length;i++){
			// Any State entries are dropped so that the remaining entries line up as name, length,
			// name, length.
			if(!pairs[i].startsWith("State")){
				rf.add(pairs[i]);
			}
		}
		
		ArrayList<String> addedNames = new ArrayList<String>();
		// Entries are read two at a time, so an odd last entry is ignored. An entry with no '='
		// makes index [1] throw ArrayIndexOutOfBoundsException, which reaches the caller. For
		// example, entries "n=A.JPG", "l=300", "n=b.txt", "l=9" yield one PicFileInfo, for A.JPG
		// with length "300".
		for(int i=0;i<rf.size()/2;i++){
			String[] namePair = rf.get(2*i).split("[=]");
			Log.e("http","fileName:" + Arrays.toString(namePair));
			String[] lengthPair = rf.get(2*i+1).split("[=]");
			Log.e("http","fileLength:" + Arrays.toString(lengthPair));
			
			// Only names ending in .jpg or .jpeg, in any letter case, are kept. A repeated name,
			// compared exactly, is skipped, so the first length seen for it wins.
			if((namePair[1].toLowerCase().endsWith(".jpg")||namePair[1].toLowerCase().endsWith(".jpeg"))&&!addedNames.contains(namePair[1])){
				PicFileInfo pfi = new PicFileInfo();
				pfi.setFileName(namePair[1]);
				pfi.setFileLength(lengthPair[1]);
				fileList.add(pfi);
				addedNames.add(namePair[1]);
			}
			
			
		}
		return fileList;
	}
	
	/**
	 * fileName is placed into the query exactly as given. The return value is DownloadToFile's
	 * result, so true means the whole response body was written to path.
	 */
	public static boolean CopyFile(String ip,String port,String fileName,String path){//copy文件
		Init();
		String url="http://"+ip+":"+port+"/cgi-bin/ios"+"?"+
	  		"Operation=Copy"+"&"+
	  		"Name="+fileName+"&"+
	  		"Mode=TCP"+"&"+
	  		"Heart-beat=Yes";
		return DownloadToFile(url,path);
	}
	
	/**
	 * Same download flow as CopyFile, but with Operation=Cut, Indication=Copy and a fixed
	 * SessionID in the query.
	 */
	public static boolean CutFile(String ip,String port,String fileName,String path){ //cut文件

		Init();
		String url="http://"+ip+":"+port+"/cgi-bin/ios"+"?"+
	  		"Operation=Cut"+"&"+
	  		"Indication=Copy"+"&"+
	  		"Name="+fileName+"&"+
	  		"SessionID="+100001+"&"+
	  		"Mode=TCP"+"&"+
	  		"Heart-beat=Yes";
		return DownloadToFile(url,path);
	}
	
	/**
	 * Returns null for an empty path or on any exception. readLine drops line terminators, so a
	 * multi-line reply is joined into one line with no separators.
	 */
	private static String ExecuteGet(String path) {
		if(path==null||path.length()==0)
			return null;
		String reply = null;
		HttpURLConnection conn = null;
		InputStreamReader in = null;
		try {
			URL url = new URL(path);
			conn = (HttpURLConnection) url.openConnection();
			InputStream input = conn.getInputStream();
			StringBuffer txt = new StringBuffer();
			in = new InputStreamReader(input);

			BufferedReader buffer = new BufferedReader(in);
			String inputLine;
			while (((inputLine = buffer.readLine()) != null)) {
				txt.append(inputLine);
			}
			// Decoding runs after the lines are joined and before any splitting. A percent-encoded
			// '&' or '=' inside a value therefore turns into a real separator for ResultParse.
			// This single-argument decode also turns '+' into a space.
			reply = URLDecoder.decode(txt.toString());

		} catch (Exception e) {
			e.printStackTrace();
			reply = null;
		} finally {
			if (conn != null)
				conn.disconnect();

			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return reply;
	}
	
	/**
	 * Returns false for an empty URL or file name and on any exception. HttpURLConnection throws
	 * on an error status, so such responses end here as false.
	 */
	private static boolean DownloadToFile(String path,String fname) {//下载文件并保存到fname
		if(path==null||path.length()==0||fname==null||fname.length()==0)
			return false;
		HttpURLConnection conn = null;		
		try {
			URL url = new URL(path);
			conn = (HttpURLConnection) url.openConnection();
			InputStream input = conn.getInputStream();
			StringBuffer txt = new StringBuffer();
			byte[] temp = new byte[1024];
			int len;
			File file = new File(fname);
			// An older file of the same name is removed first, so the result never mixes old and
			// new bytes.
			if(file.exists()){
				file.delete();
			}

			try {
				// A bare file name has no parent, so this throws; the inner catch then returns
				// false.
				file.getParentFile().mkdirs();
				file.createNewFile();
				FileOutputStream out = new FileOutputStream(file);
				try {
					// The body is copied in 1024-byte chunks. If reading fails partway, the partly
					// written file stays on disk and the method returns false.
					while ((len = input.read(temp, 0, temp.length)) != -1) {
						out.write(temp, 0, len);
						out.flush();
						txt.append(new String(temp));
					}
				} finally {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
		return true;
	}
	
	/**
	 * Splits on '&', then on '='. Only the first two pieces of each entry are kept, so "a=b=c"
	 * stores a=b. Empty segments are skipped, a key with no value maps to "", and a later
	 * duplicate key overwrites an earlier one. For example, "S=1&F&&X=" gives S=1, F="" and X="".
	 * Null input gives an empty map, so callers can use containsKey without a null check.
	 */
	public static HashMap<String,String> ResultParse(String r){ //http操作命令返回消息解析
		HashMap<String,String> hm = new HashMap<String,String>();
		if(r==null)
			return hm;
		String[] hps = r.split("[&]");
		for(String hp : hps){
			String[] ss = hp.split("[=]");
			if(ss.length>1){
				hm.put(ss[0], ss[1]);
			}else{
				if(!"".equals(ss[0]))
					hm.put(ss[0], "");
			}
		}
		return hm;
	}

}
