package com.minerex.daliir.beans;

import java.io.Serializable;

/**
 * One instrument found on the network, as its reply to the search probe describes it. It travels
 * between screens as an intent extra, so it is Serializable.
 */
public class InstrumentInfoBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ip;	//HTTP主机地址
	private short port;	//HTTP端口
	private String resv;	//保留
	private String mac_add;	//MAC地址
	private String serialNo;	//序列号
	private String type;	//设备型号

	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public short getPort() {
		return port;
	}
	public void setPort(short port) {
		this.port = port;
	}
	public void setResv(String resv) {
		this.resv = resv;
	}
	public void setMac_add(String mac_add) {
		this.mac_add = mac_add;
	}
	public String getSerialNo() {
		return serialNo;
	}
	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}
	public void setType(String type) {
		this.type = type;
	}
}
