package com.dalmezo.tim.presentation.viewfeatures;

/**
 * Receives a message's send status: normal, sending or failed.
 */
public interface MessageView{

    void onStatusChange(Status status);

    enum Status{
        NORMAL, // 正常
        SENDING,//  发送中
        ERROR // 发送失败
    }
}
