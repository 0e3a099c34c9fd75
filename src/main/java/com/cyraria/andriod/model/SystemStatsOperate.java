/*
 * Holds one statistics record as six string fields and flattens the ones that are set into a
 * single comma-separated line through getSystemStr. The fields are package-private, so classes in
 * this package can set them directly as well as through the setters.
 */
package com.cyraria.andriod.model;

public class SystemStatsOperate {

	String type;// 分类1=优惠，2=会员，3=小忧分享, 4=推荐海报,5=推荐杂志,6=推荐优惠，
				// 7 = 会员发布的 , 8 = 会员使用码, 9 = 会员信息
	String vid; // 券编号
	String username; // 手机号码
	String merchantID;// 商家编号
	String otherid; // 具体的id
	String createtime; // 创建时间

	/**
	 * Skips null or empty fields; type and username add a trailing comma, createtime none, and the
	 * last three a leading comma. With type "1", username "u", createtime "t" and vid "v" the
	 * result is "1,u,t,v"; with only merchantID "m" set it is ",m"; with nothing set it is an
	 * empty string.
	 */
	public String getSystemStr() {
		String p = "";
		if (type != null && !type.equals("")) {
			p = p + type + ",";
		}
		if (username != null && !username.equals("")) {
			p = p + username + ",";
		}
		if (createtime != null && !createtime.equals("")) {
			p = p + createtime;
		}
		if (merchantID != null && !merchantID.equals("")) {
			p = p + "," + merchantID;
		}
		if (vid != null && !vid.equals("")) {
			p = p + "," + vid;
		}
		if (otherid != null && !otherid.equals("")) {
			p = p + "," + otherid;
		}
		return p;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setVid(String vid) {
		this.vid = vid;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setMerchantID(String merchantID) {
		this.merchantID = merchantID;
	}

	public void setOtherid(String otherid) {
		this.otherid = otherid;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getType() {
		return type;
	}

	public String getVid() {
		return vid;
	}

	public String getUsername() {
		return username;
	}

	public String getMerchantID() {
		return merchantID;
	}

	public String getOtherid() {
		return otherid;
	}

	public String getCreatetime() {
		return createtime;
	}
}
