/*
 * Holds one document record read from JSON by Gson, each field bound to an upper-case underscored
 * key through @SerializedName and marked @Expose so it is kept even when Gson is built to skip
 * unmarked fields. The class has no logic: each getter returns the stored value and each setter
 * replaces it. Keys missing from the JSON leave their fields null.
 */
package com.dalvonix.commandlink.plaevent.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson fills instances by reflection through the implicit no-argument constructor, so no field
 * gets a value here.
 */
public class PlaDocument {
	
	/**
	 * 创建时间
	 */
	@SerializedName("CREATE_DATE")
	@Expose
	private String CREATEDATE;
	
	/**
	 * 创建人
	 */
	@SerializedName("CREATE_UID")
	@Expose
	private Integer CREATEUID;
	
	/**
	 * 删除标志
	 */
	@SerializedName("DEL_FLG")
	@Expose
	private String DELFLG;
	
	/**
	 * 流水号
	 */
	@SerializedName("DOCUMENT_NO")
	@Expose
	private String DOCUMENTNO;
	
	/**
	 * 拟制人，即事件录入人
	 */
	@SerializedName("ENTRY_PERSON")
	@Expose
	private String ENTRYPERSON;
	
	/**
	 * 事件类型
	 */
	@SerializedName("EVENT_TYPE")
	@Expose
	private String EVENTTYPE;
	
	/**
	 * 事件方案标签
	 */
	@SerializedName("LABEL")
	@Expose
	private String LABEL;
	
	/**
	 * 方案标识
	 */
	@SerializedName("PLA_ID")
	@Expose
	private Integer PLAID;
	
	/**
	 * 方案名称
	 */
	@SerializedName("PLAN_NAME")
	@Expose
	private String PLANNAME;
	
	/**
	 * 应急预案方案类型
	 */
	@SerializedName("PLAN_TYPE")
	@Expose
	private String PLANTYPE;
	
	/**
	 * 制定单位
	 */
	@SerializedName("PREPARED_UNIT")
	@Expose
	private String PREPAREDUNIT;
	
	/**
	 * 印发日期
	 */
	@SerializedName("RELEASE_DATE")
	@Expose
	private String RELEASEDATE;
	
	/**
	 * 印发单位
	 */
	@SerializedName("RELEASE_UNIT")
	@Expose
	private String RELEASEUNIT;
	
	/**
	 * 密级
	 */
	@SerializedName("SECURITY_LEVEL")
	@Expose
	private Object SECURITYLEVEL;
	
	/**
	 * 状态
	 */
	@SerializedName("STATE")
	@Expose
	private String STATE;
	
	/**
	 * 修改时间
	 */
	@SerializedName("UPDATE_DATE")
	@Expose
	private String UPDATEDATE;
	
	/**
	 * 修改人
	 */
	@SerializedName("UPDATE_UID")
	@Expose
	private Integer UPDATEUID;

	public String getCREATEDATE() {
		return CREATEDATE;
	}

	public void setCREATEDATE(String cREATEDATE) {
		CREATEDATE = cREATEDATE;
	}

	/**
	 * The id fields are Integer rather than int, so an absent or JSON null id reads back as null
	 * and must be checked before unboxing.
	 */
	public Integer getCREATEUID() {
		return CREATEUID;
	}

	public void setCREATEUID(Integer cREATEUID) {
		CREATEUID = cREATEUID;
	}

	public String getDELFLG() {
		return DELFLG;
	}

	public void setDELFLG(String dELFLG) {
		DELFLG = dELFLG;
	}

	/**
	 * PlaMainPresenterImpl reads this value from a tapped list row and passes it to the view.
	 */
	public String getDOCUMENTNO() {
		return DOCUMENTNO;
	}

	public void setDOCUMENTNO(String dOCUMENTNO) {
		DOCUMENTNO = dOCUMENTNO;
	}

	public String getENTRYPERSON() {
		return ENTRYPERSON;
	}

	public void setENTRYPERSON(String eNTRYPERSON) {
		ENTRYPERSON = eNTRYPERSON;
	}

	public String getEVENTTYPE() {
		return EVENTTYPE;
	}

	public void setEVENTTYPE(String eVENTTYPE) {
		EVENTTYPE = eVENTTYPE;
	}

	public String getLABEL() {
		return LABEL;
	}

	public void setLABEL(String lABEL) {
		LABEL = lABEL;
	}

	public Integer getPLAID() {
		return PLAID;
	}

	public void setPLAID(Integer pLAID) {
		PLAID = pLAID;
	}

	public String getPLANNAME() {
		return PLANNAME;
	}

	public void setPLANNAME(String pLANNAME) {
		PLANNAME = pLANNAME;
	}

	public String getPLANTYPE() {
		return PLANTYPE;
	}

	public void setPLANTYPE(String pLANTYPE) {
		PLANTYPE = pLANTYPE;
	}

	public String getPREPAREDUNIT() {
		return PREPAREDUNIT;
	}

	public void setPREPAREDUNIT(String pREPAREDUNIT) {
		PREPAREDUNIT = pREPAREDUNIT;
	}

	/**
	 * The release, create and update dates are plain strings in whatever format the JSON carries;
	 * nothing here parses or compares them.
	 */
	public String getRELEASEDATE() {
		return RELEASEDATE;
	}

	public void setRELEASEDATE(String rELEASEDATE) {
		RELEASEDATE = rELEASEDATE;
	}

	public String getRELEASEUNIT() {
		return RELEASEUNIT;
	}

	public void setRELEASEUNIT(String rELEASEUNIT) {
		RELEASEUNIT = rELEASEUNIT;
	}

	/**
	 * SECURITY_LEVEL is typed Object, so Gson stores whatever JSON type arrives: a String for
	 * text, a Double for any number, a map for an object, or null. Callers must check the type
	 * before casting.
	 */
	public Object getSECURITYLEVEL() {
		return SECURITYLEVEL;
	}

	public void setSECURITYLEVEL(Object sECURITYLEVEL) {
		SECURITYLEVEL = sECURITYLEVEL;
	}

	public String getSTATE() {
		return STATE;
	}

	public void setSTATE(String sTATE) {
		STATE = sTATE;
	}

	public String getUPDATEDATE() {
		return UPDATEDATE;
	}

	public void setUPDATEDATE(String uPDATEDATE) {
		UPDATEDATE = uPDATEDATE;
	}

	public Integer getUPDATEUID() {
		return UPDATEUID;
	}

	public void setUPDATEUID(Integer uPDATEUID) {
		UPDATEUID = uPDATEUID;
	}
}
