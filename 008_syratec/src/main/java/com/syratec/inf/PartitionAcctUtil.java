/*
 * Declares a public class with no declared members.
 */
package com.syratec.inf;

public class PartitionAcctUtil
{
}
