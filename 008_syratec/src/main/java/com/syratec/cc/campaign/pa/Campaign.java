/*
 * Exposes the campaign id, skills and task predictability used by the matrix.
 */
package com.syratec.cc.campaign.pa;

import java.util.Collection;

interface Campaign{
    Collection<Object> getSkills();

    long getId();

    boolean areTasksUnpredictable();
}
