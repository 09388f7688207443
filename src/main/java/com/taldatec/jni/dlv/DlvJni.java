package com.taldatec.jni.dlv;

import com.minerex.daliir.jni.DALIFileContent;

public class DlvJni {

    static {
        // Loading here binds getIRHeader the first time this class is used.
        System.loadLibrary("DlvJni");
    }

    /**
     * Native 接口，获取 IR 文件的 header信息
     *
     * @param dlvFilePath dlv文件路径
     * @return IR文件内容信息的解析结果
     */
    public static native DALIFileContent getIRHeader(String dlvFilePath);

}
