package com.huawei.hms.feature.dynamic.descriptors.huawei_module_imagerender;

/**
 * 模块描述信息
 *
 */
public class AssetModuleDescriptor { 
            
    /**
     * 模块名称
     */
    public final static String MODULE_ID = "huawei_module_imagerender";

    /**
     * 模块Apk的版本号
     */
    public final static int MODULE_VERSION = 10003302;
}
