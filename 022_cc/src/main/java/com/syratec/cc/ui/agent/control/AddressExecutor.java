/*
 * Performs one action on an address; used to repeat a request after CRM selection.
 */
package com.syratec.cc.ui.agent.control;

import com.syratec.cc.interfaces.Address;

interface AddressExecutor {
    void execute(Address address);
}
