package com.minerex.daliir.network;

public class PicFileInfo {
	private String FileName;
	private String FileLenth;
	private String fileState;
	
	public String getFileName() {
		return FileName;
	}
	public void setFileName(String fileName) {
		FileName = fileName;
	}
	public String getFileLenth() {
		return FileLenth;
	}
	public void setFileLenth(String fileLenth) {
		FileLenth = fileLenth;
	}
	public String getFileState() {
		return fileState;
	}
	public void setFileState(String fileState) {
		this.fileState = fileState;
	}
	
}
