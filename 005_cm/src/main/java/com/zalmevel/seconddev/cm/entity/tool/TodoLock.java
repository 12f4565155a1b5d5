/*
 * Represents a named lock record with the time it was taken and a description. Because the id
 * field carries Spring Data's @Id, Spring Data mapping treats it as the record's identifier.
 */
package com.zalmevel.seconddev.cm.entity.tool;

import java.util.Date;

import org.springframework.data.annotation.Id;

public class TodoLock{
	
    @Id
    private Long id;

    /**
     * A mutable java.util.Date that the getter returns as the same instance.
     */
    private Date lock_time;

    private String lock_name;
    
    private String lock_desc;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}
	
	public Date getLock_time() {
		return lock_time;
	}

	public void setLock_time(Date lock_time) {
		this.lock_time = lock_time;
	}

	public String getLock_name() {
		return lock_name;
	}

	public void setLock_name(String lock_name) {
		this.lock_name = lock_name;
	}

	public String getLock_desc() {
		return lock_desc;
	}

	public void setLock_desc(String lock_desc) {
		this.lock_desc = lock_desc;
	}


}
