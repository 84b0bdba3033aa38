// Stand-in for ShareSDK (cn.sharesdk). No share platform exists here: it does no real work beyond letting the
// app's code compile and run.
package cn.sharesdk.framework;

/** A share platform (WeChat, Weibo, ...); only used as a type by the app. */
public abstract class Platform {
}
