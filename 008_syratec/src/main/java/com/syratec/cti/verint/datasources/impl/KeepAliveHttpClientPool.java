package com.syratec.cti.verint.datasources.impl;

public class KeepAliveHttpClientPool {
}
