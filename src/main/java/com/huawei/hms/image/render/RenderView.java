package com.huawei.hms.image.render;

import android.view.View;

/**
 * RenderApi返回的实体类
 *
 */
public class RenderView {

    /**
     * This is null for a nonzero code from bindRenderView. getRenderView stores whatever view the
     * remote returned, whatever the code. The no-argument constructor leaves code 0.
     */
    private View view;

    private int resultCode;

    public RenderView() {
    }


    /**
     * RenderView实体类，根据getResultCode返回码查看具体的Error原因
     *
     * @param view RenderView
     * @param code 返回码
     */
    RenderView(View view, int code) {
        this.view = view;
        this.resultCode = code;
    }

    /**
     * 返回码
     *
     * @return int
     */
    public int getResultCode() {
        return resultCode;
    }

    /**
     * view绘制对象
     *
     * @return View
     */
    public View getView() {
        return view;
    }

    /**
     * 设置结果码（ResultCode）
     *
     * @param resultCode 返回码
     */
    void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * 设置View
     *
     * @param view View
     */
    void setView(View view) {
        this.view = view;
    }
}
