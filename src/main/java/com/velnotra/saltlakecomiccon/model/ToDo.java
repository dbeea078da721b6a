/*
 * Plain to-do entry holding an integer id, its text and the ID of the event it belongs to. Each
 * field stays null or zero until set.
 */
package com.velnotra.saltlakecomiccon.model;

public class ToDo {
    private int id;
    private String text;
	private String EventID;
	
	public String getEventID() {
		return EventID;
	}
	public int getId() {
		return id;
	}
	public void setId(int assigned_id) {
		this.id = assigned_id;
	}
	public void setEventID(String eventID) {
		EventID = eventID;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
}
