package com.dalmezo.commlib.ui;

import java.util.List;

/**
 * BaseViewModel 通过 LiveData 发送的结果对象
 * <p>
 * code: 1 成功, -1 服务器返回错误, -999 token失效, -2 网络异常;
 * buz: 业务编号, 区分同一个 ViewModel 的不同请求; tag: 请求标记;
 * data: 单个数据(一般为 ApiResponse); datas: 列表数据
 */
public class BaseLiveData<T> {

    private int code;
    private int buz;
    private String tag;
    private String msg;
    private T data;
    private List<T> datas;

    public BaseLiveData() {
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getBuz() {
        return buz;
    }

    public void setBuz(int buz) {
        this.buz = buz;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public List<T> getDatas() {
        return datas;
    }

    public void setDatas(List<T> datas) {
        this.datas = datas;
    }
}
