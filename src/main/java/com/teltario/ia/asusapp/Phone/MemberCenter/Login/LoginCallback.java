package com.teltario.ia.asusapp.Phone.MemberCenter.Login;

/**
 * A web sign-in screen as LoginWebViewClient reports to it what the sign-in page did.
 */
public interface LoginCallback {
    /** Signed in: the member's account and session ticket (already kept in LoginState). */
    void onLoginSuccess(String username, String forminfo);

    /** The open id signed in on the page has no account yet: sign it up. */
    void onOpenIdSignUp(String openIdType, String openIdTicket, String expiresIn);

    /** The page or the ticket failed; 21 is a sign-in the server refused. */
    void onError(int errorCode);

    void onLoginFailed(String item, String reason);

    void onSignUpSkipped();

    void onSignUpCancelled();

    /** The user left the sign-in page. */
    void onSignInCancelled();

    void showLoadingView();

    void dismissLoadingView();

    void onRetry();
}
