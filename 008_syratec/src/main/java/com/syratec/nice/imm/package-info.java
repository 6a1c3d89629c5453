/**
 * Binds this package's types to one XML namespace, qualifying local elements too.
 */
@XmlSchema(namespace = "http://nice.com/NICEPerform3/Integrations/V1/IMM", elementFormDefault = XmlNsForm.QUALIFIED)
package com.syratec.nice.imm;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
