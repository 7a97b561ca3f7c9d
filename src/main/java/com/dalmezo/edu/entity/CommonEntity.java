/*
 * Generic selectable item. The no-argument constructor serves parsing and the four-argument one
 * builds items in code. select is the only field with a setter, so list code can flip the
 * selection without rebuilding the item.
 */
package com.dalmezo.edu.entity;

/**
 * 通用的 id / 名称 / 值 / 选中状态 数据，例如绘本级别列表
 */
public class CommonEntity {

    private String id;
    private String name;
    /**
     * 附加值(可为空)
     */
    private String value;
    /**
     * 是否选中
     */
    private boolean select;

    public CommonEntity() {
    }

    public CommonEntity(String id, String name, String value, boolean select) {
        this.id = id;
        this.name = name;
        this.value = value;
        this.select = select;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
