/*
 * Pairs an integer result code with an optional result object. The no-argument constructor leaves
 * the code at 0 and the object null, so an instance on which neither is set reports success with
 * no object.
 */
package com.huawei.hms.image.render;

/**
 * RenderApi返回的实体类
 *
 */
public class RenderObject {
    private Object object;

    private int resultCode;

    public RenderObject() {

    }

    /**
     * RenderObject实体类
     *
     * @param renderObject 根据具体方法返回不同结果
     * @param result 返回码
     */
    public RenderObject(Object renderObject, int result) {
        this.object = renderObject;
        this.resultCode = result;
    }

    public Object getObject() {
        return object;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }
}
