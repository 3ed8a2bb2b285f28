/*
 * Time grouping scales with fixed integer codes 0 to 3 for DAY, MONTH, YEAR and MAX.
 */
package com.cyvolio.routerphoto;

enum TimeScale
{
    DAY(0), MONTH(1), YEAR(2), MAX(3);

    private int code = 0;

    private TimeScale(int value)
    {
        code = value;
    }

    public int getCode()
    {
        return code;
    }
}
