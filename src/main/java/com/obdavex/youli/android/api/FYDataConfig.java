/*
 * Maps a region code to the data endpoint, falling back to the fixed base address when the code is
 * null or empty.
 */
package com.obdavex.youli.android.api;

public class FYDataConfig {

    public static final String FYDATA_BASE_URL = "https://api-dc.analytics.example/da/v2.0/";

    public static final String FYDATA_REGION_CODE_ASIA_PACIFIC = "ap";

    public static String getRegionUrl(final String regionCode){

        if(regionCode == null || regionCode.length() <= 0){
            return FYDATA_BASE_URL;
        }

        // "ap" becomes the host with "-ap" after api-dc.
        return "https://api-dc-" + regionCode + ".analytics.example/da/v2.0/";
    }

}
