package com.dalmezo.tim.presentation.viewfeatures;

/**
 * Outcome callbacks for creating or joining a classroom: a member count on success, and the
 * module, error code and message on failure.
 */
public interface TIClassInitView {
    void onCreateClassroomSuccess(int member_num);

    void onCreateClassFail(String module, int errCode, String errInfo);

    void onJoinClassroomSuccess(int member_num);

    void onJoinClassroomFail(String module, int errCode, String errInfo);
}
