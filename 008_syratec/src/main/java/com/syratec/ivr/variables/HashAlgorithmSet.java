package com.syratec.ivr.variables;

/**
 * Digest algorithms that the HashBytes function accepts.
 */
enum HashAlgorithmSet {
    MD4("MD4"),
    MD5("MD5"),
    /**
     * Constant names have no dash, but MessageDigest needs the dashed form, so the two names
     * differ.
     */
    SHA1("SHA-1"),
    SHA256("SHA-256"),
    SHA384("SHA-384"),
    SHA512("SHA-512");

    private final String algorithmName;

    private HashAlgorithmSet(String algorithmName) {
        this.algorithmName = algorithmName;
    }

    /**
     * @return the algorithm name as MessageDigest knows it
     */
    String getAlgorithmName() {
        return algorithmName;
    }

    /**
     * Finds the algorithm by name, in any letter case and with or without the dash ("sha-256",
     * "SHA256").
     *
     * @return the algorithm, or null when the name is not an accepted one
     */
    static HashAlgorithmSet getAcceptableAlgorithm(String name) {
        if (name == null) {
            return null;
        }
        // Every dash is dropped, so " sha-256 " matches SHA256.
        String wanted = name.trim().replace("-", "");
        for (HashAlgorithmSet alg : values()) {
            if (alg.name().equalsIgnoreCase(wanted)) {
                return alg;
            }
        }
        return null;
    }
}
