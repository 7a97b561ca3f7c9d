/*
 * Eagerly created singleton that wraps the TIM group manager's create, join, quit and delete calls
 * for signalling groups. Each method passes its arguments to the library and, inside the library's
 * callback, reports back through ILiveFunc: errors under the module name "IMSDK" with the
 * library's code and text, success with a value. Results come through that callback, never as a
 * return value.
 */
package com.tencent.ticsdk.core;

import android.util.Log;

import androidx.annotation.NonNull;

import com.tencent.TIMCallBack;
import com.tencent.TIMGroupAddOpt;
import com.tencent.TIMGroupManager;
import com.tencent.TIMValueCallBack;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.ILiveFunc;
import com.tencent.ilivesdk.core.ILiveLog;

public class IMSDKHelper {
    private static final IMSDKHelper ourInstance = new IMSDKHelper();
    private static final String TAG = "IMSDKHelper";
    private static final String IM_GROUP_TYPE = "Public";

    public static IMSDKHelper getInstance() {
        return ourInstance;
    }

    private IMSDKHelper() {
    }

    /**
     * 创建信令群
     *
     * @param groupName 群名
     * @param groupId   群ID
     */
    public void createGroup(@NonNull final String groupName, @NonNull final String groupId, final ILiveCallBack callback) {
        // Groups are created with the Public type and the add option that lets anyone join.
        TIMGroupManager.CreateGroupParam param = TIMGroupManager.getInstance().new CreateGroupParam();
        param.setGroupId(groupId);
        param.setGroupName(groupName);
        param.setAddOption(TIMGroupAddOpt.TIM_GROUP_ADD_ANY);
        param.setGroupType(IM_GROUP_TYPE);
        TIMGroupManager.getInstance().createGroup(param, new TIMValueCallBack<String>() {
            @Override
            public void onError(int i, String s) {
                Log.i(TAG, "createGroup ## " + groupName + " onError: errCode = " + i + "  description " + s);
                ILiveFunc.notifyError(callback, "IMSDK", i, s);
            }

            @Override
            public void onSuccess(String s) {
                Log.i(TAG, "createGroup ## " + groupName + "+ ## onSuccess: " + s);
                // Success forwards the string the library returns, where the other methods report
                // 0.
                ILiveFunc.notifySuccess(callback, s);
            }
        });
    }

    /**
     * 申请加群
     *
     * @param groupId   加入的群Id
     * @param joinGroup 加群说明
     */
    public void joinGroup(@NonNull final String groupId, @NonNull String joinGroup, final ILiveCallBack callback) {
        // The application text is joinGroup followed directly by the group id, e.g. "join " and
        // "g1" send "join g1".
        TIMGroupManager.getInstance().applyJoinGroup(groupId, joinGroup + groupId, new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                // 加群出错时返回错误
                ILiveLog.ke(TAG, "applyJoinGroup", "IMSDK", i, s);
                ILiveFunc.notifyError(callback, "IMSDK", i, s);
            }

            @Override
            public void onSuccess() {
                // Success reports 0, since the library's success callback carries no value.
                ILiveFunc.notifySuccess(callback, 0);
            }
        });
    }

    /**
     * 退出群
     *
     * @param groupId  群Id
     * @param callBack 回调
     */
    public void quitGroup(@NonNull final String groupId, final ILiveCallBack callBack) {
        // Errors are logged through ILiveLog before being forwarded, while createGroup logs
        // through the Android Log class.
        TIMGroupManager.getInstance().quitGroup(groupId, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                ILiveLog.ke(TAG, "quitGroup", "IMSDK", code, desc);
                ILiveFunc.notifyError(callBack, "IMSDK", code, desc);
            }

            @Override
            public void onSuccess() {
                ILiveFunc.notifySuccess(callBack, 0);
            }
        });
    }

    /**
     * 删除群
     *
     * @param groupId  群Id
     * @param callBack 回调
     */
    public void deleteGroup(@NonNull final String groupId, final ILiveCallBack callBack) {
        // Reports like quitGroup: the error code and text are forwarded under IMSDK, success as 0.
        TIMGroupManager.getInstance().deleteGroup(groupId, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                ILiveLog.ke(TAG, "deleteGroup", "IMSDK", code, desc);
                ILiveFunc.notifyError(callBack, "IMSDK", code, desc);
            }

            @Override
            public void onSuccess() {
                ILiveFunc.notifySuccess(callBack, 0);
            }
        });
    }
}
