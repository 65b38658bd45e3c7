package com.rallavik.myzke.bean;

/**
 * Answer of the password reset request: the same fields as the login answer.
 */
public class ForgetBack extends DengluBack {
}
