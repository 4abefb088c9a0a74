/*
 * Stand-in for the app's backend server (not available): the records it keeps in memory.
 * Fields a client reads carry the names of the app's JSON keys; transient fields are the
 * server's own and are not sent.
 */
package stub.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Model {

	public static class Device {
		public String uuid, appVersion, token;
	}

	public static class User {
		public String id, username, mobile, nickname, headimg, carType, carTypeId, carBrand, carBrandId;
		public int driveAge;
		public transient String pwdMd5, tradePwdMd5, invitationCode, inviterId;
		public transient int tradePwdFails;
		public transient boolean invitationBonusUsed, frozen;
		public transient double ableBalance, unableBalance;
		public transient String unableInfo = "";
		/** source (weixin, qq, sina) → the platform's user id */
		public transient Map<String, String> thirdAccounts = new LinkedHashMap<>();
	}

	public static class Sms {
		public String phone, code;
		public long sentAt;
		public boolean validated;
	}

	public static class Good {
		public int goodsid, amount;
		public String goodsname;
		public double orinalAmount;
	}

	public static class Order {
		public String orderno, userId, name, usermobile, expDate, userRemark, ownerRemark, changedate, cancelEndTime, orderEndTime = "";
		public int orderServiceType = 1, orderstatus = 1, payStatus = 1, payWay, isBalancePay;
		public List<Good> goods = new ArrayList<>();
		/** total, settlement amount and payable (both total − voucher − invitation), its part paid from the balance, its part left to a third party */
		public double orinalAmount, saleAmount, payAmount, balancePaid, thirdAmount;
		public int voucherNo, invitationAmount;
		public long createdAt;
	}

	public static class Recharge {
		public int orderno, payWay, status = 1;
		public String orderNumber, userId;
		public double amount;
		public long createdAt;
	}

	public static class ConsumeRecord {
		public transient String userId;
		public int type, payWay;
		public double consumeAmount;
		public String orderno;
		public long consumeTime;
	}

	public static class Voucher {
		public int voucherno, denomination, status = 1;
		public String userId, name, useStarttime, useEndtime;
		public boolean deleted;
	}

	public static class UserMessage {
		public int messageid;
		public transient String userId;
		public String title, content;
		public long createdate;
		public transient boolean deleted;
	}

	public static class Feedback {
		public int id;
		public transient String userId;
		public String content, fdTime, replyStatus = "1", replyContent;
		public Long replyTime;
	}

	public static class Inquiry {
		public int message_id, status;
		public transient String userId;
		public String title, carInfo, content, relatePictures = "", message_time, replyName, replyTime, replyContent;
	}

	public static class ChatLog {
		public String id, fromUserId, toUserId, content, fildid, sendTime;
		public int type, voiceTime, sendStatus = 1;
		public long timespan;
	}

	public static class UploadedFile {
		public String file_id, url;
		public transient byte[] bytes;
	}

	private Model() {
	}
}
