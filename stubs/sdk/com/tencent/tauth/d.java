// Stand-in for the Tencent open SDK's UiError.
package com.tencent.tauth;

/**
 * Holds no code, message or detail, unlike UiError.
 */
public class d {}
