/*
 * Carries one board's configuration as a serializable value object: scalar settings, an optional
 * ACBoardCfgValue, and two child lists of TrunkCfgValue and ChannelCfgValue. Each scalar setter
 * also raises a matching HasBeenSet flag, so callers can tell an assigned field from one still
 * holding its Java default. Child lists change in two ways. setTrunkCfgs and setChannelCfgs
 * replace the whole list and record nothing. The add, remove and update methods change one item at
 * a time and sort it into added, onceAdded, removed and updated tracking lists, which the matching
 * clean method resets. Identity rests on id, which is kept in step with pk. equals, isIdentical
 * and hashCode read id, every setting and the child arrays in order.
 */
package com.syratec.telecom.interfaces;

import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.inf.interfaces.NamedValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public  class BoardCfgValue extends NamedValue   implements Serializable, NamedIdObject<Long> {
    //component value object members
    private Long id;
    /**
     * Each xHasBeenSet flag starts false and turns true only through its setter or a constructor.
     * Nothing in this class ever sets one back to false.
     */
    private boolean idHasBeenSet=false;
    private String name;
    private boolean nameHasBeenSet=false;
    private long flags;
    private boolean flagsHasBeenSet=false;
    private int initOrder;
    private boolean initOrderHasBeenSet=false;
    private int manuf;
    private boolean manufHasBeenSet=false;
    private int type;
    private boolean typeHasBeenSet=false;
    private int mode;
    private boolean modeHasBeenSet=false;
    private int moduleId;
    private boolean moduleIdHasBeenSet=false;
    private String comments;
    private boolean commentsHasBeenSet=false;
    private int initTimeout;
    private boolean initTimeoutHasBeenSet=false;
    private String bootFile;
    private boolean bootFileHasBeenSet=false;
    private String IPAddr;
    private boolean IPAddrHasBeenSet=false;
    private String subnetAddr;
    private boolean subnetAddrHasBeenSet=false;
    private String gatewayAddr;
    private boolean gatewayAddrHasBeenSet=false;
    private int baseUDP;
    private boolean baseUDPHasBeenSet=false;
    private String sysLogIP;
    private boolean sysLogIPHasBeenSet=false;
    /**
     * Not among the full constructor's arguments, so only setACBoardCfg or the copy constructor
     * assigns it.
     */
    private ACBoardCfgValue ACBoardCfg;
    private boolean ACBoardCfgHasBeenSet=false;

    
    /**
     * Raw list expected to hold TrunkCfgValue items. The copy constructor and copyTrunkCfgsFrom
     * make another instance share this same list object rather than copy it, so an edit through
     * either instance shows in both.
     */
    private Collection TrunkCfgs= new ArrayList();
    

    
        /**
         * Raw list of ChannelCfgValue items, shared the same way as TrunkCfgs by the copy
         * constructor and copyChannelCfgsFrom.
         */
        private Collection ChannelCfgs= new ArrayList();
        //general members

        /**
         * Primary key.
         */
        private Long pk;
        
        //Constructor
      
      public BoardCfgValue() {
        
      }
      /**
       * Marks every scalar field as set, including strings passed as null. ACBoardCfg stays null
       * with its flag false, and both child lists start empty.
       */
      public BoardCfgValue(
              final Long id,final String name,final long flags,final int initOrder,final int manuf,final int type,final int mode,final int moduleId,final String comments,final int initTimeout,final String bootFile,final String IPAddr,final String subnetAddr,final String gatewayAddr,final int baseUDP,final String sysLogIP
            ) {
        this.id=id;
        this.idHasBeenSet=true;
        this.name=name;
        this.nameHasBeenSet=true;
        this.flags=flags;
        this.flagsHasBeenSet=true;
        this.initOrder=initOrder;
        this.initOrderHasBeenSet=true;
        this.manuf=manuf;
        this.manufHasBeenSet=true;
        this.type=type;
        this.typeHasBeenSet=true;
        this.mode=mode;
        this.modeHasBeenSet=true;
        this.moduleId=moduleId;
        this.moduleIdHasBeenSet=true;
        this.comments=comments;
        this.commentsHasBeenSet=true;
        this.initTimeout=initTimeout;
        this.initTimeoutHasBeenSet=true;
        this.bootFile=bootFile;
        this.bootFileHasBeenSet=true;
        this.IPAddr=IPAddr;
        this.IPAddrHasBeenSet=true;
        this.subnetAddr=subnetAddr;
        this.subnetAddrHasBeenSet=true;
        this.gatewayAddr=gatewayAddr;
        this.gatewayAddrHasBeenSet=true;
        this.baseUDP=baseUDP;
        this.baseUDPHasBeenSet=true;
        this.sysLogIP=sysLogIP;
        this.sysLogIPHasBeenSet=true;
       
        // pk starts out mirroring id, and setId keeps the two in step afterwards.
        pk = getId();
      }
      
      /**
       * Copies otherValue's field values but marks every field as set, ACBoardCfg included,
       * whatever otherValue's own flags were. The tracking lists are not copied; they start out as
       * the new empty lists from the field initializers.
       */
      public BoardCfgValue(BoardCfgValue otherValue) {
        this.id=otherValue.id;
        this.idHasBeenSet=true;
        this.name=otherValue.name;
        this.nameHasBeenSet=true;
        this.flags=otherValue.flags;
        this.flagsHasBeenSet=true;
        this.initOrder=otherValue.initOrder;
        this.initOrderHasBeenSet=true;
        this.manuf=otherValue.manuf;
        this.manufHasBeenSet=true;
        this.type=otherValue.type;
        this.typeHasBeenSet=true;
        this.mode=otherValue.mode;
        this.modeHasBeenSet=true;
        this.moduleId=otherValue.moduleId;
        this.moduleIdHasBeenSet=true;
        this.comments=otherValue.comments;
        this.commentsHasBeenSet=true;
        this.initTimeout=otherValue.initTimeout;
        this.initTimeoutHasBeenSet=true;
        this.bootFile=otherValue.bootFile;
        this.bootFileHasBeenSet=true;
        this.IPAddr=otherValue.IPAddr;
        this.IPAddrHasBeenSet=true;
        this.subnetAddr=otherValue.subnetAddr;
        this.subnetAddrHasBeenSet=true;
        this.gatewayAddr=otherValue.gatewayAddr;
        this.gatewayAddrHasBeenSet=true;
        this.baseUDP=otherValue.baseUDP;
        this.baseUDPHasBeenSet=true;
        this.sysLogIP=otherValue.sysLogIP;
        this.sysLogIPHasBeenSet=true;
       
        this.ACBoardCfg=otherValue.ACBoardCfg;
        this.ACBoardCfgHasBeenSet=true;
        
        // Assigns the reference, so after this both instances share the same trunk list object,
        // and the next line does the same for channels.
        this.TrunkCfgs= otherValue.TrunkCfgs;
        
        
        
            this.ChannelCfgs= otherValue.ChannelCfgs;
            pk= getId();
      }
    //Simple Getter/setter section

    
    public Long getPrimaryKey() {
        return pk;
    }

    /**
     * Goes through setId so that id, its flag and pk stay in step; pk ends up assigned twice with
     * the same value.
     */
    public void setPrimaryKey(Long pk) {
        this.pk = pk;
        setId(pk);
    }
    public Long  getId(){
        return this.id;
    }
    
    /**
     * Also rewrites pk, so getPrimaryKey returns this id afterwards. Passing null still counts as
     * set.
     */
    public void  setId(Long id){
        this.id=id;
        idHasBeenSet = true;
        pk= id;
    }
    public boolean idHasBeenSet() {
        return idHasBeenSet;
    }
    
    
    public  String getName(){
        return this.name;
    }
    
    public void setName( String name){
        this.name=name;
        nameHasBeenSet = true;
    }
    public boolean nameHasBeenSet() {
        return nameHasBeenSet;
    }
    
    
    public long getFlags(){
        return this.flags;
    }
    
    public void setFlags(long flags){
        this.flags=flags;
        flagsHasBeenSet = true;
    }
    public boolean flagsHasBeenSet() {
        return flagsHasBeenSet;
    }
    
    
    public int getInitOrder(){
        return this.initOrder;
    }
    
    public void setInitOrder(int initOrder){
        this.initOrder=initOrder;
        initOrderHasBeenSet = true;
    }
    public boolean initOrderHasBeenSet() {
        return initOrderHasBeenSet;
    }
    
    
    public int getManuf(){
        return this.manuf;
    }
    
    public void setManuf(int manuf){
        this.manuf=manuf;
        manufHasBeenSet = true;
    }
    public boolean manufHasBeenSet() {
        return manufHasBeenSet;
    }
    
    
    public int getType(){
        return this.type;
    }
    
    public void setType(int type){
        this.type=type;
        typeHasBeenSet = true;
    }
    public boolean typeHasBeenSet() {
        return typeHasBeenSet;
    }
    
    
    public int getMode(){
        return this.mode;
    }
    
    public void setMode(int mode){
        this.mode=mode;
        modeHasBeenSet = true;
    }
    public boolean modeHasBeenSet() {
        return modeHasBeenSet;
    }
    
    
    public int getModuleId(){
        return this.moduleId;
    }
    
    public void setModuleId(int moduleId){
        this.moduleId=moduleId;
        moduleIdHasBeenSet = true;
    }
    public boolean moduleIdHasBeenSet() {
        return moduleIdHasBeenSet;
    }
    
    
    public String getComments(){
        return this.comments;
    }
    
    public void setComments(String comments){
        this.comments=comments;
        commentsHasBeenSet = true;
    }
    public boolean commentsHasBeenSet() {
        return commentsHasBeenSet;
    }
    
    
    public int getInitTimeout(){
        return this.initTimeout;
    }
    
    public void setInitTimeout(int initTimeout){
        this.initTimeout=initTimeout;
        initTimeoutHasBeenSet = true;
    }
    public boolean initTimeoutHasBeenSet() {
        return initTimeoutHasBeenSet;
    }
    
    
    public String getBootFile(){
        return this.bootFile;
    }
    
    public void setBootFile(String bootFile){
        this.bootFile=bootFile;
        bootFileHasBeenSet = true;
    }
    public boolean bootFileHasBeenSet() {
        return bootFileHasBeenSet;
    }
    
    
    public String getIPAddr(){
        return this.IPAddr;
    }
    
    public void setIPAddr(String IPAddr){
        this.IPAddr=IPAddr;
        IPAddrHasBeenSet = true;
    }
    public boolean IPAddrHasBeenSet() {
        return IPAddrHasBeenSet;
    }
    
    
    public String getSubnetAddr(){
        return this.subnetAddr;
    }
    
    public void setSubnetAddr(String subnetAddr){
        this.subnetAddr=subnetAddr;
        subnetAddrHasBeenSet = true;
    }
    public boolean subnetAddrHasBeenSet() {
        return subnetAddrHasBeenSet;
    }
    
    
    public String getGatewayAddr(){
        return this.gatewayAddr;
    }
    
    public void setGatewayAddr(String gatewayAddr){
        this.gatewayAddr=gatewayAddr;
        gatewayAddrHasBeenSet = true;
    }
    public boolean gatewayAddrHasBeenSet() {
        return gatewayAddrHasBeenSet;
    }
    
    
    public int getBaseUDP(){
        return this.baseUDP;
    }
    
    public void setBaseUDP(int baseUDP){
        this.baseUDP=baseUDP;
        baseUDPHasBeenSet = true;
    }
    public boolean baseUDPHasBeenSet() {
        return baseUDPHasBeenSet;
    }
    
    
    public String getSysLogIP(){
        return this.sysLogIP;
    }
    
    public void setSysLogIP(String sysLogIP){
        this.sysLogIP=sysLogIP;
        sysLogIPHasBeenSet = true;
    }
    public boolean sysLogIPHasBeenSet() {
        return sysLogIPHasBeenSet;
    }
    
    
    
    public  ACBoardCfgValue getACBoardCfg(){
        return this.ACBoardCfg;
    }
    public void setACBoardCfg( ACBoardCfgValue ACBoardCfg){
        this.ACBoardCfg=ACBoardCfg;
        ACBoardCfgHasBeenSet = true;
    }
    
        //Collection update methods for TrunkCfgs
        protected Collection addedTrunkCfgs = new ArrayList();
        /**
         * The tracking lists record item-level edits since the last cleanTrunkCfg. added holds new
         * items still present. onceAdded keeps every item that came in as new, even after it is
         * removed. removed holds dropped items that were not new, and updated holds earlier items
         * that were changed or re-added. Membership checks use contains, so they depend on
         * TrunkCfgValue's equals.
         */
        protected Collection onceAddedTrunkCfgs = new ArrayList();
        protected Collection removedTrunkCfgs = new ArrayList();
        protected Collection updatedTrunkCfgs = new ArrayList();
        
        
        /**
         * Each getter returns the live list, so a caller's edits to it change this object's
         * tracking state.
         */
        public  Collection getAddedTrunkCfgs() {
            return addedTrunkCfgs;
        }
        
        
        public  Collection getOnceAddedTrunkCfgs() {
            return onceAddedTrunkCfgs;
        }
        
        
        public  Collection getRemovedTrunkCfgs() {
            return removedTrunkCfgs;
        }
        
        
        public  Collection getUpdatedTrunkCfgs() {
            return updatedTrunkCfgs;
        }
        
        
        /**
         * Each setter copies the given items into the existing list instead of swapping in the
         * caller's collection, so references obtained earlier from the getter stay attached.
         */
        public void setAddedTrunkCfgs(Collection addedTrunkCfgs) {
            this.addedTrunkCfgs.clear();
            this.addedTrunkCfgs.addAll(addedTrunkCfgs);
            
        }
        
        
        public void setOnceAddedTrunkCfgs(Collection onceAddedTrunkCfgs) {
            this.onceAddedTrunkCfgs.clear();
            this.onceAddedTrunkCfgs.addAll(onceAddedTrunkCfgs);
            
        }
        
        
        public void setRemovedTrunkCfgs(Collection removedTrunkCfgs) {
            this.removedTrunkCfgs.clear();
            this.removedTrunkCfgs.addAll(removedTrunkCfgs);
            
        }
        
        
        public void setUpdatedTrunkCfgs(Collection updatedTrunkCfgs) {
            this.updatedTrunkCfgs.clear();
            this.updatedTrunkCfgs.addAll(updatedTrunkCfgs);
            
        }
    
    /**
     * Builds a new array from the list on each call, so writing into the array leaves the list
     * unchanged. An empty list gives a zero-length array, never null.
     */
    public TrunkCfgValue[]  getTrunkCfgs(){
        return (TrunkCfgValue[]) TrunkCfgs.toArray(new TrunkCfgValue[TrunkCfgs.size()]);
    }
    
    /**
     * Replaces the list contents without touching any tracking list, so children loaded this way
     * do not count as added.
     */
    public void setTrunkCfgs(TrunkCfgValue[]  TrunkCfgs){
        this.TrunkCfgs.clear();
        for(int i=0;i<TrunkCfgs.length;i++) {
            this.TrunkCfgs.add(TrunkCfgs[i]);
        }
    }
    
    /**
     * Empties the list but records nothing in the tracking lists.
     */
    public void clearTrunkCfgs() {
        TrunkCfgs.clear();
    }
    /**
     * The removed check runs first because it decides whether an item comes back as new or as an
     * update. Example: trunk T is loaded by setTrunkCfgs, and removeTrunkCfg(T) then puts it in
     * removed. addTrunkCfg(T) takes it out of removed and, since T was never in onceAdded, files
     * it under updated. A trunk never seen before lands in both onceAdded and added. TrunkCfgs.add
     * always appends, so adding the same item twice lists it twice in TrunkCfgs but only once in
     * each tracking list.
     */
    public void addTrunkCfg(TrunkCfgValue added) {
        TrunkCfgs.add(added);
        if (removedTrunkCfgs.contains(added)) {
            removedTrunkCfgs.remove(added);
            // The item came in as new this round and was then removed, so it goes back to added
            // rather than updated.
            if (onceAddedTrunkCfgs.contains(added)) {
                if (!addedTrunkCfgs.contains(added)) {
                    addedTrunkCfgs.add(added);
                }
                
            } else {
                if (!updatedTrunkCfgs.contains(added)) {
                    updatedTrunkCfgs.add(added);
                }
            }
        } else {
            if (!onceAddedTrunkCfgs.contains(added)) {
                onceAddedTrunkCfgs.add(added);
            }
            if (!addedTrunkCfgs.contains(added)) {
                addedTrunkCfgs.add(added);
            }
        }
    }
    
    /**
     * Removing an item still in added just drops it from added, so nothing at all is reported for
     * it. Any other item goes to removed, and a pending update for it is discarded.
     * TrunkCfgs.remove drops only the first matching element.
     */
    public void removeTrunkCfg(TrunkCfgValue removed) {
        TrunkCfgs.remove(removed);
        if (addedTrunkCfgs.contains(removed)) {
            addedTrunkCfgs.remove(removed);
        } else {
            if (!removedTrunkCfgs.contains(removed)) {
                removedTrunkCfgs.add(removed);
            }
        }
        if (updatedTrunkCfgs.contains(removed)) {
            updatedTrunkCfgs.remove(removed);
        }
    }
    
    /**
     * Items still in added are not also marked updated, since they already go out as new. Taking
     * an item out of removed here does not put it back into TrunkCfgs.
     */
    public void updateTrunkCfg(TrunkCfgValue updated) {
        if (!updatedTrunkCfgs.contains(updated) && !addedTrunkCfgs.contains(updated)) {
            updatedTrunkCfgs.add(updated);
        }
        if (removedTrunkCfgs.contains(updated)) {
            removedTrunkCfgs.remove(updated);
        }
    }
    
    /**
     * Swaps in new empty lists instead of clearing the old ones, so lists a caller got earlier
     * from the getters keep their old contents. TrunkCfgs itself is left untouched.
     */
    public void cleanTrunkCfg() {
        addedTrunkCfgs = new ArrayList();
        onceAddedTrunkCfgs = new ArrayList();
        removedTrunkCfgs = new ArrayList();
        updatedTrunkCfgs = new ArrayList();
    }
    
    /**
     * Shares from's list object rather than copying its elements. The tracking lists are not
     * copied.
     */
    public void copyTrunkCfgsFrom(BoardCfgValue from) {
        TrunkCfgs = from.TrunkCfgs;
    }
    
    
    
        //Collection update methods for ChannelCfgs
        protected Collection addedChannelCfgs = new ArrayList();
        /**
         * Tracking lists for channel configs, kept with the same rules as the trunk ones: added,
         * onceAdded, removed and updated since the last cleanChannelCfg.
         */
        protected Collection onceAddedChannelCfgs = new ArrayList();
        protected Collection removedChannelCfgs = new ArrayList();
        protected Collection updatedChannelCfgs = new ArrayList();
        
        
        public  Collection getAddedChannelCfgs() {
            return addedChannelCfgs;
        }
        
        
        public  Collection getOnceAddedChannelCfgs() {
            return onceAddedChannelCfgs;
        }
        
        
        public  Collection getRemovedChannelCfgs() {
            return removedChannelCfgs;
        }
        
        
        public  Collection getUpdatedChannelCfgs() {
            return updatedChannelCfgs;
        }
        
        
        /**
         * Copies into the existing list, like the trunk setters, so earlier getter references stay
         * valid.
         */
        public void setAddedChannelCfgs(Collection addedChannelCfgs) {
            this.addedChannelCfgs.clear();
            this.addedChannelCfgs.addAll(addedChannelCfgs);
            
        }
        
        
        public void setOnceAddedChannelCfgs(Collection onceAddedChannelCfgs) {
            this.onceAddedChannelCfgs.clear();
            this.onceAddedChannelCfgs.addAll(onceAddedChannelCfgs);
            
        }
        
        
        public void setRemovedChannelCfgs(Collection removedChannelCfgs) {
            this.removedChannelCfgs.clear();
            this.removedChannelCfgs.addAll(removedChannelCfgs);
            
        }
        
        
        public void setUpdatedChannelCfgs(Collection updatedChannelCfgs) {
            this.updatedChannelCfgs.clear();
            this.updatedChannelCfgs.addAll(updatedChannelCfgs);
            
        }
    
    public ChannelCfgValue[]  getChannelCfgs(){
        return (ChannelCfgValue[]) ChannelCfgs.toArray(new ChannelCfgValue[ChannelCfgs.size()]);
    }
    
    /**
     * Replaces channel contents without recording any tracking entries.
     */
    public void setChannelCfgs(ChannelCfgValue[]  ChannelCfgs){
        this.ChannelCfgs.clear();
        for(int i=0;i<ChannelCfgs.length;i++) {
            this.ChannelCfgs.add(ChannelCfgs[i]);
        }
    }
    
    public void clearChannelCfgs() {
        ChannelCfgs.clear();
    }
    /**
     * Same bookkeeping as addTrunkCfg. A channel removed and then re-added counts as updated
     * unless it first came in as new this round, in which case it returns to added.
     */
    public void addChannelCfg(ChannelCfgValue added) {
        ChannelCfgs.add(added);
        if (removedChannelCfgs.contains(added)) {
            removedChannelCfgs.remove(added);
            if (onceAddedChannelCfgs.contains(added)) {
                if (!addedChannelCfgs.contains(added)) {
                    addedChannelCfgs.add(added);
                }
                
            } else {
                if (!updatedChannelCfgs.contains(added)) {
                    updatedChannelCfgs.add(added);
                }
            }
        } else {
            if (!onceAddedChannelCfgs.contains(added)) {
                onceAddedChannelCfgs.add(added);
            }
            if (!addedChannelCfgs.contains(added)) {
                addedChannelCfgs.add(added);
            }
        }
    }
    
    /**
     * A channel still in added just drops out of it; any other channel goes to removed and loses
     * any pending update.
     */
    public void removeChannelCfg(ChannelCfgValue removed) {
        ChannelCfgs.remove(removed);
        if (addedChannelCfgs.contains(removed)) {
            addedChannelCfgs.remove(removed);
        } else {
            if (!removedChannelCfgs.contains(removed)) {
                removedChannelCfgs.add(removed);
            }
        }
        if (updatedChannelCfgs.contains(removed)) {
            updatedChannelCfgs.remove(removed);
        }
    }
    
    /**
     * Channels still in added are not also marked updated. Clearing removed here does not put the
     * channel back into ChannelCfgs.
     */
    public void updateChannelCfg(ChannelCfgValue updated) {
        if (!updatedChannelCfgs.contains(updated) && !addedChannelCfgs.contains(updated)) {
            updatedChannelCfgs.add(updated);
        }
        if (removedChannelCfgs.contains(updated)) {
            removedChannelCfgs.remove(updated);
        }
    }
    
    /**
     * Swaps in new lists, so references from the getters keep their old contents. ChannelCfgs is
     * left untouched.
     */
    public void cleanChannelCfg() {
        addedChannelCfgs = new ArrayList();
        onceAddedChannelCfgs = new ArrayList();
        removedChannelCfgs = new ArrayList();
        updatedChannelCfgs = new ArrayList();
    }
    
    /**
     * Shares from's channel list object instead of copying it.
     */
    public void copyChannelCfgsFrom(BoardCfgValue from) {
        ChannelCfgs = from.ChannelCfgs;
    }
    
    
    //End Component section
    public String toString() {
        // Lists only the scalar fields; ACBoardCfg and the child configs are left out. Unset
        // fields print their defaults, such as name=null or flags=0.
        StringBuffer str = new StringBuffer("{");
        
        str.append("id="+getId());
        str.append(" name="+getName());
        str.append(" flags="+getFlags());
        str.append(" initOrder="+getInitOrder());
        str.append(" manuf="+getManuf());
        str.append(" type="+getType());
        str.append(" mode="+getMode());
        str.append(" moduleId="+getModuleId());
        str.append(" comments="+getComments());
        str.append(" initTimeout="+getInitTimeout());
        str.append(" bootFile="+getBootFile());
        str.append(" IPAddr="+getIPAddr());
        str.append(" subnetAddr="+getSubnetAddr());
        str.append(" gatewayAddr="+getGatewayAddr());
        str.append(" baseUDP="+getBaseUDP());
        str.append(" sysLogIP="+getSysLogIP());


        str.append('}');
        
        return(str.toString());
    }
    
    
    /**
     * Identity means id was assigned by a setter or constructor, even when the value assigned was
     * null.
     */
    protected boolean hasIdentity() {
        return idHasBeenSet;
    }
    @Override
    public boolean equals(Object other) {
        if(this==other) {
            return true;
        }
        // An instance without an assigned id equals only itself, so two default-constructed
        // instances with the same settings are not equal.
        if( !hasIdentity() ) {
            return false;
        }
        if (other instanceof BoardCfgValue) {
            BoardCfgValue that = (BoardCfgValue) other;
            if(!that.hasIdentity()) {
                return false;
            }
            boolean lEquals = true;
            
            // Two ids that were both assigned null count as the same id.
            if(this.id==null) {
                lEquals = lEquals && (that.id==null);
            } else {
                lEquals = lEquals && this.id.equals( that.id );
            }
            
            // Beyond the id, every setting and child must also match.
            lEquals = lEquals && isIdentical(that);
            
            return lEquals;
        } else {
            return false;
        }
    }
    
    
    /**
     * Compares everything except id, so two boards with different ids but the same settings are
     * identical here while equals returns false. Strings match through equals, with null matching
     * only null. ACBoardCfg is compared through its own equals.
     */
    public boolean isIdentical(Object other) {
        if (other instanceof BoardCfgValue) {
            BoardCfgValue that = (BoardCfgValue) other;
            boolean lEquals = true;
            
            
            if(this.name==null) {
                lEquals = lEquals && (that.name==null);
            } else {
                lEquals = lEquals && this.name.equals( that.name );
            }
            
            
            
            lEquals = lEquals && this.flags==that.flags;
            
            
            
            lEquals = lEquals && this.initOrder==that.initOrder;
            
            
            
            lEquals = lEquals && this.manuf==that.manuf;
            
            
            
            lEquals = lEquals && this.type==that.type;
            
            
            
            lEquals = lEquals && this.mode==that.mode;
            
            
            
            lEquals = lEquals && this.moduleId==that.moduleId;
            
            
            
            if(this.comments==null) {
                lEquals = lEquals && (that.comments==null);
            } else {
                lEquals = lEquals && this.comments.equals( that.comments );
            }
            
            
            
            lEquals = lEquals && this.initTimeout==that.initTimeout;
            
            
            
            if(this.bootFile==null) {
                lEquals = lEquals && (that.bootFile==null);
            } else {
                lEquals = lEquals && this.bootFile.equals( that.bootFile );
            }
            
            
            
            if(this.IPAddr==null) {
                lEquals = lEquals && (that.IPAddr==null);
            } else {
                lEquals = lEquals && this.IPAddr.equals( that.IPAddr );
            }
            
            
            
            if(this.subnetAddr==null) {
                lEquals = lEquals && (that.subnetAddr==null);
            } else {
                lEquals = lEquals && this.subnetAddr.equals( that.subnetAddr );
            }
            
            
            
            if(this.gatewayAddr==null) {
                lEquals = lEquals && (that.gatewayAddr==null);
            } else {
                lEquals = lEquals && this.gatewayAddr.equals( that.gatewayAddr );
            }
            
            
            
            lEquals = lEquals && this.baseUDP==that.baseUDP;
            
            
            
            if(this.sysLogIP==null) {
                lEquals = lEquals && (that.sysLogIP==null);
            } else {
                lEquals = lEquals && this.sysLogIP.equals( that.sysLogIP );
            }
			
			
			
			if(this.ACBoardCfg==null) {
                lEquals = lEquals && (that.ACBoardCfg==null);
            } else {
                lEquals = lEquals && this.ACBoardCfg.equals( that.ACBoardCfg );
            }
			
			
			
			// Arrays.equals compares element by element in order, so the same trunks in a
			// different order make the boards differ.
			if(getTrunkCfgs()==null) {
                lEquals = lEquals && (that.getTrunkCfgs()==null);
            } else {
                lEquals = lEquals && Arrays.equals( getTrunkCfgs(), that.getTrunkCfgs() );
            }
            
            
            
            if(getChannelCfgs()==null) {
                lEquals = lEquals && (that.getChannelCfgs()==null);
            } else {
                lEquals = lEquals && Arrays.equals( getChannelCfgs(), that.getChannelCfgs() );
            }
            
            
            return lEquals;
        } else {
            return false;
        }
    }
    
    
    
    @Override
    public int hashCode() {
        // Mixes the same fields that equals reads. Each step multiplies the running result by 37
        // and adds one field's hash. Null fields add 0, and int overflow simply wraps.
        int result = 17;
        
        result = 37*result+(this.id!=null?this.id.hashCode():0);
        
        
        result = 37*result+(this.name!=null?this.name.hashCode():0);
        
        
        // Folds the long to an int by XOR of its high and low halves. For example, flags
        // 0x100000001 XORs to 0x100000000, which truncates to 0, the same hash step as flags 0.
        result = 37*result+(int)(this.flags ^ (this.flags >>> 32));
        
        
        result = 37*result+this.initOrder;
        
        
        result = 37*result+this.manuf;
        
        
        result = 37*result+this.type;
        
        
        result = 37*result+this.mode;
        
        
        result = 37*result+this.moduleId;
        
        
        result = 37*result+(this.comments!=null?this.comments.hashCode():0);
        
        
        result = 37*result+this.initTimeout;
        
        
        result = 37*result+(this.bootFile!=null?this.bootFile.hashCode():0);
        
        
        result = 37*result+(this.IPAddr!=null?this.IPAddr.hashCode():0);
        
        
        result = 37*result+(this.subnetAddr!=null?this.subnetAddr.hashCode():0);
        
        
        result = 37*result+(this.gatewayAddr!=null?this.gatewayAddr.hashCode():0);
        
        
        result = 37*result+this.baseUDP;
        
        
        result = 37*result+(this.sysLogIP!=null?this.sysLogIP.hashCode():0);
        
        result = 37*result+(this.ACBoardCfg!=null?this.ACBoardCfg.hashCode():0);
        
        // content-based, matching the Arrays.equals comparison in isIdentical
        result = 37*result+(this.getTrunkCfgs()!=null?Arrays.hashCode(this.getTrunkCfgs()):0);
        
        
        
        
        result = 37*result+(this.getChannelCfgs()!=null?Arrays.hashCode(this.getChannelCfgs()):0);
        
        
        return result;
    }
}
