/*
 * Hands out a plugin proxy for the rebate extension point, created from a fixed case name; the
 * private constructor keeps the class from being instantiated.
 */
package kd.mpscmm.msrcs.business;

import kd.bos.extplugin.PluginProxy;
import kd.sdk.mpscmm.msrcs.extpoint.IRebatePlugin;

public class ExtPointServiceHelper {
    private static final String CASENAME_MPSCMM_MSRCS_TARGET_GROUP = "MPSCMM_MSRCS_TARGET_GROUP";


    /**
     * 私有化
     */
    private ExtPointServiceHelper(){

    }

    /**
     * 获取返利方案插件
     */
    public static final PluginProxy<IRebatePlugin> getTargetGroupRebatePluginProxy() {
        return PluginProxy.create(IRebatePlugin.class, CASENAME_MPSCMM_MSRCS_TARGET_GROUP);
    }
}
