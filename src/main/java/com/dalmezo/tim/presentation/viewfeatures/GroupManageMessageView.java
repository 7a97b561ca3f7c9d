package com.dalmezo.tim.presentation.viewfeatures;

import com.tencent.TIMGroupPendencyItem;

import java.util.List;

/**
 * Receives group system messages: either the full pending list, or one latest item with an
 * estimated unread count.
 */
public interface GroupManageMessageView{

    /**
     * 群系统消息（全量）
     */
    void onGetGroupManageMessage(List<TIMGroupPendencyItem> msgs);

    /**
     * 群系统消息（增量）
     */
    void onGetGroupManageLastMessage(TIMGroupPendencyItem msg, long unreadCntEstimate);
}
