package com.syratec.cti.verint.datasources;

public interface DataSource {
}
