/*
 * Gives each component a fixed identity and tracks where it is in its life cycle. Its id, id
 * number and type data are set once at construction, and the type data supplies the type id, type
 * name, description and extra data. Two independent states are held: a life-cycle status using the
 * constants below, and a load status using Configuration's constants. Callers move the status with
 * setStatus, and the query methods only compare it with fixed values.
 */
package com.milaren.core;

import com.milaren.core.api.Configuration;
import com.milaren.core.connection.plug.Plugger;
import com.milaren.core.proto.GenericComponentData;
import com.milaren.core.proto.ProtoDataset;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class GenericComponent extends StructObject {

    private static final Logger logger = LoggerFactory.getLogger("com.milaren.core.GenericComponent");

    /**
     * Shared type data; getTypeID, getTypeName, getDescription and getExtraData all read through
     * this object.
     */
    private final GenericComponentData data;
    private final int idnumber;
    private final String id;
    private final String name;
    /**
     * Life-cycle value that defaults to created. setStatus accepts any int without checking it.
     */
    private int status = STATUS_INIT_CREATED;
    /**
     * Load state kept apart from status, so a component can be ready and loading at the same time.
     */
    private int loadStatus = Configuration.STATUS_READY;

    public final static int STATUS_INIT_CREATED = 0;
    public final static int STATUS_INIT_INITIALIZED = 1;
    public final static int STATUS_INIT_INCONTEXT = 2;
    public final static int STATUS_INIT_FINISHED = 3;
    public final static int STATUS_FINISHING = 4;
    public final static int STATUS_READY = 5;
    public final static int STATUS_PROCESSING = 6;
    public final static int STATUS_RESETTING = 7;
    public final static int STATUS_DELETING = 8;
    public final static int STATUS_DEAD = 9;
    /**
     * Each index equals the value of its status constant (ready is 5 and sits at index 5), so new
     * constants must be appended here in the same order.
     */
    private static final String[] STATUSNAMES = new String[] {
            "created",
            "initialized",
            "in_context",
            "finished",
            "finishing",
            "ready",
            "processing",
            "resetting",
            "deleting",
            "dead"
    };
    
    /**
     * Maps a name to its constant; "ready" gives 5, and an unknown or null name is logged and
     * gives -1.
     */
    public static final int findStatus(String statusName){
        for(int i=STATUSNAMES.length-1;i>=0;i--){
            if(STATUSNAMES[i].equals(statusName)){
                return i;
            }
        }
        logger.error("not recognized : {}",statusName);
        return -1;
    }
    
    /**
     * Reverse lookup; 5 gives "ready", while -1 or 10 is logged and gives "Wrong Status".
     */
    public static final String findStatus(int status){
        if(status<0||status>=STATUSNAMES.length){
            logger.error("out of bounds : {}",status);
            return "Wrong Status";
        }
        return STATUSNAMES[status];
    }

    
    public final int getStatus(){
        return status;
    }
    
    public final void setStatus(int status){
        this.status=status;
    }
    
    public final boolean isReady() {
        return status==STATUS_READY;
    }

    @Override
    public boolean isResetting() {
		return status == STATUS_RESETTING;
	}
    
    public final boolean isDeleting() {
        // Treats dead as a form of deleting, so both 8 and 9 report true.
        return status==STATUS_DELETING||status==STATUS_DEAD;
    }
    
    public final boolean isFinishing() {
        return status==STATUS_FINISHING;
    }

    public Datamgr getDatamgr(){
    	// Reaches the data manager through the world, so getWorld must already return a world when
    	// this is called.
    	return getWorld().getDatamgr();
    }

    public GenericComponent(GenericComponentData data, int idnumber, String id) {
        this.data = data;
        this.idnumber = idnumber;
        this.id = id;
        // The name is fixed here: type "Pump" with number 3 gives "Pump no. 3", or "GROUP:Pump no.
        // 3" for a group. isGroup asks getHolderType before any subclass constructor body has run.
        this.name = (isGroup() ? "GROUP:" : "") + data.getName() + " no. " + idnumber;
    }

    @Override
    public final int getIDNumber() {
        return idnumber;
    }

    @Override
    public final String getDescription() {
        return data.getDescription();
    }

    public final GenericComponentData getData() {
        return data;
    }
    
    public final ProtoDataset getExtraData(){
        return getData().getExtraData();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public final String getID() {
        return id;
    }

    @Override
    public final String getTypeID() {
        return data.getID();
    }

    public final String getTypeName(){
    	return data.getName();
    }

    /**
     * 	DEPRECATED, the good naming is:
     * 		getTypeID()
     */
    @Deprecated
    public String getTypeOfActor() {
        return getTypeID();
    }
    
    @Override
    public abstract boolean isTypeOfActor(String typeID);

    @Override
    public String toString() {
        // Uses the id, not the display name, so logs and string joins show the id.
        return getID();
    }

    /**
     * Is it a real component rather than the world?
     *
     * @return true if its a real component, false otherwise
     */
    @Override
    public final boolean isComponent() {
        return getHolderType().isComponent();
    }

    @Override
    public final boolean isGroup() {
        return getHolderType().isGroup();
    }

    @Override
    public final boolean isWorld() {
        return getHolderType().isWorld();
    }
    
    public void setLoadStatus(int loadStatus){
        this.loadStatus=loadStatus;
    }
    
    public final boolean isLoading(){
        return loadStatus==Configuration.STATUS_LOADING;
    }
    
    public final boolean isPostLoading(){
        return loadStatus==Configuration.STATUS_POSTLOADING;
    }

	public abstract Plugger getPlugger();
    
    

}
