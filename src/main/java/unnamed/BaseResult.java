/*
 * Plain holder of a success flag and a description string, exposed as a response object; the flag
 * stays false and the text null until the setters are called.
 */
package unnamed;

public class BaseResult implements ResponseObject
{    
    /**
     * is Success
     */
    protected boolean success;
    
    /**
     * additional info.
     */
    protected String descInfo;

    public void setSuccess(boolean success)
    {
        this.success = success;
    }

    public void setDescInfo(String descInfo)
    {
        this.descInfo = descInfo;
    }
    
    public boolean isSuccess()
    {
        return this.success;
    }

    public String getDescInfo()
    {
        return this.descInfo;
    }
}
