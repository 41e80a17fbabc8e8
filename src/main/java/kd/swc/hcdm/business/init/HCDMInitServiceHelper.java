/*
 * Shares two entity-number string constants with the init package and its callers; the class keeps
 * no other state.
 */
package kd.swc.hcdm.business.init;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class HCDMInitServiceHelper {
    private static Log LOGGER = LogFactory.getLog(HCDMInitServiceHelper.class);

    public static final String HBPM_STPOSITION = "hbpm_stposition";

    public static final String HAOS_PROJECTTEAMHR = "haos_projectteamhr";
    
}
