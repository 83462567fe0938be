package com.zennedor.baselib.bean;

import java.util.List;

/**
 * 区域/地铁 树形数据
 */
public class AreaBean {
    private String id;
    private String name;
    //1 地铁线，其他为区域
    private String type;
    private List<AreaBean> sonRegionOptList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public List<AreaBean> getSonRegionOptList() {
        return sonRegionOptList;
    }
}
