package com.milaren.calcscript;

public class CalcScriptProperties {
    /**
     * name of the folder from which properties are being loaded
     */
    public static final String BUILD_INFO_FOLDER = "calcScript";
}
