/*
 * Holds the network endpoint strings as compile-time constants, in two kinds: absolute addresses
 * (the server root, update check, image and file upload, image fetch) and relative paths such as
 * system/login with no leading slash. MyHttpUtils.get and post build each request address by
 * concatenating SERVER_ADDRESS with one relative path. For example, login becomes the root
 * followed directly by system/login. The upload methods in MyHttpUtils post straight to
 * IMAGE_UPLOAD_URL or FILE_UPLOAD_URL without that prefix. The root ends in a slash and the paths
 * start without one, so changing either side means keeping the other in step, or the joined
 * address gets a missing or doubled slash.
 */
package com.valneria.aichegoUser.net;

/**
 *
 * 网络接口地址常量
 */
public class ApiHelper {
    // 服务器地址
    public static final String SERVER_ADDRESS = "http://api.example/";

    // 检查app跟新接口
    public static final String CHECK_UPDATE = "http://update.example/api.php/update;aichegouser";
    // 上传图片
    public static final String IMAGE_UPLOAD_URL = "http://upload.example/index.php/picture/upload";
    /**
     * Absolute target of MyHttpUtils.uploadFile, posted to as is rather than joined to
     * SERVER_ADDRESS. That request carries a single multipart part named file. IMAGE_UPLOAD_URL
     * above is used the same way by uploadImage, whose parts are named file0, file1 and so on by
     * list position. The two upload targets differ only in their last path segment, so editing the
     * shared host part means changing both constants together.
     */
    public static final String FILE_UPLOAD_URL = "http://upload.example/index.php/picture/fileupload";
    // 获取图片
    public static final String IMAGE_GET_URL = "http://images.example/";

    // 登陆
    public static final String login = "system/login";
    // 修改个人信息接口
    public static final String updateProfile = "system/updateUser";
    // 获取个人信息接口
    public static final String getUserById = "system/getUserById";
    //获取验证码接口
    public static final String sendSMS = "system/sendSms";
    // 获取设备tokenid接口
    public static final String getToken = "system/getToken";
    //注册接口
    public static final String regist = "system/regist";
    //获取服务类型
    public static final String getServerItems = "goodsBasic/serviceTypes";
    // 获取用户账户金额
    public static final String getAccountAmount = "system/accountAmount";
    // 极速生成订单接口
    public static final String fastCreateOrder = "order/fastCreateOrder";
    //取得第三方支付数据
    public static final String getThirdPayData = "order/pay";

//    获取主页数据
    public static final String homeData = "system/mainPage";
//    获取车品牌列表
    public static final String getAllCarBrand = "carModelCarSeries/findAllCarBrand";
//    获取车系列表
    public static final String getAllCarSeries = "carModelCarSeries/findCarSeriesByBrandId";
//    获取车款列表
    public static final String getAllCarModel = "carModelCarSeries/findTypeBycategoryId";
//    获取订单列表
    public static final String getOrderList = "order/getOrderList";
//    取消订单
    public static final String cancelOrder = "order/cancelOrder";
//    完成订单
    public static final String completeOrder = "order/completeOrderParams";
//    获取发现列表信息
    public static final String foundList = "knowledge/getKnowledgeList";
//    获取知识详细信息
    public static final String getKnowlegeDetail = "knowledge/getKnowledgeById";
//    修改密码
    public static final String modifyPassword = "system/changePassword";
//    校验用户
    public static final String validateUser = "system/validateUser";
//    重置密码
    public static final String retrievePassword = "system/retrievePassword";
//    三方注册接口
    public static final String thirdRegist = "system/thirdRegist";
//    三方登录
    public static final String thirdLogin = "system/thirdLogin";
//    获取店铺信息
    public static final String getStoreDetail = "shop/shopDetails";
//    获取用户邀请码
    public static final String getUserInvitation = "vouchers/getUserInvitation";
//    获取代金券
    public static final String getMyVouchers = "vouchers/getUserVouchers";
//    绑定邀请码
    public static final String bindInvitation = "vouchers/bindInvitation";
//    获取可以用的代金券
    public static final String getUseableVouchers = "vouchers/getCanUseVouchers";
//    删除代金券
    public static final String deleteVouchers = "vouchers/deleteVouchersById";
//    创建用户充值
    public static final String createRechargeOrder = "order/accountRechargeOrder";
//    检测信息验证码
    public static final String validateSMS = "system/validateSms";
//    获取用户的消息
    public static final String getUserMessage = "system/getUserMessage";
//    删除用户的消息
    public static final String deleteUserMessageByIds = "system/deleteUserMessagesByIds";
//    获取分享信息
    public static final String getShareContent = "system/share";
//    获取反馈列表
    public static final String getFeedBackList = "feedBack/getAllFeedback";
//    发送反馈
    public static final String submitFeedBack = "feedBack/addFeedBack";
//    获取消息列表接口
    public static final String getMessageList = "message/messageList";
//    获取消息详情
    public static final String getMessageDetail = "message/messageDetail";
//    提交消息
    public static final String submitMessage = "message/submitMessage";
//    获取用户消费纪录
    public static final String getUserConsumeRecord = "system/getUserConsumeRecord";
//    根据订单金额获取用户的邀请金额
    public static final String getUserInvitationAmountByOrderAmount = "order/getUserInvitationAmountByOrderAmount";
//    判断是否设置了密码
    public static final String isSetPayPwd = "system/isSetPayPwd";
//    校验原密码
    public static final String validatePayPassword = "system/validatePayPassword";
//    修改支付密码
    public static final String updatePayPwd = "system/modPayPwd";
//    设置支付密码
    public static final String setUserPayPwd = "system/setUserPayPwd";

//    消息列表
    public static final String messageList = "pushmessage/messageList";

//    发送消息
    public static final String sendMessage = "pushmessage/addChatLog";
}
