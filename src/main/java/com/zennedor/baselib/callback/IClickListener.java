package com.zennedor.baselib.callback;

import android.view.View;

/**
 * 点击事件：onClick 转给 onClickView
 */
public interface IClickListener extends View.OnClickListener {

    @Override
    default void onClick(View v) {
        onClickView(v);
    }

    void onClickView(View v);
}
