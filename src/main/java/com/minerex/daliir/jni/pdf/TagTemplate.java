/*
 * Describes a whole PDF template: page size, page count, an update value, and eight lists of typed
 * elements. These include logos, texts, tables, IR blocks, result tables, rectangles, fields and
 * photos. Like the other tag classes, it only stores values, through direct getters and setters.
 * Lists are held by reference and stay null until they are set.
 */
package com.minerex.daliir.jni.pdf;

import java.util.ArrayList;

public class TagTemplate {
	
	
	private int pageWidth;
	/**
	 * The accessors use this same spelling, so callers must use getPageHeigth and setPageHeigth.
	 */
	private int pageHeigth;
	private int pageCount;
	
	/**
	 * The update value is stored as given and stays 0 until setUpdate is called; nothing in this
	 * class reads it.
	 */
	private int update;
	
	private ArrayList<TagLogoElement> logos;
	private ArrayList<TagTextElement> texts;
	private ArrayList<TagTable> tables;
	private ArrayList<TagIR> irs;
	/**
	 * Each TagResultTable in this list carries its own position and section rows, separate from
	 * the page size fields above.
	 */
	private ArrayList<TagResultTable> resultTables;
	private ArrayList<TagRectElement> rects;
	private ArrayList<TagFieldElement> fields;
	private ArrayList<TagPhotoElement> photos;
	public int getPageWidth() {
		return pageWidth;
	}
	public void setPageWidth(int pageWidth) {
		this.pageWidth = pageWidth;
	}
	public int getPageHeigth() {
		return pageHeigth;
	}
	public void setPageHeigth(int pageHeigth) {
		this.pageHeigth = pageHeigth;
	}
	public int getPageCount() {
		return pageCount;
	}
	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}
	public int getUpdate() {
		return update;
	}
	public void setUpdate(int update) {
		this.update = update;
	}
	public ArrayList<TagLogoElement> getLogos() {
		return logos;
	}
	/**
	 * Every list setter here stores the caller's list itself, so later changes to that list affect
	 * this template.
	 */
	public void setLogos(ArrayList<TagLogoElement> logos) {
		this.logos = logos;
	}
	public ArrayList<TagTextElement> getTexts() {
		return texts;
	}
	public void setTexts(ArrayList<TagTextElement> texts) {
		this.texts = texts;
	}
	public ArrayList<TagTable> getTables() {
		return tables;
	}
	public void setTables(ArrayList<TagTable> tables) {
		this.tables = tables;
	}
	public ArrayList<TagIR> getIrs() {
		return irs;
	}
	public void setIrs(ArrayList<TagIR> irs) {
		this.irs = irs;
	}
	public ArrayList<TagResultTable> getResultTables() {
		return resultTables;
	}
	public void setResultTables(ArrayList<TagResultTable> resultTables) {
		this.resultTables = resultTables;
	}
	public ArrayList<TagRectElement> getRects() {
		return rects;
	}
	public void setRects(ArrayList<TagRectElement> rects) {
		this.rects = rects;
	}
	public ArrayList<TagFieldElement> getFields() {
		return fields;
	}
	public void setFields(ArrayList<TagFieldElement> fields) {
		this.fields = fields;
	}
	public ArrayList<TagPhotoElement> getPhotos() {
		return photos;
	}
	public void setPhotos(ArrayList<TagPhotoElement> photos) {
		this.photos = photos;
	}
	
}
