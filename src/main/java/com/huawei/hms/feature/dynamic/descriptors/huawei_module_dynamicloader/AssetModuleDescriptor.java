package com.huawei.hms.feature.dynamic.descriptors.huawei_module_dynamicloader;

/**
 * Descriptor of the local SDK package asset.
 */
public class AssetModuleDescriptor {
    /** This field indicates the name of remote package. */
    public static final String MODULE_ID = "huawei_module_dynamicloader";

    /** This field indicates the version of remote package. */
    public static final int MODULE_VERSION = 10015301;
}
