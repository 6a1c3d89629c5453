/*
 * Gives one station's identifier in the asFive9 and asVerint forms.
 */
package com.syratec.cti.verint;

interface Station
{

  String asFive9();

  String asVerint();
}
