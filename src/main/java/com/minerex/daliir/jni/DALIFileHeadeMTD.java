/*
 * Pairs a file header with its mtd data held as a String and an int length. All three are set
 * independently through plain setters.
 */
package com.minerex.daliir.jni;

public class DALIFileHeadeMTD {
    private TagDLIMAGEFILEHEADER header;
    private String mtd;
    private int mtdLen;

    public TagDLIMAGEFILEHEADER getHeader() {
        return header;
    }

    public void setHeader(TagDLIMAGEFILEHEADER header) {
        this.header = header;
    }

    public String getMtd() {
        return mtd;
    }

    public void setMtd(String mtd) {
        this.mtd = mtd;
    }

    public int getMtdLen() {
        return mtdLen;
    }

    public void setMtdLen(int mtdLen) {
        this.mtdLen = mtdLen;
    }

}
