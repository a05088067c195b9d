// Stand-in for the AppsFlyer SDK's AFInAppEventParameterName: the parameter names the code uses,
// with the SDK's public values (REGSITRATION_METHOD is spelt as the SDK spells it).
package com.appsflyer;

public interface AFInAppEventParameterName {
    String ACHIEVEMENT_ID = "af_achievement_id";
    String CONTENT_ID = "af_content_id";
    String CONTENT_TYPE = "af_content_type";
    String CURRENCY = "af_currency";
    String LEVEL = "af_level";
    String REGSITRATION_METHOD = "af_registration_method";
    String REVENUE = "af_revenue";
    String TUTORIAL_ID = "af_tutorial_id";
}
