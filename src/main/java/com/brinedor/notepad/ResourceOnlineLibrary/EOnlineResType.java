package com.brinedor.notepad.ResourceOnlineLibrary;

/**
 * Kinds of online material the app keeps a local library of.
 */
public enum EOnlineResType {
    BORDER
}
