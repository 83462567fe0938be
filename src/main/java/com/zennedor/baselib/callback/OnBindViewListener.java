package com.zennedor.baselib.callback;

import com.zennedor.baselib.adapter.BaseViewHolder;

/**
 * 列表条目绑定
 */
public interface OnBindViewListener {
    void onItemViewBinding(BaseViewHolder viewHolder, int position);
}
