/*
 * Base for parties that act on restrictions: it holds an immutable description, returned by
 * getDscription and printed by toString as "description = " followed by its value.
 */
package com.syratec.cc.campaign.impl.rc.interfaces;

/** Actor */
public abstract class Actor {

    private final String description;

    /** constructor */
    public Actor(String description){
        this.description=description;
    }

    /** getDescription*/
    public String getDscription(){
        return this.description;
    }

    @Override
    public String toString() {
        StringBuilder sb=new StringBuilder();
        sb.append("description = ").append(this.description);
        return sb.toString();
    }
}
