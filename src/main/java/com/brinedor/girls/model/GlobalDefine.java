/*
 * Defines shared constant codes for content categories (the bigid types), life-channel functions,
 * tab ids, push states and thread types, and maps between category codes and tabs in both
 * directions. getTabTypeByBigIDType turns a category code into the tab that shows it, and
 * getBigIDTypesByTabType lists the codes shown under a tab id. Both helpers compare with
 * equalsIgnoreCase and keep no state, so they can be called from any thread.
 */
package com.brinedor.girls.model;

import java.util.ArrayList;

public class GlobalDefine
{
    /**
     * Category codes are two-digit strings and must match the server's digits exactly, leading
     * zero included. Codes starting with 0 are news, shopping, life, group, girl, game, MTV and
     * video; codes starting with 2 are album, topic, weibo, vote and test.
     */
    public static final String BIGID_TYPE_NEWS = "01"; //新闻
    public static final String BIGID_TYPE_TOPIC = "21"; //专题
    public static final String BIGID_TYPE_WEIBO = "22"; //微博动态
    public static final String BIGID_TYPE_ALBUM = "20"; //图集
    public static final String BIGID_TYPE_SHOPPING = "02"; //购物
    public static final String BIGID_TYPE_LIFE = "03"; //生活
    public static final String BIGID_TYPE_GROUP = "04"; //发现、群组
    public static final String BIGID_TYPE_GIRL = "05"; //美女
    public static final String BIGID_TYPE_GAME = "06"; //游戏
    public static final String BIGID_TYPE_MTV = "07"; //MTV
    public static final String BIGID_TYPE_VOTE = "23"; //投票
    public static final String BIGID_TYPE_TEST = "24"; //测试
    public static final String BIGID_TYPE_VIDEO = "08"; //视频


    //生活频道 天气 美丽密码 星座 美文 电影
    public static final int FUNCTION_WEATHER = 1;
    public static final int FUNCTION_BEAUTY = 2;
    public static final int FUNCTION_CONSTELLATION = 3;
    public static final int FUNCTION_QUOTE = 4;
    public static final int FUNCTION_MOVIE = 5;

    /**
     * Tab ids are plain strings that getBigIDTypesByTabType matches case-insensitively.
     */
    public static final String TAB_NEWS = "TAB_NEWS";
    public static final String TAB_SHOP = "TAB_SHOP";
    public static final String TAB_LIFE = "TAB_LIFE";
    public static final String TAB_GROUP = "TAB_GROUP";
    public static final String TAB_GIRL = "TAB_GIRL";
    public static final String TAB_MY = "TAB_MY";

    public static final int PUSH_STATS_OPEN = 1;
    public static final int PUSH_STATS_CLOSE = 2;



    /**
     * Thread type codes: normal is 0 and vote is 5, and no values in between are defined here.
     */
    public static class THREAD_TYPE{
        public static final int THREAD_TYPE_NORMAL = 0;
        public static final int THREAD_TYPE_VOTE = 5;
    }

    /**
     * Only the group code "04" yields TAB_GROUP, and every other code falls through to TAB_NEWS,
     * including unknown codes. For example, album "20" reaches the final else and returns
     * TAB_NEWS. A null argument throws NullPointerException because the comparison is called on
     * it.
     */
    public static String getTabTypeByBigIDType(String bigidType)
    {
        // News, game, MTV and video share one branch, so "07" returns TAB_NEWS.
        if(bigidType.equalsIgnoreCase(BIGID_TYPE_NEWS) ||
                bigidType.equalsIgnoreCase(BIGID_TYPE_GAME) ||
                bigidType.equalsIgnoreCase(BIGID_TYPE_MTV) ||
                bigidType.equalsIgnoreCase(BIGID_TYPE_VIDEO))
        {
            return TAB_NEWS;
        }
        else if(bigidType.equalsIgnoreCase(BIGID_TYPE_SHOPPING))
        {
            return TAB_NEWS;
        }
        else if(bigidType.equalsIgnoreCase(BIGID_TYPE_LIFE))
        {
            return TAB_NEWS;
        }
        else if(bigidType.equalsIgnoreCase(BIGID_TYPE_GROUP))
        {
            return TAB_GROUP;
        }
        else if(bigidType.equalsIgnoreCase(BIGID_TYPE_GIRL))
        {
            return TAB_NEWS;
        }
        else
        {
            return TAB_NEWS;
        }
    }

    /**
     * The argument is compared with tab ids. TAB_NEWS yields seven codes, TAB_SHOP, TAB_LIFE,
     * TAB_GROUP and TAB_GIRL yield one code each, and TAB_MY or any unknown id yields an empty
     * list, never null. A null id throws NullPointerException.
     */
    public static ArrayList<String> getBigIDTypesByTabType(String bigIDType)
    {
        ArrayList<String> rtnValue = new ArrayList<String>();

        if(bigIDType.equalsIgnoreCase(TAB_NEWS))
        {
            // Codes are added in a fixed order: news, game, MTV, video, shopping, life, girl.
            rtnValue.add(GlobalDefine.BIGID_TYPE_NEWS);
            rtnValue.add(GlobalDefine.BIGID_TYPE_GAME);
            rtnValue.add(GlobalDefine.BIGID_TYPE_MTV);
            rtnValue.add(GlobalDefine.BIGID_TYPE_VIDEO);
            rtnValue.add(GlobalDefine.BIGID_TYPE_SHOPPING);
            rtnValue.add(GlobalDefine.BIGID_TYPE_LIFE);
            rtnValue.add(GlobalDefine.BIGID_TYPE_GIRL);
        }
        else if(bigIDType.equalsIgnoreCase(TAB_SHOP))
        {
            rtnValue.add(GlobalDefine.BIGID_TYPE_SHOPPING);
        }
        else if(bigIDType.equalsIgnoreCase(TAB_LIFE))
        {
            rtnValue.add(GlobalDefine.BIGID_TYPE_LIFE);
        }
        else if(bigIDType.equalsIgnoreCase(TAB_GROUP))
        {
            rtnValue.add(GlobalDefine.BIGID_TYPE_GROUP);
        }
        else if(bigIDType.equalsIgnoreCase(TAB_GIRL))
        {
            rtnValue.add(GlobalDefine.BIGID_TYPE_GIRL);
        }

        return rtnValue;
    }

}
