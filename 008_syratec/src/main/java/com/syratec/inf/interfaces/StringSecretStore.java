/*
 * Stores string secrets per domain name under a numeric id: writeSecret returns the id that the
 * read and update methods take.
 */
package com.syratec.inf.interfaces;

public interface StringSecretStore {

    public long writeSecret(String domainName, String secret);

    public String readSecret(long secretId, String domainName);

    public void updateSecret(long secretId, String domainName, String secret);

    public void deleteSecret(Long secretId);

}
