/*
 * Holds the native entry points for reading DLI files and template data. The static block loads
 * three native libraries the first time the class is initialised, and every native method below
 * depends on them. The Javadoc pairs InitEnv and InitTemplate with DestroyEnv and DestroyTemplate.
 * The getters return objects and lists that the native code builds.
 */
package com.minerex.daliir.jni;

import com.minerex.daliir.jni.pdf.TagFieldElement;
import com.minerex.daliir.jni.pdf.TagIR;
import com.minerex.daliir.jni.pdf.TagLogoElement;
import com.minerex.daliir.jni.pdf.TagPhotoElement;
import com.minerex.daliir.jni.pdf.TagRectElement;
import com.minerex.daliir.jni.pdf.TagResultTable;
import com.minerex.daliir.jni.pdf.TagTable;
import com.minerex.daliir.jni.pdf.TagTemplate;
import com.minerex.daliir.jni.pdf.TagTextElement;

import java.util.ArrayList;

/**
 * JNI接口
 * 
 */
public class JNIInterface {
	static {
		// If a library cannot be found, loadLibrary throws UnsatisfiedLinkError. The class then
		// fails to initialise, and none of its methods can be used.
		System.loadLibrary("DaliIRJNI");
		System.loadLibrary("MTlib");
		System.loadLibrary("IMLib");
	}

	/**
	 * Has no body. Calling it only forces class initialisation, which runs the static block and
	 * loads the libraries ahead of first use.
	 */
	public static void init() {
	}

	/**
	 * 初始化环境
	 * 
	 * @param assetPath
	 */
	public static native void InitEnv(String assetPath);

	/**
	 * 销毁环境
	 */
	public native static void DestroyEnv();

	/**
	 * 根据模板assetPath路径构造模板结构
	 * 
	 * @param assetPath
	 */
	public native static void InitTemplate(String assetPath);

	/**
	 * 销毁模板结构
	 */
	public native static void DestroyTemplate();

	/**
	 * 根据指定路径读取DLI文件
	 * 
	 * @param path
	 * @return DALIFileContent对象
	 */
	public native static DALIFileContent getIRHeader(String path);

	public native static TagTemplate getTemplate();

	public native static ArrayList<TagTextElement> getTexts();
	
	public native static ArrayList<TagLogoElement> getLogo();

	public native static ArrayList<TagPhotoElement> getPhotos();

	public native static ArrayList<TagRectElement> getRects();

	public native static ArrayList<TagFieldElement> getFields();
	
	public native static ArrayList<TagIR> getIrs();

	public native static ArrayList<TagTable> getTables();

	public native static ArrayList<TagResultTable> getResultTables();

}
