/*
 * A plain holder whose fields are set and read directly; its image list starts out empty, not
 * null.
 */
package com.example.administrator.zgscsc.data;

import java.util.ArrayList;

/**
 * One row of the share-experience list.
 */
public class Fb_FxjyData {
    public ArrayList<String> LisImg = new ArrayList<String>();
    public String id;
    public String title;
    public String create_time;
    public String user_id;
    public String nickname;
    public String headimgurl;
}
