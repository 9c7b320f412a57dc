/*
 * Wraps a Feedback object, forwarding pulse and cancel as they are, and forwarding setEnabled only
 * on the first call or when the value changes.
 */
import javax.microedition.midlet.MIDlet;

public class FeedbackController
{
    private Feedback feedback;
    /**
     * Starts true so the first setEnabled always reaches feedback, even when it matches the
     * default of true.
     */
    private boolean inhibited = true;
    private boolean enabled = true;
    private long lastTime = 0;

    public FeedbackController(MIDlet m)
    {
        feedback = new Feedback();
    }

    public void pulse(int count)
    {
        feedback.pulse(count);
    }

    public void cancel()
    {
        feedback.cancel();
    }

    public void setEnabled(boolean enable)
    {
        if(inhibited)
        {
            inhibited = false;
        }
        else if(!inhibited && enable == enabled)
        {
            return;
        }

        feedback.setEnabled(enable);
        enabled = enable;
    }
}
