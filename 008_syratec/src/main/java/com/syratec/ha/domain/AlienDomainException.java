/*
 * Signals a deploy request aimed at a data center that is not one of the domain's allowed data
 * centers, and lists the allowed ids in the message.
 */
package com.syratec.ha.domain;

import com.syratec.inf.interfaces.KnownException;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;

public class AlienDomainException extends KnownException {
    public static final String MESSAGE = "Can't deploy domain %s in Data Center %s as domain can be deployed only in the following Data Center(s): %s";

    public AlienDomainException(String domainName, Long datacenterId, List<Long> dcIds) {
        // Null ids are dropped before joining, so a domain with no backup data center lists only
        // its primary: ids 5 and null give "5".
        super(String.format(MESSAGE, domainName, datacenterId, StringUtils.join(dcIds.stream().filter(Objects::nonNull).collect(Collectors.toList()), ',')));
    }
}
