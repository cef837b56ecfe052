/*
 * Carries a value as text, tagged with an int type code that is not checked against any set of
 * codes here.
 */
package com.obnovia.structures.obnovia;

public class DataDTO
{
    /**
     * Stays 0 when setDataType is never called.
     */
    public int dataType;
    public String dataValue;

    public DataDTO()
    {
    }

    public int getDataType()
    {
        return dataType;
    }

    public String getDataValue()
    {
        return dataValue;
    }

    public void setDataType(int dataType)
    {
        this.dataType = dataType;
    }

    public void setDataValue(String dataValue)
    {
        this.dataValue = dataValue;
    }
}
