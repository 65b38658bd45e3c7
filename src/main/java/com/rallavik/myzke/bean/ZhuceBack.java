package com.rallavik.myzke.bean;

/**
 * Answer of the register request: the same fields as the login answer.
 */
public class ZhuceBack extends DengluBack {
}
