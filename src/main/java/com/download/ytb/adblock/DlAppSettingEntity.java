/*
 * Gson target for the settings response; only dl_appsetting.map.adsfilter, the rule file URL, is
 * read by AdBlockManager.
 */
package com.download.ytb.adblock;

import java.io.Serializable;

public class DlAppSettingEntity implements Serializable {
    private static final long serialVersionUID = -671958543348052007L;
    public SubEntity dl_appsetting;

    public static class SubEntity {
        public MapBean map;

        public static class MapBean {
            public String adsfilter;
        }
    }

}
