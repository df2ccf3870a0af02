package com.hg.fruitstar.ws;

/**
 * <p>The configurable settings of the app.</p>
 */
public class AppSettings {

    /**
     * <p>The application level share preference key for the flag if
     * whether to show the protocol to the users when they start the app
     * for the first time installing the app.</p>
     */
    public final static String SP_SHOW_PROTOCOL_KEY = "SHOW_PROTOCOL";

    /**
     * <p>The share preference key for the last login user name.</p>
     */
    public final static String SP_LAST_LOGIN_USER_KEY = "LAST_LOGIN_USER";

    /**
     * <p>The share preference key for the flag indicates whether the user has
     * logged in.</p>
     */
    public final static String SP_LOGIN_IN_KEY = "LOGIN_IN";

    public final static String SP_CLOUD_PUSH_BIND_ACCOUNT_KEY = "CLOUD_PUSH_BIND_ACCOUNT";


    public final static String SP_SHOP_LOGO_KEY = "SHOP_LOGO";

    public final static String SP_SHOP_NAME_KEY = "SHOP_NAME";


    /**
     * Preference keys like the others despite lacking the _KEY suffix; renaming any key string
     * leaves values saved under the old name unread.
     */
    public final static String SP_SHOP_PERSON_NAME = "PERSON_NAME";
    public final static String SP_SHOP_PERSON_PHONE = "PERSON_PHONE";
    public final static String SP_LINK_MOBILE_PHONE_KEY = "LINK_MOBILE_PHONE";


    //测试是否是内部的工作流人员
    public final static String IS_INNER = "IS_INNER";

    //off模块的
    public final static String SP_OFF_RIGHT = "OFF_RIGHT";

    /**
     * An int module number, not a share preference key like the string constants above.
     */
    public final static int MODULE_OFF_ORDER_REPORTS = 1; // 是否关闭查看订单和报单



    /**
     * <P>软件使用协议</p>
     */
    public static final String WS_APP_USER_AGREEMENT = "https://portal.example/NoticeView/Notice?id=77";

    /**
     * Privacy policy page address, kept beside the user agreement address.
     */
    public static final String APP_PRIVACY_POLICY = "https://portal.example/Privacy";

    public static final String WX_APP_ID = "YOUR_WX_APP_ID";

}
