/*
 * Translates task priorities between the server's numeric codes and the ModelTask importance
 * levels used on the device. The two static methods are inverses for none, top, high and low. Any
 * other value falls to a middle level: the normal device level one way and the medium server code
 * the other. The server codes are not in rank order, since top is 1 and low is 15.
 */
package net.ixsaza.pi3widget.shared;

import net.ixsaza.pi3widget.model.ModelTask;

public class ModelPIOTask
{
	public static final int PRIORITY_PIO_NONE = 0;
    public static final int PRIORITY_PIO_HIGH = 5;
    public static final int PRIORITY_PIO_MEDIUM = 10;
    public static final int PRIORITY_PIO_LOW = 15;
    public static final int PRIORITY_PIO_TOP = 1;
    
    // Device priorities are the IMPORTANCE_UI_ levels of ModelTask, from none to top.
    public static int priorityServerToDevice( int nServerPriority )
    {
        // Example: server 15 gives IMPORTANCE_UI_LOW, while medium (10) and any unknown code such
        // as 7 fall to the default and give IMPORTANCE_UI_NORMAL.
        int nPriority;
        switch ( nServerPriority )
        {
        case PRIORITY_PIO_NONE:
            nPriority = ModelTask.IMPORTANCE_UI_NONE;
            break;
        case PRIORITY_PIO_TOP:
            nPriority = ModelTask.IMPORTANCE_UI_TOP;
            break;
        case PRIORITY_PIO_HIGH:
            nPriority = ModelTask.IMPORTANCE_UI_HIGH;
            break;
        case PRIORITY_PIO_LOW:
            nPriority = ModelTask.IMPORTANCE_UI_LOW;
            break;
        default:
            nPriority = ModelTask.IMPORTANCE_UI_NORMAL;
            break;
        }
        
        return nPriority;
    }
    
    public static int priorityDeviceToServer( int nDevicePriority )
    {
        // Normal and any unlisted level go to PRIORITY_PIO_MEDIUM, so server 10 round-trips
        // through normal back to 10.
        int nPriority;
        switch ( nDevicePriority )
        {
        case ModelTask.IMPORTANCE_UI_NONE:
            nPriority = PRIORITY_PIO_NONE;
            break;
        case ModelTask.IMPORTANCE_UI_LOW:
            nPriority = PRIORITY_PIO_LOW;
            break;
        case ModelTask.IMPORTANCE_UI_HIGH:
            nPriority = PRIORITY_PIO_HIGH;
            break;
        case ModelTask.IMPORTANCE_UI_TOP:
            nPriority = PRIORITY_PIO_TOP;
            break;
        default:
            nPriority = PRIORITY_PIO_MEDIUM;
            break;
        }
        
        return nPriority;
    }
}
