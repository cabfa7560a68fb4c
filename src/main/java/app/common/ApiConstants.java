package app.common;

/**
 * The terminal's id on the gateway, and the ids and names under which screen use is logged.
 */
public class ApiConstants {
    public static final String APP_ID = "1";
    public static final String TERMINAL_TYPE = "1";
    public static final String SEARCH_PARAM = "1";

    public static final String TERMINAL_CODE = "app_login";
    public static final String TERMINAL_NAME = "登录";
    public static final String HOME_KEY = "home";
    public static final String HOME_VALUE = "首页";
    public static final String SCAN_KEY = "scan";
    public static final String SCAN_VALUE = "扫一扫";
    public static final String SEARCH_KEY = "search";
    public static final String SEARCH_VALUE = "搜索";
    public static final String ALL_SEARCH_KEY = "all_search";
    public static final String ALL_SEARCH_VALUE = "全部服务搜索";
    public static final String MINE_KEY = "mine";
    public static final String MINE_VALUE = "我的";
}
