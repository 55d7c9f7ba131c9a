/*
 * Serializable road status record: a city geo version, a user nickname and introduction, a list of
 * status messages, a list of per-traffic details and raw segment bytes. Callers fill the lists
 * through the getters or replace them through the setters. Each detail pairs a traffic id with two
 * RoadStatusEnum values.
 */
package com.ralvovio.driverbook.model;

import com.ralvovio.driverbook.model.constant.RoadStatusEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The nested RoadStatusDetail and RoadStatusMsg classes are Serializable too, so a RoadStatus
 * serializes with its lists.
 */
public class RoadStatus extends BaseModel {
	private static final long serialVersionUID = 3191705711822235641L;
	private int curCityGeoVer;
	private String nickName;
	private String usrIntroduction;
	/**
	 * Both lists start as empty ArrayLists, so the getters return a list that can be added to
	 * until a setter stores something else.
	 */
	private List<RoadStatusMsg> statusMsgs = new ArrayList<RoadStatus.RoadStatusMsg>();
	private List<RoadStatusDetail> detais = new ArrayList<RoadStatus.RoadStatusDetail>();

	/**
	 * Null by default and assigned directly; as a non-transient field it is written out with the
	 * object.
	 */
	public byte[] roadSegData = null;

	public int getCurCityGeoVer() {
		return curCityGeoVer;
	}

	public void setCurCityGeoVer(int curCityGeoVer) {
		this.curCityGeoVer = curCityGeoVer;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getUsrIntroduction() {
		return usrIntroduction;
	}

	public void setUsrIntroduction(String usrIntroduction) {
		this.usrIntroduction = usrIntroduction;
	}

	public List<RoadStatusMsg> getStatusMsgs() {
		return statusMsgs;
	}

	/**
	 * Stores the caller's list reference itself, so later changes made by the caller show here;
	 * setDetais works the same way.
	 */
	public void setStatusMsgs(List<RoadStatusMsg> statusMsgs) {
		this.statusMsgs = statusMsgs;
	}

	public List<RoadStatusDetail> getDetais() {
		return detais;
	}

	public void setDetais(List<RoadStatusDetail> detais) {
		this.detais = detais;
	}

	public static class RoadStatusDetail implements Serializable {
		private int trafficId;

		/**
		 * Both are null until set; enum values serialize by constant name.
		 */
		private RoadStatusEnum proStatus;
		private RoadStatusEnum conStatus;

		public int getTrafficId() {
			return trafficId;
		}

		public void setTrafficId(int trafficId) {
			this.trafficId = trafficId;
		}

		public RoadStatusEnum getProStatus() {
			return proStatus;
		}

		public void setProStatus(RoadStatusEnum proStatus) {
			this.proStatus = proStatus;
		}

		public RoadStatusEnum getConStatus() {
			return conStatus;
		}

		public void setConStatus(RoadStatusEnum conStatus) {
			this.conStatus = conStatus;
		}
	}

	public static class RoadStatusMsg implements Serializable {
		private int id;
		private String msg;
		/**
		 * Kept as plain text; nothing here parses or checks it.
		 */
		private String time;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}
	}
}
