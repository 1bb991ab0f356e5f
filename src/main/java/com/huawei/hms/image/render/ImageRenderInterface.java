package com.huawei.hms.image.render;

import androidx.annotation.Keep;

import org.json.JSONObject;

/**
 * ImageRender暴露给外部调用的接口
 *
 */
@Keep
public interface ImageRenderInterface {

    /**
     * 组件解析并绑定控件
     *
     * @param xmlFilePath xml文件路径
     * @param jsonObject 程序代码需要的额外信息
     * @param callBack 回调
     * @return 结果码，0表示请求已处理
     */
    @Keep
    int bindRenderView(String xmlFilePath, JSONObject jsonObject, IBindCallBack callBack);

    /**
     * 执行初始化操作
     *
     * @param grantType     鉴权模式
     * @param grantJsonObject     grantJsonObject
     * @return 结果码，0表示初始化成功
     */
    @Keep
    int doInit(String grantType, JSONObject grantJsonObject);

    /**
     * 获取创建好的View
     *
     * @return RenderView 创建好的view以及解析的结果码
     */
    @Keep
    RenderView getRenderView();

    /**
     * 获取创建好的View
     *
     * @param callBack 回调
     * @return  RenderView 创建好的view以及解析的结果码
     */
    @Keep
    RenderView getRenderView(IParseCallBack callBack);

    /**
     * 动画暂停
     *
     * @param value 是否暂停动画
     *              <ul>
     *                  <li> true:暂停 </li>
     *                  <li> false:从暂停状态退出来 </li>
     *              </ul>
     * @return 结果码，0表示动画暂停成功
     */
    @Keep
    int pauseAnimation(boolean value);

    /**
     * 执行播放动画操作
     *
     * @return 结果码，0表示播放动画成功
     */
    @Keep
    int playAnimation();

    /**
     * 移除
     *
     * @return 结果码，0表示移除成功
     */
    @Keep
    int removeRenderView();

    /**
     * 继续播放动画
     *
     * @return  <ul>
     *  <li>0 : 执行继续播放动画成功</li>
     *  <li>非0: 执行继续播放动画失败</li>
     * </ul>
     */
    @Keep
    int resumeAnimation();

    /**
     * 设置自定义动态更新字段
     *
     * @param key key
     * @param value  Object[]
     * @return RenderObject
     *
     */
    @Keep
    RenderObject setKeyValueInfo(String key, Object... value);

    /**
     * 终止动画
     *
     * @return 结果码，0表示终止动画成功
     */
    @Keep
    int stopAnimation();

    /**
     * 开始录制
     *
     * @param config JsonObject
     * @param callBack  IStreamCallBack
     * @return int
     */
    @Keep
    int startRecord(JSONObject config, IStreamCallBack callBack);

    /**
     * 停止录制
     * @return  int
     */
    @Keep
    int stopRecord();

    /**
     * 解绑
     * @param xmlPath  xmlFilePath xml文件路径
     * @return int
     */
    @Keep
    int unBindRenderView(String xmlPath);
}
