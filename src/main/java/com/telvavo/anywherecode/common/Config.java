/*
 * Holds the app's endpoint settings: a server base address that a JVM system property can
 * override, fixed page addresses, and relative API paths in Config.Api. makeApi joins a relative
 * path to the base address, adds the client's device and version query parameters, and passes the
 * result through Authentication.makeApi before returning it.
 */
package com.telvavo.anywherecode.common;

import com.telvavo.anywherecode.modules.user.Authentication;

public class Config {
    // -Danywherecode.api_host=http://127.0.0.1:PORT points the app at a local server.
    public static String API_HOST                           = System.getProperty("anywherecode.api_host", "http://api.example");
    public final static String TAG_PRIVACY_URL              = "http://www.site.example/privacy.html";
    public final static String TAG_AGREEMENT_URL            = "http://www.site.example/agreement.html";
    /**
     * The android_asset scheme reads a page bundled in the app's assets folder rather than from
     * the network.
     */
    public final static String TAG_ABOUT_URL                = "file:///android_asset/html/about.html";

    public static String makeApi(String api){
        api = API_HOST + api;
        if(api.indexOf("?") > -1){
            api += "&device=android&version=1.1.1";
        }else{
            api += "?device=android&version=1.1.1";
        }
        return Authentication.makeApi(api);
    }

    /**
     * Paths here start with '/' and carry no host, so they are meant to go through makeApi, which
     * prepends API_HOST.
     */
    public static class Api{
        //初始化
        public static final String INIT                     = "/v1/app/init";
        //版本升级
        public static final String VERSION_UPGRADE          = "/v1/upgrade/check";
        //仓库数据统计
        public static final String PROJECT_TOTAL            = "/v1/project/total";
        //仓库同步操作
        public static final String PROJECT_SYNC             = "/v1/project/sync";
        //示例列表
        public static final String COMMAND                  = "/v1/cmd/index";
        //示例详情
        public static final String COMMAND_DETAIL           = "/v1/cmd/detail";
        //资讯列表
        public static final String FEED                     = "/v1/feed/index";
        //资讯详情
        public static final String FEED_DETAIL              = "/v1/feed/detail";
        //课程列表
        public static final String ALGORITHM                = "/v1/algorithm/index";
        //课程详情
        public static final String ALGORITHM_DETAIL         = "/v1/algorithm/detail";
        //课程分类
        public static final String ALGORITHM_CATEGORIES     = "/v1/algorithm/categories";
        //注册
        public static final String USER_REGISTER            = "/v1/member/register";
        //登录
        public static final String USER_LOGIN               = "/v1/member/login";
        //修改密码
        public static final String USER_UPDATE_PASSWORD     = "/v1/member/update_password";
        //找回密码
        public static final String USER_FIND_PASSWORD       = "/v1/member/find_password";
        //注销
        public static final String USER_LOGOFF              = "/v1/member/logoff";
        //获取用户信息
        public static final String USER_INFO                = "/v1/member/info";
        //修改用户信息
        public static final String USER_UPDATE_INFO         = "/v1/member/update_info";
    }
}
