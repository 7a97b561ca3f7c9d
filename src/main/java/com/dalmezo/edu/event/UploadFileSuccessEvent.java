/*
 * Holds one business code, set at construction and read back via getBuz; code 1 marks a submitted
 * assignment.
 */
package com.dalmezo.edu.event;

/**
 * 文件上传(提交作业)成功
 */
public class UploadFileSuccessEvent {

    /**
     * 业务: 1 作业提交成功
     */
    private int buz;

    public UploadFileSuccessEvent(int buz) {
        this.buz = buz;
    }

    public int getBuz() {
        return buz;
    }
}
