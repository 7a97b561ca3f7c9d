/*
 * Adapts one SDK conversation for the conversation list, supplying a default avatar by chat type,
 * a display name, the unread count, a preview line and the time used to place it. The preview and
 * its time both weigh the stored draft against lastMessage, which the caller sets through
 * setLastMessage. With no draft and no message they fall back to empty text and zero. A per-group
 * reminder flag read from the local database takes priority in both preview methods.
 */
package com.dalmezo.tim.model;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.dalmezo.tim.R;
import com.dalmezo.tim.app.IMApp;
import com.dalmezo.tim.ui.ChatActivity;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMMessageDraft;

import org.litepal.crud.DataSupport;

public class NomalConversation extends Conversation{
    private TIMConversation conversation;
    /**
     * Null until setLastMessage is called, and every summary and time method checks for null.
     */
    private Message lastMessage;

    public NomalConversation(TIMConversation conversation){
        super();
        this.conversation = conversation;
        this.type = conversation.getType();
        this.identify = conversation.getPeer();
    }

    public void setLastMessage(Message msg){
        lastMessage = msg;
    }

    @Override
    public int getAvatar() {
        // Any type other than C2C or Group leaves 0, meaning no drawable.
        int res = 0;
        switch (type){
            case C2C:
                res = R.drawable.head_other;
                break;
            case Group:
                res = R.drawable.head_group;
                break;
        }
        return res;
    }

    @Override
    public void navToDetail(Context context) {
        ChatActivity.navToChat(context, identify, type);
    }

    @Override
    public String getLastMessageSummary() {
        // A reminder wins over a draft: the preview is the remind text plus the last message
        // summary, or empty if there is no message.
        if (isReminding()){
            if (lastMessage == null)
                return "";
            else
                return IMApp.getContext().getString(R.string.conversation_remind) + lastMessage.getSummary();
        }

        if (conversation.hasDraft()){
            TIMMessageDraft draft = conversation.getDraft();
            TextMessage msg = new TextMessage(draft);
            // The newer of draft and last message is shown, and a tie goes to the message. A
            // message at 100 with a draft at 90 shows the message summary, while a draft at 120
            // shows the draft prefix plus the draft text.
            if (lastMessage != null && lastMessage.getMessage().timestamp() >= conversation.getDraft().getTimestamp()) {
                return lastMessage.getSummary();
           }
            else {
                return IMApp.getContext().getString(R.string.conversation_draft) + msg.getSummary();
           }
        }else {
            if (lastMessage != null)
                return lastMessage.getSummary();
            else
                return "";
        }
    }

    @Override
    public SpannableString getLastMessageSummaryWithSpan(){
        SpannableString text;
        if (isReminding()){
            if (lastMessage == null)
                return new SpannableString("");
            else
                text = new SpannableString(IMApp.getContext().getString(R.string.conversation_remind) + lastMessage.getSummary());
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(IMApp.getInstance().getRemindUIColor());
            // Colors the fixed range 0 to 6 of the text with the remind color.
            text.setSpan(colorSpan, 0, 6,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            return text;
        }

        if (conversation.hasDraft()){
            TIMMessageDraft draft = conversation.getDraft();
            TextMessage msg = new TextMessage(draft);
            if (lastMessage != null && lastMessage.getMessage().timestamp() >= conversation.getDraft().getTimestamp()) return new SpannableString(lastMessage.getSummary());
            else {
                text = new SpannableString(IMApp.getContext().getString(R.string.conversation_draft) + msg.getSummary());
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(IMApp.getInstance().getRemindUIColor());
                // Colors the fixed range 0 to 4 with the same color.
                text.setSpan(colorSpan, 0, 4,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                return text;
            }
        }else {
            if (lastMessage != null)
                return new SpannableString(lastMessage.getSummary());
            else
                return new SpannableString("");
        }
    }

    private boolean isReminding() {
       // Runs a LitePal query on every call, matching the group id to this conversation's peer and
       // the contact id to the current user; a missing row means no reminder.
       IMGroupRemindEntity entity =  DataSupport.where("gId = ? and cId = ?",conversation.getPeer(), IMApp.getInstance().getIMCurrentUserIdentifier()).findFirst(IMGroupRemindEntity.class);
        return entity != null && entity.isRemind();
    }

    @Override
    public String getName() {
        if (type == TIMConversationType.Group){
            // Stores the result in the inherited name field as well as returning it; an empty
            // group name falls back to the peer id.
            name = GroupInfo.getInstance().getGroupName(identify);
            if (name.equals(""))
                name = identify;
        }
        else{
            FriendProfile profile = FriendshipInfo.getInstance().getProfile(identify);
            // Without a friend profile the peer id is used.
            name = profile == null ? identify : profile.getName();
        }
        return name;
    }

    @Override
    public long getUnreadNum() {
        return conversation == null?0:conversation.getUnreadMessageNum();
    }

    @Override
    public void readAllMessage() {
        if(conversation != null){
            conversation.setReadMessage();
        }
    }

    @Override
    public long getLastMessageTime() {

        if (conversation.hasDraft()){
            // Uses the same draft-versus-message rule as the summary, so the list time matches the
            // text shown.
            if (lastMessage != null && lastMessage.getMessage().timestamp() >= conversation.getDraft().getTimestamp()) return lastMessage.getMessage().timestamp();
            else return conversation.getDraft().getTimestamp();
        }
        else
        {
            if (lastMessage != null) return lastMessage.getMessage().timestamp();
            else return 0;
        }
    }

    public TIMConversationType getType() {
        // Reads the type from the SDK conversation each time rather than from the type field
        // copied in the constructor.
        return conversation.getType();
    }
}
