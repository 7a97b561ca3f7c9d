/*
 * One row of the message list, combining parsed teacher or class data with screen state attached
 * afterwards. Gson skips transient fields by default, so grouping, the live conversation handle
 * and the last-message and unread state never come from JSON. They are filled in through setters
 * after parsing. A teacher row identifies its chat partner by id, and a class row by
 * tencentgroupid.
 */
package com.dalmezo.edu.entity;

import com.tencent.TIMConversation;

/**
 * 消息页的一行：班级(IM群)或老师(IM单聊)。
 * id、name、englishname、tencentgroupid、imgurl 由 Gson 解析(GetMyTeacher 的 myclass / data)；
 * 其余为界面状态(transient，不参与解析)。
 */
public class MessageListEntity {

    /**
     * 老师id，也是老师的IM账号
     */
    private int id;
    private String name;
    private String englishname;
    /**
     * 班级的IM群id
     */
    private String tencentgroupid;
    private String imgurl;

    /**
     * 类型: 0 老师, 1 班级
     */
    private transient int type;
    /**
     * 分组标题, 只在每组第一行显示
     */
    private transient String titleText;
    /**
     * Defaults to false, so a row shows its titleText only when this has been set explicitly.
     */
    private transient boolean showTitle;
    /**
     * 对应的IM会话
     */
    private transient TIMConversation conversation;
    /**
     * 最后一条消息摘要
     */
    private transient CharSequence msgContent;
    private transient String msgTime;
    /**
     * 未读消息数
     */
    private transient int msgNum;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEnglishname() {
        return englishname;
    }

    public String getTencentgroupid() {
        return tencentgroupid;
    }

    public String getImgurl() {
        return imgurl;
    }

    /**
     * The only parsed field with a setter, so the avatar address can be replaced after parsing.
     */
    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitleText() {
        return titleText;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    /**
     * Stays null until assigned, so callers must check it before reading messages or unread counts
     * through it.
     */
    public TIMConversation getConversation() {
        return conversation;
    }

    public void setConversation(TIMConversation conversation) {
        this.conversation = conversation;
    }

    /**
     * Typed as CharSequence so styled text, not just plain strings, can be stored and shown as-is.
     */
    public CharSequence getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(CharSequence msgContent) {
        this.msgContent = msgContent;
    }

    public String getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(String msgTime) {
        this.msgTime = msgTime;
    }

    /**
     * 0 until set, which reads the same as having no unread messages.
     */
    public int getMsgNum() {
        return msgNum;
    }

    public void setMsgNum(int msgNum) {
        this.msgNum = msgNum;
    }
}
