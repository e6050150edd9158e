package com.application;

public interface Constants {
    //if true(-"display" log in logcat ) else (-"don't display" log in logcat)
    boolean INAPP_LOGS_STATUS = false;
    String INAPP_PUBLIC_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
}
