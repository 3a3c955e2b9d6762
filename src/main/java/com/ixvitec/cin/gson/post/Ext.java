/*
 * Serializable data holder made only of int fields, each exposed through a plain getter and
 * setter. Any field the source never sets keeps Java's default of zero, so zero cannot be told
 * apart from absent. There is no logic or validation, and fields may be set in any order.
 */
package com.ixvitec.cin.gson.post;

import java.io.Serializable;

public class Ext implements Serializable{
    /**
     * A fixed serial version id lets Java serialization keep reading instances written before
     * compatible field changes; changing it makes old serialized forms unreadable.
     */
    private static final long serialVersionUID = 1L;
    
    private int total;
    private int page_total;
	
    /**
     * is_gived is an int rather than a boolean, so callers compare it with numbers.
     */
    private int is_gived;
    private int givenum;
    private int givecount;
    private int givers;
    private int givetotal;
    private int rest_score;
    private int forumer;
    
    
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	public int getPage_total() {
		return page_total;
	}
	public void setPage_total(int page_total) {
		this.page_total = page_total;
	}
	public int getIs_gived() {
		return is_gived;
	}
	public void setIs_gived(int is_gived) {
		this.is_gived = is_gived;
	}
	public void setGivenum(int givenum) {
		this.givenum = givenum;
	}
	public int getGivenum() {
		return givenum;
	}
	public void setGivecount(int givecount) {
		this.givecount = givecount;
	}
	public int getGivecount() {
		return givecount;
	}
	public void setGivers(int givers) {
		this.givers = givers;
	}
	public int getGivers() {
		return givers;
	}
	public void setGivetotal(int givetotal) {
		this.givetotal = givetotal;
	}
	public int getGivetotal() {
		return givetotal;
	}
	public void setRest_score(int rest_score) {
		this.rest_score = rest_score;
	}
	public int getRest_score() {
		return rest_score;
	}
	public void setForumer(int forumer) {
		this.forumer = forumer;
	}
	public int getForumer() {
		return forumer;
	} 
    
    
    
}
