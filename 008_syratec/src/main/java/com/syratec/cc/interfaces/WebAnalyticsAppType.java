package com.syratec.cc.interfaces;

public enum WebAnalyticsAppType {
    ALTOCLOUD
}
