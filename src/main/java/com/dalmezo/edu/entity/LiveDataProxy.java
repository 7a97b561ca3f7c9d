package com.dalmezo.edu.entity;

import com.dalmezo.commlib.ui.BaseLiveData;

/**
 * ViewModel 通过 LiveData 发送的请求结果 (字段与 BaseLiveData 相同)
 */
public class LiveDataProxy<T> extends BaseLiveData<T> {
}
