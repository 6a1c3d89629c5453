package com.syratec.cc.di;

/** 
 * <p>Objects in the system have types, and relations are built 
 * between objects of these types. Every type has an order, against
 * which it is compared within locking to avoid deadlocks.</p>
 * <p>Each type <b>should be inserted</b> into 
 * existing ordering accordingly to dependencies, as shows:</p>
 * <p>O1 <--- O2 means that O1 is above O2 in order. I.e. O1 is parent of O2</p>
 * <p>Parent's lock can be acquired only
 * using {@link DependManager}'s interface.</p>
 */
public enum ObjectType {
    /**
     * Locks are acquired in ascending order of these values. A new type must fit into this
     * sequence according to its relations, and the value must lie in 100..350.
     */
    OWNERSHIP                (100),
	AUTO_RULE				 (105),
	CALLBACK                 (110),
	CAMPAIGN				 (120),
	CONNECTOR				 (130),
	CRM_FIELD				 (140),
	DIAL_LIST				 (150),
	DIAL_PROFILE 			 (160),
	DIALING_RULE			 (170),
	DISPOSITION				 (180),
	DNIS					 (190),
	EMAIL_UPLOADED_FILE		 (200),
	IVR						 (210),
	LEAD					 (220),
	PROMPT					 (230),
	REASON_CODE				 (240),
	RECORDING				 (250),
	SPEED_DIAL				 (260),
    SUM                      (270),
	TTS_VOICE 				 (280),
	USER					 (290),
	USER_GROUP				 (300),
	VOICE_MAIL				 (310),
	WORKSHEET                (320),
    AGENT_GROUP              (330),
    USER_PROFILE             (331),
    CUST_RESOURCE            (332),    // should go after WORKSHEET
    /**
     * Placed after the other CC field types, so it is locked after them.
     */
    CCF                      (333),    // campaign compatible fields (should go after all CC fields)  
    CAV                      (334),    // call attached variable (goes after some other CC fields)
    DOMAIN_SETTINGS          (335),
    IVR_DOMAIN_SCHEDULE      (336),
    CAV_GROUP                (340),
    AUTH_PROFILE             (350); 
    
    //call attached variable should go after CUST_RESOURCE  
    //and before CAV_GROUP, which is its parent
	
	private final int order;
	
    /**
     * Values outside 100..350 throw AssertionError while the enum is initialized, which makes the
     * whole enum unusable.
     */
    ObjectType(int o) {
        if (o<=350 && o>=100)
            order = o;
        else
            throw new AssertionError("Lock priority value is out of depend manager " +
            		"valid range ("+o+")");
    }
	
	public int getOrder() {return order;}
}
