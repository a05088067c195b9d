/*
 * Builds the data and config endpoint addresses from a region code inserted into the host name. A
 * region set through setRegionCode takes precedence over a region_code entry in the game extra
 * JSON, and with neither the host carries no region part. A lazily created singleton holds the set
 * region.
 */
package com.obdavex.youli.android.api;

public class FYDUrlManager {

    private static FYDUrlManager instance;
    private String regionCode;

    private FYDUrlManager() {

    }

    /**
     * The instance is created on the first call, inside a class-locked second check.
     */
    public static FYDUrlManager getInstance(){
        if(instance == null){
            synchronized(FYDUrlManager.class){
                if(instance == null){
                    instance = new FYDUrlManager();
                }
            }
        }
        return instance;
    }

    /**
     * With set region "ap" the host gains "-ap"; with only an extra region "eu" it gains "-eu";
     * with both, "ap" wins.
     */
    public String baseUrl(){

        // Read on every call, so this depends on FYDConfig.initConfig having run.
        final String extraRegionCode = FYDConfig.getGameExtra("region_code");
        if(extraRegionCode == null || extraRegionCode.length() == 0){
            String url = "https://api-dc.analytics.example/da/v2.0/";
            if(this.regionCode != null && this.regionCode.length() != 0){
                url = "https://api-dc-" + this.regionCode + ".analytics.example/da/v2.0/";
            }
            return url;
        }

        String url = "https://api-dc-" + extraRegionCode + ".analytics.example/da/v2.0/";
        if(this.regionCode != null && this.regionCode.length() != 0){
            url = "https://api-dc-" + this.regionCode + ".analytics.example/da/v2.0/";
        }

        return url;
    }

    /**
     * Same precedence as baseUrl, with the config path instead of the data path.
     */
    public String configUrl(){

        final String extraRegionCode = FYDConfig.getGameExtra("region_code");

        if(extraRegionCode == null || extraRegionCode.length() == 0){
            String url = "https://api-dc.analytics.example/config/";
            if(this.regionCode != null && this.regionCode.length() != 0){
                url = "https://api-dc-" + this.regionCode + ".analytics.example/config/";
            }
            return url;
        }


        String url = "https://api-dc-" +  extraRegionCode + ".analytics.example/config/";
        if(this.regionCode != null && this.regionCode.length() != 0){
            url = "https://api-dc-" + this.regionCode + ".analytics.example/config/";
        }

        return url;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }
}
