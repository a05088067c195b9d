package com.soldevel.passport.xdsdk;

/**
 * The logins the web login page (CometUtility.openPhoneNumberHtml) asks the SDK for.
 */
public interface IWebLoginListener {
    void cellphone(String phoneNumber, String code);

    void googleLogin();

    void twitterLogin();

    void facebookLogin();

    void guestLogin();

    void tokenLogin(int logintype, String accesstoken);

    void userLogin(String username, String password);
}
