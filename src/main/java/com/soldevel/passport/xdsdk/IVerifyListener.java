package com.soldevel.passport.xdsdk;

/**
 * The verify-code step of a guest login: CometPassport asks for a code when the server answers
 * ret 8899, and the verify-code page hands the code the user typed back through submit.
 */
public interface IVerifyListener {
    void requestVerifyCode(boolean needcode);

    void submit(String verifycode);
}
