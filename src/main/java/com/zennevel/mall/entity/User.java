/*
 * Holds a user's profile, a set of counters and a file host base as private fields, each with one
 * getter and one setter that only read or write that field. No method checks or converts a value.
 * The String getters can return null, unlike the defaulting getters of Logistics and HomeBlock.
 */
package com.zennevel.mall.entity;

import java.io.Serializable;

public class User implements Serializable {

    /**
     * 0 until setUid runs; nothing else here tells an unset user from a set one.
     */
    private int uid;// 用户ID
    private String head;// 用户头像
    private String phone;// 手机号码
    private String nickname;// 昵称
    /**
     * Kept as a plain String and handed back unchanged by getPassword.
     */
    private String password;// 密码
    /**
     * A plain int with no range check; like every int field here it starts at 0.
     */
    private int market;
    /**
     * An int flag, not a boolean, so callers read its value themselves.
     */
    private int isBindWX;// 是否已经绑定微信
    /**
     * Stored as one raw string; nothing here parses it.
     */
    private String adverts;// 广告
    /**
     * The counters from here down start at 0 and change only through their setters.
     */
    private int myBuy;
    private int myRelease;
    private int reducedPriceProductCount;
    private int noticeAmount;// 消息通知
    private int waitPaymentAmount;// 待付款
    private int waitReceiveAmount;// 待收货
    private int waitCommentAmount;// 待评价
    private int afterSales;
    private int idleAfterSales;// 闲置售后
    private String signature;// 个性签名
    private String address;// 地址
    private int sex;// 性别
    private int focusAmount;// 关注数量
    private int shopCartAmount;// 购物车数量
    private int collectProductCount;// 收藏数量
    private int browseCount;// 浏览数量
    private int userCouponAmount;
    private int userPraiseCount;// 点赞数量
    private int inviter;// 邀请者
    private int inviteeCount;// 受邀数量
    /**
     * The only boolean field; it is read through isNewUser, not a get-prefixed method.
     */
    private boolean newUser;
    /**
     * The only field with an initial value; setCdn replaces it, and after setCdn(null) getCdn
     * returns null.
     */
    private String cdn = "http://203.0.113.10/files";

    /**
     * Returns null when no address was ever set.
     */
    public String getAddress() {
        return address;
    }

    public String getAdverts() {
        return adverts;
    }

    public int getAfterSales() {
        return afterSales;
    }

    public int getBrowseCount() {
        return browseCount;
    }

    public String getCdn() {
        return cdn;
    }

    public int getCollectProductCount() {
        return collectProductCount;
    }

    public int getFocusAmount() {
        return focusAmount;
    }

    /**
     * Returns the stored string as it is, which may be null or empty.
     */
    public String getHead() {
        return head;
    }

    public int getIdleAfterSales() {
        return idleAfterSales;
    }

    public int getInviteeCount() {
        return inviteeCount;
    }

    public int getInviter() {
        return inviter;
    }

    public int getIsBindWX() {
        return isBindWX;
    }

    public int getMarket() {
        return market;
    }

    public int getMyBuy() {
        return myBuy;
    }

    public int getMyRelease() {
        return myRelease;
    }

    public String getNickname() {
        return nickname;
    }

    public int getNoticeAmount() {
        return noticeAmount;
    }

    public String getPassword() {
        return password;
    }

    public String getPhone() {
        return phone;
    }

    public int getReducedPriceProductCount() {
        return reducedPriceProductCount;
    }

    public int getSex() {
        return sex;
    }

    public int getShopCartAmount() {
        return shopCartAmount;
    }

    public String getSignature() {
        return signature;
    }

    /**
     * Gives 0 for a user whose uid was never set.
     */
    public int getUid() {
        return uid;
    }

    public int getUserCouponAmount() {
        return userCouponAmount;
    }

    public int getUserPraiseCount() {
        return userPraiseCount;
    }

    public int getWaitCommentAmount() {
        return waitCommentAmount;
    }

    public int getWaitPaymentAmount() {
        return waitPaymentAmount;
    }

    public int getWaitReceiveAmount() {
        return waitReceiveAmount;
    }

    /**
     * False unless setNewUser(true) has run.
     */
    public boolean isNewUser() {
        return newUser;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAdverts(String adverts) {
        this.adverts = adverts;
    }

    public void setAfterSales(int afterSales) {
        this.afterSales = afterSales;
    }

    public void setBrowseCount(int browseCount) {
        this.browseCount = browseCount;
    }

    /**
     * Stores any value, including null or an empty string, with no check.
     */
    public void setCdn(String cdn) {
        this.cdn = cdn;
    }

    public void setCollectProductCount(int collectProductCount) {
        this.collectProductCount = collectProductCount;
    }

    public void setFocusAmount(int focusAmount) {
        this.focusAmount = focusAmount;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public void setIdleAfterSales(int idleAfterSales) {
        this.idleAfterSales = idleAfterSales;
    }

    public void setInviteeCount(int inviteeCount) {
        this.inviteeCount = inviteeCount;
    }

    public void setInviter(int inviter) {
        this.inviter = inviter;
    }

    /**
     * Takes the same int flag that getIsBindWX returns; any value is stored.
     */
    public void setIsBindWX(int isBindWX) {
        this.isBindWX = isBindWX;
    }

    public void setMarket(int market) {
        this.market = market;
    }

    public void setMyBuy(int myBuy) {
        this.myBuy = myBuy;
    }

    public void setMyRelease(int myRelease) {
        this.myRelease = myRelease;
    }

    public void setNewUser(boolean newUser) {
        this.newUser = newUser;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setNoticeAmount(int noticeAmount) {
        this.noticeAmount = noticeAmount;
    }

    /**
     * Overwrites the stored password with the given string as it is.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setReducedPriceProductCount(int reducedPriceProductCount) {
        this.reducedPriceProductCount = reducedPriceProductCount;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setShopCartAmount(int shopCartAmount) {
        this.shopCartAmount = shopCartAmount;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    /**
     * The only way to change uid; any int, including 0 or a negative value, is stored.
     */
    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setUserCouponAmount(int userCouponAmount) {
        this.userCouponAmount = userCouponAmount;
    }

    public void setUserPraiseCount(int userPraiseCount) {
        this.userPraiseCount = userPraiseCount;
    }

    public void setWaitCommentAmount(int waitCommentAmount) {
        this.waitCommentAmount = waitCommentAmount;
    }

    public void setWaitPaymentAmount(int waitPaymentAmount) {
        this.waitPaymentAmount = waitPaymentAmount;
    }

    /**
     * Like the other counter setters, this stores negative values too.
     */
    public void setWaitReceiveAmount(int waitReceiveAmount) {
        this.waitReceiveAmount = waitReceiveAmount;
    }
}
