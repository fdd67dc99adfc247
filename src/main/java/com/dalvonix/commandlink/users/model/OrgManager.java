/*
 * Holds one person record that Gson deserializes from snake_case JSON keys; the class is also
 * Serializable and has two extra fields, selFlag and sortLetters, with no JSON mapping. Several
 * getters normalize raw values: the phone and mobile getters turn null into an empty string and
 * strip outer whitespace and full-width spaces, getMail and getSelFlag substitute defaults, and
 * getDataOrder writes 0 back into its field. getContractPhone and getContractPhone2 build on the
 * cleaned phone getters to pick the first non-empty number. getPrimaryId exposes uuid as the
 * OrgInterface key.
 */
package com.dalvonix.commandlink.users.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OrgManager implements Serializable, OrgInterface {

    @SerializedName("create_date")
    @Expose
    private String createDate;
    @SerializedName("create_uid")
    @Expose
    private Integer createUid;
    @SerializedName("data_order")
    @Expose
    private Integer dataOrder;
    @SerializedName("del_flg")
    @Expose
    private Object delFlg;
    @SerializedName("emer_manager_flg")
    @Expose
    private String emerManagerFlg;
    @SerializedName("fax")
    @Expose
    private Object fax;
    @SerializedName("flag")
    @Expose
    private String flag;
    @SerializedName("headship")
    @Expose
    private String headship;
    @SerializedName("mail")
    @Expose
    private Object mail;
    @SerializedName("main_manager_flg")
    @Expose
    private String mainManagerFlg;
    @SerializedName("mobile")
    @Expose
    private String mobile;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("notes")
    @Expose
    private Object notes;
    @SerializedName("org_code")
    @Expose
    private String orgCode;

    /**
     * Returns "0" for an unset flag without storing it, so the field itself stays null until
     * setSelFlag is called.
     */
    public String getSelFlag() {
        if(selFlag == null){
           return "0";
        }
        return selFlag;
    }

    public void setSelFlag(String selFlag) {
        this.selFlag = selFlag;
    }

    private String selFlag;
    public String getAvatarurl() {
        return avatarurl;
    }

    public void setAvatarurl(String avatarurl) {
        this.avatarurl = avatarurl;
    }

    @SerializedName("avatarurl")
    @Expose
    private String avatarurl;

    public Integer getFavour() {
        return favour;
    }

    public void setFavour(Integer favour) {
        this.favour = favour;
    }

    @SerializedName("favour")
    @Expose
    private Integer favour;

    public String getOrgname() {
        return orgname;
    }

    public void setOrgname(String orgname) {
        this.orgname = orgname;
    }

    @SerializedName("orgname")
    @Expose
    private String orgname;

    /**
     * Has no JSON mapping and is returned as stored, so it may be null.
     */
    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    private String sortLetters;  //显示首字母

    @SerializedName("phone1")
    @Expose
    private String phone1;
    @SerializedName("phone2")
    @Expose
    private String phone2;
    @SerializedName("phone800")
    @Expose
    private String phone800;
    @SerializedName("phone_night")
    @Expose
    private Object phoneNight;
    @SerializedName("remark")
    @Expose
    private Object remark;
    @SerializedName("res_address_id")
    @Expose
    private Integer resAddressId;
    @SerializedName("res_org_id")
    @Expose
    private Integer resOrgId;
    @SerializedName("res_org_member_id")
    @Expose
    private Integer resOrgMemberId;
    @SerializedName("update_date")
    @Expose
    private String updateDate;
    @SerializedName("update_uid")
    @Expose
    private Integer updateUid;
    @SerializedName("uuid")
    @Expose
    private String uuid;

    /**
     * Prefers the cleaned mobile number, then phone1, else "". Example: a mobile holding only a
     * full-width space is cleaned to "" by getMobile, so a phone1 of " 0571 " is returned as
     * "0571". Never returns null, because both getters map null to "".
     */
    public String getContractPhone(){
        if(!this.getMobile().isEmpty()){
            return this.getMobile();
        }
        else{

            if(!this.getPhone1().trim().isEmpty()){
                return this.getPhone1();
            }else{
                return "";
            }
        }
    }

    /**
     * Same fallback for the secondary number: phone2 first, then phone800, else "". Both go
     * through their cleaning getters, so a null or blank value counts as empty.
     */
    public String getContractPhone2(){
        if(!this.getPhone2().trim().isEmpty()){
            return this.getPhone2();
        }
        else{
            if(!this.getPhone800().trim().isEmpty()){
                return this.getPhone800();
            }else{
                return "";
            }
        }
    }
    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public Integer getCreateUid() {
        return createUid;
    }

    public void setCreateUid(Integer createUid) {
        this.createUid = createUid;
    }

    /**
     * A null order is replaced by 0 and stored, so later reads see 0 rather than null.
     */
    public Integer getDataOrder() {
        if(dataOrder == null){
            dataOrder = 0;
        }
        return dataOrder;
    }

    public void setDataOrder(Integer dataOrder) {
        this.dataOrder = dataOrder;
    }

    public Object getDelFlg() {
        return delFlg;
    }

    public void setDelFlg(Object delFlg) {
        this.delFlg = delFlg;
    }

    public String getEmerManagerFlg() {
        return emerManagerFlg;
    }

    public void setEmerManagerFlg(String emerManagerFlg) {
        this.emerManagerFlg = emerManagerFlg;
    }

    public Object getFax() {
        return fax;
    }

    public void setFax(Object fax) {
        this.fax = fax;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getHeadship() {
        return headship;
    }

    public void setHeadship(String headship) {
        this.headship = headship;
    }

    /**
     * Returns "" when mail is missing; otherwise the object Gson produced for that key is returned
     * unchanged.
     */
    public Object getMail() {
        if(mail != null) {
            return mail;
        }else{
            return "";
        }
    }

    public void setMail(Object mail) {
        this.mail = mail;
    }

    public String getMainManagerFlg() {
        return mainManagerFlg;
    }

    public void setMainManagerFlg(String mainManagerFlg) {
        this.mainManagerFlg = mainManagerFlg;
    }

    public String getMobile() {
        if(mobile == null) {
            return "";
        }
        else
        return mobile.trim().replaceAll("　","");
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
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

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    /**
     * Cleaned the same way as getMobile: null gives "", outer whitespace is trimmed and full-width
     * spaces are removed.
     */
    public String getPhone1() {
        if(phone1 == null) {
            return "";
        }
        else
            return phone1.trim().replaceAll("　","");
    }

    public void setPhone1(String phone1) {
        this.phone1 = phone1;
    }

    /**
     * Same cleaning as getPhone1; getContractPhone2 relies on it to treat null as empty.
     */
    public String getPhone2() {
        if(phone2 == null) {
            return "";
        }
        else {
            return phone2.trim().replaceAll("　", "");
        }
    }

    public void setPhone2(String phone2) {
        this.phone2 = phone2;
    }

    /**
     * Same cleaning as getPhone2, so getContractPhone2 never receives null from it.
     */
    public String getPhone800() {
        if(phone800 == null) {
            return "";
        }
        else {
            return phone800.trim().replaceAll("　", "");
        }
    }

    public void setPhone800(String phone800) {
        this.phone800 = phone800;
    }

    public Object getPhoneNight() {
        return phoneNight;
    }

    public void setPhoneNight(Object phoneNight) {
        this.phoneNight = phoneNight;
    }

    public Object getRemark() {
        return remark;
    }

    public void setRemark(Object remark) {
        this.remark = remark;
    }

    public Integer getResAddressId() {
        return resAddressId;
    }

    public void setResAddressId(Integer resAddressId) {
        this.resAddressId = resAddressId;
    }

    public Integer getResOrgId() {
        return resOrgId;
    }

    public void setResOrgId(Integer resOrgId) {
        this.resOrgId = resOrgId;
    }

    public Integer getResOrgMemberId() {
        return resOrgMemberId;
    }

    public void setResOrgMemberId(Integer resOrgMemberId) {
        this.resOrgMemberId = resOrgMemberId;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public Integer getUpdateUid() {
        return updateUid;
    }

    public void setUpdateUid(Integer updateUid) {
        this.updateUid = updateUid;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * The key is the raw uuid field, so a record without a uuid yields a null key.
     */
    @Override
    public String getPrimaryId() {
        return uuid;
    }
}
