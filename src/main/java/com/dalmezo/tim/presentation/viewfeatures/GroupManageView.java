package com.dalmezo.tim.presentation.viewfeatures;

/**
 * Empty view contract for group management that declares no callbacks.
 */
public interface GroupManageView{
}
