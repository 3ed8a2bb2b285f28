/*
 * Kinds of list entry. Their codes 0 and 1 are used directly as adapter view types, so they must
 * stay within 0 and the view type count minus one.
 */
package com.cyvolio.routerphoto;

enum ItemType {
	GROUP(0),
	ROW(1);
	
	//构造器默认也只能是private, 从而保证构造函数只能在内部使用  
	private ItemType(int code) {
		this.code = code;
	}
	
    /**
     * Linear search over the values; an unknown code returns null.
     */
    public static ItemType fromCode(int code) {
    	for (ItemType source: ItemType.values()) 
    	{
    		if (source.getCode() == code) return source;
    	}
        return null;
    }

	public int getCode() {
		return code;
	}

	private int code = 0;
}
