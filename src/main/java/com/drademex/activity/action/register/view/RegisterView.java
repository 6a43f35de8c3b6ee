/*
 * Contract a registration screen implements: supplies entered username and password, reacts to
 * success, and shows short text messages.
 */
package com.drademex.activity.action.register.view;

public interface RegisterView {

    String getUsername();

    String getPassword();

    void registerSuccess();

    void showToast(String msg);
}
