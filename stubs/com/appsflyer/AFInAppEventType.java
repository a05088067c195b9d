// Stand-in for the AppsFlyer SDK's AFInAppEventType: the event names the code uses, with the SDK's
// public values.
package com.appsflyer;

public interface AFInAppEventType {
    String ACHIEVEMENT_UNLOCKED = "af_achievement_unlocked";
    String ADD_PAYMENT_INFO = "af_add_payment_info";
    String ADD_TO_CART = "af_add_to_cart";
    String ADD_TO_WISH_LIST = "af_add_to_wishlist";
    String COMPLETE_REGISTRATION = "af_complete_registration";
    String CONTENT_VIEW = "af_content_view";
    String INITIATED_CHECKOUT = "af_initiated_checkout";
    String LEVEL_ACHIEVED = "af_level_achieved";
    String PURCHASE = "af_purchase";
    String SEARCH = "af_search";
    String SHARE = "af_share";
    String SPENT_CREDITS = "af_spent_credits";
    String TUTORIAL_COMPLETION = "af_tutorial_completion";
}
