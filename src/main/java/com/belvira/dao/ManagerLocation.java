/*
 * Records a location fix as a creation time plus a JSON string of latitude and longitude,
 * persisted through ManagerLocationDao in DBManager's default session. createManagerLocation
 * builds a record, save inserts or updates it, and toJson produces an outgoing object with the
 * keys createdAt and location.
 */
package com.belvira.dao;

import android.location.Location;

import com.belvira.db.DBManager;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ManagerLocation implements Serializable  {

	private static final long serialVersionUID = -6032961224084536113L;
	private  long systemID;
    private  Date createdAt;
    private  String lacation;

    public ManagerLocation() {
    }

    public ManagerLocation(long systemID) {
        this.systemID = systemID;
    }

    public ManagerLocation(long systemID, Date createdAt, String lacation) {
        this.systemID = systemID;
        this.createdAt = createdAt;
        this.lacation = lacation;
    }

    public long getSystemID() {
        return systemID;
    }

    public void setSystemID(long systemID) {
        this.systemID = systemID;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public String getLacation() {
        return lacation;
    }

    public void setLacation(String lacation) {
        this.lacation = lacation;
    }
    
    
    /**
     * Returns without saving when DBManager has no instance. A systemID above zero counts as
     * already stored and is updated. Otherwise the key is set to createdAt in milliseconds before
     * the insert, so createdAt must be set first.
     */
    public void save() {
    	if (DBManager.getInstance() == null) return;
    	if (this.getSystemID() > 0) 	{
    		DBManager.getInstance().getDefaultSession().getManagerLocationDao().update(this);
    	} else {
    		this.setSystemID(this.getCreatedAt().getTime());
    		DBManager.getInstance().getDefaultSession().getManagerLocationDao().insert(this);
    	}
    }
    

	/**
	 * Returns null when loc is null. createdAt is the time of this call, not the fix time. The
	 * position is stored as a JSON string with the keys Lat and Lan, e.g. {"Lat":45.5,"Lan":9.2}.
	 */
	public static ManagerLocation createManagerLocation( Location loc) {

		ManagerLocation managerLocation = null;
		
		if (loc != null) {

			try {
				managerLocation = new ManagerLocation();
				managerLocation.setCreatedAt(new Date());
				
				JSONObject latlan = new JSONObject();
				latlan.put("Lat", loc.getLatitude());
				latlan.put("Lan", loc.getLongitude());
				
				managerLocation.setLacation( latlan.toString());
							
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} 
		
		return managerLocation;

	}
    
    

	public JSONObject toJson() {
		
		JSONObject json = null;

		
		try {
			json = new JSONObject();
			json.put("createdAt", getCreatedAt().getTime());
			// The location is sent as the stored JSON string, not as a nested object.
			json.put("location", getLacation());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return json;
	}


}
