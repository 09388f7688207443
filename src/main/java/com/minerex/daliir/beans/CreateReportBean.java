package com.minerex.daliir.beans;

import java.util.ArrayList;

/**
 * What the report form collects: the typed texts, the edited picture paths and the chosen
 * template.
 */
public class CreateReportBean {

	private String reportTitle;	//报告标题
	private String reportConment;	//备注
	private String reportAddress;	//检测地点
	private String reportMonitor;	//检测人员
	private String reportTime;	//检测时间
	private ArrayList<String> reportPic;	//图片路径
	private TemplateBean templateBean;	//所选模板

	public void setReportTitle(String reportTitle) {
		this.reportTitle = reportTitle;
	}
	public void setReportConment(String reportConment) {
		this.reportConment = reportConment;
	}
	public void setReportAddress(String reportAddress) {
		this.reportAddress = reportAddress;
	}
	public void setReportMonitor(String reportMonitor) {
		this.reportMonitor = reportMonitor;
	}
	public void setReportTime(String reportTime) {
		this.reportTime = reportTime;
	}
	public void setReportPic(ArrayList<String> reportPic) {
		this.reportPic = reportPic;
	}
	public void setTemplateBean(TemplateBean templateBean) {
		this.templateBean = templateBean;
	}
	public String getReportTitle() {
		return reportTitle;
	}
	public String getReportConment() {
		return reportConment;
	}
	public String getReportAddress() {
		return reportAddress;
	}
	public String getReportMonitor() {
		return reportMonitor;
	}
	public String getReportTime() {
		return reportTime;
	}
	public ArrayList<String> getReportPic() {
		return reportPic;
	}
	public TemplateBean getTemplateBean() {
		return templateBean;
	}
}
