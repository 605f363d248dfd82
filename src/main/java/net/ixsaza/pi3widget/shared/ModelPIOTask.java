package net.ixsaza.pi3widget.shared;

public class ModelPIOTask
{
	public static final int PRIORITY_PIO_NONE = 0;
    public static final int PRIORITY_PIO_HIGH = 5;
    public static final int PRIORITY_PIO_MEDIUM = 10;
    public static final int PRIORITY_PIO_LOW = 15;
    /**
     * TOP is numerically below HIGH, so server values do not sort by importance. Convert them to
     * device priorities before comparing.
     */
    public static final int PRIORITY_PIO_TOP = 1;
    
    // device priorities: 0 = none, 1 = low, 2 = medium, 3 = high, 4 = top
    public static int priorityServerToDevice( int nServerPriority )
    {
        int nPriority;
        switch ( nServerPriority )
        {
        case PRIORITY_PIO_NONE:
            nPriority = 0;
            break;
        case PRIORITY_PIO_TOP:
            nPriority = 4;
            break;
        case PRIORITY_PIO_HIGH:
            nPriority = 3;
            break;
        case PRIORITY_PIO_LOW:
            nPriority = 1;
            break;
        default:
            nPriority = 2;
            break;
        }
        
        return nPriority;
    }
    
    public static int priorityDeviceToServer( int nDevicePriority )
    {
        int nPriority;
        switch ( nDevicePriority )
        {
        case 0:
            nPriority = PRIORITY_PIO_NONE;
            break;
        case 1:
            nPriority = PRIORITY_PIO_LOW;
            break;
        case 3:
            nPriority = PRIORITY_PIO_HIGH;
            break;
        case 4:
            nPriority = PRIORITY_PIO_TOP;
            break;
        default:
            nPriority = PRIORITY_PIO_MEDIUM;
            break;
        }
        
        return nPriority;
    }
}
