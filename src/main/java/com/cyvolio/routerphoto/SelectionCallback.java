package com.cyvolio.routerphoto;

import java.util.ArrayList;

/**
 * Callbacks for a selection being made or reset.
 */
interface SelectionCallback {

	public abstract void onSelected(ArrayList arraylist);

	public abstract void onReset();
}
