package com.elritia.fm.adapter;

/**
 * 滚动条适配器接口
 */
public interface WheelAdapter {

    /**
     * 根据传入的索引返回项目的文本值.
     * @param index 项目的索引
     * @return 所请求项目的文本
     */
    public String getItem(int index);
    
    /**
     * 返回项目数量
     * @return 项目计数
     */
    public int getItemsCount();
    
    /**
     * 返回项目文本的最大长度
     * @return 最大长度
     */
    public int getMaximumLength();
}
