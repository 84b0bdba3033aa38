package com.brinedor.notepad.ResourceOnlineLibrary;

/**
 * Names used for a material type in broadcasts and on disk.
 */
public class TOnlineResOperationInterface {

    public static String getStringByResType(EOnlineResType type) {
        switch (type) {
            case BORDER:
                return "border";
            default:
                return "";
        }
    }
}
