package com.brinedor.girls.model;

/**
 * One comment shown as a floating danmu line: its text and its author.
 */
public class DanMuComment {
    public String content;
    public UserModel user;
}
