/*
 * Holds the boolean answer returned for a web view load request, tied to its activity.
 */
package com.norvitra.jojoss;

class ShouldStartResult {
	public boolean ret;
	final jojoss activity;

    ShouldStartResult(jojoss activity) {
    	this.activity = activity;
    }
 }
