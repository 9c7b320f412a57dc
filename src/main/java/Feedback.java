/**
 * Every method here has an empty body, so pulse, cancel and setEnabled do nothing.
 */
class Feedback
{    
    public void pulse(int count)
    {
        
    }
    
    public void cancel()
    {
        
    }
    
    public void setEnabled(boolean enabled)
    {
        
    }
}
