package com.dalmezo.tim.presentation.viewfeatures;

import com.tencent.TIMGroupDetailInfo;

import java.util.List;

/**
 * Receives detailed info for a list of groups to display.
 */
public interface GroupInfoView{

    void showGroupInfo(List<TIMGroupDetailInfo> groupInfoList);
}
