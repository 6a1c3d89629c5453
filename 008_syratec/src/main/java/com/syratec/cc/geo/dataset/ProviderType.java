/*
 * Kinds of data provider, each with an associated file name and its own rule for estimating row
 * count from file size.
 */
package com.syratec.cc.geo.dataset;

/**
 * Class represents three types of data. Phone Platinum, USCA Premium and Dataset (generic) data.
 */
public enum ProviderType {

    PHONE_PLATINUM("phoneplatinum.csv") {
        @Override
        public long estimateRowCountBySize(long sizeInBytes) {
            // Integer division drops the remainder first: 2,500 bytes gives 2 * 5 = 10 rows, and
            // anything under 1,000 bytes gives 0.
            return (sizeInBytes / 1000) * 5;
        }
    },
    USCA_PREMIUM("usca_premium.txt") {
        @Override
        public long estimateRowCountBySize(long sizeInBytes) {
            return (sizeInBytes / 1000) * 10;
        }
    },
    DATASET("") {
        @Override
        public long estimateRowCountBySize(long sizeInBytes) {
            throw new UnsupportedOperationException("This provider does not have file association");
        }
    };

    private final String fileName;

    ProviderType(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public abstract long estimateRowCountBySize(long sizeInBytes);
}
