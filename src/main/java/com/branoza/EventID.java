/*
 * Names the event ids exchanged through Event. EVENT_ID is the JSON key under which UnityInterface
 * reads an incoming id and GenerateJson writes an outgoing one. For the reward, mini-game and
 * WeChat ids, the value equals the constant name. For the ad and lifecycle codes, it does not.
 */
package com.branoza;

public class EventID {

    //通用
    public static final String EVENT_ID = "EVENT_ID";

    //激励视频
    public static final String EVENT_ID_REWARD_MD = "EVENT_ID_REWARD_MD";
    public static final String EVENT_ID_REWARD_JOOMOB = "EVENT_ID_REWARD_JOOMOB";
    public static final String EVENT_ID_REWARD_GDT = "EVENT_ID_REWARD_GDT";

    //小游戏
    public static final String EVENT_NATIVE_MINI_OPEN_APP = "EVENT_NATIVE_MINI_OPEN_APP";
    /**
     * Unlike the final constants, this field and the WeChat ids below are non-final statics, so
     * any code can reassign them at runtime.
     */
    public static String EVENT_GET_WX_APPID = "EVENT_GET_WX_APPID";

    //微信相关
    //已经安装？
    public static String EVENT_WX_IS_SETUP = "EVENT_WX_IS_SETUP";
    //登录成功
    public static String EVENT_WX_LOGIN = "EVENT_WX_LOGIN";
    //登录信息
    public static String EVENT_WX_LOGIN_INFO = "EVENT_WX_LOGIN_INFO";
    //支付返回
    public static String EVENT_WX_PAY = "EVENT_WX_PAY";
    //打开APP
    public static String EVENT_WX_APP_OPEN = "EVENT_WX_APP_OPEN";
    //打开小程序
    public static String EVENT_WX_APP_OPEN_MINIAPP = "EVENT_WX_APP_OPEN_MINIAPP";


    /**
     * From here on, the string values differ from the constant names, so a sender must use the
     * value string exactly as written, not the name.
     */
    public static final String EVENT_CODE_KUAIYOU_BANNERAD_ADD = "KuaiYou_AddBannerAD";
    public static final String EVENT_CODE_KUAIYOU_BANNERAD_HIDE = "KuaiYou_HideBannerAD";
    public static final String EVENT_CODE_KUAIYOU_INSTLAD_INIT = "KuaiYou_AddInstlAD";
    public static final String EVENT_CODE_KUAIYOU_INSTLAD_SHOW = "KuaiYou_ShowInstlAD";

    public static final String EVENT_CODE_KUAIYOU_SPREADAD_INIT = "KuaiYou_AddSpreadAD";

    public static final String EVENT_CODE_KUAIYOU_VIDEOAD_INIT = "KuaiYou_AddVideoAD";
    public static final String EVENT_CODE_KUAIYOU_VIDEOAD_SHOW = "KuaiYou_ShowVideoAD";

    public static final String EVENT_CODE_EGUAN_ONPAUSE = "Eguan_OnPause";
    public static final String EVENT_CODE_EGUAN_ONRESUME = "Eguan_OnResume";

    /**
     * It stays available for existing callers but is marked deprecated.
     */
    @Deprecated
    public static final String EVENT_CODE_YOUTOU_VIDEOAD_SHOW = "YouTou_ShowVideoAD";

    //视频加载初始化
    public static final String EVENT_CODE_YOUTOU_VIDEOAD_INIT = "YouTou_AddVideoAD";
    public static final String EVENT_CODE_YOUTOU_ON_START= "YouTou_OnStart";
    public static final String EVENT_CODE_YOUTOU_ON_PAUSE = "YouTou_OnPause";
    public static final String EVENT_CODE_YOUTOU_ON_RESUME = "YouTou_OnResume";
    public static final String EVENT_CODE_YOUTOU_ISREADY = "YouTou_IsReady";
    public static final String EVENT_CODE_YOUTOU_ON_STOP = "YouTou_OnStop";
    public static final String EVENT_CODE_YOUTOU_ON_DESTROY = "YouTou_OnDestory";
}
