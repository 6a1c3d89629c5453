/*
 * The role a participant takes in HA: primary, backup or none.
 */
package com.syratec.ha;

public enum HaParticipation
{
    PRIMARY, BACKUP, NONE;
}
