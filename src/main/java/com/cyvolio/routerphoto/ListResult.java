/*
 * Holder for one list request: status, loaded images and reported start position.
 */
package com.cyvolio.routerphoto;

import java.util.ArrayList;

public class ListResult {
	public RequestState				errorInfo			= new RequestState();
	public ArrayList				images				= null;
	public int						startPos			= 0;
}
