package com.syratec.cti.verint.datasources.impl;

public class ProxyDataSource implements com.syratec.cti.verint.datasources.DataSource {
}
