/*
 * Its default bean name, namedPart, matches the name of the injected field.
 */
package com.syratec.service.testsvc;

import javax.inject.Named;

@Named
public class NamedPart {
}
