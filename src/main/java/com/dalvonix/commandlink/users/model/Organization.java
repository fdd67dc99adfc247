/*
 * Holds one organization node that Gson deserializes from snake_case JSON keys, plus two fields
 * with no JSON annotation, orgtype and isleaf. Three getters turn a missing value into a default
 * and store it, so after the first read the field is no longer null: getOrgtype gives 9, getIsleaf
 * gives 0 and getAttri6 gives "0". getPrimaryId joins id and name into the OrgInterface key.
 * Unlike OrgManager, this class does not implement Serializable.
 */
package com.dalvonix.commandlink.users.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Organization implements OrgInterface {

    /**
     * Fields typed Object accept any JSON value. Gson fills them with a String, a Double, a list
     * or a map depending on the input, and callers must cast to match.
     */
    @SerializedName("adress")
    @Expose
    private Object adress;
    @SerializedName("attri1")
    @Expose
    private Object attri1;
    @SerializedName("attri2")
    @Expose
    private Object attri2;
    @SerializedName("attri3")
    @Expose
    private Object attri3;
    @SerializedName("attri4")
    @Expose
    private Object attri4;
    @SerializedName("attri5")
    @Expose
    private Object attri5;
    @SerializedName("attri6")
    @Expose
    private String attri6;
    @SerializedName("code")
    @Expose
    private Object code;
    @SerializedName("create_date")
    @Expose
    private String createDate;
    @SerializedName("create_uid")
    @Expose
    private Object createUid;
    @SerializedName("del_flg")
    @Expose
    private String delFlg;
    @SerializedName("distict_id")
    @Expose
    private String distictId;
    @SerializedName("fax")
    @Expose
    private Object fax;
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("level")
    @Expose
    private Integer level;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("notes")
    @Expose
    private Object notes;
    @SerializedName("order_no")
    @Expose
    private Object orderNo;
    @SerializedName("org_code")
    @Expose
    private String orgCode;
    /**
     * Carries no JSON annotation, unlike the mapped fields; getOrgtype supplies a default when it
     * is unset.
     */
    private Integer orgtype;
    /**
     * Boxed id, null when the JSON omits it; getPrimaryId then renders it as the text "null".
     */
    public Integer getId() {
        return id;
    }

    public void setId(Integer id){
        this.id = id;
    }
    /**
     * An unset type is replaced by 9 and written back, so later calls return 9 even if setOrgtype
     * was never called.
     */
    public Integer getOrgtype() {
        if(orgtype == null){
            orgtype = 9;
        }
        return orgtype;
    }

    public void setOrgtype(Integer orgtype) {
        this.orgtype = orgtype;
    }

    /**
     * An unset leaf marker becomes 0 and is stored, so callers comparing it never see null.
     */
    public Integer getIsleaf() {
        if(isleaf == null){
            isleaf = 0;
        }
        return isleaf;
    }

    public void setIsleaf(Integer isleaf) {
        this.isleaf = isleaf;
    }

    /**
     * Like orgtype, it has no JSON annotation, and its accessors above read it lazily.
     */
    private  Integer isleaf;
    @SerializedName("phone1")
    @Expose
    private String phone1;
    @SerializedName("phone2")
    @Expose
    private Object phone2;
    @SerializedName("phone3")
    @Expose
    private String phone3;
    @SerializedName("phone_night")
    @Expose
    private Object phoneNight;
    @SerializedName("post_code")
    @Expose
    private Object postCode;
    @SerializedName("remark")
    @Expose
    private Object remark;
    @SerializedName("short_name")
    @Expose
    private String shortName;
    @SerializedName("sup_res_org_id")
    @Expose
    private Integer supResOrgId;
    @SerializedName("update_date")
    @Expose
    private String updateDate;
    @SerializedName("update_uid")
    @Expose
    private Object updateUid;

    public Object getAdress() {
        return adress;
    }

    public void setAdress(Object adress) {
        this.adress = adress;
    }

    public Object getAttri1() {
        return attri1;
    }

    public void setAttri1(Object attri1) {
        this.attri1 = attri1;
    }

    public Object getAttri2() {
        return attri2;
    }

    public void setAttri2(Object attri2) {
        this.attri2 = attri2;
    }

    public Object getAttri3() {
        return attri3;
    }

    public void setAttri3(Object attri3) {
        this.attri3 = attri3;
    }

    public Object getAttri4() {
        return attri4;
    }

    public void setAttri4(Object attri4) {
        this.attri4 = attri4;
    }

    public Object getAttri5() {
        return attri5;
    }

    public void setAttri5(Object attri5) {
        this.attri5 = attri5;
    }

    /**
     * A missing attri6 becomes "0" and is stored back, so this getter changes the object on its
     * first read. The other attri getters return raw objects that may be null.
     */
    public String getAttri6() {

        if(attri6 == null){
            attri6 = "0";
        }
        return attri6;
    }

    public void setAttri6(String attri6) {
        this.attri6 = attri6;
    }

    public Object getCode() {
        return code;
    }

    public void setCode(Object code) {
        this.code = code;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public Object getCreateUid() {
        return createUid;
    }

    public void setCreateUid(Object createUid) {
        this.createUid = createUid;
    }

    public String getDelFlg() {
        return delFlg;
    }

    public void setDelFlg(String delFlg) {
        this.delFlg = delFlg;
    }

    public String getDistictId() {
        return distictId;
    }

    public void setDistictId(String distictId) {
        this.distictId = distictId;
    }

    public Object getFax() {
        return fax;
    }

    public void setFax(Object fax) {
        this.fax = fax;
    }


    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getNotes() {
        return notes;
    }

    public void setNotes(Object notes) {
        this.notes = notes;
    }

    public Object getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(Object orderNo) {
        this.orderNo = orderNo;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    /**
     * Returned as stored, unlike OrgManager's phone getters, which trim the value and replace null
     * with "".
     */
    public String getPhone1() {
        return phone1;
    }

    public void setPhone1(String phone1) {
        this.phone1 = phone1;
    }

    /**
     * Typed Object, so whatever JSON value arrives is kept as Gson parsed it, and callers must
     * convert it themselves.
     */
    public Object getPhone2() {
        return phone2;
    }

    public void setPhone2(Object phone2) {
        this.phone2 = phone2;
    }

    public String getPhone3() {
        return phone3;
    }

    public void setPhone3(String phone3) {
        this.phone3 = phone3;
    }

    public Object getPhoneNight() {
        return phoneNight;
    }

    public void setPhoneNight(Object phoneNight) {
        this.phoneNight = phoneNight;
    }

    public Object getPostCode() {
        return postCode;
    }

    public void setPostCode(Object postCode) {
        this.postCode = postCode;
    }

    public Object getRemark() {
        return remark;
    }

    public void setRemark(Object remark) {
        this.remark = remark;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public Integer getSupResOrgId() {
        return supResOrgId;
    }

    public void setSupResOrgId(Integer supResOrgId) {
        this.supResOrgId = supResOrgId;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public Object getUpdateUid() {
        return updateUid;
    }

    public void setUpdateUid(Object updateUid) {
        this.updateUid = updateUid;
    }

    /**
     * String concatenation renders a null part as "null": id 3 with name "Fire Dept" gives "3_Fire
     * Dept", and a missing id gives "null_Fire Dept". Two entries with the same id and name share
     * a key.
     */
    @Override
    public String getPrimaryId() {
        return getId() + "_" + getName();
    }
}
