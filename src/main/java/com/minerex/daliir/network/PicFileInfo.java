/*
 * Holds one picture entry from the device listing: its name and length as strings taken straight
 * from the reply, plus a separate state string.
 */
package com.minerex.daliir.network;

public class PicFileInfo {
	private String FileName;
	private String FileLength;
	/**
	 * getFileInfo never sets this, so it stays null unless setFileState is called.
	 */
	private String fileState;
	
	public String getFileName() {
		return FileName;
	}
	public void setFileName(String fileName) {
		FileName = fileName;
	}
	public String getFileLength() {
		return FileLength;
	}
	public void setFileLength(String fileLength) {
		FileLength = fileLength;
	}
	public String getFileState() {
		return fileState;
	}
	public void setFileState(String fileState) {
		this.fileState = fileState;
	}
	
}
