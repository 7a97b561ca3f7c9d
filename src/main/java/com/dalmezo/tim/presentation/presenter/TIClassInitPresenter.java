/*
 * Joins a classroom through TICManager and reports the outcome twice: first to the view held in
 * mView, then to an optional extra callback given with each call. Before the join request is sent,
 * the two observable singletons are obtained so that they exist while the join runs. The anonymous
 * ILiveCallBack captures roomId and callBack, so each join reports with its own room number and
 * its own extra callback.
 */
package com.dalmezo.tim.presentation.presenter;

import com.dalmezo.tim.observer.ClassEventObservable;
import com.dalmezo.tim.observer.ClassroomIMObservable;
import com.dalmezo.tim.presentation.viewfeatures.TIClassInitView;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ticsdk.TICManager;

/**
 * 加入课堂: 通过 TICManager 加入课堂(及其IM群), 结果回调给 TIClassInitView.
 * 构造时不做任何 SDK 调用, 不要求已登录
 */
public class TIClassInitPresenter {

    private TIClassInitView mView;

    public TIClassInitPresenter(TIClassInitView view) {
        mView = view;
    }

    /**
     * 加入课堂. 成功时 onJoinClassroomSuccess(roomId), 失败时 onJoinClassroomFail(module, code, msg)
     *
     * @param roomId   课堂(房间)号
     * @param callBack 另外需要通知的回调, 可为 null
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void joinClassroom(final int roomId, final ILiveCallBack callBack) {
        // 课堂事件与消息的分发者需在进入课堂前注册到 TICManager
        ClassEventObservable.getInstance();
        ClassroomIMObservable.getInstance();
        // On success the view receives the requested roomId rather than the SDK's data object,
        // while the extra callback receives the raw data; on error, module, code and message pass
        // unchanged to both, view first.
        TICManager.getInstance().joinClassroom(roomId, new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                if (mView != null) {
                    mView.onJoinClassroomSuccess(roomId);
                }
                if (callBack != null) {
                    callBack.onSuccess(data);
                }
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                if (mView != null) {
                    mView.onJoinClassroomFail(module, errCode, errMsg);
                }
                if (callBack != null) {
                    callBack.onError(module, errCode, errMsg);
                }
            }
        });
    }
}
