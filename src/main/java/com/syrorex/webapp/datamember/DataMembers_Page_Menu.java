/*
 * One notification row; NotificationAdapter hides the image when imgurl is null.
 */
package com.syrorex.webapp.datamember;

public class DataMembers_Page_Menu {
    public String postTitle;
    public String postdescription;
    public String date;
    public String imgurl;
    public String posturl;
}
