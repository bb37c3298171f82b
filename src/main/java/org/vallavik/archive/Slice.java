package org.vallavik.archive;

/**
 * A class that contains information about a slice.
 */
class Slice
{
    /**
     * Path of the file this slice is read from.
     */
    String filename;

    //Scanner coordinates.
    double X;
    double Y;
    double Z;

    //number of bytes in from the beginning of the file
    long offset;

    //the minimum value in the slice
    double Slice_Min;

    //the maximum value in the slice
    double Slice_Max;
    
    //factor to decrease map data by
    double data_scale = 1;
    
    //true until coordinates are set
    boolean disabled = true;

    /**
     * Leaves the slice disabled until setXYZ is called.
     */
    public Slice()
    {

    }

    public Slice(double x, double y, double z, String fname, long off)
    {
        setXYZ(x, y, z);
        filename = fname;
        offset = off;
    }

    public Slice(double x, double y, double z, double data_s, String fname, long off)
    {
        setXYZ(x, y, z);
        filename = fname;
        offset = off;
        data_scale = data_s;
    }

    public void setPath(String s)
    {
        filename = s;
    }

    /**
     * Setting the coordinates is the only way a slice becomes enabled.
     */
    public void setXYZ(double x, double y, double z)
    {
        this.X = x;
        this.Y = y;
        this.Z = z;
        this.disabled = false;
    }

    public void setMin(double min)
    {
        this.Slice_Min = min;
    }

    public void setMax(double max)
    {
        this.Slice_Max = max;
    }

    public void setOffset(long off)
    {
        this.offset = off;
    }
    
    public void setDataScale(double ds)
    {
    	data_scale = ds;
    }
}
