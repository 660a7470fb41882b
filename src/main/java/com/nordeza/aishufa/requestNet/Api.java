package com.nordeza.aishufa.requestNet;

import com.nordeza.aishufa.request.ReqPage1Word;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.common.Zone;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * Server addresses, and state shared between screens.
 */
public class Api {

    /** Base URL of the backend; the system property aishufa.server overrides it. */
    public static final String APP_DOMAIN = System.getProperty("aishufa.server", "http://127.0.0.1:8765/");
    /** Upload zone of the qiniu client: the backend's own host, which takes the form upload at /. */
    public static final Zone UP_ZONE = new FixedZone(new String[]{URI.create(APP_DOMAIN).getAuthority()});
    /** 支付服务协议 */
    public static final String PAY_URL = APP_DOMAIN + "page/pay";
    /** 隐私政策 */
    public static final String PRIVACY_URL = APP_DOMAIN + "page/privacy";
    /** 用户协议 */
    public static final String AGREEMENT_URL = APP_DOMAIN + "page/agreement";
    /** 微信开放平台的 AppID */
    public static final String WX_APP_ID = "wx0000000000000000";

    /** 点评开头的鼓励语，按星级（3 星及以下、4 星、5 星）各 7 句，随机取一句朗读 */
    public static final String[] star3 = {
            "写得不错，继续加油！",
            "有进步哦，再认真一点会更好！",
            "坚持练习，你会越写越好！",
            "这个字写得还可以，我们再来看看细节吧。",
            "不错的开始，注意一下笔画哦！",
            "再多练几遍，一定能写得更漂亮！",
            "你很用心，我们一起找找可以改进的地方。"
    };
    public static final String[] star4 = {
            "写得很好，真棒！",
            "这个字写得很工整，继续保持！",
            "很不错哦，离满分只差一点点了！",
            "写得真漂亮，再注意一下细节就更完美了！",
            "进步很大，为你点赞！",
            "字写得很有精神，继续努力！",
            "好样的，这个字写得很规范！"
    };
    public static final String[] star5 = {
            "太棒了，写得非常完美！",
            "了不起，这个字堪称范字！",
            "真厉害，满分的好字！",
            "写得太漂亮了，你是书写小达人！",
            "完美！每一笔都写得很到位！",
            "非常出色，继续保持这样的好状态！",
            "哇，这个字写得和字帖一样好！"
    };

    /** 是否从导流链接登录 */
    public static boolean isXiaozhuangyuan = false;
    /** 是否自动连接笔 */
    public static boolean isZidongConnect = true;
    /** 是否正在校验笔的 MAC */
    public static boolean isCheckMac = false;
    /** 是否已开始书写 */
    public static boolean isDraw = false;
    /** 是否在单字练习页 */
    public static boolean isOne = false;
    /** 是否在跟读页 */
    public static boolean isSync = false;
    /** 是否在笔记页 */
    public static boolean isBIJI = false;

    /** 1 为会员 */
    public static int isVIp = 0;
    /** 当前字的书写次数 */
    public static int oneWordSum = 0;
    /** 当前字的 ID */
    public static int wordid = 0;
    /** 9.41 毫米的字格在本屏幕上的像素数 */
    public static int wordMM = 0;

    /** 导流链接带来的设备号与渠道号，随 v2 请求发送 */
    public static String mac = "";
    public static String qudao = "";

    /** 当前字的书写记录 */
    public static List<ReqPage1Word.Data.RecordBean> recordBeanList = new ArrayList<>();
}
