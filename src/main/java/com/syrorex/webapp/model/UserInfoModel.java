/*
 * The current user's two ids; LoginTest expects both set on login, and SwingVariable.GUEST_ID with
 * a null userDbId after logout.
 */
package com.syrorex.webapp.model;

public class UserInfoModel {
    private String userId;
    private String userDbId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserDbId() {
        return userDbId;
    }

    public void setUserDbId(String userDbId) {
        this.userDbId = userDbId;
    }
}
