/*
 * Serializable record of one tracking mark: user id, mark name, device model and token, status and
 * upload date. The constructor sets every field, and the class offers only getters afterwards. The
 * fixed serialVersionUID keeps serialized instances compatible as long as the field set stays the
 * same.
 */
package com.caltedex.utility;

import java.io.Serializable;

/**
 * 标记统计（埋点）：作为 Serializable 附加在标记统计广播中传递
 */
public class TagBuary implements Serializable {

	private static final long serialVersionUID = 1L;

	private String uid;
	private String flagName;
	private String deviceModel;
	private String deviceToken;
	private String flagStatus;
	private String uploadDate;

	public TagBuary(String uid, String flagName, String deviceModel,
			String deviceToken, String flagStatus, String uploadDate) {
		this.uid = uid;
		this.flagName = flagName;
		this.deviceModel = deviceModel;
		this.deviceToken = deviceToken;
		this.flagStatus = flagStatus;
		this.uploadDate = uploadDate;
	}

	public String getUid() {
		return uid;
	}

	public String getFlagName() {
		return flagName;
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	public String getDeviceToken() {
		return deviceToken;
	}

	public String getFlagStatus() {
		return flagStatus;
	}

	public String getUploadDate() {
		return uploadDate;
	}
}
