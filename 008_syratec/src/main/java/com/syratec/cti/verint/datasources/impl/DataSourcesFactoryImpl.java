package com.syratec.cti.verint.datasources.impl;

public class DataSourcesFactoryImpl implements com.syratec.cti.verint.datasources.DataSourcesFactory {
}
