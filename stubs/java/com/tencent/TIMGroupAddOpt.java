// Stand-in for the Tencent IM SDK's TIMGroupAddOpt (SDK not served here): who may join a group.
package com.tencent;

public enum TIMGroupAddOpt {
    TIM_GROUP_ADD_FORBID,
    TIM_GROUP_ADD_AUTH,
    TIM_GROUP_ADD_ANY
}
