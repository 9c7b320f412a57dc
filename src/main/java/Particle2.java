/**
 * Walks a particle through an array of Step entries: advance counts calls on the current step and
 * moves to the next when the step's duration is reached, and negative end markers loop, hold or
 * finish the walk. x and y are fixed-point positions that the owning scene moves itself, and state
 * tells the caller how far the walk has got.
 */
class Particle2
{
    int x;
    int y;
    int pathIndex;
    int stepCount;
    /**
     * 0 new, 1 running, 3 holding, 4 finished; advance counts only in state 1.
     */
    int state;
    Step[] path;
    int type;
    int frame;

    Particle2()
    {
        this.x = 0;
        this.y = 0;
        this.pathIndex = 0;
        this.stepCount = 0;
        this.path = null;
        this.state = 0;
    }

    void setPath(Step[] pathParam)
    {
        this.pathIndex = 0;
        this.stepCount = 0;
        this.path = pathParam;
        this.state = 0;
    }

    int advance()
    {
        if(0 == this.state)
        {
            this.state = 1;
        }
        
        if(1 == this.state)
        {
            this.stepCount++;
            
            // With duration 4, stepCount reaches 4 on the fourth call and the walk moves on.
            if(this.path[this.pathIndex].duration == this.stepCount)
            {
                this.stepCount = 0;
                this.pathIndex++;
                
                // negative durations mark the end of a path: -1 loop, -2 hold last step, -3 finish
                if(-1 == this.path[this.pathIndex].duration)
                {
                    this.pathIndex = 0;
                }
                else if(-2 == this.path[this.pathIndex].duration)
                {
                    // Steps back so pathIndex rests on the last real step.
                    this.pathIndex--;
                    this.state = 3;
                }
                else if(-3 == this.path[this.pathIndex].duration)
                {
                    this.state = 4;
                }
            }
        }
        
        return this.state;
    }
}
